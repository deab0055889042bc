/*
 * Shows two paged alarm lists in a ViewPager. The first list is fetched page by page; the second
 * is filtered by the building, year and month picked through popup selectors. onCreate builds the
 * pager and its two indicator dots, then requests page 1 of the first list only. Server replies
 * reach handlerMessage through the handler as codes 1–4. These fill datas1 or datas2 and tell the
 * adapter's list views whether more pages can load. While this screen is open,
 * StaticDatas.isShowNewAlarm is held false.
 */
package com.brararen.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brararen.adapter.AccountAlarmPagerAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.AccountAlarmData;
import com.brararen.model.AccountInforData;
import com.brararen.model.UptownAlarmData;
import com.brararen.toole.HandlerUtil;
import com.brararen.view.AccountInformationView;
import com.brararen.view.SelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 用电报警页面
 * 
 */
public class AccountMainActivity extends BaseActivity implements
		SelectPopupWindow.PopupListener, HandlerUtil.OnReceiveMessage {

	private ViewPager viewPager; // 页卡内容
	private AccountAlarmPagerAdapter pagerAdapter; // 适配器
	private ViewGroup group;
	public static boolean isShow = true;

	/**
	 * Index of the selected pager page; showPageCount uses it to pick which dot is drawn as
	 * selected.
	 */
	private int currentPage;
	private HandlerUtil.HandlerMessage handler;

	/**
	 * Rows of the first list: a code-1 reply clears it while requestPage1 is 1 and otherwise
	 * appends to it.
	 */
	public List<AccountInforData> datas1 = new ArrayList<AccountInforData>();
	public List<AccountAlarmData> datas2 = new ArrayList<AccountAlarmData>();

	/**
	 * A reply that arrives while the matching page counter is still 1 replaces its list instead of
	 * appending.
	 */
	public int requestPage1 = 1;
	public int requestPage2 = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 关闭用电报警右上角弹出框
		StaticDatas.isShowNewAlarm = false;

		setContentView(R.layout.account_main);

		// Created before any request so every server reply can be routed into handlerMessage.
		handler = new HandlerUtil.HandlerMessage(this);

		viewPager = (ViewPager) findViewById(R.id.pager);
		group = (ViewGroup) findViewById(R.id.viewGroup);

		viewPager.setOnPageChangeListener(pageChangeListener);

		pagerAdapter = new AccountAlarmPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// Two pages in the adapter, so two indicator dots.
		showPageCount(2);

		// Only the first list loads at start; the second loads when a selector popup reports a
		// click through onPopupClick.
		getResultDatasView(1, requestPage1, true);

		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		StaticDatas.isShowNewAlarm = true;

		datas1.clear();
		datas2.clear();

		// Drops queued replies and the delayed onRefreshComplete runnables so none of them touch
		// list views after the activity is gone.
		handler.removeCallbacksAndMessages(null);

		SysApplication.getInstance().removeActivity(this);
	}

	/**
	 * 点击选择小区按钮
	 * 
	 * @param view
	 */
	public void selectBuildAction(View view) {
		// Passes the adapter's building label with code 1 (year 2, month 3); the popup reports
		// back through onPopupClick.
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
	 * 显示用户信息
	 * 
	 * @param view
	 */
	public void itemClickAction(View view) {
		// The row's tag must hold an AccountInforData; any other tag makes this cast fail.
		AccountInforData data = (AccountInforData) view.getTag();
		AccountInformationView accountInfor = new AccountInformationView(this,
				view, data);
		accountInfor.show();

	}

	// 指引页面改监听器
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// 载入新的页面时的事件响应
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			// Highlights the dot at the new position and resets the rest; it relies on
			// showPageCount having filled the group with ImageViews only.
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView image1 = (ImageView) group.getChildAt(i);
				if (position == i) {
					image1.setBackgroundResource(R.drawable.icon_dot_select1);
				} else {
					image1.setBackgroundResource(R.drawable.icon_dot_normal);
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
	 * 显示页面指示点
	 * 
	 * @param count
	 */
	private void showPageCount(int count) {
		if (group != null) {
			group.removeAllViews();

			// With a single page no dots are shown; the group has already been emptied above.
			if (count == 1) {
				return;
			}

			// Clamps the selection to the last index so one dot stays highlighted when the count
			// shrinks.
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
				// Dot size scales with screen width at 10/720 of it, e.g. 720 px wide gives 10 px
				// and 1080 px gives 15 px.
				layParams.height = dm.widthPixels * 10 / 720;
				layParams.width = dm.widthPixels * 10 / 720;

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

	@Override
	public void onPopupClick(TextView view) {
		// Any selection restarts the filtered list at page 1 and shows the loading overlay.
		requestPage2 = 1;
		getResultDatasView(2, requestPage2, true);
	}

	/**
	 * 从服务器端获取数据
	 *
	 * @param type
	 *            1:用电报警 其他:按小区、年、月查询的报警
	 * @param page
	 *            请求页码
	 * @param isFirst
	 *            首页时是否显示加载框
	 */
	public void getResultDatasView(int type, int page, boolean isFirst) {
		if (type == 1) {
			// The loading overlay appears only for a first-page request with isFirst true, so
			// calls passing a later page or isFirst false reload without it.
			if (page == 1 && pagerAdapter.loadView1 != null && isFirst) {
				pagerAdapter.loadView1.setVisibility(View.VISIBLE);
			}
			IntefaceManager.sendUptownAlarms(page, handler);
		} else {
			if (page == 1 && pagerAdapter.loadView2 != null && isFirst) {
				pagerAdapter.loadView2.setVisibility(View.VISIBLE);
			}
			// Nothing is sent until the adapter has created the filter views. The month label has
			// its "月" suffix stripped, so "3月" is sent as "3".
			if (pagerAdapter.buildView != null) {
				IntefaceManager
						.sendUptownMonthAlarms(
								page,
								new String[] {
										pagerAdapter.buildView.getText().toString(),
										pagerAdapter.yearView.getText().toString(),
										pagerAdapter.monthView.getText().toString()
												.replace("月", "") }, handler);
			}
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		Bundle bundle;
		int type = 0;
		UptownAlarmData uptownData;
		// Codes 1 and 3 carry results for the first and second list. Codes 2 and 4 add no data;
		// they only end refresh/loading and disable load-more for those lists.
		switch (msg.what) {
		case 1:
			if (requestPage1 == 1) {
				datas1.clear();
			}
			bundle = msg.getData();
			uptownData = (UptownAlarmData) bundle.getSerializable("Data");
			if (uptownData != null && uptownData.getDatas().size() > 0) {
				for (Object data : uptownData.getDatas()) {
					datas1.add((AccountInforData) data);
				}

				// More pages remain when the collected count differs from the server total and
				// that total is non-zero. For example, 20 of 45 rows sets type 1 and enables
				// load-more; at 45 of 45 it stays disabled.
				if (datas1.size() != uptownData.getTotal()
						&& uptownData.getTotal() != 0) {
					type = 1;
				}
			}

			if (pagerAdapter.listView1 != null) {
				// When the list's state is non-zero, its refresh completion is posted 1000 ms
				// later through the handler, which onDestroy cancels.
				if (pagerAdapter.listView1.state != 0) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pagerAdapter.listView1.onRefreshComplete();
						}

					}, 1000);
				}
				// True when the list has no rows after this reply, passed on so the list can show
				// its empty state.
				boolean loadEmpty = false;
				if (datas1.size() != 0) {
					loadEmpty = false;
				} else {
					loadEmpty = true;
				}
				pagerAdapter.listView1.onLoadComplete();
				pagerAdapter.listView1.setLoadEnable(type == 1, loadEmpty);
			}
			if (pagerAdapter.adapter1 != null) {
				pagerAdapter.adapter1.notifyDataSetChanged();
			}
			if (pagerAdapter.loadView1 != null) {
				pagerAdapter.loadView1.setVisibility(View.GONE);
			}
			break;
		case 2:
			// No rows are added here, so load-more is switched off and the current rows stay as
			// they were.
			if (pagerAdapter.listView1 != null) {
				boolean loadEmpty = false;
				if (datas1.size() != 0) {
					loadEmpty = false;
				} else {
					loadEmpty = true;
				}

				pagerAdapter.listView1.onRefreshComplete();
				pagerAdapter.listView1.onLoadComplete();
				pagerAdapter.listView1.setLoadEnable(false, loadEmpty);
			}

			if (pagerAdapter.loadView1 != null) {
				pagerAdapter.loadView1.setVisibility(View.GONE);
			}
			break;
		case 3:
			// Same flow as code 1, but for the filtered list driven by requestPage2.
			if (requestPage2 == 1) {
				datas2.clear();
			}
			bundle = msg.getData();
			uptownData = (UptownAlarmData) bundle.getSerializable("Data");
			if (uptownData != null && uptownData.getDatas().size() > 0) {
				for (Object data : uptownData.getDatas()) {
					datas2.add((AccountAlarmData) data);
				}

				if (datas2.size() != uptownData.getTotal()
						&& uptownData.getTotal() != 0) {
					type = 1;
				}
			}

			if (pagerAdapter.listView2 != null) {
				if (pagerAdapter.listView2.state != 0) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pagerAdapter.listView2.onRefreshComplete();
						}

					}, 1000);
				}
				boolean loadEmpty = false;
				if (datas2.size() != 0) {
					loadEmpty = false;
				} else {
					loadEmpty = true;
				}
				pagerAdapter.listView2.onLoadComplete();
				pagerAdapter.listView2.setLoadEnable(type == 1, loadEmpty);
			}
			if (pagerAdapter.adapter2 != null) {
				pagerAdapter.adapter2.notifyDataSetChanged();
			}
			if (pagerAdapter.loadView2 != null) {
				pagerAdapter.loadView2.setVisibility(View.GONE);
			}
			break;
		case 4:
			// Mirrors code 2 for the filtered list.
			if (pagerAdapter.listView2 != null) {
				boolean loadEmpty = false;
				if (datas2.size() != 0) {
					loadEmpty = false;
				} else {
					loadEmpty = true;
				}

				pagerAdapter.listView2.onRefreshComplete();
				pagerAdapter.listView2.onLoadComplete();
				pagerAdapter.listView2.setLoadEnable(false, loadEmpty);
			}

			if (pagerAdapter.loadView2 != null) {
				pagerAdapter.loadView2.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
