/*
 * Lists the names of the shared realTimeData's total road channels, one text cell each. getCount
 * reads the list size straight from StaticDatas each time and getView reads the same list again,
 * so both follow any replacement of that shared data between calls.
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
import com.brararen.model.ChannelData;

public class TotalSwitchAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	
	class ViewHolder {
		private TextView textView;
	}
	
	public TotalSwitchAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int size = 0;
		// There are zero rows when either the shared data or its list is missing.
		if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getTotalRoadDatas()!=null ) {
			size = StaticDatas.realTimeData.getTotalRoadDatas().size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.totalswitch_cell, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Binding is skipped when the position is past the end of the list, which leaves a
		// recycled cell's earlier text in place.
		if (StaticDatas.realTimeData.getTotalRoadDatas() != null && StaticDatas.realTimeData.getTotalRoadDatas().size()>0 && StaticDatas.realTimeData.getTotalRoadDatas().size()>position) {
			ChannelData channelData = StaticDatas.realTimeData.getTotalRoadDatas().get(position);
			String name = channelData.getName();

			viewHolder.textView.setText(name);
		}
		
		return convertView;
	}

}
