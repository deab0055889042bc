/*
 * Each test signs in a new cloud account, goes from the main screen's header to the personal
 * centre, and checks a profile action where it shows: the personal screen, the main screen, the
 * cloud's user record or the stored login. The @Before step fills every shared field in a fixed
 * order: storage permission, account, stored login, start, main screen, then the personal screen
 * with its profile loaded. info reads the cloud's user record, and returnTo hands a finished
 * screen's result back to its caller.
 */
package com.brararen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brararen.AppRun;
import com.brararen.common.StaticDatas;
import com.brararen.toole.Tooles;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Personal centre from the main screen's header: nickname, avatar, logout, cancel account. */
public class ProfileTest extends AppRun {

	/**
	 * Cloud id of this test's account; both info and the stored login use it.
	 */
	private String userId;
	private MainActivity main;
	private PersonalActivity personal;

	@Before
	public void openPersonalCentre() {
		// Granted up front so neither screen stops on a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		userId = account("13800000051", "abc123");
		Tooles.saveLoginData(userId, app);
		open(Appstart.class);
		// Two seconds let the start screen route on to the main screen.
		later(2000);
		main = follow(MainActivity.class);
		((View) main.findViewById(R.id.user_name).getParent()).performClick();
		personal = follow(PersonalActivity.class);
		// The profile arrives from the cloud, so rows are only tapped once userData is set.
		waitFor("profile", () -> personal.userData != null);
	}

	private String info() {
		return post("/app/personal/user/info.as", "userId=" + userId);
	}

	/** The called screen finished; its result goes back to the caller, as the system does. */
	private void returnTo(Activity caller, Activity called) {
		// Robolectric does not pass results between activities here, so the called screen's
		// request intent, result code and data are given to the caller, and idle runs whatever the
		// caller posts in response.
		shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(),
				shadowOf(called).getResultIntent());
		idle();
	}

	@Test
	public void changeTheNickname() {
		tap(personal, "昵称");
		MyActivity my = follow(MyActivity.class);
		assertEquals("昵称", ((TextView) my.findViewById(R.id.title)).getText().toString());
		type(my, R.id.edit, "小王");
		tap(my, "确定");
		waitFor("edit saved", my::isFinishing);
		returnTo(personal, my);
		// The new name must show in three places: the personal list, the main header and the cloud
		// record.
		assertTrue(texts(personal.findViewById(R.id.list)).contains("小王"));
		assertEquals("小王", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertTrue(info().contains("\"nickName\":\"小王\""));
	}

	@Test
	public void uploadAnAvatarFromTheGallery() {
		tap(personal, "头像");
		Dialog choose = ShadowDialog.getLatestDialog();
		ListView items = choose.findViewById(R.id.small_dialog_list);
		// Item 1 of the choice dialog is the gallery; getView builds its row so the click has a
		// view to pass.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// A 40 by 30 red PNG is registered at the content URI, so the picker result points the
		// screen at real image bytes.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		// The upload counts as done once the cloud's user record carries an icon path.
		waitFor("icon on the cloud", () -> info().contains("/icon/"));
		Matcher m = Pattern.compile("\"iconUrl\":\"([^\"]+)\"").matcher(info());
		assertTrue(m.find());
		try {
			// The bytes served at iconUrl must equal the non-empty head.png the app saved locally.
			byte[] served = new java.net.URL(m.group(1)).openStream().readAllBytes();
			byte[] saved = Files.readAllBytes(Paths.get(StaticDatas.baseSaveUrl, "SaveImages", "head.png"));
			assertTrue(saved.length > 0);
			assertArrayEquals(saved, served);
		} catch (java.io.IOException e) {
			// An IO failure fails the test instead of being declared on the method.
			throw new AssertionError(e);
		}
	}

	@Test
	public void logOut() {
		tap(personal, "退出登录");
		follow(NoDeviceActivity.class);
		// Logging out leaves an empty stored login, and both screens of the old session finish.
		assertEquals("", Tooles.readLoginData(app));
		assertTrue(main.isFinishing());
		assertTrue(personal.isFinishing());
	}

	@Test
	public void cancelTheAccount() {
		tap(personal, "注销账号");
		Dialog confirm = ShadowDialog.getLatestDialog();
		tap(confirm.getWindow().getDecorView(), "确定注销");
		waitToast("注销成功");
		follow(NoDeviceActivity.class);
		assertEquals("", Tooles.readLoginData(app));
		// The cloud still answers a login for the cancelled account, flagged as canceling.
		assertTrue(post("/app/personal/normal/login.as", "phone=13800000051&password=abc123")
				.contains("\"isCanceling\":true"));
	}
}
