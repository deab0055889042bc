/*
 * Runs as a single background thread that fetches lists of missing power-statistics periods from a
 * server, reads each period's data from the device over UDP and uploads it. A one-second loop
 * sends a query only while isRun is true, then clears it so no new query goes out until a reply
 * path sets it back. The Handler, bound to the looper of the thread that constructs the object,
 * receives both HTTP outcomes and UDP replies and walks powerList from its head, fetching, saving
 * and removing one entry at a time. The loop and the handler share isRun, time, statsType,
 * powerList and data.
 */
package com.brararen.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brararen.db.MacDB;
import com.brararen.model.MacData;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class WiringPostTimer extends Thread {
	/** 运行app的context */
	private Context context;
	/** 运行状态 */
	private boolean ThreadRun = true;
	/**获取发电缺失信息状态*/
	private static boolean isRun = true;
	/**获取电量缺失信息数据列表*/
	private List<String> powerList = new ArrayList<String>();
	/**日月年数据时间序列*/
	private String time = "";
	/**时间类型*/
	private String statsType = "1";
	
	private AsyncHttpClient client =  null;
	/**
	 * @Description: 构造方法
	 */
	public WiringPostTimer(Context context) {
		super();
		this.context = context;
		this.time = "";
		this.statsType = "1";
	}
	/**
	 * @Description: 单例
	 */
	private static WiringPostTimer instance;
	/**
	 * The first call creates and starts the thread; later calls only re-enable querying. Because
	 * kill clears instance, the next call after kill starts a fresh thread.
	 */
	public static WiringPostTimer getInstance(Context context){
		if(instance==null){
			instance = new WiringPostTimer(context);
			isRun = true;
			instance.start();
		}else{
			isRun = true;
		}
		return instance;
	}
	
	/**
	 * @Description: 结束线程
	 */
	public void kill() {
		isRun = false;
		ThreadRun = false;
		instance = null;
		try {
			this.interrupt();
		} catch (Exception e) {
		}
	}

	/**
	 * 运行开始线程
	 */
	public void run() {
		while (ThreadRun) {
			if (Thread.interrupted()) {
				break;
			}
			try {
				// Without device data, or with a non-UDP device, the thread kills itself.
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
					String url;
					// VER is parsed as hexadecimal; a value that does not parse throws, and the
					// catch below kills the thread.
					if(StaticDatas.deviceData.getVER() != null && Integer.valueOf(StaticDatas.deviceData.getVER(), 16) > 0){
						if((isRun == true)){
							if (StaticDatas.client != null) {
								client = StaticDatas.client;
							}else{
								client = new AsyncHttpClient(80,443);
							}
							RequestParams params = new RequestParams();
							url = GetURL.getqueryCompensationPowerURL();
							MacDB macdb = new MacDB(context);
							macdb.open();
							MacData macData = macdb.getDate();
							macdb.close();
							// The stored MacData keeps the last day-level time processed; when
							// none exists, one is created pointing seven days back.
							if(macData == null){
								//调用7天数据
								time = Tooles.getOldDate(7);
								statsType = "1";
								macData = new MacData();
								macData.setTime(time);
								macdb = new MacDB(context);
								macdb.open();
								macdb.insert(macData);
								macdb.close();
							}else{
								String date = macData.getTime();
								int daysSince = Tooles.getdaysInterval(date);
								// More than 7 days since the stored time restarts from seven days
								// back; 1 to 7 days moves on via getOldDate1 from the stored time;
								// on the same day the daycode passes query day, month, then year
								// stats (statsType 1, 2, 3), and a fourth pass kills the thread.
								if(daysSince > 7){
									//调用7天数据
									time = Tooles.getOldDate(7);
									statsType = "1";
								}else if(daysSince > 0){
									time = Tooles.getOldDate1(date, 1);
									statsType = "1";
								}else{
									if(daycode == 0){
										time = Tooles.getdayTime();
										statsType = "1";
										daycode++;
									}else if(daycode == 1){
										time = Tooles.getMonthTime();
										statsType = "2";
										daycode++;
									}else if(daycode == 2){
										time = Tooles.getYearTime();
										statsType = "3";
										daycode++;
									}else{
										kill();
										return;
									}
								}
							}
							// Clearing isRun stops the loop from querying again until a reply
							// handler sets it true.
							isRun = false;
							if(StaticDatas.userId != null && StaticDatas.userId.length() >0){
								params.put("mac", StaticDatas.deviceData.getLoginId());
								params.put("statsType", statsType);
								params.put("time", time);
								params.put("userId", StaticDatas.userId);
								client.post(url, params, queryResponse);
								L.i("params===>" + params);
								L.i("url======>" + url);
							}
						}
					}
				} else {
					kill();
					System.gc();
				}
				Thread.sleep(1000);
			} catch (Exception e) {
				// Any exception inside the loop ends the thread.
				kill();
			}
		}
	}
	/**
	 * daycode counts same-day passes; saveCode and postcode count upload and UDP-fetch retries.
	 */
	private int daycode = 0;
	private int saveCode = 0;	
	private int postcode = 0;
	private String data = "";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] bytes;
			switch (msg.what) {
			case 1:
				try {					
					// Only day-level rounds advance the stored time, which the next round uses to
					// compute daysSince.
					if(statsType.equals("1")){
						MacData macData = new MacData();
						macData.setTime(time);
						MacDB macdb = new MacDB(context);
						macdb.open();
						macdb.update(macData);
						macdb.close();
					}
					if(powerList != null && powerList.size() >0){
						getDatas();
					}else{
						powerList.clear();
						isRun = true;
						if(statsType.equals("3")){
							isRun = false;
							kill();
						}
					}
				} catch (Exception e) {
				}
				break;
			case 110:
				// 110 is the delayed retry scheduled by case 10.
				getDatas();
				break;
			case 4:
				// Re-uploads the hex string kept in data; strings of 10 characters or fewer count
				// as no data and reset for a new query.
				if(data.length() >10){
					saveData(data);
				}else{
					powerList.clear();
					isRun = true;
					if(statsType.equals("3")){
						isRun = false;
						kill();
					}
				}
				break;
			case 3://继续调用下一组
			try {
				if(powerList != null && powerList.size() >0){
					// The head entry is finished (saved, or given up after retries), so it is
					// dropped and the next one fetched.
					powerList.remove(0);
					getDatas();
					if(powerList.size() < 1){
						if(statsType.equals("3")){
							kill();
						}
					}
				}else{
					powerList.clear();
					isRun = true;
					if(statsType.equals("3")){
						isRun = false;
						kill();
					}
				}
			} catch (Exception e) {
			}
			break;
			case 9:
				bytes = msg.getData().getByteArray("datas");
				// The UDP reply bytes arrive under "datas"; the hex string is kept in data so case
				// 4 can resend it.
				data = UDPElectricManager.bytesToHexFun1(bytes);
				if(data.length() >10){
					saveData(data);
				}else{
					powerList.clear();
					isRun = true;
					if(statsType.equals("3")){
						isRun = false;
						kill();
					}
				}
				break;
			case 10:
				// The first arrival retries the same head entry after 2000 ms via 110; the second
				// resets postcode, drops the entry and moves on, so each entry gets at most two
				// fetch attempts.
				postcode++;
				if(postcode <2){
					handler.sendEmptyMessageDelayed(110, 2000);
				}else{
					postcode =0;
					if(powerList != null && powerList.size() >0){
						powerList.remove(0);
						getDatas();
					}else{
						powerList.clear();
						isRun = true;
					}
				}
				break;
			}
		}
	};

	private AsyncHttpResponseHandler queryResponse = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// A failed query only re-enables the loop, which recomputes the window and retries on
			// its next tick.
			isRun = true;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String result = "";
			try {
				result = new String(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			L.i("------获取电量信息缺失数据====>"+result);
			// powerList is replaced by the parsed period strings; message 1 is always sent so
			// day-level rounds store their time even when the list is empty.
			powerList = AnalyticalTooles.analyticalCPower(result);
			if(powerList == null || powerList.size() <=0){
				powerList.clear();
				L.i("====没有数据=重复下一天=======");
				isRun = true;
				if(statsType.equals("3")){
					L.i("没有数据了结束");
					kill();
				}
			}
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * @Description: 获取调取的时间数组中的数据
	 */
	private void getDatas() {
		try {
			L.i("getDatas");
			if(powerList != null && powerList.size() >0){
				L.i("powerList===>" + powerList.size());
				String timestamp = "";
				UDPElectricManager udpManager = UDPElectricManager.getInstance();
				// Each head entry is converted to epoch milliseconds by the Tooles variant for its
				// period kind, divided by 1000 to seconds, and sent with code 244, 242 or 241 for
				// year, month or day, with this handler receiving the reply.
				if(statsType.equals("3")){
					//获取年的补偿数据
					L.i("statsType===>" + statsType);
					timestamp = Tooles.getTimeStamp4(powerList.get(0));
					timestamp = (Long.valueOf(timestamp)/1000)+"";
					if(StaticDatas.deviceData.getVER() != null && Integer.valueOf(StaticDatas.deviceData.getVER(), 16) > 0){
						int version = 0;
						try {
							version = Integer.valueOf(StaticDatas.deviceData.getVER(), 16);
						} catch (Exception e) {
						}
						// Year data is requested only when the hex-parsed version exceeds 1016;
						// otherwise the thread is killed.
						if (version > 1016) {
							udpManager.getTongjiMsg(244,(int) Long.valueOf(timestamp).longValue(),handler);
						}else{
							kill();
						}
					}	
				}else if(statsType.equals("2")){
					//获取月的补偿数据
					L.i("statsType===>" + statsType);
					timestamp = Tooles.getTimeStamp3(powerList.get(0));
					timestamp = (Long.valueOf(timestamp)/1000)+"";
					udpManager.getTongjiMsg(242,(int) Long.valueOf(timestamp).longValue(),handler);
				}else{
					//获取天的补偿数据
					L.i("statsType===>" + statsType);
					L.i("powerList.time=>" + powerList.get(0));
					timestamp = Tooles.getTimeStamp1(powerList.get(0));
					timestamp = (Long.valueOf(timestamp)/1000)+"";
					udpManager.getTongjiMsg(241,(int) Long.valueOf(timestamp).longValue(),handler);
				}
				L.i("powerList===>" + powerList);
				L.i("TIME===>" + timestamp);
			}else{
				isRun = true;
				L.i("getDatas====isRun===>" + isRun);
			}
		} catch (Exception e) {
			// A failure while preparing the request is treated as done with this entry: message 3
			// drops it and fetches the next.
			handler.sendEmptyMessage(3);
		}
	}

	private AsyncHttpResponseHandler saveResponse = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// saveCode starts at 0; the first failure makes it 1 and resends via 4, the second
			// makes it 2, resets it to 0 and skips the entry via 3.
			saveCode++;
			if(saveCode <2){
				handler.sendEmptyMessage(4);
			}else{
				saveCode =0;
				handler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String result = "";
			try {
				result = new String(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			L.i("------上传电量信息缺失数据====>"+result);
			result = AnalyticalTooles.analyticalResponse1(result);
			// The parsed response "0" counts as a successful upload.
			if(result.equals("0")){
				handler.sendEmptyMessage(3);
				saveCode =0;
			}else{
				saveCode++;
				if(saveCode <2){
					handler.sendEmptyMessage(4);
				}else{
					saveCode =0;
					handler.sendEmptyMessage(3);
				}
			}
		}
	};

	/**
	 * @Description:	 保存的返回的缺失实时数据
	 */
	private void saveData(String deviceData) {
		if (StaticDatas.client != null) {
			client = StaticDatas.client;
		}else{
			client = new AsyncHttpClient(80,443);
		}
		RequestParams params = new RequestParams();
		String url;
		url = GetURL.getsaveCompensationPowerURL();
		// Without a userId nothing is posted, so neither message 3 nor 4 follows.
		if(StaticDatas.userId != null && StaticDatas.userId.length() >0){
			params.put("userId", StaticDatas.userId);
			params.put("deviceData", deviceData);
			client.post(url, params, saveResponse);
			L.i("save__params===>" + params);
			L.i("save__url======>" + url);
		}
	}
}
