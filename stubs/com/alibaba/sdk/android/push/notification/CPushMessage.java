// Stand-in for Alibaba push's CPushMessage (library not served here): one pushed message (id,
// title, content). The app reads none of its members.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
	private final String messageId;
	private final String title;
	private final String content;

	public CPushMessage(String messageId, String title, String content) {
		this.messageId = messageId;
		this.title = title;
		this.content = content;
	}
}
