/*
 * Shows a fixed list of four guide titles, one text cell per title. getItem returns the title
 * string and getItemId returns the position.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brararen.activity.R;

public class UseBoxAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;

	/**
	 * The count, the items and the cell text all come from this array, so adding a title here adds
	 * a row.
	 */
	private String[] titles = {"电箱安装指导","S3-T30S通讯模组操作指导","S3-T30通讯模组操作指导","S3系列物联网空开地址码设置指导"};

	class ViewHolder {
		private TextView name;
	}
	
	public UseBoxAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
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
			convertView = layoutInflater.inflate(R.layout.left_useelectricbox_item, null);

			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Set on every bind so a recycled cell never keeps another row's title.
		viewHolder.name.setText(titles[position]);
		
		return convertView;
	}

}
