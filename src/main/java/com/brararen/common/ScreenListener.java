/*
 * Relays screen-on, screen-off and user-present broadcasts to a single ScreenStateListener. begin
 * stores that listener and registers the inner receiver on the context given at construction, and
 * unregisterListener removes the receiver from that same context. Because the receiver is only
 * registered inside begin, the listener is always set before any broadcast can arrive.
 */
package com.brararen.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕亮、灭和解锁
 */
public class ScreenListener {

	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenStateListener mScreenStateListener;

	public ScreenListener(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Other actions fall through unhandled; the filter built in begin admits only these
			// three.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mScreenStateListener.onUserPresent();
			}
		}
	}

	/**
	 * 开始监听
	 */
	public void begin(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Calling begin twice registers the same receiver again while replacing the listener, so
		// pair each begin with one unregisterListener.
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	/**
	 * 停止监听
	 */
	public void unregisterListener() {
		// Android throws IllegalArgumentException for a receiver that is not registered, so call
		// this only after begin.
		mContext.unregisterReceiver(mScreenReceiver);
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}
}
