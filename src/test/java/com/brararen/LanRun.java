package com.brararen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brararen.activity.Appstart;
import com.brararen.activity.MainActivity;
import com.brararen.common.StaticDatas;
import com.brararen.services.SearchDeviceService;
import com.brararen.standin.DeviceServer;
import com.brararen.toole.Tooles;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * LAN jobs: the device stand-in on 127.0.0.1 next to the cloud, the phone on Wi-Fi and the app's discovery
 * broadcast pointed at 127.0.0.1 through its own setting.
 */
public abstract class LanRun extends AppRun {

	protected DeviceServer device;
	private ServiceController<SearchDeviceService> search;

	/** Starts the box: udp false = it answers no UDP (found by its XML announcement only), announce false = UDP only. */
	protected void device(boolean udp, boolean announce) throws Exception {
		device = new DeviceServer(DeviceServer.DEFAULT_MAC, DeviceServer.DEFAULT_HTTP_PORT,
				udp ? DeviceServer.DEFAULT_UDP_PORT : -1, announce ? DeviceServer.DEFAULT_ANNOUNCE_PORT : -1);
		device.start();
		StaticDatas.broadcastIP = "127.0.0.1";
		network(ConnectivityManager.TYPE_WIFI);
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The app starts (Appstart asks for the search service), the service runs until the box is found. */
	protected Appstart discover() {
		Appstart start = open(Appstart.class);
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull("search service not started", service);
		assertEquals(SearchDeviceService.class.getName(), service.getComponent().getClassName());
		search = Robolectric.buildService(SearchDeviceService.class, service).create().startCommand(0, 1);
		waitFor("device found on the LAN", () -> StaticDatas.deviceDatas.containsKey(DeviceServer.DEFAULT_MAC));
		return start;
	}

	/**
	 * A stored login whose account holds the box: the app starts, finds the box on the LAN, logs in and
	 * marks it found over UDP (udp true) or reached over the LAN pages (udp false).
	 */
	protected MainActivity startAtHome(String phone, boolean udp) throws Exception {
		device(udp, !udp);
		String uid = account(phone, "abc123");
		post("/app/personal/box/add.as", "userId=" + uid + "&mac=" + DeviceServer.DEFAULT_MAC + "&password=admin&name=Home&city=101010100");
		Tooles.saveLoginData(uid, app);
		discover();
		later(2000);
		MainActivity main = follow(MainActivity.class);
		waitFor("device login", () -> StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()
				&& (udp ? StaticDatas.deviceData.isUDP() : "LAN".equals(StaticDatas.WanORLan)));
		return main;
	}

	/** Presses a button of the dialog on top. */
	protected void answer(String button) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		View v = withText(d.getWindow().getDecorView(), button);
		assertNotNull("no " + button, v);
		v.performClick();
		idle();
	}

	@After
	public void stopDevice() {
		if (search != null) {
			search.destroy();
		}
		if (device != null) {
			device.stop();
		}
	}

	/** Like waitFor, with the app's clock running as the real one does (UDP replies come in after a 2 s delay). */
	protected void waitInTime(String what, java.util.function.BooleanSupplier cond) {
		long[] last = {System.currentTimeMillis()};
		waitFor(what, () -> {
			long now = System.currentTimeMillis();
			later(now - last[0]);
			last[0] = now;
			return cond.getAsBoolean();
		});
	}

	/** A direct request to the box (reading back its state only). */
	protected String box(String path) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					"http://127.0.0.1:" + device.getHttpPort() + path).openConnection();
			c.setRequestMethod("POST");
			return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
