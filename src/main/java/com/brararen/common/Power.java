/*
 * Polls the power endpoint every ten seconds on a background thread and passes the parsed
 * electricity data to the rest of the app. run posts only while StaticDatas holds a device that is
 * online, or on the very first pass. The response handler parses the reply, sends it as a
 * serialized extra on a cn.update.electricity broadcast, and caches the raw text per login. The
 * handler calls kill once a reply carries entries, so polling ends after the first non-empty
 * result.
 */
package com.brararen.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brararen.model.ElectricityData;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class Power extends Thread {

	private Context context;
	private boolean ThreadRun = true;
	/**
	 * Allows exactly one request before the device's online flag matters; the first post clears
	 * it.
	 */
	private boolean isFirstRun = true;
	public Power(Context context) {
		this.context = context;
	}

	/**
	 * Clearing the flag ends the loop at its next check. The interrupt wakes the sleep early,
	 * which makes that check happen soon.
	 */
	public void kill() {
		ThreadRun = false;
		try {
			interrupt();
		} catch (Exception e) {
		}
	}

	public void run() {
		AsyncHttpClient client = new AsyncHttpClient(80, 443);
		RequestParams params = new RequestParams();
		while (ThreadRun && !Thread.interrupted()) {
			try {
				if (StaticDatas.deviceData != null && (StaticDatas.deviceData.isOnline() || isFirstRun)) {
					if (StaticDatas.client != null) {
						// A client set in StaticDatas replaces the local one, so this poller sends
						// through that shared instance.
						client = StaticDatas.client;
					}
					isFirstRun = false;
					client.post(GetURL.getPowerURL(), params, responseHandler);
				}

				Thread.sleep(10000);
				System.gc();
			} catch (Exception e) {
			}
		}
	}

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = "";
			try {
				response = new String(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			L.i("获取电量===>" + response);
			ElectricityData data = AnalyticalTooles.analyticalElectricityData(response);
			if (data.getVerId() != null) {
				if (data.getDatas().size() > 0) {
					// A reply that has a version but an empty list still broadcasts and caches,
					// and polling goes on.
					kill();
				}
				if (StaticDatas.deviceData == null) {
					return;
				}
				Intent intent = new Intent();
				intent.setAction("cn.update.electricity");
				Bundle bundle = new Bundle();
				bundle.putSerializable("ElectricityData", data);
				intent.putExtras(bundle);
				context.sendBroadcast(intent);

				if (StaticDatas.deviceData.getLoginId() != null && response.length() > 0 && StaticDatas.deviceData.isOnline()) {
					// The cache is written only while online, so an offline reply does not replace
					// the last online snapshot.
					Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/electricity_" + StaticDatas.deviceData.getLoginId(), response);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};
}
