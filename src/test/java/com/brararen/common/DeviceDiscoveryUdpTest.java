package com.brararen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.brararen.AppRun;
import com.brararen.model.DeviceData;

import org.junit.Test;

import java.util.zip.CRC32;

/** The discovery reply rules: a B1 frame with a good CRC lists its box at the sender's address, a damaged one is dropped. */
public class DeviceDiscoveryUdpTest extends AppRun {

	/** A B1 reply as a box sends it: MAC at payload +6, its UDP port at +38, CRC32 last. */
	private static byte[] reply(String mac, int port) {
		byte[] out = new byte[16 + 124 + 4];
		out[0] = (byte) 0xF1;
		out[1] = (byte) 0xB1;
		out[5] = 124;
		for (int i = 0; i < 6; i++) out[16 + 6 + i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
		out[16 + 38] = (byte) (port >> 8);
		out[16 + 39] = (byte) port;
		CRC32 crc = new CRC32();
		crc.update(out, 0, out.length - 4);
		long v = crc.getValue();
		for (int k = 0; k < 4; k++) out[out.length - 4 + k] = (byte) (v >> (24 - 8 * k));
		return out;
	}

	@Test
	public void onlyRepliesWithAGoodCrcListABox() {
		DeviceDiscoveryUdp discovery = new DeviceDiscoveryUdp(app);
		try {
			byte[] damaged = reply("112233445566", 6000);
			damaged[16 + 7] ^= 0x01;
			discovery.onReceive(null, new UdpMsg(damaged, new TargetInfo("127.0.0.1", 6000), TcpMsg.MsgType.Receive));
			assertFalse(StaticDatas.deviceDatas.containsKey("112233445566"));
			assertFalse(StaticDatas.deviceDatas.containsKey("112333445566"));

			discovery.onReceive(null, new UdpMsg(reply("112233445566", 6000), new TargetInfo("127.0.0.1", 6000), TcpMsg.MsgType.Receive));
			DeviceData found = StaticDatas.deviceDatas.get("112233445566");
			assertEquals("127.0.0.1", found.getIp());
			assertEquals("6000", found.getPort());
			assertTrue(found.isUDP());
		} finally {
			discovery.kill();
		}
	}
}
