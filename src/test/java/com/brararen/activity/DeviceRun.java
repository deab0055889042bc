package com.brararen.activity;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brararen.AppRun;
import com.brararen.common.StaticDatas;
import com.brararen.toole.Tooles;

/** Device-management jobs: an account whose devices are on the cloud, started as a stored login. */
public abstract class DeviceRun extends AppRun {

	protected String userId;

	/** Registers phone with the devices "MAC:name" on the cloud, starts the app and waits until the first one is online. */
	protected MainActivity startWith(String phone, String... boxes) {
		userId = account(phone, "abc123");
		for (String box : boxes) {
			String[] b = box.split(":");
			post("/app/personal/box/add.as", "userId=" + userId + "&mac=" + b[0] + "&password=admin&name=" + b[1] + "&city=101010100");
		}
		Tooles.saveLoginData(userId, app);
		open(Appstart.class);
		later(2000);
		MainActivity main = follow(MainActivity.class);
		if (boxes.length > 0) {
			waitFor("device login", () -> StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline());
		}
		return main;
	}

	/** Hands the result a finished child screen set back to the screen that started it. */
	protected void returnTo(android.app.Activity parent, android.app.Activity child) {
		org.junit.Assert.assertTrue("still open", child.isFinishing());
		org.robolectric.Shadows.shadowOf(parent).receiveResult(child.getIntent(),
				org.robolectric.Shadows.shadowOf(child).getResultCode(), org.robolectric.Shadows.shadowOf(child).getResultIntent());
		idle();
	}

	/** Shows the scanner's camera a preview frame (NV21) holding a QR code of text: luminance plane, chroma neutral. */
	protected void scan(com.brararen.zxing.CaptureActivity capture, String text) throws Exception {
		java.lang.reflect.Field f = com.brararen.zxing.CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		android.hardware.Camera camera = (android.hardware.Camera) f.get(capture);
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height);
		com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
				com.google.zxing.BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = x < side && y < side && qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		org.robolectric.Shadows.shadowOf(camera).invokePreviewCallback(frame);
	}
}
