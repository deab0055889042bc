/*
 * Thin wrappers over android.util.Log that tag every message with one fixed tag.
 */
package com.brararen.toole;

import android.util.Log;

/**
 * 日志
 */
public class L {

	private static final String TAG = "brararen";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
