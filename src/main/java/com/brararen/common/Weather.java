/*
 * A background thread that, every 30 minutes, has the main activity's handler sent a weather
 * request for the device's city whenever a city is set.
 */
package com.brararen.common;

import android.os.Handler;
import android.os.Message;

public class Weather extends Thread {
	private boolean ThreadRun = true;

	/**
	 * Bound to the Looper of the thread that creates this object, so sendWeather runs there and
	 * not on this thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (StaticDatas.mainActivity != null && StaticDatas.mainActivity.handler != null) {
						String city = "";
						if (StaticDatas.deviceData != null) {
							city = StaticDatas.deviceData.getCity();
						}
						IntefaceManager.sendWeather(city, StaticDatas.mainActivity.handler);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 停止线程
	 */
	public void kill() {
		// The flag is cleared first because the interrupt only wakes the sleep; its exception is
		// caught, and the loop then ends on the flag.
		ThreadRun = false;
		try {
			this.interrupt(); // 消除阻塞中的线程
		} catch (Exception e) {
		}
	}

	public void run() {
		while (ThreadRun && !Thread.interrupted()) {
			try {
				if (StaticDatas.deviceData != null) {
					if (StaticDatas.deviceData.getCity() != null && StaticDatas.deviceData.getCity().length() > 0) {
						if (StaticDatas.mainActivity != null) {
							handler.sendEmptyMessage(1);
						}
					}
				}
				System.gc();
				Thread.sleep(1800 * 1000);
			} catch (Exception e) {
			}
		}
	}

}
