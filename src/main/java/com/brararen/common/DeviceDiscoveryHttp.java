/*
 * Listens on a background thread for UDP datagrams on port 9898, reads a login id, IP and port
 * from each XML payload, and keeps discovered devices in StaticDatas.deviceDatas keyed by
 * upper-case login id. A device already in the map is replaced by a new entry with a fresh
 * timestamp. An unseen device is first sent an HTTP login POST, and only the success callback
 * stores it. In both paths, if the id matches the selected StaticDatas.deviceData, that device
 * takes the new address, access switches to LAN, StaticDatas.client is set to null, and a
 * "cn.search.device" broadcast is sent. The constructor prepares the socket and client, start()
 * runs the loop, and kill() ends it and empties the map.
 */
package com.brararen.common;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brararen.model.DeviceData;
import com.brararen.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.Header;
import org.w3c.dom.Document;

public class DeviceDiscoveryHttp extends Thread {

	/**
	 * Static, so it is shared across instances and each constructor replaces it; run() acquires it
	 * around every receive and releases it in the finally block.
	 */
	private static WifiManager.MulticastLock lock; // 组播锁
	private DatagramSocket socket; // udp数据交互
	/**
	 * kill() clears this flag; the loop checks it on every iteration and in the catch block.
	 */
	private boolean ThreadRun = true; // 控制线程标示
	private AsyncHttpClient client; // web请求
	private Context context; // 上下文对象

	// 登录并获取Port端口
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		// 登录成功
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

			// 获取设备信息
			DeviceData device = (DeviceData) responseHandler.getTag();
			// The tag is the DeviceData that the per-request handler in run() attaches just before
			// delegating here; without a tag nothing is stored.
			if (device == null) {
				return;
			}

			Date tempDate = new Date();
			long diff = tempDate.getTime();
			// Milliseconds become whole seconds before the int cast; for example, 12,345,678 ms
			// becomes 12,345.
			int tempTime = (int) (diff / 1000);
			device.setTime(tempTime);

