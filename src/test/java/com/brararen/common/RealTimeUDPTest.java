package com.brararen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brararen.model.ChannelData;
import com.brararen.model.DeviceData;
import com.brararen.standin.DeviceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.zip.CRC32;

/** The live data the box sends over UDP: the power factor the app stores is P / (V × I) of what it read. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeUDPTest {

	private DeviceServer box;
	private RealTimeUDP udp;

	@Before
	public void start() throws Exception {
		box = new DeviceServer(DeviceServer.DEFAULT_MAC, 0, 0, -1);
		box.start();
		DeviceData device = new DeviceData();
		device.setIp("127.0.0.1");
		device.setPort("" + box.getUdpPort());
		device.setLoginId(DeviceServer.DEFAULT_MAC);
		StaticDatas.deviceData = device;
		udp = RealTimeUDP.getInstance();
		udp.context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		udp.stop();
		box.stop();
	}

	@Test
	public void thePowerFactorIsPOverVTimesIInBothRecordForms() throws Exception {
		// AD, the record the app asks for (after the B5 configuration it asks for itself)
		for (long end = System.currentTimeMillis() + 15000; factor("2") == null; Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) fail("no live data");
			udp.sendSwitchDatas();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFactors();

		// A1, the older record, as the box sends it to the app's live-data port
		for (ChannelData c : StaticDatas.channelDatas.values()) c.setA_cosinp(null);
		relayA1();
		for (long end = System.currentTimeMillis() + 15000; factor("2") == null; Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) fail("A1 record not read");
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFactors();
	}

	private static String factor(String channel) {
		ChannelData c = StaticDatas.channelDatas.get(channel);
		return c == null ? null : c.getA_cosinp();
	}

	private static void assertFactors() {
		for (String id : new String[] {"1", "2", "3", "4"}) {
			ChannelData c = StaticDatas.channelDatas.get(id);
			double p = Double.parseDouble(c.getA_p()), v = Double.parseDouble(c.getA_v()), i = Double.parseDouble(c.getA_a());
			assertTrue(c.getName() + " " + p + " W", p > 0 && v > 0 && i > 0);
			assertEquals(c.getName(), p / (v * i), Double.parseDouble(c.getA_cosinp()), 0.0006);
		}
	}

	/** Asks the box for an A1 record and passes its reply on to the app's live-data port (18672). */
	private void relayA1() throws Exception {
		byte[] ask = new byte[20];
		ask[0] = (byte) 0xF1;
		ask[1] = (byte) 0xA1;
		CRC32 crc = new CRC32();
		crc.update(ask, 0, 16);
		for (int k = 0; k < 4; k++) ask[19 - k] = (byte) (crc.getValue() >> (8 * k));
		InetAddress local = InetAddress.getByName("127.0.0.1");
		try (DatagramSocket s = new DatagramSocket(0, local)) {
			s.setSoTimeout(10000);
			s.send(new DatagramPacket(ask, ask.length, local, box.getUdpPort()));
			DatagramPacket reply = new DatagramPacket(new byte[2048], 2048);
			s.receive(reply);
			s.send(new DatagramPacket(reply.getData(), reply.getLength(), local, 18672));
		}
	}
}
