/*
 * Lists every device in the shared StaticDatas.userDevices list as one devices_cell row, reusing
 * recycled rows through a ViewHolder stored in the view's tag. The row whose login ID equals the
 * current StaticDatas.deviceData login ID, ignoring case, shows its check mark. That row's login
 * ID also gets a connection-state suffix. Every other row hides the mark.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.DeviceData;

public class DevicesAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	
	public int textWidth = 200;
	
	public DevicesAdapter(Context context,int width){
		textWidth = width;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		// The count is read from the shared list on each call, so the list view only picks up
		// changes to that list after the adapter is told the data changed.
		return StaticDatas.userDevices.size();
	}

	public Object getItem(int position) {
		return StaticDatas.userDevices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView,ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Views are inflated and looked up only when no recycled row is offered; later calls
			// take the holder back from the tag instead.
			convertView = layoutInflater.inflate(R.layout.devices_cell, null);
			holder.checkView = ((TextView) convertView.findViewById(R.id.elebox_check));
			holder.nameView = ((TextView) convertView.findViewById(R.id.elebox_name));
			holder.textView = ((TextView) convertView.findViewById(R.id.elebox_text));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding, so a recycled row keeps whatever text it showed before.
		DeviceData dd = StaticDatas.userDevices.get(position);
		if(dd != null){
			String name = dd.getLoginId();
			boolean isCheck = false;
			// Both sides are upper-cased, so "dev01" matches "DEV01"; a null or empty login ID
			// never marks a row as current.
			if(StaticDatas.deviceData!=null &&
					StaticDatas.deviceData.getLoginId()!=null &&
			   		name!=null && name.length()>0 && 
			   		name.toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase())){	//登录名相同（不区分大小写）即认为是当前设备
				isCheck = true;
			}
			if(isCheck){
				// INVISIBLE below keeps the mark's space so rows stay aligned.
				holder.checkView.setVisibility(View.VISIBLE);
				// The suffix stays empty when the current device is offline but has no failure
				// message.
				String sstate = "";
				// The failure text is tested by substring in this order and the first hit wins, so
				// a message containing both "网络" and "不在线" yields the no-network suffix.
				if(StaticDatas.deviceData != null && !StaticDatas.deviceData.isOnline()){
					String err = StaticDatas.deviceData.getFailMessage();
					if(err != null && err.length()>0){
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
					}
				}
				else if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){
					sstate = "(在线)";
				}
				// For example, an online device with login "dev01" shows "dev01(在线)".
				name += sstate;
			}
			else{
				holder.checkView.setVisibility(View.INVISIBLE);
			}
			// The name view gets the custom device name, while the text view gets the login ID
			// plus any suffix.
			holder.nameView.setText(dd.getName());
			holder.textView.setText(name);
		}
		return convertView;
	}
	
	class ViewHolder {
		private TextView checkView;	//用于指示该设备是否在表头上
		private TextView nameView;	//自定义的名称 
		private TextView textView;	//设备登录名 
	}
	
}