			// 保存设备，若与当前使用的设备相同则更新其IP地址和Port端口
			String tempLoginId = device.getLoginId();
			// put replaces any earlier entry under the same id; the key is already upper case
			// because run() upper-cases the id before building the device.
			StaticDatas.deviceDatas.put(tempLoginId, device);
			//更新正在使用的设备IP地址
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
				// The selected device's id is upper-cased so the match ignores case, like the map
				// keys.
				if (StaticDatas.deviceData.getLoginId().toUpperCase().equals(tempLoginId)) {
					StaticDatas.deviceData.setIp(device.getIp());
					StaticDatas.deviceData.setPort(device.getPort());
					//指定为局域网访问方式
					StaticDatas.deviceData.setUDP(false);
					StaticDatas.WanORLan = "LAN";
					StaticDatas.client = null;
				}
			}

			// 通知列表刷新
			if (context != null) {
				Intent broadcast = new Intent();
				broadcast.setAction("cn.search.device");// 列表更新
				context.sendBroadcast(broadcast);
			}
		}

		// 登录失败
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
		}
	};

	// 初始化
	public DeviceDiscoveryHttp(WifiManager manager, Context paramContext) {
		// Any exception here is ignored and can leave socket or client null; run() skips receiving
		// while socket is null.
		try {
			// 上下文
			context = paramContext;

			// 增加多播锁
			lock = manager.createMulticastLock("localWifi");
			if (socket == null) {
				// The socket is created unbound so that address reuse can be enabled before bind,
				// which is required for it to take effect; it then binds to the wildcard address
				// on port 9898.
				socket = new DatagramSocket(null);
				socket.setReuseAddress(true);
				InetAddress address = InetAddress.getByName("0.0.0.0");
				if (address != null) {
					socket.bind(new InetSocketAddress(address, 9898));
				} else {
					socket.bind(new InetSocketAddress(9898));
				}
				// Matches the 10240-byte packet buffer used in run().
				socket.setReceiveBufferSize(10240);
			}

			if (client == null) {
				client = new AsyncHttpClient();
				client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
			}

		} catch (Exception ex) {
		}
	}

	// 停止
	public void kill() {
		// The flag is cleared before the socket is closed, so the exception that the close causes
		// in a blocked receive is skipped by the catch block rather than leading to a new socket.
		ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception ex) {
			this.stop();
		}
		// Closing the socket is what unblocks a pending receive; the interrupt alone does not.
		if (socket != null) {
			socket.close();
			socket = null;
		}

		// 清空设备列表
		StaticDatas.deviceDatas.clear();
	}

	// 接收设备的UDP广播
	public void run() {
		// 字节流
		byte[] buffer = new byte[10240];
		// 数据包对象
		DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
		// One XPath instance is reused for every packet.
		XPath xpath = XPathFactory.newInstance().newXPath();
		// 开始socket接收
		while (ThreadRun) {
			boolean flag = false;
			try {
				if (socket != null) {
					if (lock != null) {
						lock.acquire();
						flag = true;
					}
					// Blocks until a datagram arrives, with the multicast lock held for the wait.
					socket.receive(dp);
					// 获得内容对象
					String xmlString = new String(dp.getData(), 0, dp.getLength());
					// receive shrinks the packet length to the size of the last datagram, so it is
					// reset here or a later, larger datagram would be cut short.
					dp.setLength(10240);
					// 长度判断
					if (xmlString.length() > 0 && xmlString.indexOf("xml") != -1) {
						// Removes a stray "<Dis" fragment when the full <DistributBox> tag is
						// absent, and closes an unterminated <RTD> element so the text can be
						// parsed.
						if (xmlString.indexOf("<DistributBox>") == -1 && xmlString.indexOf("<Dis") != -1) {
							xmlString = xmlString.replace("<Dis", "");
						}
						if (xmlString.indexOf("<RTD>") != -1 && xmlString.indexOf("</RTD>") == -1) {
							xmlString += "</RTD>";
						}

						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						// 不解析外部实体
						try {
							// External entities are switched off; if the parser does not support a
							// feature, the exception is ignored and parsing continues.
							dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						} catch (ParserConfigurationException ex) {
						}
						try {
							dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (ParserConfigurationException ex) {
						}
						DocumentBuilder builder = dbf.newDocumentBuilder();
						Document doc = builder.parse(new ByteArrayInputStream(xmlString.getBytes()));

						// An XPath STRING result for a missing node is an empty string, so a
						// missing field is rejected by the length checks below rather than by the
						// null checks.
						String loginid = (String) xpath.evaluate("/RTD/SERVERINFO/LOGINID", doc, XPathConstants.STRING);
						String ip = (String) xpath.evaluate("/RTD/SERVERINFO/IP", doc, XPathConstants.STRING);
						String port = (String) xpath.evaluate("/RTD/SERVERINFO/PORT", doc, XPathConstants.STRING);

						// Prints only for ids that are not in the map yet.
						if (loginid != null && !StaticDatas.deviceDatas.containsKey(loginid.toUpperCase())) {
							System.out.println("-------loginId=" + loginid);
							System.out.println("-------ip=" + ip);
							System.out.println("-------port=" + port + "\n");
						}

						// 判断是否是有效ip IsValidIP
						if (ip == null || ip.length() <= 0 || ip.equals("0.0.0.0") || !Tooles.isValidIP(ip)
								|| loginid == null || loginid.length() <= 0) {
							// Packets with no usable IP or id are skipped; the finally block still
							// releases the lock.
							continue;
						}
						// 登陆id转成大写
						loginid = loginid.toUpperCase();

						DeviceData device = StaticDatas.deviceDatas.get(loginid);

						// 如果从设备队列中存在设备，则更新信息
						if (device != null) {
							int tempTime = (int) (new Date().getTime() / 1000);
							// The existing entry is replaced with a new object instead of being
							// updated, which also refreshes its timestamp.
							device = new DeviceData();
							device.setIp(ip);
							device.setLoginId(loginid);
							device.setPort(port);
							device.setTime(tempTime);
							StaticDatas.deviceDatas.put(loginid, device);

							//如果当前选择的设备列表与最新找到的是同一台设备，把IP地址和Port端口赋值给StaticDatas.deviceData变量
							if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
								if (StaticDatas.deviceData.getLoginId().toUpperCase().equals(loginid)) {
									StaticDatas.deviceData.setIp(ip);
									StaticDatas.deviceData.setPort(port);
									//指定为局域网访问方式
									StaticDatas.deviceData.setUDP(false);
									StaticDatas.WanORLan = "LAN";
									StaticDatas.client = null;
								}
							}

							// 通知列表刷新
							if (context != null) {
								Intent broadcast = new Intent();
								broadcast.setAction("cn.search.device");// 列表更新
								context.sendBroadcast(broadcast);
							}
						} else {
							// 新设备，先登录
							device = new DeviceData();
							device.setIp(ip);
							device.setLoginId(loginid);
							device.setPort(port);
							final DeviceData tagDevice = device;
							// The login URL is built from the IP, port and upper-cased id taken
							// from the packet.
							StringBuilder urlString = new StringBuilder();
							urlString.append("http://");
							urlString.append(ip);
							urlString.append(":");
							urlString.append(port);
							urlString.append("/login.htm?");
							urlString.append("nam=");
							urlString.append(loginid);
							urlString.append("&pwd=");
							urlString.append("admin");

							// Callbacks are posted to the main looper; each request captures its
							// own tagDevice and copies it into the shared responseHandler before
							// delegating. On failure the device is not stored, so its next
							// datagram triggers another login attempt.
							client.post(urlString.toString(), new AsyncHttpResponseHandler(Looper.getMainLooper()) {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
									responseHandler.setTag(tagDevice);
									responseHandler.onSuccess(statusCode, headers, binaryData);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
									responseHandler.onFailure(statusCode, headers, binaryData, error);
								}
							});
						}
					}
				}
			} catch (Exception ex) {
				// After kill() the exception comes from the closed socket, so recreation is
				// skipped and the loop condition then ends the thread.
				if (!ThreadRun) {
					continue;
				}
				// 重新创建socket
				try {
					// Otherwise the socket is rebuilt with the same binding; if that fails, the
					// error is ignored and the next iteration's receive fails again and retries.
					if (socket != null) {
						socket.close();
					}
					socket = new DatagramSocket(null);
					socket.setReuseAddress(true);
					InetAddress address = InetAddress.getByName("0.0.0.0");
					if (address != null) {
						socket.bind(new InetSocketAddress(address, 9898));
					} else {
						socket.bind(new InetSocketAddress(9898));
					}
					socket.setReceiveBufferSize(10240);
				} catch (Exception ex1) {

				}
			} finally {
				try {
					// The lock is released only if this iteration acquired it and it is still
					// held, so each release matches exactly one acquire.
					if (lock != null && flag && lock.isHeld()) {
						lock.release();
						flag = false;
					}
				} catch (Exception ex) {
				}
			}
		}
	}

}
