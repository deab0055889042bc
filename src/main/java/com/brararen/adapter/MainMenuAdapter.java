/*
 * Drives the main-menu grid of nine fixed entries, pairing each icon in icons with the label at
 * the same index in names. Entry 2 also shows the electricity value as a row of digit images that
 * setNumber builds with getNumberIcon. Icon size follows the screen width, and the context must be
 * an Activity for that lookup.
 */
package com.brararen.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararen.activity.R;

/**
 * 智能模块适配器
 */
public class MainMenuAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * icons and names are parallel arrays of equal length; getCount uses icons.length, so growing
	 * one without the other breaks the name lookup in getView.
	 */
	private int[] icons = {R.drawable.menu_icon1, R.drawable.menu_icon2, R.drawable.menu_icon3, R.drawable.menu_icon4, R.drawable.menu_icon5, R.drawable.menu_icon6, R.drawable.menu_icon7, R.drawable.menu_icon8, R.drawable.menu_icon9}; 
	private int[] names = {R.string.menu1, R.string.menu2, R.string.menu3, R.string.menu4, R.string.menu5, R.string.menu6, R.string.menu7, R.string.menu8, R.string.menu9}; 
	
	/**
	 * Public so a caller can change it; the new value appears only when entry 2 is bound again,
	 * for example after notifyDataSetChanged.
	 */
	public int electricity = 0;//当前用电
	
	public MainMenuAdapter(Context context, int electricity){
		super();
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.electricity = electricity;
	}
	
	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the icon resource id boxed as an Integer.
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.mainmenu_cell, null);
			holder.itemView = (LinearLayout) convertView.findViewById(R.id.menu_cell);
			holder.iconView = (ImageView) convertView.findViewById(R.id.menu_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.menu_name);
			holder.numberView = (LinearLayout) convertView.findViewById(R.id.menu_number);
			
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Icons are 136/720 of the screen width: 136 pixels square on a 720-pixel screen, 204
			// on a 1080-pixel one.
			int width = dm.widthPixels * 136/720;
			holder.iconView.getLayoutParams().width = width;
			holder.iconView.getLayoutParams().height = width;
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.iconView.setImageResource(icons[position]);
		holder.nameView.setText(names[position]);
		// Only the third entry carries the number; the rest hide the container so a recycled cell
		// shows no stale digits.
		if(position == 2){
			holder.numberView.setVisibility(View.VISIBLE);
			setNumber(holder.numberView, electricity);
		}else
			holder.numberView.setVisibility(View.GONE);
		
		// The position is stored as the tag so a click handler can tell which entry was pressed.
		holder.itemView.setTag(position);
		
		return convertView;
	}

	
	
	/**
	 * 设置电量数字
	 */
	private void setNumber(LinearLayout numberView, int number){
		// Cleared first, since a recycled or repeated bind would otherwise append more digits.
		numberView.removeAllViews();
		// Only the last four digits show: 12345 becomes "2345" and 30 stays "30"; a negative input
		// yields a '-' character, on which parseInt throws.
		String numStr = String.valueOf(number%10000);
		for(int i=0;i<numStr.length();i++){
			int numberinfo = Integer.parseInt(String.valueOf(numStr.charAt(i)));
			
			ImageView view = new ImageView(context);
			view.setImageResource(getNumberIcon(numberinfo));
			numberView.addView(view);
			
			// Each digit takes the container's height and a 32:47 width, so a 47-pixel container
			// gives 32-pixel-wide digits.
			ViewGroup.LayoutParams linearParams = numberView.getLayoutParams(); 
			
			ViewGroup.LayoutParams linearParams1 = view.getLayoutParams();
			linearParams1.height = linearParams.height;
			linearParams1.width = linearParams.height*32/47;
			
			view.setLayoutParams(linearParams1);
		}
	}
	
	/**
	 * Maps 0 through 8 to their images and any other value to the image for 9.
	 */
	private int getNumberIcon(int numberinfo){
		if(numberinfo == 0)
			return R.drawable.number0;
		else if(numberinfo == 1)
			return R.drawable.number1;
		else if(numberinfo == 2)
			return R.drawable.number2;
		else if(numberinfo == 3)
			return R.drawable.number3;
		else if(numberinfo == 4)
			return R.drawable.number4;
		else if(numberinfo == 5)
			return R.drawable.number5;
		else if(numberinfo == 6)
			return R.drawable.number6;
		else if(numberinfo == 7)
			return R.drawable.number7;
		else if(numberinfo == 8)
			return R.drawable.number8;
		else 
			return R.drawable.number9;
	}
	
	class ViewHolder{
		private LinearLayout itemView;
		private ImageView iconView;
		private TextView nameView;
		private LinearLayout numberView;
	}
}
