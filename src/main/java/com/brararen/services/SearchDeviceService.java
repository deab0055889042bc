/*
 * Background service that starts a UDP and an HTTP discovery worker when it is created and stops
 * both when it is destroyed.
 */
package com.brararen.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.brararen.common.DeviceDiscoveryHttp;
import com.brararen.common.DeviceDiscoveryUdp;

/**
 * 局域网搜索设备的服务：运行UDP搜索和设备广播监听，结果放在StaticDatas.deviceDatas
 */
public class SearchDeviceService extends Service {

	private DeviceDiscoveryUdp discoveryUdp;
	private DeviceDiscoveryHttp discoveryHttp;

	@Override
	public IBinder onBind(Intent intent) {
		// Meant to be started, not bound; returning null refuses any bind request.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		discoveryUdp = new DeviceDiscoveryUdp(this);
		discoveryUdp.start();
		// The HTTP worker receives the WifiManager as well as the service; the UDP worker receives
		// only the service.
		WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		discoveryHttp = new DeviceDiscoveryHttp(manager, this);
		discoveryHttp.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both workers were created in onCreate, which runs before onDestroy, so neither reference
		// is null here.
		discoveryUdp.kill();
		discoveryHttp.kill();
	}
}
