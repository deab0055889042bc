/*
 * Checks the hidden screen that changes which server the app talks to. Each test starts logged
 * out, with the policy accepted and the stored server set to UNUSED, and reaches the setting
 * screen through serverSetting. The first test shows that the new address is read on the next
 * start, since a nickname only the test cloud holds reaches the main screen. The second shows that
 * an address without a scheme is refused and the stored one is left as it was.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brararen.AppRun;
import com.brararen.toole.Tooles;

import org.junit.Before;
import org.junit.Test;

/** The hidden server setting: six taps on the no-device logo, the address stored, read at the next start. */
public class ServerSettingTest extends AppRun {

	/**
	 * Port 1 on the loopback address; the setting screen must show it as the current target.
	 */
	private static final String UNUSED = "http://127.0.0.1:1";

	@Before
	public void pointedElsewhere() {
		Tooles.saveLoginData(null, app);
		// The policy is already accepted, so the start screen shows no consent dialog.
		Tooles.savePolicy(true, app);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Tooles.saveServerIP(UNUSED, app);
	}

	/**
	 * Depth-first search for the first clickable ImageView under v, or null if there is none; this
	 * is how the no-device screen's logo is found.
	 */
	private static ImageView clickableImage(View v) {
		if (v instanceof ImageView && v.isClickable()) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView found = clickableImage(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private IPSettingActivity serverSetting() {
		open(Appstart.class);
		later(1000);
		NoDeviceActivity noDevice = follow(NoDeviceActivity.class);
		ImageView logo = clickableImage(noDevice.getWindow().getDecorView());
		assertNotNull(logo);
		later(5000); // the phone has been up a while before the user taps
		// Six taps 200 ms apart open the setting screen.
		for (int i = 0; i < 6; i++) {
			logo.performClick();
			later(200);
		}
		IPSettingActivity setting = follow(IPSettingActivity.class);
		// The screen reports the address stored in @Before.
		assertEquals("服务器是指向" + UNUSED, ((TextView) setting.findViewById(R.id.tv_point)).getText().toString());
		return setting;
	}

	@Test
	public void theChosenServerIsUsedAtTheNextStart() {
		String userId = account("13800000061", "abc123");
		// The nickname is set on the test cloud first, so only a start that reads this server can
		// show it.
		post("/app/personal/user/modify.as", "userId=" + userId + "&type=1&value=" + "%E7%94%B2"); // "甲"
		IPSettingActivity setting = serverSetting();
		String address = "http://127.0.0.1:" + cloud.getPort();
		type(setting, R.id.server, address);
		tap(setting, "确定");
		waitToast("服务器指向" + address + "成功!");
		assertTrue(setting.isFinishing());

		Tooles.saveLoginData(userId, app);
		open(Appstart.class);
		later(2000);
		MainActivity main = follow(MainActivity.class);
		TextView name = main.findViewById(R.id.user_name);
		// The stored address was UNUSED until the save above, so the nickname can only come from
		// the server chosen on the setting screen.
		waitFor("nickname from the chosen server", () -> "甲".equals(name.getText().toString()));
	}

	@Test
	public void anAddressWithoutHttpIsRefused() {
		IPSettingActivity setting = serverSetting();
		type(setting, R.id.server, "127.0.0.1:8080");
		tap(setting, "确定");
		waitToast("网址必须加上http://或者https://");
		assertFalse(setting.isFinishing());
		assertEquals(UNUSED, Tooles.readServerIP(app));
	}
}
