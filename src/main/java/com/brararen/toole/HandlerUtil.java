/*
 * Supplies a Handler on the main thread that passes each message to a receiver interface.
 */
package com.brararen.toole;

import java.lang.ref.WeakReference;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HandlerUtil {

	public interface OnReceiveMessage {
		void handlerMessage(Message msg);
	}

	/**
	 * 只弱引用接收者，不让Handler里的消息拖住已关闭的页面
	 */
	public static class HandlerMessage extends Handler {

		private WeakReference<OnReceiveMessage> receiver;

		public HandlerMessage(OnReceiveMessage receiver) {
			// Tied to the main looper, so handleMessage runs on the UI thread whichever thread
			// builds the handler.
			super(Looper.getMainLooper());
			this.receiver = new WeakReference<OnReceiveMessage>(receiver);
		}

		@Override
		public void handleMessage(Message msg) {
			OnReceiveMessage r = receiver.get();
			// Once the receiver has been collected, messages are dropped silently instead of being
			// passed on.
			if (r != null) {
				r.handlerMessage(msg);
			}
		}
	}
}
