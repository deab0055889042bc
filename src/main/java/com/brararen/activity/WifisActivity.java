/*
 * Shows the WiFi networks a device can see and lets the user pick one to configure. In LAN mode a
 * Wifis worker is started, and its results arrive through the "cn.update.wifis" broadcast.
 * Otherwise, for UDP devices, UDPManager requests the list and the reply reaches handlerMessage as
 * a byte packet. Each path replaces wifiData, appends a final "join other network" entry and
 * refreshes the adapter. Tapping an entry opens password entry, or NetworkActivity for that last
 * entry.
 */
package com.brararen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brararen.adapter.WifisAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.common.Wifis;
import com.brararen.model.WifiData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.UDPTooles;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifisActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		HandlerUtil.OnReceiveMessage {
	
	private HandlerUtil.HandlerMessage handler;
	private TextView curwifiView;
	/**
	 * Replaced, not updated, on each reply or broadcast; once loaded, its last entry is the added
	 * "join other network" item.
	 */
	public WifiData wifiData;
	private ListView listView;
	private WifisAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Wifis wifis;
	private RelativeLayout loadingBgView;
	private MyBroadcastReciver myBroadcastRecive;
	
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		// Code 9 carries the scan packet. Code 10 still resets the list, leaving only the extra
		// entry.
		case 9:
			wifiData = new WifiData();
			curwifiView.setText(wifiData.getCurwifi());
			// The device's stored SSID, when present, overrides the current-network text from the
			// new WifiData.
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.getSsID() != null) {
				curwifiView.setText(StaticDatas.deviceData.getSsID());
			}
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("datas");
			// Packets of 19 bytes or fewer are skipped. The length is a short at offset 4; for
			// example, a 30-byte packet with length 10 yields bytes 16 to 25.
			if (data != null && data.length > 19) {
				int len = UDPTooles.bytesToShort(data, 4);
				System.out.println("-------Len：" + len);
				// payload of the given length starts at offset 16
				if (len > 0 && data.length >= 16 + len) {
					byte[] bs = new byte[len];
					System.arraycopy(data, 16, bs, 0, len);
					String datas = "";
					try {
						datas = new String(bs, "UTF-8");
						System.out.println("-------wifi列表：" + datas);
						// The payload is a comma-separated list. Empty items, such as the middle
						// one in "a,,b", are skipped, which leaves a and b.
						String[] wifis = datas.split(",");
						for (int i = 0; i < wifis.length; i++) {
							String wifi = wifis[i];
							if(wifi == null || wifi.length() <= 0){
								continue;
							}
							wifiData.setWifi(wifi);
						}
					} catch (Exception e) {}
				}
			}
			// Added after the parsed names so that it is the last entry, which itemAction treats
			// as "join other network".
			wifiData.setWifi("加入其他网络...");
			adapter.notifyDataSetChanged();
			loadingBgView.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(false);
			break;
		case 10:
			wifiData = new WifiData();
			curwifiView.setText(wifiData.getCurwifi());
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.getSsID() != null) {
				curwifiView.setText(StaticDatas.deviceData.getSsID());
			}
			wifiData.setWifi("加入其他网络...");
			adapter.notifyDataSetChanged();
			loadingBgView.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(false);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifis);
		handler = new HandlerUtil.HandlerMessage(this);
		// Cleared while this screen is open and set back to true in onDestroy.
		StaticDatas.isRealTimeUDP1 = false;
		loadingBgView = (RelativeLayout) findViewById(R.id.loadingbg);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		listView = (ListView) findViewById(R.id.list);
		View headerView = View.inflate(this, R.layout.wifis_header, null);
		curwifiView = (TextView) headerView.findViewById(R.id.cuewifi);
		listView.addHeaderView(headerView);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		adapter = new WifisAdapter(this);
		listView.setAdapter(adapter);
		IntentFilter attenuationFilter = new IntentFilter();
		attenuationFilter.addAction("cn.update.wifis");
		myBroadcastRecive = new MyBroadcastReciver();
		// Not exported, so only broadcasts from inside this app reach the receiver.
		registerReceiver(myBroadcastRecive, attenuationFilter,
				RECEIVER_NOT_EXPORTED);
		if (StaticDatas.WanORLan.equals("LAN")) {
			wifis = new Wifis(WifisActivity.this);
			wifis.start();
		} else {
			if(StaticDatas.deviceData.isUDP()){
				UDPManager.getInstance().sendWifis(handler);
			}
		}
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StaticDatas.isRealTimeUDP1 = true;
		if (wifis != null) {
			wifis.kill();
		}
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}
	
	@Override
	public void onRefresh() {
		// A pull refresh requests a new list only for UDP devices outside LAN mode; in every other
		// case the spinner stops at once.
		if (wifis == null) {
			if(StaticDatas.deviceData.isUDP()){
				UDPManager.getInstance().sendWifis(handler);
			} else{
				swipeRefreshLayout.setRefreshing(false);
			}
		} else {
			swipeRefreshLayout.setRefreshing(false);
		}
	}
	
	public void backAction(View view){
		finish();
	}
	
	public void itemAction(View view){
		// The row view's tag must hold the row's index in getWifiDatas.
		int position = (Integer) view.getTag();
		String SSID = wifiData.getWifiDatas().get(position);
		// The last index is the appended "join other network" entry, which opens manual network
		// entry instead of the password screen.
		if(position == (wifiData.getWifiDatas().size() - 1)){
			Intent intent = new Intent(WifisActivity.this, NetworkActivity.class);
			startActivity(intent);
			return;
		}
		if(check(SSID)){
			Intent intent = new Intent(WifisActivity.this, WifiPwdActivity.class);
			intent.putExtra("SSID", SSID);
			startActivity(intent);
		} 
	}
	
	
	private boolean check(String ssid){
		// Name rules apply only to UDP devices outside LAN mode, because wifis is created only in
		// LAN mode; in LAN mode any SSID is accepted.
		if (wifis == null && StaticDatas.deviceData.isUDP()) {
			if(!checkWifiName(ssid)){
				String hint = "连接的WiFi最多支持19个英文字符，不支持中文，支持字符包含0~9，a~z，A~Z,!@#$%^&*()_+-,.=！";
				Toast.makeText(WifisActivity.this, hint, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	
	private boolean checkWifiName(String SSID){
		// Allows 1 to 19 ASCII letters, digits or the listed symbols. "Home_5G" passes, while a
		// 20-character name or one with Chinese characters fails.
		Pattern p = Pattern.compile("^[A-Za-z0-9!@#$%^&*()_+,.=/\\-]{1,19}$");
		Matcher m = p.matcher(SSID);
		return m.matches();
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.update.wifis")) {
				// A broadcast without a WifiData extra sets wifiData to null and leaves the screen
				// unchanged.
				wifiData = (WifiData)intent.getSerializableExtra("WifiData");
				if(wifiData != null){
					wifiData.setWifi("加入其他网络...");
					curwifiView.setText(wifiData.getCurwifi());
					adapter.notifyDataSetChanged();
					loadingBgView.setVisibility(View.GONE);
				}
			}
		}
	}

}
