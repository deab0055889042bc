/*
 * Builds up to five sections, each a title above a grid of readings. The titles for positions 0 to
 * 4 are fixed keys that look up each section's list in the public datas map. Every grid gets its
 * own RealtimeAdapter for that list, and its height is set explicitly from the number of
 * three-item rows and two dimension resources read once in the constructor.
 */
package com.brararen.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brararen.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SwitchDetailAdapter extends BaseAdapter{
	
	private LayoutInflater layoutInflater;
	/**
	 * Assigned by the caller. Its size sets the count, so it may hold at most five entries, keyed
	 * by the strings in getView, each mapped to a non-null list.
	 */
	public HashMap<String, ArrayList<String[]>> datas;
	private Context context;
	private int height;
	private int pd;
	
	class ViewHolder{
		private TextView tigView;
		private GridView listView;
	}
	
	public SwitchDetailAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		
		Resources resources = context.getResources();
		height = (int) resources.getDimension(R.dimen.switch_detail_cell);
		pd  = (int) resources.getDimension(R.dimen.switch_detail_list_pd);
		
	}
	
	@Override
	public int getCount() {
		if (datas != null) {
			return datas.size();
		}else{
			return 0;
		}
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
		ViewHolder holder;
		View view;
		
		if (convertView == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.switch_detail_cell, null);
			holder.tigView = (TextView) view.findViewById(R.id.tig);
			holder.listView = (GridView) view.findViewById(R.id.list);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		String keys[] = {"线路数据","A相数据", "B相数据", "C相数据","零线数据"};
		String tig = keys[position];
		holder.tigView.setText(tig);
		// The first section's title is hidden.
		if (position == 0) {
			holder.tigView.setVisibility(View.GONE);
		}else{
			holder.tigView.setVisibility(View.VISIBLE);
		}
		// 获取数据源
		ArrayList<String[]> infos = datas.get(tig);
		
		// 设置列表的高度
		int lineSize;
		// For example 7 readings give 3 rows, so the grid is 3*height + 4*pd tall, with pd above,
		// between and below the rows.
		if (infos.size() % 3 == 0) {
			lineSize = infos.size() / 3;
		}else{
			lineSize = infos.size() / 3 + 1;
		}
		int metric = height * lineSize + pd * (lineSize + 1);
		holder.listView.getLayoutParams().height = metric;
		
		// 设置列表的数据源
		RealtimeAdapter adapter = new RealtimeAdapter(context);
		adapter.datas = infos;
		holder.listView.setAdapter(adapter);
		
		return view;
	}
}
