/*
 * Shows an array of strings, one per row, in the single text field of the small dialog row layout.
 * A null or empty array gives zero rows. getItem returns null, so callers must map a selected
 * position back to their own array.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brararen.activity.R;

/**
 * @Description: ListView 适配器
 */
public class SmallDialogAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Kept by reference, so changes to the caller's array appear on the next refresh.
	 */
	private String[] datas = null;

	class ViewHolder {
		private TextView tvName;
	}

	public SmallDialogAdapter(Context context, String[] datas) {
		layoutInflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		if (datas != null && datas.length>0) {
			return datas.length;
		}
		return 0;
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
			view = layoutInflater.inflate(R.layout.lv_item_smalldialog, null);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		if (datas != null && datas.length>0) {
			holder.tvName.setText(datas[position]);
		}
		return view;
	}

}
