/*
 * Provides a horizontal layout that holds a single cyclic wheel for choosing a day of the month
 * from 1 to 31. The constructor selects the day given as a string. getDate() finds the wheel again
 * by its id, 100, and returns the chosen day as a string.
 */
package com.brararen.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.brararen.adapter.NumericWheelAdapter;

public class DateSelectView extends LinearLayout {

	public DateSelectView(Context context, String date) {
		super(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);
		this.setOrientation(LinearLayout.HORIZONTAL);
		initView(context, date);
	}
	
	private void initView(Context context, String date){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		// Integer division is applied before the multiplication, so a 1920-pixel-tall screen gives
		// 19 * 4 = 76.
		int item_size = screenHeight / 100 * 4;
		WheelView day = new WheelView(context);
		day.setId(100);
		day.TEXT_SIZE = item_size;
		day.setAdapter(new NumericWheelAdapter(1, 31));
		day.setCyclic(true);
		day.setCurrentItem(0);
		if(date != null && date.length() > 0){
			// The date must be a plain decimal number, because Integer.valueOf throws
			// NumberFormatException otherwise. Input "15" selects index 14; out-of-range values
			// keep the first item.
			int dateNumber = Integer.valueOf(date).intValue();
			int index = dateNumber - 1;
			if(index > 0 && index < 31)
				day.setCurrentItem(index);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		this.addView(day, params);
	}
	
	/**
	 * Reverses the constructor's offset, so index 14 returns "15".
	 */
	public String getDate(){
		WheelView d_view = (WheelView)this.findViewById(100);
		int day = (d_view.getCurrentItem() + 1);
		return day + "";
	}

}
