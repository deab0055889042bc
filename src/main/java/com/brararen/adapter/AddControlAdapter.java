/*
 * Supplies four fixed control entries, each cell pairing an icon resource with the name at the
 * same index. getView reuses cells through a ViewHolder kept in the view's tag and tags each
 * cell's layout with an ID offset from its position.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararen.activity.R;

/**
 * 添加控制器适配器
 *
 *
 */
public class AddControlAdapter extends BaseAdapter {
	
	/**
	 * icons and names are parallel arrays. getCount reads the length of icons, so names needs at
	 * least as many entries.
	 */
	private int[] icons={R.drawable.control_icon1,
			R.drawable.control_icon2,
			R.drawable.control_icon3,
			R.drawable.control_icon4};
	
	private String[] names={
			"保护开关","智能遥控","开关","插座"
	};
	
	/**布局装载器*/
	private LayoutInflater layoutInflater;
	
	public AddControlAdapter(Context context){
		this.layoutInflater=LayoutInflater.from(context);
	}
	

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id, not the name.
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell already carries its holder, so inflation and lookups happen only for new
		// cells.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.mainmenu_cell, null);
			holder.itemView=(LinearLayout)convertView.findViewById(R.id.menu_cell);
			holder.iconView = (ImageView)convertView.findViewById(R.id.menu_icon);
			holder.nameView=(TextView)convertView.findViewById(R.id.menu_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.iconView.setImageResource(icons[position]);
		holder.nameView.setText(names[position]);
		// Position 0 is tagged 9 and position 3 is tagged 12.
		holder.itemView.setTag(position+9); //ID从9开始
		
		return convertView;
	}
	
	
	
	class ViewHolder{
		private LinearLayout itemView;
		/** 图标 */
		private ImageView iconView;
		private TextView nameView;
	}
	

}
