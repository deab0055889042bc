/*
 * Supplies the rows of a side menu from two fixed arrays, one label and one icon per entry,
 * matched by index.
 */
package com.brararen.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararen.activity.R;

public class LeftMenuAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	
	/**
	 * Labels pair with icons by index, and getCount uses this array's length, so both arrays must
	 * keep the same length and order.
	 */
	private String[] datas = {"主界面", "电箱安装指导", "APP使用说明", "手势密码", "帮助", "设置", "关于"};
	
	private int[] icons = {R.drawable.icon1, R.drawable.icon3, R.drawable.icon4, R.drawable.icon5, R.drawable.icon6, R.drawable.icon9, R.drawable.icon8};
	
	private Context activity;
	
	public LeftMenuAdapter(Context activity) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
	}
	
	public int getCount() {
		return datas.length;
	}

	public Object getItem(int position) {
		return datas[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;
		
		if(convertView == null) {
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.leftmenu_cell, null);
			viewHolder.itemView = (LinearLayout) view.findViewById(R.id.menu_cell);
			viewHolder.iconView = (ImageView) view.findViewById(R.id.menu_icon);
			viewHolder.nameView = (TextView) view.findViewById(R.id.menu_text);
			viewHolder.descView = (TextView) view.findViewById(R.id.menu_desc);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		viewHolder.iconView.setImageResource(icons[position]);
		viewHolder.nameView.setText(datas[position]);
		// The position is stored as the tag of the menu_cell layout so code holding that view can
		// tell which entry it is.
		viewHolder.itemView.setTag(position);
		// The description line is hidden on every bind, recycled rows included.
		viewHolder.descView.setVisibility(View.GONE);
		
		return view;
	}
	
	/**
	 * Returns "v" followed by the package's versionName from the PackageManager; any exception
	 * during the lookup yields an empty string instead.
	 */
	private String getVersionName() {
		try {
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(),
					0);
			String version = packInfo.versionName;
			return "v" + version;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Caches one row's child views; kept as the row's tag so recycled rows skip the lookups.
	 */
	class ViewHolder {
		private LinearLayout itemView;
		private ImageView iconView;
		private TextView nameView;
		private TextView descView;
	}
}
