/*
 * Fills three text fields from the AlarmRecData extra; when the extra is missing, the fields keep
 * their layout text. sureAction stores the autoid only when both the data and its autoid exist.
 * Leaving the screen any other way saves nothing.
 */
package com.brararen.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brararen.application.SysApplication;
import com.brararen.model.AlarmRecData;

/**
 * 新告警提醒：显示 MainActivity 传来的 "AlarmRecData"；确定后记下该告警的 autoid（Tooles.getNewAlarm 读取），不再当新告警
 */
public class ShowNewInfoActivity extends BaseActivity {

	private AlarmRecData alarmRecData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_new_info);
		alarmRecData = (AlarmRecData) getIntent().getSerializableExtra("AlarmRecData");
		if (alarmRecData != null) {
			((TextView) findViewById(R.id.new_info_time)).setText(alarmRecData.getDatetime());
			((TextView) findViewById(R.id.new_info_node)).setText(alarmRecData.getNode());
			((TextView) findViewById(R.id.new_info_info)).setText(alarmRecData.getInfo());
		}
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void sureAction(View view) {
		if (alarmRecData != null && alarmRecData.getAutoid() != null) {
			// Overwrites the previous value, so only the latest confirmed autoid is kept.
			getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("new_alarm", alarmRecData.getAutoid()).commit();
		}
		finish();
	}
}
