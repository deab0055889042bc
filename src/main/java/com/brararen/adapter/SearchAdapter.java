/*
 * Lists search results read directly from the owning SearchActivity's datas field, giving zero
 * rows while it is null. Each row container is tagged with its 0-based position when its entry is
 * non-null.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.activity.SearchActivity;

public class SearchAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private SearchActivity context;
	
	class ViewHolder{
		private TextView textView;
		private LinearLayout itemView;
	}
	
	public SearchAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		// Only a SearchActivity can be passed; any other context fails this cast.
		this.context = (SearchActivity) context;
	}
	
	@Override
	public int getCount() {
		if (context.datas != null) {
			return context.datas.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (context.datas != null) {
			return context.datas.get(position);
		}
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
			view = layoutInflater.inflate(R.layout.search_cell, null);
			holder.itemView = (LinearLayout) view.findViewById(R.id.itemselect);
			holder.textView = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// This read skips the null check that getCount makes. getView is only called for positions
		// below a positive count.
		String data = context.datas.get(position);
		// A null entry leaves the recycled row's previous text and tag in place.
		if (data != null) {
			holder.textView.setText(data);
			holder.itemView.setTag(position);
		}
		return view;
	}

}
