/*
 * Lists devices from the hosting activity's deviceDataList, read on every call rather than kept
 * here, so the activity must call notifyDataSetChanged after changing that list. Each row shows a
 * checkbox for the device's chosen flag, its name and its login id, and its layout is tagged with
 * the row position.
 */
package com.brararen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararen.activity.AddEleBox2Activity;
import com.brararen.activity.R;
import com.brararen.model.DeviceData;

/**
 * 添加电箱适配器
 *
 *
 */
public class AddEleBox2Adapter extends BaseAdapter {
	
	private AddEleBox2Activity activity;
	/**布局装载器*/
	private LayoutInflater layoutInflater;
	/**
	 * Shared field overwritten by each getView call and used only within that call.
	 */
	private ViewHolder holder;
	
	public AddEleBox2Adapter(AddEleBox2Activity activity){
		this.activity=activity;
		this.layoutInflater=LayoutInflater.from(activity);
	}
	

	@Override
	public int getCount() {
		return activity.deviceDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.deviceDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.addelebox_cell, null);
			holder.itemView=(LinearLayout)convertView.findViewById(R.id.elebox_itemselect);
			holder.checkView = (CheckBox)convertView.findViewById(R.id.elebox_check);
			holder.nameView=(TextView)convertView.findViewById(R.id.elebox_name);
			holder.textView=(TextView)convertView.findViewById(R.id.elebox_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		try {
			DeviceData deviceData = activity.deviceDataList.get(position);
			// The check state is set on every bind, so a recycled row shows the current device's
			// state.
			holder.checkView.setChecked(deviceData.isChoose());
			holder.nameView.setText(deviceData.getName());
			holder.textView.setText(deviceData.getLoginId());
			// The tag is the same index used to read deviceDataList.
			holder.itemView.setTag(position);
		} catch (Exception e) {
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		public LinearLayout itemView;
		public CheckBox checkView;
		public TextView nameView, textView;
	}
	

}
