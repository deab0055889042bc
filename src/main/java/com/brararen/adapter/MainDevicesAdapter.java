/*
 * Lists the user's saved devices from StaticDatas.userDevices and marks the one whose login id
 * matches the current device in StaticDatas.deviceData. For the marked row only, the login id text
 * gets a status suffix derived from the online flag and keywords in the failure message.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.DeviceData;

/**
 * 接线箱列表适配器
 */
public class MainDevicesAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	
	public MainDevicesAdapter(Context context){
		super();
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		try {
			int count = 0;
			if (StaticDatas.userDevices != null && StaticDatas.userDevices.size() > 0)
				count = StaticDatas.userDevices.size();
			return count;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, there is no null or bounds check here; it throws if userDevices is
		// null.
		return StaticDatas.userDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.maindevices_cell, null);
			holder.checkView = (ImageView) convertView.findViewById(R.id.elebox_check);
			holder.nameView = (TextView) convertView.findViewById(R.id.elebox_name);
			holder.textView = (TextView) convertView.findViewById(R.id.elebox_text);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Also assumes userDevices is non-null, which holds whenever getCount returned a positive
		// count.
		DeviceData userDevice = StaticDatas.userDevices.get(position);
		if(userDevice != null){
			String loginId = userDevice.getLoginId();
			boolean isChecked = false;
			// Login ids compare case-insensitively through toUpperCase; a null or empty id never
			// matches.
			if(StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && loginId != null && loginId.length() > 0){
				if(loginId.toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase()))
					isChecked = true;
			}
			if(isChecked){
				holder.checkView.setVisibility(View.VISIBLE);
				String msg = "";
				if(StaticDatas.deviceData != null && !StaticDatas.deviceData.isOnline()){
					String failMessage = StaticDatas.deviceData.getFailMessage();
					if(failMessage != null && failMessage.length() > 0){
						// Keywords are tried in order and the first match wins, so a message with
						// both 密码错误 and 网络 shows the password text; an offline device with an
						// empty message gets no suffix.
						if(failMessage.indexOf("密码错误") != -1){
							msg = "(连接失败，密码有误)";
						}else if(failMessage.indexOf("网络") != -1){
							msg = "(连接失败，无网络)";
						}else if(failMessage.indexOf("未注册") != -1){
							msg = "(连接失败，设备未注册)";
						}else if(failMessage.indexOf("不在线") != -1){
							msg = "(不在线)";
						}else if(failMessage.indexOf("局域网在线") != -1){
							msg = "(局域网在线)";
						}else{
							msg = "(连接失败)";
						}
					}
				}else if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){
					msg = "(在线)";
				}
				// For example, an id "ABC123" whose device is online becomes "ABC123(在线)".
				loginId = loginId + msg;
			}else{
				holder.checkView.setVisibility(View.GONE);
			}
			holder.nameView.setText(userDevice.getName());
			holder.textView.setText(loginId);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		private ImageView checkView;
		private TextView nameView;
		private TextView textView;
	}
}
