/*
 * Polls for the device's wifi list every eight seconds on its own thread and rebroadcasts each
 * parsed result. A request goes out only while StaticDatas holds device data that reports online
 * and the mode string equals "LAN"; otherwise the loop just sleeps. responseHandler decodes the
 * reply as UTF-8, parses it and broadcasts action "cn.update.wifis" with the WifiData under key
 * "WifiData".
 */
package com.brararen.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brararen.model.WifiData;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.L;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class Wifis extends Thread {
	private Context context;
	// 状态
	private boolean ThreadRun = true;
	
	/**
	 * @Description: 构造方法
	 */
	public Wifis(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * @Description: 结束线程
	 */
	public void kill(){
		// The flag is cleared before interrupting, so when the interrupt breaks the sleep and the
		// exception is swallowed, the loop condition is already false and run ends.
		ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {
		}
	}
	/**
	 * 运行开始线程
	 */
	public void run() {
		// One client is reused for every poll of this thread.
		AsyncHttpClient client = new AsyncHttpClient();	
		while(ThreadRun){
			if(Thread.interrupted()){
				break;
			}
			try {
				if(StaticDatas.deviceData != null){
					if(StaticDatas.deviceData.isOnline()){
						if(StaticDatas.WanORLan.equals("LAN")){
							client.post(GetURL.getWifisURL(), responseHandler);
						}
					}
				}
				// Any exception here, including the interrupt, is swallowed by the catch, so the
				// loop continues unless ThreadRun was cleared.
				Thread.sleep(8000);
				System.gc();
			} catch (Exception e) {
			}
		}
	}
	

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String result = "";
			try {
				result = new String(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			L.i("------wifi列表：" + result);
			WifiData wifiData = AnalyticalTooles.analyticalWifis(result);
			// A null parse result sends no broadcast; failures are ignored, so the next poll is
			// the only retry.
			if(wifiData != null){
				Intent broadIntent = new Intent();
				broadIntent.setAction("cn.update.wifis");
				Bundle bundle = new Bundle();
				bundle.putSerializable("WifiData", wifiData);
				broadIntent.putExtras(bundle);
				context.sendBroadcast(broadIntent);
			}
		}
	};
}
