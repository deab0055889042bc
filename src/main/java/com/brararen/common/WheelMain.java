/*
 * Builds a five-wheel date-and-time picker inside a given layout view and reads the chosen value
 * back as text. initDateTimePicker must run before getTime, getHour or getMins, because it looks
 * up the wheels by id and stores them in the fields those readers use. The year and month wheels
 * carry change listeners that rebuild the day wheel's range from month length and the leap-year
 * rule, so the day choices follow the other two wheels. hasSelectTime both shows or hides the date
 * wheels and picks the output format. The year bounds are static and shared by every instance.
 */
package com.brararen.common;

import android.view.View;

import com.brararen.activity.R;
import com.brararen.adapter.NumericWheelAdapter;
import com.brararen.adapter.OnWheelChangedListener;
import com.brararen.view.WheelView;

import java.util.Arrays;
import java.util.List;

public class WheelMain {

	/**
	 * Layout that must contain the year, month, day, hour and min wheel ids, since
	 * initDateTimePicker finds the wheels through it.
	 */
	private View view;
	
	/**
	 * When true the year, month and day wheels are shown and getTime returns date plus time; when
	 * false they are hidden and only hours and minutes are returned. The one-argument constructor
	 * leaves it false.
	 */
	private boolean hasSelectTime;
	
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * The year wheel maps item index i to year START_YEAR + i, so with these values 1990 is item
	 * 0; the setters change the range for every picker built afterwards.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	
	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	public WheelMain(View view) {
		super();
		this.view = view;
		setView(view);
	}
	
	public WheelMain(View view,boolean hasSelectTime) {
		super();
		this.view = view;
		this.hasSelectTime = hasSelectTime;
		setView(view);
	}
	
	/**
	 * @Description: 弹出时间控件
	 */
	public void initDateTimePicker(int year, int month, int day) {
		// Delegates with hours and minutes both at zero.
		this.initDateTimePicker(year,month,day,0,0);
	}
	
