/*
 * Adds a named switch or socket entry to the control list. The intent's "type" (default -2)
 * chooses the title and becomes the stored line id, and saveAction inserts a ChannelData with that
 * id and the typed name. After a successful insert, the home pager is refreshed when
 * StaticDatas.mainActivity and its pagerAdapter are set.
 */
package com.brararen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.StaticDatas;
import com.brararen.db.ControlSwitchsDB;
import com.brararen.model.ChannelData;

/**
 * 添加开关（type -2）或插座（type -3）控制：取名后以线路号 "-2"/"-3" 存入 ControlSwitchs，
 * 首页控制页用对应图标显示（ControlMenuAdapter）
 */
public class ControlDeviceActivity extends BaseActivity {

	private int type;
	private EditText nameInputBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_device);
		// Any value other than -3 shows the switch title, but the raw value is still stored. For
		// example, type 5 would show 开关 and save id "5".
		type = getIntent().getIntExtra("type", -2);
		TextView titleView = (TextView) findViewById(R.id.control_device_title);
		titleView.setText(type == -3 ? "插座" : "开关");
		nameInputBox = (EditText) findViewById(R.id.control_device_name);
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

	public void saveAction(View view) {
		String name = nameInputBox.getText().toString();
		if (name.length() == 0) {
			Toast.makeText(this, "请输入名称！", Toast.LENGTH_SHORT).show();
			return;
		}
		ChannelData data = new ChannelData();
		// Stored as text, so -3 becomes "-3". No check call is made before inserting, unlike in
		// ControlSwitchActivity.
		data.setInfoId("" + type);
		data.setName(name);
		ControlSwitchsDB switchsDB = new ControlSwitchsDB(this);
		switchsDB.open();
		long result = switchsDB.insert(data);
		switchsDB.close();
		// Only a result above 0 counts as added.
		if (result > 0) {
			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
			// Both checks are needed because the main screen or its pager may not exist yet.
			if (StaticDatas.mainActivity != null && StaticDatas.mainActivity.pagerAdapter != null) {
				StaticDatas.mainActivity.pagerAdapter.updateData();
			}
			finish();
		} else {
			Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
		}
	}
}
