/*
 * Lets the user choose which alarm types are muted. The muted alarm numbers live in selectDatas:
 * they are loaded from the saved comma list when the screen is created, and the list is rewritten
 * after every toggle. The rows come from an AlarmSettingAdapter built from this activity. Each
 * check box tag holds a row index into datas.
 */
package com.brararen.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brararen.adapter.AlarmSettingAdapter;
import com.brararen.application.SysApplication;
import com.brararen.toole.Tooles;

import java.util.HashMap;

/**
 * 报警设置：选中的告警会弹出提醒，取消选中的告警被屏蔽。
 * 屏蔽的告警编号以逗号分隔保存（文件 "settings"、键 "alarm_setting"），MainActivity 用 Tooles.getAlarmSetting 读取
 */
public class AlarmSettingActivity extends BaseActivity {

	// 可设置的告警，编号见 AlarmSettingAdapter / Tooles.getAlarmNumber
	public String[] datas = { "温度预警", "掉电报警", "开箱报警", "离线报警", "组态报警", "联动报警",
			"烟气报警", "压强报警", "液位报警", "分闸警示", "合闸警示" };
	// 已屏蔽的告警编号
	public HashMap<String, String> selectDatas = new HashMap<String, String>();
	/**
	 * Kept so checkAction can refresh the rows after each change.
	 */
	private AlarmSettingAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting);
		// An empty saved value splits into a single empty string, which the length check skips, so
		// nothing starts muted.
		String alarmSetting = Tooles.getAlarmSetting(this, "");
		for (String id : alarmSetting.split(",")) {
			if (id.length() > 0) {
				// Key and value are the same id, so the map works as a set of muted numbers.
				selectDatas.put(id, id);
			}
		}
		ListView listView = (ListView) findViewById(R.id.alarm_setting_list);
		adapter = new AlarmSettingAdapter(this);
		listView.setAdapter(adapter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}

	// 点击勾选框：切换该告警的屏蔽并保存（tag 为行号）
	public void checkAction(View view) {
		// The tag must be an Integer within the bounds of datas, or the cast or the array access
		// throws.
		int position = (Integer) view.getTag();
		String id = Tooles.getAlarmNumber(datas[position]);
		if (selectDatas.containsKey(id)) {
			selectDatas.remove(id);
		} else {
			selectDatas.put(id, id);
		}
		// Rebuilds the whole list from the keys with no trailing comma. HashMap order is not
		// fixed, so ids a and b may be saved as "a,b" or as "b,a".
		String alarmSetting = "";
		for (String key : selectDatas.keySet()) {
			alarmSetting = alarmSetting.length() == 0 ? key : alarmSetting + "," + key;
		}
		// commit writes synchronously, so the new setting is stored before the rows are redrawn.
		getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("alarm_setting", alarmSetting).commit();
		adapter.notifyDataSetChanged();
	}
}
