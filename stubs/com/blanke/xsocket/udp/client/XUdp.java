// Stand-in for XAndroidSocket's XUdp (library not served here): a small UDP client on
// java.net.DatagramSocket. startUdpServer binds the configured local port (broadcast allowed) and
// receives on its own thread; sendMsg sends on a sender thread. Listener events are posted to the
// main looper. With a receive timeout set, a sent message that sees no datagram back within that
// time is reported through onError.
package com.blanke.xsocket.udp.client;

import android.os.Handler;
import android.os.Looper;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XUdp {
	private static final int MAX_DATAGRAM = 65507;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<UdpClientListener> listeners = new CopyOnWriteArrayList<UdpClientListener>();
	private UdpClientConfig config = new UdpClientConfig.Builder().create();
	private volatile DatagramSocket socket;
	private ExecutorService sender;
	private volatile boolean awaitingReply;

	private XUdp() {
	}

	/** A new client on each call. */
	public static XUdp getUdpClient() {
		return new XUdp();
	}

	public void config(UdpClientConfig config) {
		this.config = config;
	}

	public void addUdpClientListener(UdpClientListener listener) {
		listeners.add(listener);
	}

	public void removeUdpClientListener(UdpClientListener listener) {
		listeners.remove(listener);
	}

	public void startUdpServer() {
		final DatagramSocket s;
		try {
			s = new DatagramSocket(config.getLocalPort());
			s.setBroadcast(true);
			s.setSoTimeout((int) config.getReceiveTimeout());
		} catch (Exception e) {
			postError("udp bind failed", e);
			return;
		}
		socket = s;
		sender = Executors.newSingleThreadExecutor();
		Thread receiver = new Thread(new Runnable() {
			@Override
			public void run() {
				receiveLoop(s);
			}
		}, "XUdp-" + s.getLocalPort());
		receiver.setDaemon(true);
		receiver.start();
		post(new Event() {
			public void fire(UdpClientListener l) {
				l.onStarted(XUdp.this);
			}
		});
	}

	public void stopUdpServer() {
		DatagramSocket s = socket;
		if (s == null) {
			return;
		}
		socket = null;
		sender.shutdown();
		s.close();
		post(new Event() {
			public void fire(UdpClientListener l) {
				l.onStoped(XUdp.this);
			}
		});
	}

	/** The app always passes false as the second argument; this stand-in has no use for it. */
	public void sendMsg(final UdpMsg msg, boolean flag) {
		final DatagramSocket s = socket;
		if (s == null) {
			postError("udp client not started", new IllegalStateException("udp client not started"));
			return;
		}
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = msg.getSourceDataBytes();
					TargetInfo target = msg.getTarget();
					s.send(new DatagramPacket(data, data.length, InetAddress.getByName(target.getIp()), target.getPort()));
					awaitingReply = true;
					post(new Event() {
						public void fire(UdpClientListener l) {
							l.onSended(XUdp.this, msg);
						}
					});
				} catch (Exception e) {
					postError("udp send failed", e);
				}
			}
		});
	}

	private void receiveLoop(DatagramSocket s) {
		byte[] buf = new byte[MAX_DATAGRAM];
		while (socket == s) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				s.receive(packet);
			} catch (SocketTimeoutException e) {
				if (awaitingReply) {
					awaitingReply = false;
					postError("udp receive timeout", e);
				}
				continue;
			} catch (Exception e) {
				if (socket == s) {
					postError("udp receive failed", e);
				}
				return;
			}
			awaitingReply = false;
			byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
			TargetInfo from = new TargetInfo(packet.getAddress().getHostAddress(), packet.getPort());
			final UdpMsg msg = new UdpMsg(data, from, TcpMsg.MsgType.Receive);
			post(new Event() {
				public void fire(UdpClientListener l) {
					l.onReceive(XUdp.this, msg);
				}
			});
		}
	}

	private void postError(final String message, final Exception e) {
		post(new Event() {
			public void fire(UdpClientListener l) {
				l.onError(XUdp.this, message, e);
			}
		});
	}

	private interface Event {
		void fire(UdpClientListener l);
	}

	private void post(final Event event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (UdpClientListener l : listeners) {
					event.fire(l);
				}
			}
		});
	}
}
