// Stand-in for XAndroidSocket's TargetInfo (library not served here): the address and port a
// datagram goes to, or came from.
package com.blanke.xsocket.tcp.client.bean;

public class TargetInfo {
	private final String ip;
	private final int port;

	public TargetInfo(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
