/*
 * Holds process-wide mutable state as public static fields that the pollers, activities and UDP
 * code read and write directly. Nothing here synchronizes access, and values last until the
 * process ends or some caller resets them.
 */
package com.brararen.common;

import com.brararen.activity.MainActivity;
import com.brararen.model.AccountLoginData;
import com.brararen.model.ActionData;
import com.brararen.model.AlarmData;
import com.brararen.model.AlarmRecData;
import com.brararen.model.ChannelData;
import com.brararen.model.ChannelStateData;
import com.brararen.model.ConditionData;
import com.brararen.model.DeviceData;
import com.brararen.model.EleApplData;
import com.brararen.model.EleApplRecData;
import com.brararen.model.ExecuteChannelsData;
import com.brararen.model.RealTimeData;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @see 静态数据
 * 
 */
public class StaticDatas {

	public static String ServerIP = "https://app.example";
	public static String StaticPhone = "";
	/**
	 * Root folder under which the pollers create the Cache subfolder and write per-login snapshot
	 * files.
	 */
	public static String baseSaveUrl = "/sdcard/KHDZ";
	public static boolean isSignin = true;
	public static boolean isStorage = true;

	public static boolean isAddBox = false;
	public static boolean isAddEleBox = false;
	public static String userId = null;
	public static List<DeviceData> userDevices = new ArrayList<DeviceData>();
	public static boolean isRef = false;
	public static String WanORLan = "WAN";

	public static HashMap<String, DeviceData> deviceDatas = new HashMap<String, DeviceData>();
	/**
	 * The device the pollers work for. While it is null, neither poller sends a request.
	 */
	public static DeviceData deviceData = null;
	/**
	 * Latest real-time snapshot. RealTime replaces it or merges into it, depending on timestamps
	 * and UDP mode.
	 */
	public static RealTimeData realTimeData = null;

	/**
	 * RealTime.kill clears this map and the channel map below.
	 */
	public static HashMap<String, String> nodeDatas = new HashMap<String, String>();
	public static HashMap<String, ChannelData> channelDatas = new HashMap<String, ChannelData>();

	public static EleApplData eleApplData = null;
	public static HashMap<String, List<EleApplRecData>> channelEleAppDatas = new HashMap<String, List<EleApplRecData>>();

	public static AlarmData alarmData = null;
	public static HashMap<String, HashMap<String, AlarmRecData>> eleAppStateDatas = new HashMap<String, HashMap<String, AlarmRecData>>();

	public static List<ExecuteChannelsData> executeChannelsData = new ArrayList<ExecuteChannelsData>();
	public static List<ConditionData> conditionData = new ArrayList<ConditionData>();
	public static List<ActionData> actionData = new ArrayList<ActionData>();

	public static boolean isShowNewAlarm = true;

	public static HashMap<String, ChannelStateData> channelStates = new HashMap<String, ChannelStateData>();

	/**
	 * When non-null, both pollers send their requests through this client instead of their own.
	 */
	public static AsyncHttpClient client = null;

	/**
	 * Turns the per-pass UDP send in RealTime on or off.
	 */
	public static boolean isRealTimeUDP = true;
	public static boolean isRealTimeUDP1 = true;
	/** 设备搜索（DeviceDiscoveryUdp）的广播地址 */
	public static String broadcastIP = "255.255.255.255";
	public static boolean isAppUpgradeVersion = true;

	public static MainActivity mainActivity = null;
	public static boolean isActive = false;

	public static AccountLoginData accountData = null;
	public static AsyncHttpClient accountClient = null;

	public static AsyncHttpClient codeClient = null;
}
