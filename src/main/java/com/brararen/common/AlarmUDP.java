/*
 * Provides a lazily created single instance whose context must be set before sendAlarmConfig. That
 * method copies the context onto the RealTimeUDP instance and asks it to send the switch
 * configuration query, which the caller must then wait on through RealTimeUDP.
 */
package com.brararen.common;

import android.content.Context;

/**
 * 局域网（UDP）设备的报警配置：设备离线走UDP时由Alarm调用。
 * 报警门限（过压、欠压、过温、漏电、过功率、过流）在设备的配置信息（B5）里，
 * 由RealTimeUDP发送查询并解析回复，存入各线路数据。
 */
public class AlarmUDP {
	private static AlarmUDP instance;
	public Context context;

	public static AlarmUDP getInstance() {
		if (instance == null) {
			instance = new AlarmUDP();
		}
		return instance;
	}

	/**
	 * 查询设备的配置信息（含报警门限）
	 */
	public void sendAlarmConfig() {
		RealTimeUDP realTimeUDP = RealTimeUDP.getInstance();
		realTimeUDP.context = context;
		realTimeUDP.sendSwitchConfig();
	}
}
