/*
 * Receives Aliyun push callbacks through the SDK's intent-service path. All six overrides have
 * empty bodies: notification arrival, opening, removal, clicks with no action, in-app arrival and
 * custom messages. So each event reaches this service and goes no further.
 */
package com.brararen.aliyun;

import android.content.Context;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * 自定义推送消息服务
 */
public class MyMessageIntentService extends AliyunMessageIntentService {

	private static final String REC_TAG = "txt";

	@Override
	protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
	}

	@Override
	protected void onNotificationRemoved(Context context, String messageId) {

	}

	@Override
	protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {

	}

	@Override
	protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
	}

	/**
	 * Custom non-notification messages arrive here as a CPushMessage, which the body ignores.
	 */
	@Override
	protected void onMessage(Context context, CPushMessage cPushMessage) {

	}

	/**
	 * 应用处于前台时通知到达回调。
	 */
	@Override
	protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType,
			String openActivity, String openUrl) {
	}
}
