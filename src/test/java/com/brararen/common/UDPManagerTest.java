package com.brararen.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brararen.model.DeviceData;
import com.brararen.toole.UDPTooles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * The UDP frame rules the LAN jobs rest on: the frame a command is sent in, which replies reach the
 * screen's handler (9 success, 10 failure), and the byte conversions commands and replies use. The box is
 * a plain DatagramSocket on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class UDPManagerTest {

	private DatagramSocket box;
	private SocketAddress app;
	private final List<Message> got = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	@Before
	public void startBox() throws Exception {
		box = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		box.setSoTimeout(10000);
		DeviceData device = new DeviceData();
		device.setIp("127.0.0.1");
		device.setPort("" + box.getLocalPort());
		StaticDatas.deviceData = device;
		StaticDatas.userId = "10023";
	}

	@After
	public void stop() {
		UDPManager.getInstance().stop();
		box.close();
	}

	/** The next datagram the app sends to the box. */
	private byte[] receive() throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
		box.receive(p);
		app = p.getSocketAddress();
		return Arrays.copyOf(p.getData(), p.getLength());
	}

	private void reply(byte[] frame) throws Exception {
		box.send(new DatagramPacket(frame, frame.length, app));
	}

	/** A frame as the box builds it: header, payload, CRC32 of all before it (big-endian). */
	private static byte[] frame(int cmd, int ver, int ver2, byte... payload) {
		byte[] f = new byte[20 + payload.length];
		f[0] = (byte) 0xF1;
		f[1] = (byte) cmd;
		f[2] = (byte) ver;
		f[3] = (byte) ver2;
		f[4] = (byte) (payload.length >> 8);
		f[5] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 16, payload.length);
		crc(f);
		return f;
	}

	private static void crc(byte[] f) {
		CRC32 c = new CRC32();
		c.update(f, 0, f.length - 4);
		long v = c.getValue();
		for (int i = 0; i < 4; i++) {
			f[f.length - 1 - i] = (byte) (v >> (8 * i));
		}
	}

	/** Lets the replies in, with the app's clock running (success comes 2 s late), until n messages came. */
	private void await(int n) {
		long end = System.currentTimeMillis() + 15000;
		while (got.size() < n && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (got.size() < n) {
			fail("handler got " + got.size() + " of " + n + " messages");
		}
	}

	@Test
	public void aCommandIsSentInTheFrameTheBoxReads() throws Exception {
		// C8: current limit 32 A of channel 2 → payload amps×100 (0x0C80), 0, 0, CID
		UDPManager.getInstance().sendModifyCUR("2", 32, handler);
		byte[] sent = receive();
		long now = System.currentTimeMillis() / 1000;
		long time = (sent[8] & 0xFFL) << 24 | (sent[9] & 0xFF) << 16 | (sent[10] & 0xFF) << 8 | (sent[11] & 0xFF);
		assertTrue("time " + time + " now " + now, Math.abs(time - now) <= 5);
		byte[] expected = {(byte) 0xF1, (byte) 0xD3, (byte) 0xC8, 0, 0, 5, sent[6], sent[7],
				sent[8], sent[9], sent[10], sent[11], 0, 0, 0x27, 0x27, 0x0C, (byte) 0x80, 0, 0, 2, 0, 0, 0, 0};
		crc(expected);
		assertArrayEquals(expected, sent);
	}

	@Test
	public void onlyAReplyWithItsCrcReachesTheHandlerAsSuccess() throws Exception {
		UDPManager udp = UDPManager.getInstance();
		udp.sendModifyControl("3", 1, handler);
		receive();
		byte[] bad = frame(0xD3, 0xC3, 0, (byte) 0, (byte) 3);
		bad[bad.length - 1] ^= 1;
		reply(bad);
		await(1);
		assertEquals(10, got.get(0).what);

		got.clear();
		udp.sendModifyControl("3", 1, handler);
		receive();
		byte[] good = frame(0xD3, 0xC3, 0, (byte) 0, (byte) 3);
		reply(good);
		await(1);
		assertEquals(9, got.get(0).what);
		assertArrayEquals(good, got.get(0).getData().getByteArray("datas"));
	}

	@Test
	public void aTimerListInSeveralDatagramsReachesTheHandlerWhole() throws Exception {
		// the query's number (10) and time (2023-11-14 22:14 UTC, as TimerUdpHttp gives it) go in the header
		UDPManager.getInstance().getTimeMsg(1700000040, handler);
		byte[] query = receive();
		assertArrayEquals(new byte[] {(byte) 0xF1, (byte) 0xA7, (byte) 0xFF, 0, 0, 0, 0, 10, 0x65, 0x53, (byte) 0xF1, 0x28},
				Arrays.copyOf(query, 12));
		byte[] first = frame(0xA7, 0xFF, 0, new byte[48]);
		byte[] second = frame(0xA7, 0xFF, 1, new byte[48]);
		reply(first);
		reply(second);
		await(2);
		assertEquals(9, got.get(0).what);
		assertEquals(9, got.get(1).what);
		assertArrayEquals(second, got.get(1).getData().getByteArray("datas"));
	}

	@Test
	public void fieldsAreReadAndWrittenAsTheBoxLaysThemOut() {
		byte[] reading = {(byte) 0xFF, 0x38, 0, 0, 0, 1, 0, 0, 0, 0};
		assertEquals(-200, UDPTooles.bytesToShort1(reading, 0));          // temperature ×0.1, signed
		assertEquals(65336, UDPTooles.bytesToShort(reading, 0));          // volts, unsigned
		assertEquals(1L << 32, UDPTooles.bytesToLong(reading, 2));        // kWh ×0.001, 64 bits
		byte[] ssid = UDPTooles.writeString("家里WiFi", 20);
		assertEquals(20, ssid.length);
		assertArrayEquals(Arrays.copyOf("家里WiFi".getBytes(StandardCharsets.UTF_8), 20), ssid);
		assertEquals("家里WiFi", UDPTooles.readString(ssid));
		assertEquals("abc", UDPTooles.readString(UDPTooles.writeString("abcdef", 4)));
		// the device password as discovery reports it: the middle 16 hex digits of MD5("admin")
		assertEquals("7A57A5A743894A0E", UDPTooles.md5("admin"));
	}
}
