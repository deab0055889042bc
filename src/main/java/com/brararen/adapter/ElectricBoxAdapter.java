/*
 * Lists the owning activity's electricDevices in electricbox_cell rows. The row whose login ID
 * equals StaticDatas.deviceData's login ID, ignoring case, gets the highlighted background, a
 * selected check view and a connection-state suffix. Every other row gets the plain background.
 * Positions are stored as tags on the row and its edit button. Any exception thrown while binding
 * a row is caught and dropped.
 */
package com.brararen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararen.activity.ElectricBoxActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.DeviceData;

public class ElectricBoxAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ElectricBoxActivity activity;
	
	public ElectricBoxAdapter(ElectricBoxActivity electricBoxActivity){
		activity = electricBoxActivity;
		layoutInflater = LayoutInflater.from(activity);
	}
	
	public int getCount() {
		// The count comes from the activity's list on each call, so changes there need the adapter
		// notified before the list redraws.
		return activity.electricDevices.size();
	}

	public Object getItem(int position) {
		return activity.electricDevices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView,ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.electricbox_cell, null);
			holder.itemView = ((LinearLayout) convertView.findViewById(R.id.elebox_itemselect));
			holder.checkView = ((ImageView) convertView.findViewById(R.id.elebox_check));
			holder.editButton = ((ImageButton) convertView.findViewById(R.id.elebox_edit));
			holder.nameView = ((TextView) convertView.findViewById(R.id.elebox_name));
			holder.textView = ((TextView) convertView.findViewById(R.id.elebox_text));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Any exception during binding is swallowed, leaving the row as it was inflated or
		// recycled.
		try {
			if(activity.electricDevices!=null && activity.electricDevices.size()>0){
				DeviceData dd = activity.electricDevices.get(position);
				if(dd != null){
					String name = dd.getLoginId();
					boolean isCheck = false;
					// Upper-casing both sides means "dev01" matches "DEV01"; null or empty login
					// IDs never mark a row.
					if(StaticDatas.deviceData!=null &&
							StaticDatas.deviceData.getLoginId()!=null &&
					   		name!=null && name.length()>0 &&
					   		name.toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase())){	//登录名相同（不区分大小写）即认为是当前设备
						isCheck = true;
					}
					if(isCheck){
						// Both branches set the background and selection state, so a recycled row
						// never carries the highlight over to another device.
						holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.cell_bg2));
						holder.checkView.setSelected(true);
						String sstate = "";
						if(StaticDatas.deviceData != null && !StaticDatas.deviceData.isOnline()){
							String err = StaticDatas.deviceData.getFailMessage();
							if(err != null && err.length()>0){
								// Substrings are tested in order and the first hit wins, e.g. a
								// message with both "网络" and "未注册" gives the no-network suffix.
								if(err.indexOf("密码错误") != -1){
									sstate = "(连接失败，密码有误)";
								}
								else if(err.indexOf("网络") != -1){
									sstate = "(连接失败，无网络)";
								}
								else if(err.indexOf("未注册") != -1){
									sstate = "(连接失败，设备未注册)";
								}
								else if(err.indexOf("不在线") != -1){
									sstate = "(不在线)";
								}
								else if(err.indexOf("局域网在线") != -1){
									sstate = "(局域网在线)";
								}
								else{
									sstate = "(连接失败)";
								}
								// When the activity's _deviceData reports UDP, the suffix becomes
								// LAN-online whatever the message said. This applies only for an
								// offline device with a non-empty failure message.
								if(activity._deviceData!=null && activity._deviceData.isUDP()){
									sstate = "(局域网在线)";
								}
							}	
						}
						else if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){
							// For example, an online device with login "box1" shows "box1(在线)".
							sstate = "(在线)";
						}
						name += sstate;
					}
					else{
						holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.cell_bg1));
						holder.checkView.setSelected(false);
					}
					holder.nameView.setText(dd.getName());
					holder.textView.setText(name);	
					// The edit button and row share the position tag so their handlers can look up
					// the same device.
					holder.itemView.setTag(position);
					holder.editButton.setTag(position);
				}
			}
		} catch (Exception e) {
		}
		return convertView;
	}
	
	class ViewHolder {
		private LinearLayout itemView;	//整个单元框
		private ImageView checkView;	//用于指示该设备是否在表头上
		private ImageButton editButton;	//用户编辑按钮
		private TextView nameView;	//自定义的名称 
		private TextView textView;	//设备登录名 
	}
	
}
