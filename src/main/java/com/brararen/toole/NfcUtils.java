/*
 * Prepares what an activity passes to NFC foreground dispatch and reads text from a discovered
 * tag. The constructor fills four shared static fields, so it must run before they are read.
 * Building it again overwrites them for the newest activity.
 */
package com.brararen.toole;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

/**
 * NFC读标签：前台分发所需的参数和读取标签内容
 */
public class NfcUtils {

	public static NfcAdapter mNfcAdapter;
	public static PendingIntent mPendingIntent;
	public static IntentFilter[] mIntentFilter;
	public static String[][] mTechList;

	public NfcUtils(Activity activity) {
		// Null on a device without NFC hardware.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
		// SINGLE_TOP hands the tag intent to the running activity instead of stacking a new copy.
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// From Android 12 a PendingIntent needs an explicit mutability flag; it is mutable so the
		// system can attach the tag extras.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
		mPendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
		mIntentFilter = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
				new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
		mTechList = new String[][]{{Ndef.class.getName()}};
	}

	/**
	 * 读取标签第一条记录的内容；不是NFC的Intent时返回空字符串
	 */
	public static String readNFCFromTag(Intent intent) throws UnsupportedEncodingException {
		Parcelable[] rawArray = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawArray != null && rawArray.length > 0) {
			NdefRecord[] records = ((NdefMessage) rawArray[0]).getRecords();
			if (records.length > 0) {
				// The whole payload is decoded as UTF-8; for a standard NDEF text record this
				// includes its leading status byte and language code.
				return new String(records[0].getPayload(), "UTF-8");
			}
		}
		return "";
	}
}
