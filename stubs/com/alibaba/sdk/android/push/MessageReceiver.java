// Stand-in for Alibaba push's MessageReceiver (library not served here): no push channel is
// rebuilt. A BroadcastReceiver that hands a received Intent to the callback its extra "type"
// names: "notification", "message", "opened", "clickedWithNoAction", "removed", "receivedInApp".
// Other extras: "messageId", "title", "summary" (a message's content too), "extraMap" (a JSON
// object of strings), "openType" (int), "openActivity", "openUrl".
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		String title = intent.getStringExtra("title");
		String summary = intent.getStringExtra("summary");
		String extraMap = intent.getStringExtra("extraMap");
		if ("notification".equals(type)) {
			onNotification(context, title, summary, toMap(extraMap));
		} else if ("message".equals(type)) {
			onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title, summary));
		} else if ("opened".equals(type)) {
			onNotificationOpened(context, title, summary, extraMap);
		} else if ("clickedWithNoAction".equals(type)) {
			onNotificationClickedWithNoAction(context, title, summary, extraMap);
		} else if ("removed".equals(type)) {
			onNotificationRemoved(context, intent.getStringExtra("messageId"));
		} else if ("receivedInApp".equals(type)) {
			onNotificationReceivedInApp(context, title, summary, toMap(extraMap), intent.getIntExtra("openType", 0),
					intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
		}
	}

	/** The "extraMap" extra (a JSON object) as a map; empty when absent or not JSON. */
	static Map<String, String> toMap(String json) {
		Map<String, String> map = new HashMap<String, String>();
		if (json == null) {
			return map;
		}
		try {
			JSONObject o = new JSONObject(json);
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				map.put(k, o.optString(k));
			}
		} catch (Exception e) {
		}
		return map;
	}

	public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

	public abstract void onMessage(Context context, CPushMessage cPushMessage);

	public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

	protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

	public abstract void onNotificationRemoved(Context context, String messageId);

	protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
			int openType, String openActivity, String openUrl);
}
