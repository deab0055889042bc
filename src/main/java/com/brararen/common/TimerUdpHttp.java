/*
 * Fetches the device's timer list over HTTP or over UDP, and deletes timers over UDP. Results go
 * to the rest of the app as broadcasts sent on the stored Context. The HTTP path posts to
 * GetURL.getTimerURL() and broadcasts the parsed TimerData from the response handler. The UDP path
 * asks UDPManager for timer messages, and replies arrive as handler messages 9 (data) and 10
 * (failure). The isDelete field records which request is in flight, so the handler knows whether
 * to parse records, retry the listing or broadcast a delete result code.
 */
package com.brararen.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brararen.model.TimerData;
import com.brararen.model.TimerRecData;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.brararen.toole.UDPTooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class TimerUdpHttp {
	/**
	 * Records copied out of timerDatas for the UDP broadcast; getHttp and getUDP clear it first,
	 * so a new listing does not append to the previous one.
	 */
	private List<TimerRecData> timerRecData = new ArrayList<TimerRecData>();
	private TimerData timerData = new TimerData();
	/**
	 * The pending UDP request: 1 listing, 2 single delete, 3 delete all, 4 multiple delete; the
	 * request methods set it and the reply messages read it.
	 */
	private int isDelete = 1;
	private List<String> newMultiple = new ArrayList<String>();
	/**
	 * Result code put in the "cn.update.timerDElete" broadcast: 22 or 23 when a single delete got
	 * a reply or failed, 33 or 34 for delete all and multiple delete.
	 */
	private String udpDelete = "0";
	private UDPManager udpManager = null;

	/**
	 * Guards the delayed flush so that several reply packets arriving within 300 ms schedule it
	 * only once; getUDP and the constructor set it back to true.
	 */
	private boolean isAnalytica = true;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this object, and all replies are handled on that thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:

					Intent intent1 = new Intent();
					intent1.setAction("cn.update.timerDElete");
					Bundle bundle1 = new Bundle();
					bundle1.putString("udpDelete", udpDelete);
					intent1.putExtras(bundle1);
					context.sendBroadcast(intent1);
					break;
				case 2:
					getUDPMultipleDelete(timerData, newMultiple);
					break;
				case 9:
					// A listing reply of 20 bytes or more is parsed into timerDatas; a shorter one
					// restarts the listing through getUDP, which also clears what was gathered.
					if (isDelete == 1) {
						byte[] datas = msg.getData().getByteArray("datas");
						if (datas != null && datas.length > 19) {
							analyticaAllTimeMsgData(datas);
							if (isAnalytica) {
								isAnalytica = false;
								// Each packet is merged into timerDatas by
								// analyticaAllTimeMsgData; after 300 ms the map's values are
								// copied into timerRecData, attached to timerData and broadcast,
								// and the UDP manager is stopped.
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										Iterator<String> iter = timerDatas.keySet().iterator();
										while (iter.hasNext()) {
											Object key = iter.next();
											TimerRecData val = timerDatas.get(key);

											timerRecData.add(val);
										}
										timerData.setDatas(timerRecData);
										Intent intent = new Intent();
										intent.setAction("cn.update.timer");
										Bundle bundle = new Bundle();
										bundle.putSerializable("TimerData", timerData);
										intent.putExtras(bundle);
										context.sendBroadcast(intent);
										udpManager.stop();

									}
								}, 300);
							}
						} else {
							getUDP();
						}
					} else if (isDelete == 2) {

						udpDelete = "22";
						handler.sendEmptyMessage(1);
					} else if (isDelete == 3) {

						udpDelete = "33";
						handler.sendEmptyMessage(1);
					} else {
						udpDelete = "33";
						handler.sendEmptyMessage(1);
					}
					break;
				// Message 10 is the failure reply: a listing is retried through getUDP, and a
				// delete reports its failure code.
				case 10:
					if (isDelete == 1) {
						getUDP();
					} else if (isDelete == 2) {
						udpDelete = "23";
						handler.sendEmptyMessage(1);
					} else if (isDelete == 3) {
						udpDelete = "34";
						handler.sendEmptyMessage(1);
					} else {
						udpDelete = "34";
						handler.sendEmptyMessage(1);
					}

					break;
				default:
					break;
			}
		};
	};

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String responses = "";
			// If decoding fails, responses stays empty.
			try {
				responses = new String(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}
			if (StaticDatas.deviceData == null) {
				return;
			}
			TimerData timeData = AnalyticalTooles.analyticalTimerData(responses);
			String version = timeData.getVerId();
			// Only a response whose parsed TimerData carries a non-empty version id is broadcast,
			// and only such a response can be cached.
			if (version != null && version.length() > 0) {
				Intent intent = new Intent();
				intent.setAction("cn.update.timer");
				Bundle bundle = new Bundle();
				bundle.putSerializable("TimerData", timeData);
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
				if (StaticDatas.deviceData.getLoginId() == null) {

					return;
				}
				// The raw response is cached per login id under StaticDatas.baseSaveUrl/Cache, and
				// only when a login id exists and the device is online.
				if (responses.length() > 0) {
					if (StaticDatas.deviceData.isOnline()) {
						Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/timer_" + StaticDatas.deviceData.getLoginId(), responses);
					}
				}
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		}
	};

	/**
	 * Must run on a thread with a Looper, because the handler field is bound at construction.
	 */
	public TimerUdpHttp(Context cont) {
		this.context = cont;
		isAnalytica = true;
	}

	public void getUdpStop() {
		if (udpManager != null) {
			udpManager.stop();
		}
	}

	/***
	 * 获取Http定时列表
	 */
	public void getHttp() {
		timerRecData.clear();
		// A fresh client is the fallback; the shared StaticDatas.client replaces it when one
		// exists.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		if (StaticDatas.deviceData == null) {
			return;
		}
		if (!StaticDatas.deviceData.isOnline()) {
			return;
		}
		if (StaticDatas.client != null) {
			client = StaticDatas.client;
		}
		params.remove("autoid");
		params.remove("LGID");
		params.remove("LGPW");
		String tempURL = GetURL.getTimerURL();
		// On the LAN path the login id and password are posted; otherwise only autoid=0 is sent.
		if (StaticDatas.WanORLan.equals("LAN")) {
			params.put("LGID", StaticDatas.deviceData.getLoginId());
			params.put("LGPW", StaticDatas.deviceData.getPasswork());
		} else {
			params.put("autoid", "0");
		}
		client.post(tempURL, params, responseHandler);

	}

	/***
	 * 获取UDP定时列表
	 */
	public void getUDP() {
		// All listing state is reset before the checks, so even a call that returns early leaves
		// timerDatas and timerRecData empty.
		isAnalytica = true;
		isDelete = 1;
		timerDatas.clear();
		if (timerRecData != null) {
			timerRecData.clear();
		}
		if (StaticDatas.deviceData == null) {
			return;
		}
		if (!StaticDatas.deviceData.isUDP()) {

			return;
		}
		if (StaticDatas.deviceData.getIp().length() <= 0) {
			return;
		}
		// The current time is formatted to the minute, which drops the seconds, before
		// Tooles.getTimeStamp converts it; dividing by 1000 gives the seconds value passed to
		// getTimeMsg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		String strTime = dateFormat.format(date); // 当期日期
		long intTime = Long.valueOf(Tooles.getTimeStamp(strTime)) / 1000;
		udpManager = UDPManager.getInstance();
		udpManager.getTimeMsg((int) intTime, handler);
	}

	/**
	 * time 删除
	 * 
	 * @param data
	 * @param i
	 */
	public void getUDPDelete(TimerData data, int i) {
		// Marks a single delete, so the reply is reported as 22 or 23.
		isDelete = 2;
		long rept = Tooles.getTimeStamp0(Tooles.getDateTime());
		long mtime = Tooles.getTimeStamp0(Tooles.getDateTime());
		// The timer to delete is entry i of data. Its autoid must parse as an integer or
		// Integer.valueOf throws NumberFormatException, and an out-of-range i throws before
		// anything is sent.
		int id = Integer.valueOf(data.getDatas().get(i).getAutoid());
		HashMap<String, String> mData = new HashMap<String, String>();
		mData.put("CID", id + "");
		mData.put("VAL", 0 + "");
		mData.put("Len", 1 + "");
		mData.put("REPT", 8 + "");
		mData.put("TIME", rept + "");
		mData.put("EXCTIME", mtime + "");
		mData.put("CMD", 0 + "");
		mData.put("NNO", "2");
		udpManager = UDPManager.getInstance();
		udpManager.sendTiming(mData, handler);
	}

	/**
	 * time 全部删除
	 * 
	 * @param data
	 */
	public void getUDPAllDelete(TimerData data) {
		// Delete all sends CID 0 with every time field zero and NNO "1"; the reply is reported as
		// 33 or 34.
		isDelete = 3;
		HashMap<String, String> sends = new HashMap<String, String>();
		sends.put("CID", 0 + "");
		sends.put("VAL", 0 + "");
		sends.put("Len", 1 + "");
		sends.put("REPT", 0 + "");
		sends.put("TIME", 0 + "" + "");
		sends.put("EXCTIME", 0 + "" + "");
		sends.put("CMD", 0 + "");
		sends.put("NNO", "1");
		udpManager = UDPManager.getInstance();
		udpManager.sendTiming(sends, handler);
	}

	/**
	 * time批量删除
	 * 
	 * @param data
	 * @param newMultiple 序号
	 */
	public void getUDPMultipleDelete(TimerData data, List<String> newMultiple) {
		isDelete = 4;
		// data and the list are kept only when the list is non-empty, so message 2 can replay the
		// last multiple delete.
		if (newMultiple != null) {
			if (newMultiple.size() > 0) {
				timerData = data;
				this.newMultiple = newMultiple;
			}
		}

		List<Integer> intList = new ArrayList<>();
		for (int itemp = 0; itemp < newMultiple.size(); itemp++) {

			// Each entry must be a decimal integer; a non-numeric one makes Integer.valueOf throw
			// NumberFormatException, which this catch does not handle.
			try {
				intList.add(Integer.valueOf(newMultiple.get(itemp)));
			} catch (IndexOutOfBoundsException e) {
			}
		}
		udpManager = UDPManager.getInstance();
		udpManager.sendMultipleTiming(intList, handler);
	}

	/**
	 * Scratch fields that analyticaAllTimeMsgData overwrites for every record; their values only
	 * mean something while one record is being decoded.
	 */
	private int CID = 0; /* 控制ID */
	private int VAL = 1; /* 控制ID状态 */
	private int Len2 = 1; /* 发送通道长度 */
	private int REPT = 0; /* 时间相关 */
	private int TIME = 0; /* 时间 */
	private int EXCTIME = 0; /* 精度时间 */
	private int CMD2 = 0; /* 操作 */
	private byte[] btime = new byte[4]; /* 时间 Int */
	private byte[] bexctime = new byte[4]; /* 精度时间 Int */
	private byte[] buid = new byte[4]; /* UID Int */
	private int number = 0;

	private String status = "";
	private int intTime = 0;
	private String weekday = "";
	private String time = "";
	private String channel = "";
	private String StrDay = "";

	/**
	 * Parsed UDP records keyed by the signed CID string, so a later record with the same CID
	 * replaces an earlier one.
	 */
	private HashMap<String, TimerRecData> timerDatas = new HashMap<String, TimerRecData>();
	private Context context;

	private void analyticaAllTimeMsgData(byte[] datas) {
		L.i("TimeMsg-----" + datas.length);
		if (datas != null) {
			// A packet must be longer than 60 bytes to hold a record.
			if (datas.length > 60) {
				TimerRecData timerRecData;
				// 16-byte header, 48-byte records, 4-byte CRC
				int timeCount = (datas.length - 20) / 48;
				// Example: a 116-byte packet gives (116 - 20) / 48 = 2 records, starting at
				// offsets 16 and 64.
				int i = 1;
				while (i <= timeCount) {
					// Offsets from the record start: CID, VAL, Len2 and REPT, then four bytes each
					// of time, exact time and UID, the command byte at +16 and Len2 channel bytes
					// from +17.
					number = 16 + 48 * i - 48;
					CID = datas[number];
					VAL = datas[number + 1];
					Len2 = datas[number + 2];
					REPT = datas[number + 3];
					btime[0] = datas[number + 4];
					btime[1] = datas[number + 5];
					btime[2] = datas[number + 6];
					btime[3] = datas[number + 7];
					bexctime[0] = datas[number + 8];
					bexctime[1] = datas[number + 9];
					bexctime[2] = datas[number + 10];
					bexctime[3] = datas[number + 11];
					buid[0] = datas[number + 12];
					buid[1] = datas[number + 13];
					buid[2] = datas[number + 14];
					buid[3] = datas[number + 15];
					CMD2 = datas[number + 16];
					// The command byte is compared as unsigned: 161 gives status 开, and any other
					// value gives 关.
					if ((CMD2 & 0xFF) == 161) {
						status = "开";
					} else {
						status = "关";
					}
					weekday = "";
					if (REPT != 0) {
						// Each '1' in the 8-character string adds a day: position 0 is 日, 1 to 5
						// are 一 to 五, and 6 and 7 both give 六. For example, "01000001" yields
						// "一六".
						String binStr = UDPTooles.getBinaryByDecimal(REPT, 8);
						for (int j = 0; j < binStr.length(); j++) {
							String temp = binStr.charAt(j) + "";
							if (temp.equals("1")) {

								if (j == 0) {
									StrDay = "日";
								} else if (j == 1) {
									StrDay = "一";
								} else if (j == 2) {
									StrDay = "二";
								} else if (j == 3) {
									StrDay = "三";
								} else if (j == 4) {
									StrDay = "四";
								} else if (j == 5) {
									StrDay = "五";
								} else {
									StrDay = "六";
								}
								weekday = weekday + StrDay;
							}
						}
					}
					time = "";
					L.i("weekday " + weekday);
					// Records with day bits format their time with getToTimeDate2, and those
					// without with getToTimeDate.
					if (weekday.length() > 0) {
						intTime = UDPTooles.byteArrayToInt(btime);
						time = Tooles.getToTimeDate2(intTime);
					} else {
						intTime = UDPTooles.byteArrayToInt(btime);
						time = Tooles.getToTimeDate(intTime);
					}
					L.i(weekday + "=====intTime==" + intTime + "=--time----" + time);
					channel = "";
					// Channels are the Len2 bytes after the command byte, printed as signed values
					// with a trailing comma; bytes 3 and 5 give "3,5,". Bytes past the packet end
					// are skipped.
					if (Len2 >= 0) {
						for (int ko = 0; ko < Len2; ko++) {
							try {
								int tempData = datas[number + 17 + ko];
								channel = channel + tempData + ",";
							} catch (ArrayIndexOutOfBoundsException e) {
							}
						}
					}
					// Only records with VAL above zero are kept, and autoid uses the unsigned CID.
					if (VAL > 0) {

						timerRecData = new TimerRecData();
						timerRecData.setAutoid((CID & 0xFF) + "");
						timerRecData.setStatus(status);
						timerRecData.setWeekday(weekday);
						timerRecData.setTime(time);
						timerRecData.setChannel(channel);
						timerDatas.put(CID + "", timerRecData);

					}
					i++;
				}
			}
		}
	}

}
