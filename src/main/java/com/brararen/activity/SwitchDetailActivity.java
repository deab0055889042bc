/*
 * Shows one channel's readings grouped into sections. showData reads the "Data" and "Time" extras,
 * remembers the channel in channelData, and rebuilds the section map given to SwitchDetailAdapter.
 * The same showData handles the starting intent and later broadcasts. The receiver passes on only
 * broadcasts whose info id matches channelData. It is registered in onCreate after the first
 * display and unregistered in onDestroy.
 */
package com.brararen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brararen.adapter.SwitchDetailAdapter;
import com.brararen.application.SysApplication;
import com.brararen.model.ChannelData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 开关详情：显示 SwitchActivity 传来的线路（"Data"）和数据时间（"Time"），
 * 收到 "cn.update.channeldetail" 广播时刷新为同一线路的新数据
 */
public class SwitchDetailActivity extends BaseActivity {

	private TextView timeView;
	private TextView nameView;
	private SwitchDetailAdapter adapter;
	/**
	 * Kept so onDestroy can unregister the same receiver object.
	 */
	private MyBroadcastReciver myBroadcastRecive;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_detail);
		timeView = (TextView) findViewById(R.id.switch_detail_time);
		nameView = (TextView) findViewById(R.id.switch_detail_name);
		ListView listView = (ListView) findViewById(R.id.switch_detail_list);
		adapter = new SwitchDetailAdapter(this);
		listView.setAdapter(adapter);
		// If the starting intent has no "Data", channelData stays unset and no later broadcast
		// will match.
		showData(getIntent());

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("cn.update.channeldetail");
		myBroadcastRecive = new MyBroadcastReciver();
		this.registerReceiver(myBroadcastRecive, myIntentFilter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null only if onCreate stopped before registering; unregistering a receiver that was
		// never registered would throw.
		if (myBroadcastRecive != null) {
			this.unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}

	private void showData(Intent intent) {
		ChannelData data = (ChannelData) intent.getSerializableExtra("Data");
		// Missing data leaves the screen unchanged, including the channel already shown.
		if (data == null) {
			return;
		}
		// Stored before display so the receiver compares later broadcasts with this channel.
		channelData = data;
		timeView.setText(intent.getStringExtra("Time"));
		nameView.setText(data.getName());

		// A HashMap does not keep put order, so any ordering of the sections is up to the adapter.
		HashMap<String, ArrayList<String[]>> datas = new HashMap<String, ArrayList<String[]>>();
		ArrayList<String[]> line = new ArrayList<String[]>();
		line.add(new String[] { "电压", data.getA_v(), " 伏" });
		line.add(new String[] { "电流", data.getA_a(), " 安" });
		line.add(new String[] { "功率", data.getA_p(), " 瓦" });
		// The leakage row is added only when the flag is nonzero, giving seven rows instead of
		// six.
		if (data.getLeakageFlag() != 0) {
			line.add(new String[] { "漏电流", data.getA_ld(), " 毫安" });
		}
		line.add(new String[] { "温度", data.getA_t(), " ℃" });
		line.add(new String[] { "功率因数", data.getA_cosinp(), "" });
		line.add(new String[] { "电量", data.getPower(), " 度" });
		datas.put("线路数据", line);
		// 三相线路（380/180）另有A、B、C相和零线数据
		String type = data.getType();
		// Only types "380" and "180" add the three phase sections and the neutral section, for
		// five in all. A null type, or any other such as "220", gives just the line section.
		if (type != null && (type.equals("380") || type.equals("180"))) {
			datas.put("A相数据", getPhase(data.getaV(), data.getaA(), data.getaW(), data.getaT(), data.getaPF()));
			datas.put("B相数据", getPhase(data.getbV(), data.getbA(), data.getbW(), data.getbT(), data.getbPF()));
			datas.put("C相数据", getPhase(data.getcV(), data.getcA(), data.getcW(), data.getcT(), data.getcPF()));
			ArrayList<String[]> n = new ArrayList<String[]>();
			n.add(new String[] { "电流", data.getnA(), " 安" });
			n.add(new String[] { "温度", data.getnT(), " ℃" });
			datas.put("零线数据", n);
		}
		// The map is replaced, not merged, so sections from an earlier display disappear if a
		// refresh reports another type.
		adapter.datas = datas;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the same five kinds of row as the line section, without leakage or energy.
	 */
	private ArrayList<String[]> getPhase(String v, String a, String w, String t, String pf) {
		ArrayList<String[]> phase = new ArrayList<String[]>();
		phase.add(new String[] { "电压", v, " 伏" });
		phase.add(new String[] { "电流", a, " 安" });
		phase.add(new String[] { "功率", w, " 瓦" });
		phase.add(new String[] { "温度", t, " ℃" });
		phase.add(new String[] { "功率因数", pf, "" });
		return phase;
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without "Data" or without an info id are ignored. showData then rereads
			// the extras from the broadcast intent, including "Time".
			ChannelData data = (ChannelData) intent.getSerializableExtra("Data");
			// 只刷新正在显示的线路
			if (data != null && channelData != null && data.getInfoId() != null && data.getInfoId().equals(channelData.getInfoId())) {
				showData(intent);
			}
		}
	}
}
