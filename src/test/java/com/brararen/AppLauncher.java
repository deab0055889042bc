package com.brararen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brararen.activity.Appstart;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.standin.DeviceServer;
import com.brararen.toole.Tooles;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README): the stand-ins on 127.0.0.1 (the cloud, and the device on the phone's Wi-Fi LAN), Appstart launched under Robolectric and
 * routed as the app routes, the screen reached printed with its texts and drawn to target/screen.png.
 * -Dlogin=PHONE first registers that account on the cloud stand-in and stores it as the app's login.
 * Not a test of its own: surefire runs it only when named (-Dtest=AppLauncher).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppRun {

	private DeviceServer device;

	@After
	public void stopDevice() {
		if (device != null) {
			device.stop();
		}
	}

	@Test
	public void start() throws Exception {
		device = new DeviceServer();
		device.start();
		StaticDatas.broadcastIP = "127.0.0.1";
		network(android.net.ConnectivityManager.TYPE_WIFI);
		String login = System.getProperty("login", "");
		if (login.length() > 0) {
			Tooles.saveLoginData(account(login, "123456"), app);
		}
		Activity screen = open(Appstart.class);
		Dialog policy = ShadowDialog.getLatestDialog();
		if (policy != null && policy.isShowing()) {
			show("Appstart (privacy policy, 同意 pressed)", policy.getWindow().getDecorView());
			policy.findViewById(R.id.tvYes).performClick();
		}
		later(2000);
		// follows the app's own screens; an intent for another app (no component) ends the route
		android.content.Intent next;
		while ((next = nextScreen()) != null && next.getComponent() != null) {
			screen = follow(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class));
			later(2000);
		}
		View root = screen.getWindow().getDecorView();
		show(screen.getClass().getSimpleName(), root);
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}

	/** The next screen the app starts within 5 s, or null. */
	private android.content.Intent nextScreen() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			idle();
			if (Shadows.shadowOf(app).peekNextStartedActivity() != null) {
				return Shadows.shadowOf(app).peekNextStartedActivity();
			}
		}
		return null;
	}

	private static void show(String name, View root) {
		System.out.println("screen: " + name);
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
	}
}
