/*
 * Shows two voltage charts in a ViewPager: hourly voltage for one day, and daily voltage for a
 * month chosen by building, year and month. onCreate requests both charts. Replies reach
 * handlerMessage with code 1 (hours) or 2 (days). Each one turns the reply's min and max into
 * vertical-axis labels spaced 20 apart, then hands labels and values to the adapter. Any popup
 * selection refetches only the monthly chart.
 */
package com.brararen.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brararen.adapter.AccountVoltagePagerAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.MyChartData;
import com.brararen.toole.HandlerUtil;
import com.brararen.view.SelectPopupWindow;

/**
 * 电压情况
 * 
 * 
 */
public class AccountVoltageActivity extends BaseActivity implements
		SelectPopupWindow.PopupListener, HandlerUtil.OnReceiveMessage {

	private ViewPager viewPager; // 页卡内容
	private AccountVoltagePagerAdapter pagerAdapter; // 适配器
	private ViewGroup group;

	private int currentPage;
	private HandlerUtil.HandlerMessage handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_voltage);

		handler = new HandlerUtil.HandlerMessage(this);

		viewPager = (ViewPager) findViewById(R.id.pager);
		group = (ViewGroup) findViewById(R.id.viewGroup);

		viewPager.setOnPageChangeListener(pageChangeListener);

		pagerAdapter = new AccountVoltagePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		showPageCount(2);

		getChartData(1);
		getChartData(2);

		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		handler.removeCallbacksAndMessages(null);

		SysApplication.getInstance().removeActivity(this);
	}

	// 指引页面改监听器
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// 载入新的页面时的事件响应
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView image = (ImageView) group.getChildAt(i);
				if (position == i) {
					image.setBackgroundResource(R.drawable.icon_dot_select1);
				} else {
					image.setBackgroundResource(R.drawable.icon_dot_normal);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * 点击选择小区按钮
	 * 
	 * @param view
	 */
	public void selectBuildAction(View view) {
		SelectPopupWindow popupWindow = new SelectPopupWindow(this, view,
				pagerAdapter.buildView, 1);
		popupWindow.setPopupListener(this);
		popupWindow.show();
	}

	/**
	 * 点击选择年份按钮
	 * 
	 * @param view
	 */
	public void selectYearAction(View view) {
		SelectPopupWindow popupWindow = new SelectPopupWindow(this, view,
				pagerAdapter.yearView, 2);
		popupWindow.setPopupListener(this);
		popupWindow.show();
	}

	/**
	 * 点击选择月份按钮
	 * 
	 * @param view
	 */
	public void selectMonthAction(View view) {
		SelectPopupWindow popupWindow = new SelectPopupWindow(this, view,
				pagerAdapter.monthView, 3);
		popupWindow.setPopupListener(this);
		popupWindow.show();
	}

	/**
	 * 显示页面指示点
	 * 
	 * @param count
	 */
	private void showPageCount(int count) {
		if (group != null) {
			group.removeAllViews();

			if (count == 1) {
				return;
			}

			if (currentPage > count - 1) {
				currentPage = count - 1;
			}
			for (int i = 0; i < count; i++) {
				LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layParams.setMargins(8, 0, 0, 0);

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Dots are 15/720 of the screen width, e.g. 15 px at 720 px wide and 22 px at 1080
				// px.
				layParams.height = dm.widthPixels * 15 / 720;
				layParams.width = dm.widthPixels * 15 / 720;

				ImageView img = new ImageView(this);
				if (i == currentPage) {
					img.setBackgroundResource(R.drawable.icon_dot_select1);
				} else {
					img.setBackgroundResource(R.drawable.icon_dot_normal);
				}
				group.addView(img, layParams);
			}
		}

	}

	// 由一天各小时电压转化为图标数据
	private void setHourData(MyChartData chartData) {
		// The range 160 to 260 is used when there is no reply or when either the server min or max
		// is 0.
		String[] datas = null;
		int min = 160;
		int max = 260;

		if (chartData != null) {
			datas = chartData.getDatas();

			if (chartData.getMin() != 0 && chartData.getMax() != 0) {
				min = chartData.getMin();
				max = chartData.getMax();
			}
		}

		int gap = 20;

		if (min > 0) {
			// Min is rounded down to a multiple of 20 and max up to the next multiple strictly
			// above, so 213 becomes 200 and 240 becomes 260.
			min = min / 20 * 20;
		}

		if (max > 0) {
			max = (max / 20 + 1) * 20;
		}

		// 纵轴跨度至少为120
		if (max - min < 120) {
			int halfSurplus = (120 - (max - min)) / 2;
			if (min > halfSurplus) {
				max += halfSurplus;
				min -= halfSurplus;
			} else {
				// When min cannot drop by halfSurplus, the axis starts at 0 and max takes all the
				// extra. For example, 20 and 60 give halfSurplus 40, so max becomes 120 and min
				// becomes 0.
				max += halfSurplus * 2 - min;
				min = 0;
			}
			// Tops max up so the span comes out at exactly 120.
			max = max + (120 - (max - min));
		}

		// A 10-step offset from halving is removed by shifting both ends down 10, so labels fall
		// on multiples of 20.
		if (min > 0 && max % gap != 0) {
			max -= 10;
			min -= 10;
		}

		// Number of gridline labels from min to max inclusive, e.g. 160 to 280 gives 7.
		int count = (max - min) / gap + 1;

		String[] lineCount = new String[count];
		for (int i = 0; i < lineCount.length; i++) {
			lineCount[i] = (min + i * gap) + "";
		}

		if (pagerAdapter != null) {
			pagerAdapter.setVoltage1Data(lineCount, datas);
		}
	}

	// 由一月每天的电压转化为图标数据
	private void setDayData(MyChartData chartData) {
		// Same axis computation as setHourData, with the result sent to the monthly chart.
		String[] datas = null;
		int min = 160;
		int max = 260;

		if (chartData != null) {
			datas = chartData.getDatas();

			if (chartData.getMin() != 0 && chartData.getMax() != 0) {
				min = chartData.getMin();
				max = chartData.getMax();
			}
		}

		int gap = 20;

		if (min > 0) {
			min = min / 20 * 20;
		}

		if (max > 0) {
			max = (max / 20 + 1) * 20;
		}

		// 纵轴跨度至少为120
		if (max - min < 120) {
			int halfSurplus = (120 - (max - min)) / 2;
			if (min > halfSurplus) {
				max += halfSurplus;
				min -= halfSurplus;
			} else {
				max += halfSurplus * 2 - min;
				min = 0;
			}
			max = max + (120 - (max - min));
		}

		if (min > 0 && max % gap != 0) {
			max -= 10;
			min -= 10;
		}

		int count = (max - min) / gap + 1;

		String[] lineCount = new String[count];
		for (int i = 0; i < lineCount.length; i++) {
			lineCount[i] = (min + i * gap) + "";
		}

		if (pagerAdapter != null) {
			pagerAdapter.setVoltage2Data(lineCount, datas);
		}
	}

	/**
	 * 请求图表数据
	 * 
	 * @param type
	 *            1:天 其他:月
	 */
	private void getChartData(int type) {
		// Type 1 asks for today's hourly voltages; any other type asks for one building's daily
		// voltages in a month.
		if (type == 1) {
			if (pagerAdapter != null
					&& pagerAdapter.voltage1_loadBgView != null) {
				pagerAdapter.voltage1_loadBgView.setVisibility(View.VISIBLE);
			}

			IntefaceManager.sendUptownHoursOfDayVoltage(handler);
		} else {
			if (pagerAdapter != null
					&& pagerAdapter.voltage2_loadBgView != null) {
				pagerAdapter.voltage2_loadBgView.setVisibility(View.VISIBLE);
			}

			String buildName = "";
			String year = "";
			String month = "";
			// Before the adapter's filter views exist, this uses the first building in accountData
			// and the current year and month at UTC+8.
			if (pagerAdapter != null && pagerAdapter.buildView != null) {
				buildName = pagerAdapter.buildView.getText().toString();
				year = pagerAdapter.yearView.getText().toString();
				month = pagerAdapter.monthView.getText().toString()
						.replace("月", "");
			} else {
				// An empty building list leaves the building name empty.
				if (StaticDatas.accountData.getDatas().size() > 0) {
					buildName = StaticDatas.accountData.getDatas()
							.get(0);
				}
				Time time = new Time("Etc/GMT-8");
				time.setToNow();

				year = time.year + "";
				// Time.month counts from 0, so 1 is added to send a calendar month.
				month = (time.month + 1) + "";
			}

			IntefaceManager.sendUptownDaysOfMonthVoltage(new String[] {
					buildName, year, month }, handler);
		}
	}

	@Override
	public void onPopupClick(TextView view) {
		// Selectors only filter the monthly chart, so only that chart is requested again.
		getChartData(2);
	}

	@Override
	public void handlerMessage(Message msg) {
		Bundle bundle;
		MyChartData data;

		switch (msg.what) {
		case 1:
			bundle = msg.getData();
			// A missing payload passes null, which makes the axis fall back to 160 to 260.
			data = (MyChartData) bundle.getSerializable("Data");

			setHourData(data);
			break;
		case 2:
			bundle = msg.getData();
			data = (MyChartData) bundle.getSerializable("Data");

			setDayData(data);
			break;
		default:
			break;
		}
	}

}
