// Stand-in for XAndroidSocket's TcpMsg (library not served here): only its MsgType, which tells a
// message to be sent from one that was received.
package com.blanke.xsocket.tcp.client.bean;

public class TcpMsg {
	public enum MsgType {
		Send, Receive
	}
}
