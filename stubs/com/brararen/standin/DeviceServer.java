/*
 * Stand-in for the LAN electric box itself (the device is not rebuilt). On 127.0.0.1 it
 * - answers the F1/B1 discovery probe that common/DeviceDiscoveryUdp sends to port 5918 (reply payload:
 *   +1 module type, +4-5 version VER, +6-11 MAC, +38-39 UDP port, +40 time zone, +45-52 md5mid(password),
 *   +84-103 SSID, +104-123 Wi-Fi password) and every 3 s sends common/DeviceDiscoveryHttp the XML
 *   announcement (/RTD/SERVERINFO/LOGINID, IP, PORT) on UDP 9898;
 * - answers the F1-framed UDP commands (CRC32 last) of common/UDPManager (D3/A1 A2 AD A3 A5 AB C1 C3 C4 C5
 *   C6 C8 CD D2 D4 D5 E0 A6 AA, A7 timer list), common/RealTimeUDP (B5 configuration, AD / A1 live data)
 *   and common/UDPElectricManager (A3 / A9 statistics); every reply echoes CMD / CMD_VER and the request
 *   number, carries the MAC in bytes 8-13 and has byte 3 = 0 on success, 1 when refused;
 * - serves the LAN pages (POST, query string or form) that common/GetURL names: login.htm, postctrl.htm,
 *   realtime.xml, devices.xml, alarm.xml, timer.xml, config.xml, powercompute.xml, hourPowers.xml,
 *   dayPowers.xml, hourVoltages.xml, dayVoltages.xml, wifis.xml, in the compact JSON that
 *   toole/AnalyticalTooles parses (postctrl.htm takes the "cmd" forms of common/IntefaceManager).
 * State lives in memory and changes only through those commands: 4 channels as a factory box has them
 * (1 "总路", central total line, model JZK2L100, 63 A, feeding 2..4 "线路n", 32 A), all on; a branch n draws
 * 400·(n-1) W while it and its total line are on, the total line the sum; 220 V, power factor 0.95. The
 * box meters energy and voltage per hour from its start (the hour/day series and statistics come from
 * that), runs its timers, trips a channel drawing more than its power limit (off, remote control locked
 * until unlocked, alarm "过载报警") and records appliance "信息" entries when a channel with appliances
 * starts or stops. VER is 0x0410 (read as hex: 1040 > 1016, so the app asks statistics with A9).
 * Start alone: java -cp <classes> com.brararen.standin.DeviceServer [mac [httpPort [udpPort [announcePort]]]]
 * (defaults A1B2C3D4E5F6, 5918 (TCP), 5918, 9898; httpPort 0 = any free port; udpPort / announcePort -1 = off).
 */
