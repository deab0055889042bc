// Stand-in for XAndroidSocket's UdpClientConfig (library not served here): the local port an XUdp
// client binds (0: any free port) and its receive timeout in ms (0: none).
package com.blanke.xsocket.udp.client;

public class UdpClientConfig {
	private final int localPort;
	private final long receiveTimeout;

	private UdpClientConfig(int localPort, long receiveTimeout) {
		this.localPort = localPort;
		this.receiveTimeout = receiveTimeout;
	}

	public int getLocalPort() {
		return localPort;
	}

	public long getReceiveTimeout() {
		return receiveTimeout;
	}

	public static class Builder {
		private int localPort;
		private long receiveTimeout;

		public Builder setLocalPort(int localPort) {
			this.localPort = localPort;
			return this;
		}

		public Builder setReceiveTimeout(long receiveTimeout) {
			this.receiveTimeout = receiveTimeout;
			return this;
		}

		public UdpClientConfig create() {
			return new UdpClientConfig(localPort, receiveTimeout);
		}
	}
}
