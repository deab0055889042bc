/*
 * Charts hourly power for a selected building and date. onCreate fills the selectors with the
 * first building in StaticDatas.accountData and today's date, then getChartData sends them through
 * IntefaceManager.sendUptownHoursOfDayPower. The reply comes back as message 1 to handlerMessage,
 * which hides the loading overlay and hands the MyChartData to setData. setData derives y-axis
 * labels from the data's range, sizes the scroll views and chart views from the screen width, and
 * fills the chart and both axes. Each popup selection reruns getChartData, and onScrollChanged
 * keeps the chart's scroll views in step with the axis scroll views.
 */
package com.brararen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.ScrollViewListener;
import com.brararen.common.StaticDatas;
import com.brararen.model.MyChartData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.brararen.view.ElectricityChartView;
import com.brararen.view.ElectricityXView;
import com.brararen.view.ElectricityYView;
import com.brararen.view.MyHorizontalScrollView;
import com.brararen.view.MyScrollView;
import com.brararen.view.SelectPopupWindow;

public class AccountElectricityActivity extends BaseActivity implements ScrollViewListener, SelectPopupWindow.PopupListener, HandlerUtil.OnReceiveMessage {
	/**
	 * scrollView1 and scrollView2 hold the chart, scrollView3 holds the y-axis and scrollView4
	 * holds the x-axis; onScrollChanged pairs 1 with 3 and 2 with 4.
	 */
	private MyScrollView scrollView1, scrollView3;
	private MyHorizontalScrollView scrollView2, scrollView4;
	private ElectricityChartView chartView;
	private ElectricityYView yView;
	private ElectricityXView xView;
	private TextView buildView, yearView, monthView, dayView;
	private RelativeLayout loadBgView, scrollBgView;
	private HandlerUtil.HandlerMessage handler;

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case 1:
				loadBgView.setVisibility(View.GONE);
				// The chart payload travels in the message Bundle under "Data"; a null value still
				// draws, with setData's default 0 to 700 range.
				MyChartData data = (MyChartData) msg.getData().getSerializable("Data");
				setData(data);
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_electricity);
		handler = new HandlerUtil.HandlerMessage(this);
		buildView = (TextView) findViewById(R.id.selectbuild);
		yearView = (TextView) findViewById(R.id.selectyear);
		monthView = (TextView) findViewById(R.id.selectmonth);
		dayView = (TextView) findViewById(R.id.selectday);
		loadBgView = (RelativeLayout) findViewById(R.id.loadingbg);
		scrollBgView = (RelativeLayout) findViewById(R.id.scroll_bg);
		scrollView1 = (MyScrollView) findViewById(R.id.scroll1);
		scrollView2 = (MyHorizontalScrollView) findViewById(R.id.scroll2);
		chartView = (ElectricityChartView) findViewById(R.id.electricity_chart);
		scrollView3 = (MyScrollView) findViewById(R.id.scroll3);
		yView = (ElectricityYView) findViewById(R.id.electricity_y);
		scrollView4 = (MyHorizontalScrollView) findViewById(R.id.scroll4);
		xView = (ElectricityXView) findViewById(R.id.electricity_x);

		scrollView1.setScrollViewListener(this);
		scrollView2.setScrollViewListener(this);
		scrollView3.setScrollViewListener(this);
		scrollView4.setScrollViewListener(this);

		// Etc/GMT-8 is a fixed UTC+8 zone, because the Etc names invert the sign, so the default
		// date does not follow the device zone.
		Time t = new Time("Etc/GMT-8");
		t.setToNow();
		int year = t.year;
		// Time.month is zero-based, so 1 is added before display.
		int month = t.month + 1;
		int day = t.monthDay;
		if (StaticDatas.accountData.getDatas().size() > 0)
			buildView.setText(StaticDatas.accountData.getDatas().get(0));
		yearView.setText(year + "");
		monthView.setText(month + "月");
		dayView.setText(day + "日");
		getChartData();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any reply still queued so handlerMessage never touches views of a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onPopupClick(TextView view) {
		getChartData();
	}

	public void selectBuildAction(View view) {
		SelectPopupWindow selectPop = new SelectPopupWindow(AccountElectricityActivity.this, view, buildView, 1);
		selectPop.setPopupListener(this);
		selectPop.show();
	}

	public void selectYearAction(View view) {
		SelectPopupWindow selectPop = new SelectPopupWindow(AccountElectricityActivity.this, view, yearView, 2);
		selectPop.setPopupListener(this);
		selectPop.show();
	}

	public void selectMonthAction(View view) {
		SelectPopupWindow selectPop = new SelectPopupWindow(AccountElectricityActivity.this, view, monthView, 3);
		selectPop.setPopupListener(this);
		selectPop.show();
	}

	/**
	 * Limits the day list to the selected month's length; if the year or month text is empty or
	 * fails to parse, it allows 31 days.
	 */
	public void selectDayAction(View view) {
		String yearStr = yearView.getText().toString();
		String monthStr = monthView.getText().toString().replace("月", "");
		int maxDay = 31;
		if (yearStr.length() > 0 && monthStr.length() > 0) {
			try {
				int y = Integer.parseInt(yearStr);
				int m = Integer.parseInt(monthStr);
				maxDay = Tooles.getMaxDayByYearMonth(y, m);
			} catch (Exception e) {
			}
		}
		SelectPopupWindow selectPop = new SelectPopupWindow(AccountElectricityActivity.this, view, dayView, 4, maxDay);
		selectPop.setPopupListener(this);
		selectPop.show();
	}

	@Override
	public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {
		// Vertical scrolls of the chart move the y-axis and horizontal scrolls move the x-axis,
		// and the reverse, so labels stay aligned with the plot.
		if (scrollView == scrollView1) {
			scrollView3.scrollTo(x, y);
		} else if (scrollView == scrollView2) {
			scrollView4.scrollTo(x, y);
		} else {
			if (scrollView == scrollView3) {
				scrollView1.scrollTo(x, y);
			} else if (scrollView == scrollView4) {
				scrollView2.scrollTo(x, y);
			}
		}
	}

	private void setData(MyChartData chartData) {
		String[] data = null;
		// Defaults used when no chart data arrived: a 0 to 700 range with no values.
		int min = 0, max = 700;
		if (chartData != null) {
			data = chartData.getDatas();
			min = chartData.getMin();
			max = chartData.getMax();
		}
		// step between two y-axis labels
		int interval = 100;
		// Small ranges always get 8 steps starting at 0. For example, max 50 rounds up to 56 with
		// interval 7, and max 5 becomes 8 with interval 1; both give 9 labels.
		if (max < 100) {
			if (max > 8) {
				int remainder = max % 8;
				if (remainder != 0)
					max = max - remainder + 8;
				interval = max / 8;
			} else {
				max = 8;
				interval = 1;
			}
			min = 0;
		} else {
			// Larger ranges snap to hundreds and are widened to at least 800, centred where
			// possible. For example, min 250 and max 430 become 200 and 500, a = 250 exceeds min,
			// so max becomes 800 and min 0. With min 1230 and max 1470 the result is 950 to 1750.
			if (min > 0)
				min = min / 100 * 100;
			if (max > 0)
				max = (max / 100 + 1) * 100;
			int sub = max - min;
			if (sub < 800) {
				int a = (800 - sub) / 2;
				int tmp = 0;
				if (min > a) {
					max += a;
					min -= a;
				} else {
					max += a * 2 - min;
					min = 0;
				}
				tmp = 800 - max + min;
				max += tmp;
			}
		}
		// One label per step including both ends, so 800 / 100 gives 9 labels; number is the count
		// of gaps, which the chart and y-axis use.
		int count = (max - min) / interval + 1;
		String[] lable = new String[count];
		for (int i = 0; i < lable.length; i++)
			lable[i] = (min + i * interval) + "";
		int number = count - 1;
		String[] xString = new String[]{"0:00", "1:00", "2:00", "3:00", "4:00",
				"5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00",
				"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
				"19:00", "20:00", "21:00", "22:00", "23:00"};

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;

		// All sizes below are raw pixels. 30 px of padding is removed on each side, and a further
		// 90 px is removed for the chart area, which shows 7 hourly columns at once.
		screenWidth -= 30 + 30;
		int chartWidth = screenWidth - 40 - 50;
		int column = chartWidth / 7;
		// The viewport is 6 columns tall plus 35 px. For example, width 1080 gives screenWidth
		// 1020, chartWidth 930, column 132 and height 827.
		int height = (column * 24 / 4) + 25 + 10;
		ViewGroup.LayoutParams params;
		params = scrollBgView.getLayoutParams();
		params.height = height;
		scrollBgView.setLayoutParams(params);

		params = scrollView1.getLayoutParams();
		params.width = screenWidth;
		params.height = height;
		scrollView1.setLayoutParams(params);

		params = scrollView2.getLayoutParams();
		params.width = screenWidth;
		params.height = height;
		scrollView2.setLayoutParams(params);

		params = chartView.getLayoutParams();
		// The full chart spans the 23 gaps between the 24 hourly labels plus margins; the 1080 px
		// example gives 3055 + 90 = 3145 px. With 8 gaps, h = 8 * 3 * 132 / 4 + 35 = 827, matching
		// the viewport.
		int w = chartWidth * 23 / 7 + 50 + 40;
		int h = number * 3 * column / 4 + 20 + 15;
		params.width = w;
		params.height = h;
		chartView.number = number;
		chartView.setLayoutParams(params);

		params = scrollView3.getLayoutParams();
		params.width = 67;
		params.height = height;
		scrollView3.setLayoutParams(params);
		params = yView.getLayoutParams();
		params.width = 67;
		params.height = h;
		yView.number = number;
		yView.setLayoutParams(params);

		params = scrollView4.getLayoutParams();
		params.width = screenWidth;
		params.height = 33;
		scrollView4.setLayoutParams(params);
		params = xView.getLayoutParams();
		params.width = w;
		params.height = 33;
		xView.setLayoutParams(params);

		chartView.setInfo(lable, data);
		yView.setInfo(lable);
		xView.setInfo(xString);

		// Posted so it runs after the new layout params take effect, starting the view at the
		// bottom of the y-axis and at 0:00 on the x-axis.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollView3.fullScroll(View.FOCUS_DOWN);
				scrollView4.fullScroll(View.FOCUS_LEFT);
			}
		});
	}

	/**
	 * Shows the loading overlay and strips the 月 and 日 suffixes so only the bare numbers are sent;
	 * handlerMessage hides the overlay when message 1 returns.
	 */
	private void getChartData() {
		loadBgView.setVisibility(View.VISIBLE);
		String[] datas = new String[4];
		datas[0] = buildView.getText().toString();
		datas[1] = yearView.getText().toString();
		datas[2] = monthView.getText().toString().replace("月", "");
		datas[3] = dayView.getText().toString().replace("日", "");
		IntefaceManager.sendUptownHoursOfDayPower(datas,handler);
	}
}
