/*
 * Copies the channels of the current real-time data into datas and their names into a parallel
 * list for a plain ArrayAdapter, so a row position maps to the matching ChannelData. Tapping a row
 * stores that channel in ControlSwitchsDB unless its info id is already there. On success it
 * refreshes the home pager and closes.
 */
package com.brararen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.StaticDatas;
import com.brararen.db.ControlSwitchsDB;
import com.brararen.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加保护开关控制：从当前电箱的线路中选一路，存入 ControlSwitchs，显示在首页的控制页
 */
public class ControlSwitchActivity extends BaseActivity {

	/**
	 * Parallel to the adapter's name list: same order, same size.
	 */
	private List<ChannelData> datas = new ArrayList<ChannelData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_switch);
		List<String> names = new ArrayList<String>();
		// Without real-time data both lists stay empty, so a toast appears and the list is blank.
		if (StaticDatas.realTimeData != null) {
			for (ChannelData data : StaticDatas.realTimeData.getDatas()) {
				datas.add(data);
				names.add(data.getName());
			}
		}
		if (datas.size() == 0) {
			Toast.makeText(this, "未获取到实时数据！", Toast.LENGTH_SHORT).show();
		}
		ListView listView = (ListView) findViewById(R.id.control_switch_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addControl(datas.get(position));
			}
		});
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

	private void addControl(ChannelData data) {
		ControlSwitchsDB switchsDB = new ControlSwitchsDB(this);
		switchsDB.open();
		// Duplicates are found by info id, and the database is closed on this early return as
		// well.
		if (switchsDB.check(data.getInfoId())) {
			switchsDB.close();
			Toast.makeText(this, "已添加过此开关！", Toast.LENGTH_SHORT).show();
			return;
		}
		long result = switchsDB.insert(data);
		switchsDB.close();
		// Only a positive insert result counts as success.
		if (result > 0) {
			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
			// Skipped when the main screen or its pager is not set.
			if (StaticDatas.mainActivity != null && StaticDatas.mainActivity.pagerAdapter != null) {
				StaticDatas.mainActivity.pagerAdapter.updateData();
			}
			finish();
		} else {
			Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
		}
	}
}
