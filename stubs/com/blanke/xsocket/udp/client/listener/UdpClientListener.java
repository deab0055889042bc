// Stand-in for XAndroidSocket's UdpClientListener (library not served here): the events of an
// XUdp client, all delivered on the main looper.
package com.blanke.xsocket.udp.client.listener;

import com.blanke.xsocket.udp.client.XUdp;
import com.blanke.xsocket.udp.client.bean.UdpMsg;

public interface UdpClientListener {
	void onStarted(XUdp client);

	void onStoped(XUdp client);

	void onSended(XUdp client, UdpMsg msg);

	void onReceive(XUdp client, UdpMsg msg);

	void onError(XUdp client, String msg, Exception e);
}