package com.brararen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public class DeviceServer {

	public static final String DEFAULT_MAC = "A1B2C3D4E5F6";
	public static final int DEFAULT_HTTP_PORT = 5918;
	public static final int DEFAULT_UDP_PORT = 5918;
	public static final int DEFAULT_ANNOUNCE_PORT = 9898;
	/** Firmware version sent in the discovery reply (bytes +4-5). */
	public static final int VER = 0x0410;
	private static final String HOST = "127.0.0.1";
	private static final String WEEK = "日一二三四五六";

	static class Channel {
		int addr, parent, spec;
		String title, model, updateTime;
		boolean oc = true, enableCtrl = true, remoteLock, abnormalUnlock;
		int control = 1, visibility = 1, autoClose, alarm;
		int mxgy = 270, mxqy = 170, mxgg, mxgw = 90, mxld = 30;
		double mxgl;
		/** hour start (ms) → {Wh, V·s, s} */
		final TreeMap<Long, double[]> meter = new TreeMap<>();

		boolean isTotal() {
			return parent == addr;
		}

		String totalChannelId() {
			return parent == addr ? "-1" : parent > 0 ? "" + parent : "";
		}
	}

	static class Timer {
		int id, rept;          // rept bit0 Sunday … bit6 Saturday, 0 = one-off
		long time;             // epoch seconds (repeating: its time of day counts)
		boolean on;
		int[] channels;
	}

	private final String mac;
	private final int requestedHttpPort, udpPort, announcePort;
	private byte[] pwdHash;
	private String ssid = "HomeWiFi", wifiPwd = "12345678";
	private final String[] nearbyWifis = {"ChinaNet-8A2F", "TP-LINK_5G_1C"};
	private String timezoneId = "Asia/Shanghai", panelState = "2", lastLeakCheck = "", leakDate = "3,13,33";
	private boolean leakCheck;
	private long clockOffset, lastTick, lastTimerCheck;
	private int ticks;
	private final TreeMap<Integer, Channel> channels = new TreeMap<>();
	private final TreeMap<Integer, Timer> timers = new TreeMap<>();
	private final List<Map<String, Object>> alarms = new ArrayList<>();
	private final List<Map<String, Object>> appliances = new ArrayList<>();
	private long nextAutoId = 1;

	private HttpServer http;
	private ExecutorService httpPool;
	private DatagramSocket udp;
	private DatagramSocket announcer;
	private ScheduledExecutorService ticker;

	public DeviceServer() {
		this(DEFAULT_MAC, DEFAULT_HTTP_PORT, DEFAULT_UDP_PORT, DEFAULT_ANNOUNCE_PORT);
	}

	public DeviceServer(String mac, int httpPort, int udpPort, int announcePort) {
		this.mac = mac.toUpperCase();
		this.requestedHttpPort = httpPort;
		this.udpPort = udpPort;
		this.announcePort = announcePort;
		this.pwdHash = md5mid("admin");
		for (int addr = 1; addr <= 4; addr++) {
			Channel c = new Channel();
			c.addr = addr;
			c.parent = 1;
			c.title = addr == 1 ? "总路" : "线路" + addr;
			c.model = addr == 1 ? "JZK2L100" : "JZK1L32";
			c.spec = addr == 1 ? 63 : 32;
			c.mxgl = c.spec;
			c.mxgg = addr == 1 ? 13860 : 7040;
			c.updateTime = now();
			channels.put(addr, c);
		}
	}

	public synchronized void start() throws IOException {
		lastTick = lastTimerCheck = clock();
		http = HttpServer.create(new InetSocketAddress(HOST, requestedHttpPort), 0);
		http.createContext("/", this::handle);
		httpPool = Executors.newFixedThreadPool(4, daemon("DeviceServer-http"));
		http.setExecutor(httpPool);
		http.start();
		if (udpPort >= 0) {
			udp = new DatagramSocket(new InetSocketAddress(HOST, udpPort));
			final DatagramSocket s = udp;
			Thread t = new Thread(() -> receiveLoop(s), "DeviceServer-udp");
			t.setDaemon(true);
			t.start();
		}
		if (announcePort > 0) announcer = new DatagramSocket(new InetSocketAddress(HOST, 0));
		ticker = Executors.newSingleThreadScheduledExecutor(daemon("DeviceServer-tick"));
		ticker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
	}

	private static ThreadFactory daemon(String name) {
		return r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		};
	}

	public synchronized void stop() {
		if (ticker != null) ticker.shutdownNow();
		if (http != null) {
			http.stop(0);
			httpPool.shutdownNow();
		}
		if (udp != null) udp.close();
		if (announcer != null) announcer.close();
		http = null;
		udp = null;
		announcer = null;
	}

	public String getMac() {
		return mac;
	}

	public int getHttpPort() {
		return http != null ? http.getAddress().getPort() : requestedHttpPort;
	}

	public int getUdpPort() {
		return udp != null ? udp.getLocalPort() : udpPort;
	}

	public int getAnnouncePort() {
		return announcePort;
	}

	public static void main(String[] args) throws IOException {
		DeviceServer d = new DeviceServer(args.length > 0 ? args[0] : DEFAULT_MAC,
				args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTP_PORT,
				args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_UDP_PORT,
				args.length > 3 ? Integer.parseInt(args[3]) : DEFAULT_ANNOUNCE_PORT);
		d.start();
		System.out.println("device stand-in " + d.getMac() + " on " + HOST + ": http " + d.getHttpPort()
				+ ", udp " + d.getUdpPort() + ", announcing to udp " + d.getAnnouncePort());
		try {
			Thread.currentThread().join();
		} catch (InterruptedException ignored) {
		}
	}

	// ---------------------------------------------------------------- clock, meter, timers, announcement

	private long clock() {
		return System.currentTimeMillis() + clockOffset;
	}

	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(clock()));
	}

	private void tick() {
		synchronized (this) {
			meter();
			long now = clock(), from = Math.max(lastTimerCheck, now - 60_000L);
			lastTimerCheck = now;
			for (Timer t : new ArrayList<>(timers.values())) {
				long at = t.time * 1000;
				if (t.rept != 0) {
					Calendar k = Calendar.getInstance();
					k.setTimeInMillis(at);
					Calendar n = Calendar.getInstance();
					n.setTimeInMillis(now);
					n.set(Calendar.HOUR_OF_DAY, k.get(Calendar.HOUR_OF_DAY));
					n.set(Calendar.MINUTE, k.get(Calendar.MINUTE));
					n.set(Calendar.SECOND, k.get(Calendar.SECOND));
					n.set(Calendar.MILLISECOND, 0);
					if ((t.rept >> (n.get(Calendar.DAY_OF_WEEK) - 1) & 1) == 0) continue;
					at = n.getTimeInMillis();
				}
				if (at > from && at <= now) switchChannels(t.channels, t.on);
			}
		}
		if (announcer != null && ticks++ % 3 == 0) {
			byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RTD><SERVERINFO><LOGINID>" + mac + "</LOGINID><IP>"
					+ HOST + "</IP><PORT>" + getHttpPort() + "</PORT></SERVERINFO></RTD>").getBytes(StandardCharsets.UTF_8);
			try {
				announcer.send(new DatagramPacket(xml, xml.length, InetAddress.getByName(HOST), announcePort));
			} catch (IOException ignored) {
			}
		}
	}

	/** Adds each channel's energy and voltage since the last look to its hourly meter. */
	private void meter() {
		long to = clock();
		long from = lastTick;
		if (from > to || to - from > 3600_000L) from = to;
		lastTick = to;
		for (Channel c : channels.values()) {
			double w = watts(c), v = volts(c);
			for (long t = from; t < to; ) {
				long hour = t - Math.floorMod(t + Calendar.getInstance().get(Calendar.ZONE_OFFSET), 3600_000L);
				long end = Math.min(to, hour + 3600_000L);
				double s = (end - t) / 1000.0;
				double[] m = c.meter.computeIfAbsent(hour, k -> new double[3]);
				m[0] += w * s / 3600;
				m[1] += v * s;
				m[2] += s;
				t = end;
			}
		}
	}

	/** {Wh, V·s, s} of a channel ("0" = the central total lines) between two times. */
	private double[] metered(String ch, long from, long to) {
		double[] sum = new double[3];
		for (Channel c : channels.values()) {
			if (ch.equals("0") ? !c.isTotal() : !ch.equals("" + c.addr)) continue;
			for (double[] m : c.meter.subMap(from, to).values()) {
				for (int i = 0; i < 3; i++) sum[i] += m[i];
			}
		}
		return sum;
	}

	private boolean powered(Channel c) {
		for (int depth = 0; c != null && depth < 8; depth++) {
			if (!c.oc) return false;
			if (c.isTotal() || c.parent <= 0) return true;
			c = channels.get(c.parent);
		}
		return true;
	}

	private double watts(Channel c) {
		if (!powered(c)) return 0;
		if (c.isTotal()) {
			double sum = 0;
			for (Channel x : channels.values()) if (x != c && x.parent == c.addr) sum += watts(x);
			return sum;
		}
		return 400 * (c.addr - 1);
	}

	/**
	 * Voltage here is a fixed 220 V whenever the channel and its total line are on and 0
	 * otherwise, rather than a reading that varies as a metering box's would, so voltage limits
	 * (mxgy, mxqy) can never be crossed in this stub.
	 */
	private double volts(Channel c) {
		return powered(c) ? 220.0 : 0.0;
	}

	private double amps(Channel c) {
		double w = watts(c);
		return w > 0 ? Math.round(w / (volts(c) * 0.95) * 100) / 100.0 : 0;
	}

	// ---------------------------------------------------------------- channel state

	/** Switches the listed channels; returns the titles refused (locked or not remote-controllable). */
	private String switchChannels(int[] addrs, boolean on) {
		meter();
		StringBuilder refused = new StringBuilder();
		for (int addr : addrs) {
			Channel c = channels.get(addr);
			if (c == null) {
				refused.append(addr).append(' ');
				continue;
			}
			if (!c.enableCtrl || c.control == 0 || (on && c.remoteLock)) {
				refused.append(c.title).append(' ');
				continue;
			}
			setOc(c, on);
		}
		return refused.toString().trim();
	}

	private void setOc(Channel c, boolean on) {
		if (c.oc == on) return;
		Map<Channel, Boolean> before = new HashMap<>();
		for (Channel x : channels.values()) before.put(x, watts(x) > 0);
		c.oc = on;
		c.updateTime = now();
		for (Channel x : channels.values()) {
			boolean running = watts(x) > 0;
			if (before.get(x) == running) continue;
			for (Map<String, Object> app : appliances) {
				if (app.get("channel").equals(x.addr)) alarm(x.title, "信息", app.get("name") + (running ? "运行" : "停止"));
			}
		}
		checkLimits();
	}

	private void checkLimits() {
		for (Channel c : channels.values()) {
			if (c.oc && c.mxgg > 0 && watts(c) > c.mxgg) {
				c.alarm = 1;
				c.enableCtrl = false;
				c.abnormalUnlock = true;
				alarm(c.title, "警告", "过载报警");
				setOc(c, false);
			}
		}
	}

	private void unlock(Channel c) {
		c.enableCtrl = true;
		c.abnormalUnlock = false;
		c.alarm = 0;
	}

	private void alarm(String node, String type, String info) {
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("autoid", nextAutoId++);
		a.put("datetime", now());
		a.put("node", node);
		a.put("type", type);
		a.put("info", info);
		a.put("isread", "false");
		a.put("process", "");
		a.put("mac", mac);
		alarms.add(a);
	}

	private String leakCheck(int addr) {
		Channel c = channels.get(addr);
		if (c == null || !c.model.contains("JZK2L100")) return "此线路不带漏电保护";
		if (!powered(c)) return c.title + "已断路";
		lastLeakCheck = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(clock()));
		return "";
	}

	private static int[] ints(String list) {
		List<Integer> out = new ArrayList<>();
		if (list != null) {
			for (String s : list.split("[,|]")) {
				try {
					out.add(Integer.parseInt(s.trim()));
				} catch (NumberFormatException ignored) {
				}
			}
		}
		int[] a = new int[out.size()];
		for (int i = 0; i < a.length; i++) a[i] = out.get(i);
		return a;
	}

	private static byte[] md5mid(String pwd) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8));
			return Arrays.copyOfRange(d, 4, 12);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- UDP

	private void receiveLoop(DatagramSocket s) {
		byte[] buf = new byte[65507];
		while (!s.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
				byte[] in = Arrays.copyOfRange(p.getData(), p.getOffset(), p.getOffset() + p.getLength());
				byte[] out;
				synchronized (this) {
					out = answer(in);
				}
				if (out != null) s.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
			} catch (IOException e) {
				if (s.isClosed()) return;
			} catch (RuntimeException ignored) {
			}
		}
	}

	private static int u16(byte[] b, int i) {
		return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
	}

	private static int i32(byte[] b, int i) {
		return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
	}

	private static void put16(byte[] b, int i, int v) {
		b[i] = (byte) (v >> 8);
		b[i + 1] = (byte) v;
	}

	private static void put32(byte[] b, int i, long v) {
		for (int k = 0; k < 4; k++) b[i + k] = (byte) (v >> (24 - 8 * k));
	}

	private static void putText(byte[] b, int i, String s, int len) {
		byte[] t = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(t, 0, b, i, Math.min(t.length, len - 1));
	}

	private static String text(byte[] b, int i, int len) {
		int n = 0;
		while (n < len && i + n < b.length && b[i + n] != 0) n++;
		return new String(b, i, n, StandardCharsets.UTF_8);
	}

	/** The reply to one datagram, or null when it is not a valid F1 frame the box knows. */
	private byte[] answer(byte[] in) {
		if (in.length < 20 || (in[0] & 0xFF) != 0xF1) return null;
		CRC32 crc = new CRC32();
		crc.update(in, 0, in.length - 4);
		if (i32(in, in.length - 4) != (int) crc.getValue()) return null;
		int len = u16(in, 4);
		if (in.length < 20 + len) return null;
		byte[] d = Arrays.copyOfRange(in, 16, 16 + len);
		int cmd = in[1] & 0xFF, ver = in[2] & 0xFF, ver2 = in[3] & 0xFF;
		meter();
		switch (cmd) {
			case 0xB1:
				return frame(in, 0, discovery());
			case 0xB5:
				return frame(in, 0, config());
			case 0xAD:
				return frame(in, 0, live(true));
			case 0xA1:
				return frame(in, 0, live(false));
			case 0xA7:
				return frame(in, 0, timerRecords());
			case 0xA3:
			case 0xA9:
				return frame(in, 0, statistics(ver, i32(d, 0)));
			case 0xD3:
				String refused = command(ver, ver2, d);
				if (refused == null) return null;
				byte[] payload = ver == 0xD5 ? wifiList().getBytes(StandardCharsets.UTF_8) : new byte[0];
				return frame(in, refused.isEmpty() ? 0 : 1, payload);
			default:
				return null;
		}
	}

	/** F1 reply: CMD and CMD_VER of the request, byte 3 the result, the request number, MAC in 8-13, CRC32. */
	private byte[] frame(byte[] in, int result, byte[] payload) {
		byte[] out = new byte[20 + payload.length];
		out[0] = (byte) 0xF1;
		out[1] = in[1];
		out[2] = in[2];
		out[3] = (byte) result;
		put16(out, 4, payload.length);
		out[6] = in[6];
		out[7] = in[7];
		for (int i = 0; i < 6; i++) out[8 + i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
		System.arraycopy(payload, 0, out, 16, payload.length);
		CRC32 crc = new CRC32();
		crc.update(out, 0, 16 + payload.length);
		put32(out, out.length - 4, crc.getValue());
		return out;
	}

	private byte[] discovery() {
		byte[] p = new byte[124];
		p[1] = 0x01;
		put16(p, 4, VER);
		for (int i = 0; i < 6; i++) p[6 + i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
		put16(p, 38, getUdpPort());
		p[40] = 8;
		System.arraycopy(pwdHash, 0, p, 45, 8);
		putText(p, 84, ssid, 20);
		putText(p, 104, wifiPwd, 20);
		return p;
	}

	/** B5: 80 bytes per channel, as RealTimeUDP.analyticaConfigData reads them. */
	private byte[] config() {
		byte[] p = new byte[80 * channels.size()];
		int o = 0;
		for (Channel c : channels.values()) {
			p[o] = (byte) c.addr;
			p[o + 1] = (byte) 0x80;
			p[o + 2] = (byte) c.spec;
			p[o + 3] = (byte) (c.model.contains("JZK2L100") ? 0x06 : 0x01);
			put16(p, o + 4, 1);
			p[o + 11] = 1;
			p[o + 12] = (byte) ((c.control == 0 ? 1 : 0) | (c.visibility == 0 ? 2 : 0) | (c.autoClose == 1 ? 8 : 0));
			p[o + 13] = (byte) c.parent;
			put16(p, o + 14, c.mxgy);
			put16(p, o + 16, c.mxqy);
			put16(p, o + 20, c.mxld * 10);
			put16(p, o + 24, c.mxgg);
			put16(p, o + 30, c.mxgw * 10);
			put16(p, o + 34, (int) Math.round(c.mxgl * 100));
			put32(p, o + 42, clock() / 1000);
			put32(p, o + 46, clock() / 1000);
			putText(p, o + 56, c.title, 24);
			o += 80;
		}
		return p;
	}

	/** AD (32 bytes per channel) or the older A1 (22 bytes), after a 4-byte time. */
	private byte[] live(boolean ad) {
		int one = ad ? 32 : 22;
		byte[] p = new byte[4 + one * channels.size()];
		put32(p, 0, clock() / 1000);
		int o = 4;
		for (Channel c : channels.values()) {
			int w = (int) watts(c);
			// Temperature is not measured here but computed from load as 25 °C plus 1 °C per 200
			// W, so the temperature limit mxgw is never reached; for example, 800 W gives 29.0 °C,
			// sent as 290.
			int temp = (int) Math.round((25 + w / 200.0) * 10);
			long wh = Math.round(metered("" + c.addr, 0, Long.MAX_VALUE)[0]);
			long alarmBits = (c.enableCtrl ? 0 : 1L << 16) | (c.oc ? 1L << 30 : 0);
			p[o] = (byte) c.addr;
			p[o + 1] = (byte) 0x80;
			put16(p, o + 2, (int) volts(c));
			if (ad) {
				put32(p, o + 6, w);
				put16(p, o + 10, temp);
				put32(p, o + 12, Math.round(amps(c) * 100));
				put32(p, o + 20, alarmBits);
				put32(p, o + 24, wh >> 32);
				put32(p, o + 28, wh);
			} else {
				put16(p, o + 6, w);
				put16(p, o + 8, temp);
				put16(p, o + 10, (int) Math.round(amps(c) * 100));
				put32(p, o + 14, alarmBits);
				put32(p, o + 18, wh);
			}
			o += one;
		}
		return p;
	}

	/** A3/A9: start time, count, then Wh of the whole box per hour (F1 day), day (F2 month) or month (F4 year). */
	private byte[] statistics(int period, int start) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start * 1000L);
		int field = period == 0xF4 ? Calendar.MONTH : period == 0xF2 ? Calendar.DAY_OF_MONTH : Calendar.HOUR_OF_DAY;
		int n = period == 0xF4 ? 12 : period == 0xF2 ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : 24;
		byte[] p = new byte[5 + 4 * n];
		put32(p, 0, start);
		p[4] = (byte) n;
		for (int i = 0; i < n; i++) {
			long from = c.getTimeInMillis();
			c.add(field, 1);
			put32(p, 5 + 4 * i, Math.round(metered("0", from, c.getTimeInMillis())[0]));
		}
		return p;
	}

	private byte[] timerRecords() {
		byte[] p = new byte[48 * timers.size()];
		int o = 0;
		for (Timer t : timers.values()) {
			p[o] = (byte) t.id;
			p[o + 1] = 1;
			p[o + 2] = (byte) t.channels.length;
			p[o + 3] = (byte) t.rept;
			put32(p, o + 4, t.time);
			p[o + 16] = (byte) (t.on ? 0xA1 : 0xA2);
			for (int i = 0; i < t.channels.length && i < 31; i++) p[o + 17 + i] = (byte) t.channels[i];
			o += 48;
		}
		return p;
	}

	/**
	 * The Wi-Fi scan is not real: this stub always answers with the current SSID followed by the
	 * two fixed names in nearbyWifis, whatever networks are actually in range.
	 */
	private String wifiList() {
		StringBuilder s = new StringBuilder(ssid);
		for (String w : nearbyWifis) s.append(',').append(w);
		return s.toString();
	}

	/** D3 set-commands: "" done, else what was refused; null for an unknown CMD_VER. */
	private String command(int ver, int ver2, byte[] d) {
		Channel c;
		switch (ver) {
			case 0xA1:
			case 0xA2:
				return switchChannels(channelBytes(d, 8, d.length - 8), ver == 0xA1);
			case 0xAD:
				for (int addr : channelBytes(d, 8, d.length - 8)) {
					if ((c = channels.get(addr)) != null) unlock(c);
				}
				return "";
			case 0xA3:
				return d.length > 8 ? leakCheck(d[8] & 0xFF) : "线路";
			case 0xA5:
				return ver2 <= 1 ? "" : "参数";
			case 0xAB:
				return "";
			case 0xC1:
				if ((c = channels.get(d[0] & 0xFF)) == null) return "线路";
				c.title = text(d, 1, 24);
				return "";
			case 0xC6:
				if ((c = channels.get(d[4] & 0xFF)) == null) return "线路";
				c.mxgg = u16(d, 0);
				checkLimits();
				return "";
			case 0xC8:
				if ((c = channels.get(d[4] & 0xFF)) == null) return "线路";
				c.mxgl = u16(d, 0) / 100.0;
				return "";
			case 0xC5:
				if ((c = channels.get(d[1] & 0xFF)) == null) return "线路";
				c.parent = d[0] & 0xFF;
				return "";
			case 0xC3:
				if ((c = channels.get(d[1] & 0xFF)) == null) return "线路";
				c.control = d[0] == 0 ? 1 : 0;
				return "";
			case 0xC4:
				if ((c = channels.get(d[1] & 0xFF)) == null) return "线路";
				c.visibility = d[0] == 0 ? 1 : 0;
				return "";
			case 0xCD:
				if ((c = channels.get(d[0] & 0xFF)) == null) return "线路";
				c.autoClose = d[1] == 1 ? 1 : 0;
				return "";
			case 0xD4:
				// UDPManager.sendChangePassword puts the new password's hash first, the old one second
				if (!Arrays.equals(Arrays.copyOfRange(d, 8, 16), pwdHash)) return "密码";
				pwdHash = Arrays.copyOfRange(d, 0, 8);
				return "";
			case 0xD2:
				ssid = text(d, 0, 20);
				wifiPwd = text(d, 20, 20);
				return "";
			case 0xD5:
				return "";
			case 0xE0:
				return d.length > 0 && d[0] >= 1 && d[0] <= 3 ? "" : "协议";
			case 0xA6:
				return setTimerRecord(d);
			case 0xAA:
				for (int i = 1; i <= (d[0] & 0xFF) && i < d.length; i++) timers.remove(d[i] & 0xFF);
				return "";
			default:
				return null;
		}
	}

	private static int[] channelBytes(byte[] d, int from, int n) {
		List<Integer> out = new ArrayList<>();
		for (int i = from; i < from + n && i < d.length; i++) if (d[i] != 0) out.add(d[i] & 0xFF);
		int[] a = new int[out.size()];
		for (int i = 0; i < a.length; i++) a[i] = out.get(i);
		return a;
	}

	/** D3/A6 record: [0]CID [1]VAL [2]Len [3]REPT [4-7]TIME [16]CMD [17..]channels; VAL 0 deletes (CID 0: all). */
	private String setTimerRecord(byte[] d) {
		if (d.length < 48) return "定时";
		int id = d[0] & 0xFF;
		if (d[1] == 0) {
			if (id == 0) timers.clear();
			else timers.remove(id);
			return "";
		}
		if (id == 0) return "定时";
		Timer t = new Timer();
		t.id = id;
		t.rept = d[3] & 0x7F;
		t.time = i32(d, 4) & 0xFFFFFFFFL;
		t.on = (d[16] & 0xFF) == 0xA1;
		t.channels = channelBytes(d, 17, Math.min(d[2] & 0xFF, 31));
		timers.put(id, t);
		return "";
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) decodeForm(q, p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
		decodeForm(body.toString("UTF-8"), p);
		String path = ex.getRequestURI().getPath();
		String reply;
		try {
			synchronized (this) {
				meter();
				reply = page(path, p);
			}
		} catch (RuntimeException e) {
			reply = result("设备错误 " + e);
		}
		byte[] out = (reply != null ? reply : "{\"code\":\"404\",\"message\":\"not found\"}").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(reply != null ? 200 : 404, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void decodeForm(String s, Map<String, String> p) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			try {
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private String page(String path, Map<String, String> p) {
		switch (path) {
			case "/login.htm":
				if (!mac.equalsIgnoreCase(p.getOrDefault("nam", ""))) return result("设备号错误");
				return result(Arrays.equals(md5mid(p.getOrDefault("pwd", "")), pwdHash) ? "" : "密码错误");
			case "/postctrl.htm":
				return postctrl(p);
			case "/realtime.xml":
				return realtime();
			case "/devices.xml":
				List<Object> apps = new ArrayList<>();
				for (Map<String, Object> a : appliances) {
					Map<String, Object> m = new LinkedHashMap<>(a);
					Channel c = channels.get((Integer) a.get("channel"));
					m.put("status", c != null && watts(c) > 0 ? "运行" : "停止");
					apps.add(m);
				}
				return json(map("code", "0", "data", apps));
			case "/alarm.xml":
				List<Object> list = new ArrayList<>(alarms);
				java.util.Collections.reverse(list);
				return json(map("code", "0", "data", list));
			case "/timer.xml":
				return timerList();
			case "/config.xml":
				List<Object> cfg = new ArrayList<>();
				cfg.add(map("name", "LEAKCHECK", "value", "" + leakCheck));
				cfg.add(map("name", "LEAKCHECKDATE", "value", leakDate));
				if (!lastLeakCheck.isEmpty()) cfg.add(map("name", "LASTLEAKCHECKDATE", "value", lastLeakCheck));
				cfg.add(map("name", "SSID", "value", ssid));
				return json(map("code", "0", "data", cfg));
			case "/powercompute.xml":
				return powers();
			case "/hourPowers.xml":
				return series(p, true, true);
			case "/dayPowers.xml":
				return series(p, false, true);
			case "/hourVoltages.xml":
				return series(p, true, false);
			case "/dayVoltages.xml":
				return series(p, false, false);
			case "/wifis.xml":
				List<Object> wifis = new ArrayList<>();
				for (String w : wifiList().split(",")) wifis.add(map("wifi", w));
				return json(map("code", "0", "curwifi", ssid, "data", wifis));
			default:
				return null;
		}
	}

	private String realtime() {
		List<Object> list = new ArrayList<>();
		for (Channel c : channels.values()) {
			double w = watts(c);
			Map<String, Object> m = map("addr", c.addr, "title", c.title, "mac", mac, "oc", c.oc,
					"enablenetctrl", c.enableCtrl, "validity", true, "control", c.control, "visibility", c.visibility,
					"autoClose", c.autoClose, "leakageFlag", 1, "elecProtect", 0, "remoteLock", c.remoteLock ? 1 : 0,
					"localLock", 0, "abnormalUnlockEnable", c.abnormalUnlock ? 1 : 0, "alarm", c.alarm, "lineType", "220",
					"totalChannelId", c.totalChannelId(), "model", c.model, "version", "1", "specification", c.spec + "A");
			m.put("aV", volts(c));
			m.put("aA", amps(c));
			m.put("aT", Math.round((25 + w / 200) * 10) / 10.0);
			m.put("aW", w);
			// Leakage current is always reported as 0.0, so the leakage limit mxld set through
			// LIMIT_LEAKAGE_CURRENT is stored but never trips a channel in this stub.
			m.put("aLd", 0.0);
			m.put("aPF", w > 0 ? 0.95 : 0.0);
			m.put("power", Math.round(metered("" + c.addr, 0, Long.MAX_VALUE)[0]) / 1000.0);
			m.put("mxgy", c.mxgy);
			m.put("mxqy", c.mxqy);
			m.put("mxdw", 0);
			m.put("mxgg", c.mxgg);
			m.put("mxgw", c.mxgw);
			m.put("mxld", c.mxld);
			m.put("mxgl", fmt(c.mxgl, 2));
			m.put("updateTime", c.updateTime);
			list.add(m);
		}
		return json(map("code", 0, "deviceinfo", map("datetime", now(), "timezoneId", timezoneId, "panelState", panelState),
				"data", list));
	}

	private String timerList() {
		List<Object> list = new ArrayList<>();
		for (Timer t : timers.values()) {
			StringBuilder days = new StringBuilder();
			for (int i = 0; i < 7; i++) if ((t.rept >> i & 1) == 1) days.append(days.length() > 0 ? "," : "").append(WEEK.charAt(i));
			String time = new SimpleDateFormat(t.rept == 0 ? "yyyy-MM-dd HH:mm" : "HH:mm").format(new Date(t.time * 1000));
			StringBuilder chs = new StringBuilder();
			for (int ch : t.channels) chs.append(chs.length() > 0 ? "," : "").append(ch);
			list.add(map("autoid", t.id, "channel", chs.toString(), "weekday", days.toString(), "time", time, "status", "" + t.on));
		}
		return json(map("code", "0", "data", list));
	}

	private String powers() {
		Calendar k = Calendar.getInstance();
		k.setTimeInMillis(clock());
		k.set(Calendar.DAY_OF_MONTH, 1);
		k.set(Calendar.HOUR_OF_DAY, 0);
		k.set(Calendar.MINUTE, 0);
		k.set(Calendar.SECOND, 0);
		k.set(Calendar.MILLISECOND, 0);
		long month = k.getTimeInMillis();
		k.add(Calendar.MONTH, -1);
		long lastMonth = k.getTimeInMillis();
		k.add(Calendar.MONTH, 1);
		k.set(Calendar.MONTH, 0);
		long year = k.getTimeInMillis();
		List<Object> list = new ArrayList<>();
		for (Channel c : channels.values()) {
			String ch = "" + c.addr;
			list.add(map("channel", ch, "lastmonth", fmt(metered(ch, lastMonth, month)[0] / 1000, 3),
					"curmonth", fmt(metered(ch, month, Long.MAX_VALUE)[0] / 1000, 3),
					"curyear", fmt(metered(ch, year, Long.MAX_VALUE)[0] / 1000, 3)));
		}
		return json(map("code", "0", "data", list));
	}

	/** Hours of a day (channel, year, month, day) or days of a month (channel, year, month); channel "0" = the box. */
	private String series(Map<String, String> p, boolean hours, boolean power) {
		Calendar k = Calendar.getInstance();
		try {
			k.clear();
			k.set(Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")) - 1,
					hours ? Integer.parseInt(p.get("day")) : 1, 0, 0, 0);
		} catch (RuntimeException e) {
			return result("参数错误");
		}
		String ch = p.getOrDefault("channel", "0");
		int n = hours ? 24 : k.getActualMaximum(Calendar.DAY_OF_MONTH);
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < n && k.getTimeInMillis() <= clock(); i++) {
			long from = k.getTimeInMillis();
			k.add(hours ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, 1);
			double[] m = metered(ch, from, k.getTimeInMillis());
			if (!power && m[2] == 0) continue;
			String v = power ? fmt(m[0] / 1000, 3) : fmt(m[1] / m[2], 1);
			list.add(map(hours ? "hour" : "day", String.format("%02d", hours ? i : i + 1), power ? "electricity" : "voltage", v));
		}
		return json(map("code", "0", "data", list));
	}

	/** postctrl.htm: the "cmd" forms of IntefaceManager (postCMD and postctrl). */
	private String postctrl(Map<String, String> p) {
		String cmd = p.getOrDefault("cmd", "").toUpperCase();
		String v1 = p.get("value1"), v2 = p.get("value2");
		Channel c = channels.get(first(v1 != null ? v1 : p.get("nodeNo")));
		switch (cmd) {
			case "OPEN":
			case "CLOSE":
				String refused = switchChannels(ints(v1), cmd.equals("OPEN"));
				return result(refused.isEmpty() ? "" : refused + (cmd.equals("OPEN") ? "开启" : "关断") + "失败");
			case "SWITCH_UNLOCK":
				if (c == null) return result("线路不存在");
				unlock(c);
				return json(map("code", "0", "message", c.title + "已解除锁定"));
			case "REMOTE_LOCK":
				if (c == null) return result("线路不存在");
				c.remoteLock = "1".equals(v2);
				if (c.remoteLock) setOc(c, false);
				return result("");
			case "REMOTE_MUTE":
				return result(c == null ? "线路不存在" : "");
			case "CLEAR_ALARM":
				if (c == null) return result("线路不存在");
				c.alarm = 0;
				return result("");
			case "SET_WIRING":
				if (c == null) return result("线路不存在");
				c.parent = "-1".equals(v2) ? c.addr : first(v2);
				return result("");
			case "SET_CONTROL":
			case "SET_VISIBILITY":
			case "SET_AUTO_CLOSE":
				if (c == null) return result("线路不存在");
				int flag = "0".equals(v2) ? 0 : 1;
				if (cmd.equals("SET_CONTROL")) c.control = flag;
				else if (cmd.equals("SET_VISIBILITY")) c.visibility = flag;
				else c.autoClose = flag;
				return result("");
			case "SET_LIMIT":
			case "SET_TITLE":
			case "LIMIT_POWER":
			case "LIMIT_CURRENT":
			case "LIMIT_VOLTAGE":
			case "LIMIT_LEAKAGE_CURRENT":
			case "LIMIT_TEMPERATURE":
				if (c == null) return result("线路不存在");
				try {
					if (p.containsKey("title")) c.title = p.get("title");
					if (p.containsKey("mxgg")) c.mxgg = (int) Double.parseDouble(p.get("mxgg"));
					if (p.containsKey("mxgl")) c.mxgl = Double.parseDouble(p.get("mxgl"));
					if (cmd.equals("SET_TITLE")) c.title = v2;
					if (cmd.equals("LIMIT_POWER")) c.mxgg = Integer.parseInt(p.get("value4"));
					if (cmd.equals("LIMIT_CURRENT")) c.mxgl = Integer.parseInt(p.get("value5")) / 100.0;
					if (cmd.equals("LIMIT_VOLTAGE")) {
						c.mxgy = Integer.parseInt(p.get("upper"));
						c.mxqy = Integer.parseInt(p.get("lower"));
					}
					if (cmd.equals("LIMIT_LEAKAGE_CURRENT")) c.mxld = Integer.parseInt(p.get("upper"));
					if (cmd.equals("LIMIT_TEMPERATURE")) c.mxgw = Integer.parseInt(p.get("upper"));
				} catch (RuntimeException e) {
					return result("参数错误");
				}
				checkLimits();
				return result("");
			case "SET_TIMER":
				return result(setTimer(p));
			case "DELETE_TIMER":
				for (int id : ints(p.get("autoid"))) timers.remove(id);
				return result("");
			case "DELETE_ALARM":
				List<Integer> ids = new ArrayList<>();
				for (int id : ints(p.get("autoid"))) ids.add(id);
				alarms.removeIf(a -> ids.contains(((Long) a.get("autoid")).intValue()));
				return result("");
			case "SET_DEVICE":
				return result(setAppliance(p));
			case "DELETE_DEVICE":
				int del = first(p.get("autoid"));
				appliances.removeIf(a -> ((Long) a.get("autoid")).intValue() == del);
				return result("");
			case "SET_LEAKCHECK":
				leakCheck = "true".equals(p.get("LEAKCHECK"));
				if (p.get("LEAKCHECKDATE") != null && ints(p.get("LEAKCHECKDATE")).length == 3) leakDate = p.get("LEAKCHECKDATE");
				return result("");
			case "SET_TIME":
				if (v1 != null && !v1.isEmpty()) timezoneId = v1;
				if (v2 != null && !v2.isEmpty()) {
					try {
						clockOffset = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v2).getTime() - System.currentTimeMillis();
						lastTick = lastTimerCheck = clock();
					} catch (Exception e) {
						return result("时间格式错误");
					}
				}
				return result("");
			case "LEAK_CHECK":
				return result(leakCheck(first(v1)));
			case "AUTO_ADDRESS":
				return result("true".equals(v1) || "false".equals(v1) ? "" : "参数错误");
			// SWITCH_SCAN does nothing in this stub; it only reports success, and the set of
			// channels stays the four created in the constructor.
			case "SWITCH_SCAN":
				return result("");
			case "PANEL_CONTROL":
				if (!"ON".equals(v1) && !"OFF".equals(v1)) return result("参数错误");
				panelState = "ON".equals(v1) ? "2" : "1";
				return result("");
			case "SET_PROTOCOL":
				return result(first(v1) >= 1 && first(v1) <= 3 ? "" : "参数错误");
			case "SET_WIFI":
				String s = p.get("ssid");
				if (s == null || s.isEmpty()) return result("请输入SSID");
				ssid = s;
				wifiPwd = p.getOrDefault("pwd", "");
				return result("");
			default:
				return result("不支持的命令 " + cmd);
		}
	}

	/** SET_TIMER: autoid ("" new), channel "1,3", weekday "一三" ("" one-off), time "HH:mm" / "yyyy-MM-dd HH:mm", status. */
	private String setTimer(Map<String, String> p) {
		String weekday = p.getOrDefault("weekday", "");
		String time = p.getOrDefault("time", "");
		Timer t = new Timer();
		for (int i = 0; i < 7; i++) if (weekday.indexOf(WEEK.charAt(i)) >= 0) t.rept |= 1 << i;
		try {
			if (t.rept != 0) time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(clock())) + " " + time.substring(time.length() - 5);
			t.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
		} catch (Exception e) {
			return "时间格式错误";
		}
		t.channels = ints(p.get("channel"));
		if (t.channels.length == 0) return "请选择线路";
		t.on = "true".equals(p.get("status"));
		t.id = first(p.get("autoid"));
		if (t.id <= 0) {
			t.id = 1;
			while (timers.containsKey(t.id)) t.id++;
		}
		timers.put(t.id, t);
		return "";
	}

	private String setAppliance(Map<String, String> p) {
		Channel c = channels.get(first(p.get("channel")));
		if (c == null) return "线路不存在";
		long id = first(p.get("autoid"));
		Map<String, Object> a = null;
		for (Map<String, Object> x : appliances) if (((Long) x.get("autoid")) == id) a = x;
		if (a == null) {
			a = new LinkedHashMap<>();
			a.put("autoid", nextAutoId++);
			appliances.add(a);
		}
		a.put("channel", c.addr);
		a.put("type", "");
		a.put("name", p.getOrDefault("name", ""));
		try {
			a.put("power", (int) Double.parseDouble(p.getOrDefault("power", "0")));
			a.put("sleeppower", (int) Double.parseDouble(p.getOrDefault("sleeppower", "0")));
		} catch (NumberFormatException e) {
			appliances.remove(a);
			return "参数错误";
		}
		return "";
	}

	private static int first(String list) {
		int[] a = ints(list);
		return a.length > 0 ? a[0] : -1;
	}

	private static String fmt(double v, int digits) {
		return String.format(java.util.Locale.ROOT, "%." + digits + "f", v);
	}

	// ---------------------------------------------------------------- JSON (compact, as AnalyticalTooles wants)

	private static String result(String refused) {
		return refused.isEmpty() ? "{\"code\":\"0\"}" : json(map("code", "1", "message", refused));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String json(Object o) {
		StringBuilder b = new StringBuilder();
		json(o, b);
		return b.toString();
	}

	private static void json(Object o, StringBuilder b) {
		if (o instanceof Map) {
			b.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) o).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				json("" + e.getKey(), b);
				b.append(':');
				json(e.getValue(), b);
				if (it.hasNext()) b.append(',');
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			List<?> l = (List<?>) o;
			for (int i = 0; i < l.size(); i++) {
				if (i > 0) b.append(',');
				json(l.get(i), b);
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else if (o == null) {
			b.append("null");
		} else {
			b.append('"');
			for (char ch : o.toString().toCharArray()) {
				if (ch == '"' || ch == '\\') b.append('\\').append(ch);
				else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
				else b.append(ch);
			}
			b.append('"');
		}
	}
}
