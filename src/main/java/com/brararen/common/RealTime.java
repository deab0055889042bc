/*
 * Polls the real-time endpoint every two seconds and keeps StaticDatas.realTimeData current for
 * the UI. Each pass posts while the device is online, or on the first pass. In UDP mode the pass
 * also asks the RealTimeUDP singleton to send switch data. The handler keeps only replies for the
 * current login, or replies with no device id. It merges or replaces the stored snapshot, caches
 * the raw text, and always fires a cn.update.realtime broadcast. kill stops the loop and clears
 * the node and channel maps. It also stops UDP.
 */
package com.brararen.common;

import android.content.Context;
import android.content.Intent;

import com.brararen.model.ChannelData;
import com.brararen.model.RealTimeData;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

/**
 * @see 实时Timer
 * 
 */
public class RealTime extends Thread {
	private Context context;
	private boolean ThreadRun = true;
	private boolean isFirstRun = true;
	/**
	 * Starts empty, so the first non-null login id counts as a change and creates a fresh client.
	 */
	private String deviceId = "";

	public RealTime(Context context) {
		this.context = context;

		File path = new File(StaticDatas.baseSaveUrl + "/Cache/");
		if (!path.exists()) {
			path.mkdirs();
		}
	}

	public void kill() {
		ThreadRun = false;
		try {
			interrupt();
		} catch (Exception e) {
		}
		// Clearing these maps here means the cached channel state does not outlive this poller.
		StaticDatas.nodeDatas.clear();
		StaticDatas.channelDatas.clear();
		RealTimeUDP.getInstance().stop();
	}

	int num = 0;
	public void run() {
		AsyncHttpClient client = new AsyncHttpClient(80, 443);
		RequestParams params = new RequestParams();
		while (ThreadRun && !Thread.interrupted()) {
			try {
				if (StaticDatas.deviceData != null && (StaticDatas.deviceData.isOnline() || isFirstRun)) {
					if (deviceId != null && StaticDatas.deviceData.getLoginId() != null && !deviceId.equals(StaticDatas.deviceData.getLoginId())) {
						deviceId = StaticDatas.deviceData.getLoginId();
						// The fresh client is overwritten below whenever StaticDatas.client is
						// set, so it is used only when no shared client exists.
						client = new AsyncHttpClient(80, 443);
					}
					if (StaticDatas.client != null) {
						client = StaticDatas.client;
					}
					isFirstRun = false;

					String url = GetURL.getRealTimeURL();
					params.put("verid", "");
					
					client.post(url, params, responseHandler);
				}
				
				// The UDP request goes out only when the device is logged in, flagged for UDP and
				// has a non-empty IP. Then the singleton gets this context before it sends.
				if(StaticDatas.isRealTimeUDP){
					num++;
					if (StaticDatas.deviceData != null && StaticDatas.deviceData.isLogin() && num%1==0 && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
						RealTimeUDP udp = RealTimeUDP.getInstance();
						udp.context = context;
						udp.sendSwitchDatas();
						num = 0;
					}
				}

				Thread.sleep(2000);
				System.gc();
			} catch (Exception e) {
			}
		}
	}

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = "";
			try {
				response = new String(responseBody,"UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			// Without a current device there is no login to match against, so no parsing and no
			// broadcast happen.
			if (StaticDatas.deviceData == null) {
				return;
			}

			RealTimeData data = AnalyticalTooles.analyticalRealTimeData(response, context);
			String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
			String realDeviceId = data.getDeviceId() != null ? data.getDeviceId() : "";

			boolean isData = false;
			// Ids are compared without case, so "ab12" in the reply matches login "AB12". An empty
			// or missing id in the reply is also accepted.
			if (realDeviceId.length() == 0 || deviceId.equals(realDeviceId.toUpperCase())) {
				isData = true;
			}
			if (data.getDatas() != null && data.getVerId() != null && data.getVerId().length() > 0 && isData) {

				if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
					updateRealTimeData(data);
				}

				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && response.length() > 0 && StaticDatas.deviceData.isOnline()) {
					Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/realTime_" + StaticDatas.deviceData.getLoginId(), response);
				}
			}

			// The broadcast fires even when the reply was rejected, so listeners refresh from
			// whatever snapshot is stored.
			Intent intent = new Intent();
			intent.setAction("cn.update.realtime");
			context.sendBroadcast(intent);
		}

		public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
		}

	};

	/**
	 * Replaces the stored snapshot with the new one, except in UDP mode when the reply is older
	 * than what is stored. Say the stored time is 10:00:05 and the reply says 10:00:03. Then only
	 * descriptive fields are copied into the existing channels, and the newer stored state stays.
	 */
	private void updateRealTimeData(RealTimeData data) {
		if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDateTime() != null && data.getDateTime() != null && StaticDatas.realTimeData.getDateTime().length() > 0
				&& data.getDateTime().length() > 0 && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {

			try {
				String oldDateTime = StaticDatas.realTimeData.getDateTime();
				String newDateTime = data.getDateTime();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				Date oldDate = sdf.parse(oldDateTime);
				Date newDate = sdf.parse(newDateTime);
				int compare = newDate.compareTo(oldDate);
				// Equal or later times take the else branch and replace the snapshot outright.
				if (compare < 0) {
					StaticDatas.realTimeData.setTimezoneId(data.getTimezoneId());
					StaticDatas.realTimeData.setPanelState(data.getPanelState());
					for (int i = 0; i < data.getDatas().size(); i++) {
						ChannelData rLData = data.getDatas().get(i);
						// Channels are paired by list position and must also share an infoId.
						// Extra reply channels and mismatched positions are skipped.
						if (i < StaticDatas.realTimeData.getDatas().size()) {
							ChannelData channelData = StaticDatas.realTimeData.getDatas().get(i);
							if (rLData.getInfoId().equals(channelData.getInfoId())) {
								channelData.setName(rLData.getName());
								channelData.setOc(rLData.isOc());
								channelData.setControl(rLData.getControl());
								channelData.setVisibility(rLData.getVisibility());
								channelData.setAutoClose(rLData.getAutoClose());
								String totalChannelId = rLData.getTotalChannelId();
								// A total-channel id of "-1" marks the channel as a dead line. Any
								// other value, including null, clears that mark.
								if (totalChannelId != null && totalChannelId.equals("-1")) {
									channelData.setDeadLine(true);
								} else {
									channelData.setDeadLine(false);
								}
								channelData.setTotalChannelId(totalChannelId);
								channelData.setMxgy(rLData.getMxgy());
								channelData.setMxqy(rLData.getMxqy());
								channelData.setMxgw(rLData.getMxgw());
								channelData.setMxld(rLData.getMxld());
								channelData.setMxgl(rLData.getMxgl());
								channelData.setMxgg(rLData.getMxgg());
								channelData.setnT(rLData.getnT());
							}
						}
					}
				} else {
					// A parse failure of either time is caught above and leaves the stored
					// snapshot unchanged.
					StaticDatas.realTimeData = data;
				}
			} catch (Exception e) {
			}
		} else {
			StaticDatas.realTimeData = data;
		}
	}
}
