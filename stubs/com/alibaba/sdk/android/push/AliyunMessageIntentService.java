// Stand-in for Alibaba push's AliyunMessageIntentService (library not served here): no push
// channel is rebuilt. An IntentService that hands each started Intent to the callback its extra
// "type" names, with the same extras as MessageReceiver.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class AliyunMessageIntentService extends IntentService {

	public AliyunMessageIntentService() {
		super("AliyunMessageIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String type = intent.getStringExtra("type");
		String title = intent.getStringExtra("title");
		String summary = intent.getStringExtra("summary");
		String extraMap = intent.getStringExtra("extraMap");
		if ("notification".equals(type)) {
			onNotification(this, title, summary, MessageReceiver.toMap(extraMap));
		} else if ("message".equals(type)) {
			onMessage(this, new CPushMessage(intent.getStringExtra("messageId"), title, summary));
		} else if ("opened".equals(type)) {
			onNotificationOpened(this, title, summary, extraMap);
		} else if ("clickedWithNoAction".equals(type)) {
			onNotificationClickedWithNoAction(this, title, summary, extraMap);
		} else if ("removed".equals(type)) {
			onNotificationRemoved(this, intent.getStringExtra("messageId"));
		} else if ("receivedInApp".equals(type)) {
			onNotificationReceivedInApp(this, title, summary, MessageReceiver.toMap(extraMap), intent.getIntExtra("openType", 0),
					intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
		}
	}

	protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

	protected abstract void onMessage(Context context, CPushMessage cPushMessage);

	protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

	protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

	protected abstract void onNotificationRemoved(Context context, String messageId);

	protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
			int openType, String openActivity, String openUrl);
}
