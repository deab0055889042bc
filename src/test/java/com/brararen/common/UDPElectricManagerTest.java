package com.brararen.common;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.brararen.model.DeviceData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** The statistics request picks its command from the box's version VER, hex text as discovery stores it. */
@RunWith(RobolectricTestRunner.class)
public class UDPElectricManagerTest {

	private DatagramSocket box;

	@After
	public void stop() {
		UDPElectricManager.killInstance();
		box.close();
	}

	@Test
	public void aBoxAbove03F8IsAskedWithA9AndOneAtItWithA3() throws Exception {
		box = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		box.setSoTimeout(10000);
		assertEquals(0xA9, cmdSentTo("0410"));
		assertEquals(0xA3, cmdSentTo("03F8"));
	}

	/** The CMD byte of the day-statistics request the app sends to a box of version ver. */
	private int cmdSentTo(String ver) throws Exception {
		DeviceData device = new DeviceData();
		device.setIp("127.0.0.1");
		device.setPort("" + box.getLocalPort());
		device.setVER(ver);
		StaticDatas.deviceData = device;
		UDPElectricManager.getInstance().getTongjiMsg(241, 1, new Handler(Looper.getMainLooper()));
		DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
		box.receive(p);
		return p.getData()[1] & 0xFF;
	}
}
