// Stand-in for XAndroidSocket's UdpMsg (library not served here): one datagram's bytes with the
// peer it goes to (Send) or came from (Receive).
package com.blanke.xsocket.udp.client.bean;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;

public class UdpMsg {
	private final byte[] sourceDataBytes;
	private final TargetInfo target;
	private final TcpMsg.MsgType msgType;

	public UdpMsg(byte[] sourceDataBytes, TargetInfo target, TcpMsg.MsgType msgType) {
		this.sourceDataBytes = sourceDataBytes;
		this.target = target;
		this.msgType = msgType;
	}

	public byte[] getSourceDataBytes() {
		return sourceDataBytes;
	}

	public TargetInfo getTarget() {
		return target;
	}
}
