/*
 * Hosts three tabs, each starting its own activity inside a TabHost: alarms, voltage and load. It
 * shows the user and project names from StaticDatas.accountData, which must be set before launch.
 * While open, it calls stop(true) on StaticDatas.mainActivity to hide its bottom bar. On destroy
 * it calls start() again, clears the shared account data and re-enables the new-alarm popup.
 * updateTab restyles the tab buttons on creation and on every tab change.
 */
package com.brararen.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.brararen.common.StaticDatas;

/**
 * 客户主页面
 * 
 * 
 */
public class AccountTabActivity extends TabActivity {

	private TabHost tabHost;

	// 设置tab组件
	private String[] tabMenu = { "用电报警", "电压情况", "负荷情况" };

	// 构建tab组件所需要的intent
	private Intent intent0;
	private Intent intent1;
	private Intent intent2;
	/**
	 * Built from fields that are still null at this point; the loop in onCreate writes new intents
	 * into the array slots, not into those fields.
	 */
	private Intent[] intents = { intent0, intent1, intent2 };

	// 构建tab组件
	private TabHost.TabSpec tabSpec0;
	private TabHost.TabSpec tabSpec1;
	private TabHost.TabSpec tabSpec2;
	/**
	 * Same as intents: the loop fills array slots, and the tabSpec fields stay null.
	 */
	private TabHost.TabSpec[] tabSpecs = { tabSpec0, tabSpec1, tabSpec2 };

	private TextView userNameView;
	private TextView timeView;
	private TextView projectNameView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_tab);

		userNameView = (TextView) findViewById(R.id.userName);
		timeView = (TextView) findViewById(R.id.time);
		projectNameView = (TextView) findViewById(R.id.projectName);

		// StaticDatas.accountData must be non-null here or creation fails.
		userNameView.setText(StaticDatas.accountData.getUserName());
		projectNameView.setText(StaticDatas.accountData.getProjectName());

		// 获取TabHost
		tabHost = getTabHost();

		// 构建tab页面跳转
		for (int i = 0; i < tabMenu.length; i++) {
			// The loop index picks the hosted activity: 0 alarms, 1 voltage, 2 load.
			intents[i] = new Intent();
			if (i == 0) {
				intents[i].setClass(this, AccountMainActivity.class);
			} else if (i == 1) {
				intents[i].setClass(this, AccountVoltageActivity.class);
			} else if (i == 2) {
				intents[i].setClass(this, AccountElectricityActivity.class);
			}

			// Each tab's tag and label are both its tabMenu text, so tab changes look tabs up by
			// that name.
			tabSpecs[i] = tabHost.newTabSpec(tabMenu[i]);
			tabSpecs[i].setIndicator(tabMenu[i]);
			tabSpecs[i].setContent(intents[i]);
			tabHost.addTab(tabSpecs[i]);
		}
		tabHost.setCurrentTabByTag(tabMenu[0]);
		// 设置当前活动页面显示的tab栏图片
		updateTab(tabHost);
		// 设置点击切换事件
		tabHost.setOnTabChangedListener(new OnTabChangedListener());

		// 隐藏主页底部导航栏
		if (StaticDatas.mainActivity != null) {
			StaticDatas.mainActivity.stop(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 显示主页底部导航栏
		if (StaticDatas.mainActivity != null) {
			StaticDatas.mainActivity.start();
		}

		StaticDatas.isShowNewAlarm = true;
		// Clearing the shared account data means it must be set again before this screen is
		// reopened.
		StaticDatas.accountData = null;
		StaticDatas.accountClient = null;
	}

	/**
	 * 点击返回按钮
	 * 
	 * @param view
	 */
	public void backAction(View view) {
		// 打开用电报警右上角弹出框
		StaticDatas.isShowNewAlarm = true;
		finish();
	}

	/**
	 * 切换 更新按钮上的字体颜色和图片
	 * 
	 * @param tabHost
	 */
	private void updateTab(TabHost tabHost) {
		// 设置按钮大小
		int mTabHeight = (int) getResources().getDimension(
				R.dimen.account_tab_height);
		float mTabSize = getResources().getDimension(R.dimen.account_tab_size);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Gaps scale with screen width; at 1080 px the edge-side margin is 3*1080/720 = 4 px and
		// the centre margins are 2*1080/720 = 3 px.
		int leftRightMargin = 3 * dm.widthPixels / 720;
		int centerLeftRightMargin = 2 * dm.widthPixels / 720;

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			view.getLayoutParams().height = mTabHeight;

			LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			// The first tab gets a right margin, the second both sides, and every later index a
			// left margin, which spaces three tabs evenly.
			if (i == 0) {
				layParams.setMargins(0, 0, leftRightMargin, 0);
			} else if (i == 1) {
				layParams.setMargins(centerLeftRightMargin,
						0, centerLeftRightMargin, 0);
			} else {
				layParams.setMargins(leftRightMargin, 0, 0, 0);
			}

			TextView tv = (TextView) view.findViewById(android.R.id.title);

			tv.getLayoutParams().height = mTabHeight;
			// getDimension already returns pixels, so the size is applied in px units.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabSize);

			// The selected tab gets the current background with black text; all others get the
			// plain background with white text.
			if (tabHost.getCurrentTab() == i) {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tab_current));
				tv.setTextColor(this.getResources().getColorStateList(
						android.R.color.black));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tab_bg));
				tv.setTextColor(this.getResources().getColorStateList(
						android.R.color.white));
			}
		}
	}

	/**
	 * 当点击切换采用tab切换监听事件
	 * 
	 */
	class OnTabChangedListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			// 设置当前活动页面
			tabHost.setCurrentTabByTag(tabId);
			updateTab(tabHost);
		}
	}

}
