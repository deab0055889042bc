/*
 * Receives the same Aliyun push events as a broadcast receiver: the SDK calls one override per
 * event (notification arrival, custom message, open, click with no action, removal, in-app
 * arrival). Every body is empty, so events are accepted and go no further here.
 */
package com.brararen.aliyun;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/** 
 * 自定义接收器 
 */ 
public class MyMessageReceiver extends MessageReceiver {

    /**
     * Public constant "txt", so other classes can read it as MyMessageReceiver.REC_TAG.
     */
    public static final String REC_TAG = "txt";

	@Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    	// 通知到达的时候执行

    }
    
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
    	// 消息到达的时候执行

    }    

    @Override
    public void onNotificationOpened(Context context, String s, String s1, String s2) {
    	// 通知点击的时候执行

    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String s, String s1, String s2) {
    	// 无跳转动作的通知点击的时候执行

    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }
}
