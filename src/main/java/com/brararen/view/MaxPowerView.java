/*
 * Builds a row of count cyclic 0–9 wheels that hold a number, pre-filled right-aligned from
 * values, and reads the number back in getMaxPower. Wheels get ids i+100, which getMaxPower uses
 * to find them again.
 */
package com.brararen.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.brararen.adapter.NumericWheelAdapter;

/**
 * 最大功率布局
 */
public class MaxPowerView extends LinearLayout{
	private int count;
	
	public MaxPowerView(Context context,int count, String values) {
		super(context);
		this.count = count;
		
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.HORIZONTAL);
		
		initView(context, count, values);
	}
	
	private void initView(Context context, int count, String values){
		// 屏幕尺寸  
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division comes first, so a 1920-pixel-high screen gives 19*4 = 76.
		int TEXT_SIZE = dm.heightPixels/100 * 4;
		
		if(values == null) values = "";
		
		// Digits are right-aligned: count 5 with values "230" gives adjustIndex 2, so wheels 2, 3
		// and 4 show 2, 3 and 0; when values is longer than count, adjustIndex is negative and
		// every wheel stays at 0.
		int adjustIndex = count - values.length();
		int index = 0;
		for(int i=0; i<count; i++){
			WheelView hoursWheelItem = new WheelView(context);
			hoursWheelItem.setId(i+100);
			hoursWheelItem.TEXT_SIZE = TEXT_SIZE;
			hoursWheelItem.setAdapter(new NumericWheelAdapter(0, 9));
			hoursWheelItem.setCyclic(true);
			hoursWheelItem.setCurrentItem(0);
			addView(hoursWheelItem, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
			
			if(adjustIndex == i){
				if(index < values.length()){
					String val = String.valueOf(values.charAt(index));
					int idx = 0;
					try {
						idx = Integer.parseInt(val);
					} catch (NumberFormatException e) {
					}
					
					// A 0 or a non-digit character leaves the wheel at 0.
					if(idx > 0 && idx < 10){
						hoursWheelItem.setCurrentItem(idx);
					}
				}
				index++;
				adjustIndex++;
			}
		}
	}
	
	public String getMaxPower(){
		String max = "";
		for(int i=0; i<count; i++){
			WheelView hoursWheelItem = (WheelView) findViewById(i+100);
			int index = hoursWheelItem.getCurrentItem();
			// Leading zeros are dropped, so wheels showing 0,2,3,0 give "230" and all zeros give
			// "".
			if(index > 0 || max.length() > 0){
				max += index;
			}
		}
		return max;
	}
}
