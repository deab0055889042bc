/*
 * Supplies a list view with one row per string in the given list, inflating the option row layout
 * and sizing each row to the screen. A row is built and sized only when no recycled view is
 * offered, then stored with its holder as the view tag. Later binds reuse it and only replace the
 * text.
 */
package com.brararen.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.activity.R;

import java.util.List;

public class OptionsAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<String> datas;
	private Context context;
	
	class ViewHolder{
		private RelativeLayout itemView;
		private TextView textView;
	}
	
	public OptionsAdapter(Context context, List<String> datas) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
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
			view = layoutInflater.inflate(R.layout.option_cell, null);
			
			holder.itemView = (RelativeLayout) view.findViewById(R.id.item_cell);
			holder.textView = (TextView) view.findViewById(R.id.item_text);
			
			// 得到屏幕的尺寸
			DisplayMetrics metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metric);

			// The constructor's context must be an Activity, because the metrics come from its
			// window manager. Height scales against a 1280-pixel reference, e.g. a 1920-pixel-tall
			// screen gives 1920*80/1280 = 120 pixels, truncated by integer math.
			int height = metric.heightPixels * 80 / 1280;
			
			holder.itemView.getLayoutParams().height = height;
			
			// Only screens under 900 pixels tall and under 500 wide get the smaller 13sp text. Any
			// other size keeps the layout's size.
			if (metric.heightPixels<900&&metric.widthPixels<500) {
				holder.textView.setTextSize(13);
			}
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		String data = datas.get(position);
		
		// A null entry leaves the recycled row showing whatever text it last had.
		if (data != null) {
			holder.textView.setText(data);
		}
		return view;
	}

}