	/**
	 * @Description: 弹出时间控件
	 */
	public void initDateTimePicker(int year, int month, int day,int hours,int mins) {
		// 添加大小月月份并将其转换为list,方便之后的判断
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		// Month numbers here are 1-based strings; a month in neither list is the second month,
		// handled by the leap-year branch below.
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// 年
		wv_year = (WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(START_YEAR, END_YEAR);
		wv_year.setAdapter(numericWheelAdapter1);// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		// year is a calendar year and must lie between START_YEAR and END_YEAR for the index to
		// land on a wheel item.
		wv_year.setCurrentItem(year-START_YEAR);// 初始化时显示的数据

		// 月
		wv_month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
		wv_month.setAdapter(numericWheelAdapter2);
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// month is taken as zero-based: item 0 shows 1, so the caller passes 0 for the first
		// month.
		wv_month.setCurrentItem(month);

		// 日
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month+1))) {
			NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1,31);
			wv_day.setAdapter(numericWheelAdapter3);
		} else if (list_little.contains(String.valueOf(month+1))) {
			NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(1,30);
			wv_day.setAdapter(numericWheelAdapter4);
		} else {
			// Gregorian rule: divisible by 4 but not by 100, or divisible by 400; END_YEAR 2100 is
			// divisible by 100 but not 400, so its second month gets 28 days.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(1,29);
				wv_day.setAdapter(numericWheelAdapter5);
			} else {
				NumericWheelAdapter numericWheelAdapter6 = new NumericWheelAdapter(1,28);
				wv_day.setAdapter(numericWheelAdapter6);
			}
		}
		wv_day.setLabel("日");
		// day is 1-based, so day 1 maps to item 0.
		wv_day.setCurrentItem(day - 1);
		
		//时
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		NumericWheelAdapter numericWheelAdapter7 = new NumericWheelAdapter(0,23);
		wv_hours.setAdapter(numericWheelAdapter7);
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(hours);
		
		//分
		NumericWheelAdapter numericWheelAdapter8 = new NumericWheelAdapter(0,59);
		wv_mins.setAdapter(numericWheelAdapter8);
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(mins);
		
		// Only the date wheels are toggled; the hour and minute wheels keep the visibility the
		// layout gives them.
		if(hasSelectTime){
			wv_year.setVisibility(View.VISIBLE);
			wv_month.setVisibility(View.VISIBLE);
			wv_day.setVisibility(View.VISIBLE);
		}else{
			wv_year.setVisibility(View.GONE);
			wv_month.setVisibility(View.GONE);
			wv_day.setVisibility(View.GONE);
		}

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Combines the new year from the event with the month wheel's current item, so
				// moving between a leap and a non-leap year switches the second month between 29
				// and 28 days.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1,31);
					wv_day.setAdapter(numericWheelAdapter3);
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(1,30);
					wv_day.setAdapter(numericWheelAdapter4);
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
						NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(1,29);
						wv_day.setAdapter(numericWheelAdapter5);
					} else {
						NumericWheelAdapter numericWheelAdapter6 = new NumericWheelAdapter(1,28);
						wv_day.setAdapter(numericWheelAdapter6);
					}
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Mirror of the year listener: the month comes from the event and the year from
				// the year wheel's current item.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1,31);
					wv_day.setAdapter(numericWheelAdapter3);
				} else if (list_little.contains(String.valueOf(month_num))) {
					NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(1,30);
					wv_day.setAdapter(numericWheelAdapter4);
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
						NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(1,29);
						wv_day.setAdapter(numericWheelAdapter5);
					} else {
						NumericWheelAdapter numericWheelAdapter6 = new NumericWheelAdapter(1,28);
						wv_day.setAdapter(numericWheelAdapter6);
					}
				}
			}
		};
		// The listeners are attached only after the initial items are set, so those setCurrentItem
		// calls cannot trigger a day-range rebuild.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		// screenWidth must be assigned before this call, since at zero every wheel gets text size
		// 0. Example: width 720 gives 720/18 = 40 with the date wheels shown and 720/14 = 51
		// without.
		int textsize = hasSelectTime?(screenWidth/18):(screenWidth/14);
		wv_day.TEXT_SIZE = textsize;
		wv_month.TEXT_SIZE = textsize;
		wv_year.TEXT_SIZE = textsize;
		wv_hours.TEXT_SIZE = textsize;
		wv_mins.TEXT_SIZE = textsize;
	}

	/**
	 * @Description: 返回选择的时间
	 */
	public String getTime(){
		// Each value below 10 is padded with a leading zero, so hour item 7 becomes "07"; the
		// result is "HH:mm" without date wheels, or year-month-day, a space, then hours:minutes
		// with them.
		StringBuffer sb = new StringBuffer();
		if(!hasSelectTime){
			int h=wv_hours.getCurrentItem();
			String hour="";
			hour=hour + h;
			if (h<10) {
				hour="0"+h;
			}
			int m=wv_mins.getCurrentItem();
			String min="";
			min=min+m;
			if (m<10) {
				min="0"+m;
			}
			sb.append(hour)
				.append(":")
				.append(min);
		}else{
			// Month and day items are zero-based, so 1 is added before padding; month item 2
			// yields "03".
			int m=wv_month.getCurrentItem()+1;
			String month="";
			month=month+m;
			if (m<10) {
				month="0"+m;
			}
			int day=wv_day.getCurrentItem()+1;
			String days="";
			days=days+day;
			if (day<10) {
				days="0"+day;
			}
			int h=wv_hours.getCurrentItem();
			String hour="";
			hour=hour + h;
			if (h<10) {
				hour="0"+h;
			}
			int mins=wv_mins.getCurrentItem();
			String min="";
			min=min+mins;
			if (mins<10) {
				min="0"+mins;
			}
			// The year is rebuilt as item plus START_YEAR, the same offset used when the wheel was
			// set up.
			sb.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
			.append(month).append("-")
			.append(days).append(" ")
			.append(hour).append(":")
			.append(min);
				
		}
		return sb.toString();
	}
	public String getHour(){
		// Returns the raw hour item with no padding, so item 7 gives "7", unlike getTime.
		return wv_hours.getCurrentItem()+"";
	}
	public String getMins(){
		return wv_mins.getCurrentItem()+"";
	}
	/**
	 * @Description: 屏幕宽度，用于计算字体大小
	 */
	public int screenWidth;
}
