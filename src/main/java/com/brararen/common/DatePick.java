/*
 * Builds a year, month and day picker from three WheelView widgets found inside a supplied layout,
 * and turns the current selection into a date string. initDateTimePicker must run before getTime,
 * because it looks up the wheels that getTime reads. The day wheel's range is set from month
 * length and leap-year rules at setup, and again whenever the year or month wheel changes.
 * datePickerMode chooses which wheels are hidden and what getTime returns: 2 gives year-month, 3
 * gives year only, and any other value gives the full date. The year bounds are static, so
 * changing them affects every instance.
 */
package com.brararen.common;

import android.view.View;

import com.brararen.activity.R;
import com.brararen.adapter.NumericWheelAdapter;
import com.brararen.adapter.OnWheelChangedListener;
import com.brararen.view.WheelView;

import java.util.Arrays;
import java.util.List;

public class DatePick {

	private View view;
	// 最小年份
	private static int START_YEAR = 1990;
	// 最大年份
	private static int END_YEAR = 2100;
	// 日期格式
	private int datePickerMode = 1;
	/**
	 * These stay null until initDateTimePicker looks them up, so calling getTime first fails.
	 */
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	// 屏幕高度，用于计算文字大小
	public int screenheight;

	/**
	 * datePickerMode keeps its default of 1, the full year-month-day form.
	 */
	public DatePick(View view) {
		super();
		this.view = view;
		setView(view);
	}
	
	//构造函数为指定日期格式
	public DatePick(View view, int paramDatePickerMode) {
		super();
		this.view = view;
		//日期格式由参数提供
		this.datePickerMode = paramDatePickerMode;
		setView(view);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	/**
	 * The year wheel adapter, the index offset in the listeners and getTime all read this static
	 * value at call time, so set it before initDateTimePicker and leave it unchanged afterwards.
	 */
	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	/**
	 * @Description: 设置日期控件的格式
	 * @param year,month,day
	 */
	public void initDateTimePicker(int year, int month, int day) {
		// 添加大小月月份并将其转换为List,方便之后的判断
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };
		
		// Month numbers are kept as strings so that String.valueOf(month + 1) can be looked up
		// directly in these lists.
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		// The wheel index is the offset from START_YEAR; with START_YEAR 1990, year 2024 selects
		// index 34.
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// The month argument is used as a zero-based wheel index, so 1 selects February.
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		// February takes the else branch; 2024 is divisible by 4 and not by 100, so it gets 29
		// days, while 2100 is divisible by 100 but not 400, so it gets 28.
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// The day argument is one-based, so day 29 selects index 28.
		wv_day.setCurrentItem(day - 1);
		
		//日期需要去掉小时与分钟显示
		WheelView hour = (WheelView) view.findViewById(R.id.hour);
		WheelView min = (WheelView) view.findViewById(R.id.min);
		// The layout must also contain views with the ids hour and min, because they are looked up
		// and hidden unconditionally.
		hour.setVisibility(View.GONE);
		min.setVisibility(View.GONE);

		// Only mode 1 sets wheels visible explicitly; modes 2 and 3 just hide wheels and leave the
		// rest as the layout defines them.
		if (datePickerMode == 1) {
			wv_year.setVisibility(View.VISIBLE);
			wv_month.setVisibility(View.VISIBLE);
			wv_day.setVisibility(View.VISIBLE);
		} else if (datePickerMode == 2) {
			wv_day.setVisibility(View.GONE);
		} else if (datePickerMode == 3) {
			wv_month.setVisibility(View.GONE);
			wv_day.setVisibility(View.GONE);
		}
		
		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the wheel index back to a calendar year for the leap-year test below.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					// When the new range is shorter than the selected index, the selection falls
					// back to index 0, the first day; for example, index 28 (the 29th) in February
					// 2024 becomes index 0 after switching to 2023, where 28 > 27.
					if (wv_day.getCurrentItem() > 30)
						wv_day.setCurrentItem(0);
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					if (wv_day.getCurrentItem() > 29)
						wv_day.setCurrentItem(0);
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						if (wv_day.getCurrentItem() > 28)
							wv_day.setCurrentItem(0);
					} else {
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
						if (wv_day.getCurrentItem() > 27)
							wv_day.setCurrentItem(0);
					}
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					if (wv_day.getCurrentItem() > 30)
						wv_day.setCurrentItem(0);
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					if (wv_day.getCurrentItem() > 29)
						wv_day.setCurrentItem(0);
				} else {
					// The year is read from the year wheel's index because this listener only
					// receives the month index.
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0) || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						if (wv_day.getCurrentItem() > 28)
							wv_day.setCurrentItem(0);
					} else {
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
						if (wv_day.getCurrentItem() > 27)
							wv_day.setCurrentItem(0);
					}
				}
			}
		};
		
		// Both listeners rebuild the day wheel, so any change to either year or month revalidates
		// the selected day.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		
		int begin;
		if (datePickerMode == 1) {
			// Integer division happens before multiplying, so with screenheight 1920 this is 19 *
			// 4 = 76 in mode 1 and 19 * 5 = 95 otherwise; if the caller never sets screenheight,
			// it stays 0 and the text size is 0.
			begin = screenheight/100 * 4;
		} else {
			begin = screenheight/100 * 5;
		}
		
		wv_day.TEXT_SIZE = begin;
		wv_month.TEXT_SIZE = begin;
		wv_year.TEXT_SIZE = begin;
	}

	public String getTime() {

		StringBuffer sb = new StringBuffer();
		// Indices are turned back into calendar values: year index 34, month index 1 and day index
		// 28 give 2024, 2 and 29.
		String year = wv_year.getCurrentItem() + START_YEAR + "";
		String month = wv_month.getCurrentItem() + 1 + "";
		// Values below 10 get a leading zero, so the example above becomes "2024-02-29", "2024-02"
		// in mode 2, or "2024" in mode 3.
		if (Integer.parseInt(month) < 10)
			month = "0" + month;
		String day = wv_day.getCurrentItem() + 1 + "";
		if (Integer.parseInt(day) < 10)
			day = "0" + day;
		if (datePickerMode == 2) {
			sb.append(year + "-" + month);
		} else if (datePickerMode == 3) {
			sb.append(year);
		} else {
			sb.append(year + "-" + month + "-" + day);
		}
		return sb.toString();
	}

}
