/*
 * Lists the Wi-Fi names held by WifisActivity.wifiData in single-text cells. The count and the
 * cell text both read the activity's list directly on each call. Each row's item view is tagged
 * with its position, so code reading the tag gets the list index of that name.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.activity.WifisActivity;

public class WifisAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private WifisActivity activity;
	
	class ViewHolder {
		private RelativeLayout itemView;
		
		private TextView tigView;
	}
	
	public WifisAdapter(Context context) {
		// The cast requires the context to be a WifisActivity, because this adapter reads that
		// activity's wifiData field.
		this.activity = (WifisActivity) context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int size = 0;
		// There are no rows until the activity has wifi data.
		if (activity.wifiData != null) {
			size = activity.wifiData.getWifiDatas().size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.personal_cell, null);
			viewHolder.itemView = (RelativeLayout) convertView.findViewById(R.id.item);
			viewHolder.tigView = (TextView) convertView.findViewById(R.id.tig);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		String wifiName = activity.wifiData.getWifiDatas().get(position);
		viewHolder.tigView.setText(wifiName);
		
		viewHolder.itemView.setTag(position);

		return convertView;
	}

}
