/*
 * Runs each account flow from a logged-out start against the test cloud. Each test checks the
 * screen reached and what Tooles stored or what the cloud answers. The no-device screen's view
 * tagged "3" leads to LoginActivity, and its tag "1" starts the WeChat login. On the login screen,
 * tag "3" submits and tag "2" starts the QQ login. Register, reset and restore type in the SMS
 * code the cloud recorded for the phone, then confirm the outcome by calling the cloud's login
 * endpoint directly.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brararen.AppRun;
import com.brararen.common.StaticDatas;
import com.brararen.toole.Tooles;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs from the no-device screen: phone login, WeChat/QQ login, register, reset password, restore. */
public class AccountTest extends AppRun {

	@Before
	public void loggedOut() {
		// Clears both the static user id and the saved login so start() can expect
		// NoDeviceActivity; DeviceRun saves a login instead, and the same start lands on
		// MainActivity.
		StaticDatas.userId = null;
		Tooles.saveLoginData(null, app);
		// With the policy already agreed, start() needs no click on a policy dialog, unlike the
		// About tests.
		Tooles.savePolicy(true, app);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The user starts the app (policy already agreed) and lands on the no-device screen. */
	private NoDeviceActivity start() {
		open(Appstart.class);
		later(1000);
		return follow(NoDeviceActivity.class);
	}

	/**
	 * Clicks the first view in the window carrying the tag; if no view has it, findViewWithTag
	 * gives null and the click throws a NullPointerException.
	 */
	private static void clickTag(Activity a, String tag) {
		a.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	private LoginActivity loginScreen() {
		clickTag(start(), "3");
		return follow(LoginActivity.class);
	}

	/**
	 * Fills phone and password, ticks the agreement box and submits with tag "3";
	 * loginWaitsForTheAgreement does the same steps without the tick and must be refused.
	 */
	private void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.userlogin_ph, phone);
		type(login, R.id.userlogin_pwd, password);
		((CheckBox) login.findViewById(R.id.cbAgree)).setChecked(true);
		clickTag(login, "3");
	}

	@Test
	public void phoneAndPasswordLogIn() {
		String userId = account("13800000011", "abc123");
		LoginActivity login = loginScreen();
		logIn(login, "13800000011", "abc123");
		follow(MainActivity.class);
		// The stored login must equal the id the cloud returned when the account was created, and
		// the login screen must finish.
		assertEquals(userId, Tooles.readLoginData(app));
		assertTrue(login.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsTheFailureAndStaysOnLogin() {
		account("13800000012", "abc123");
		LoginActivity login = loginScreen();
		logIn(login, "13800000012", "abc124");
		waitToast("密码错误");
		assertFalse(login.isFinishing());
		// A refused login leaves the stored login reading back as empty, as loggedOut left it.
		assertEquals("", Tooles.readLoginData(app));
	}

	@Test
	public void loginWaitsForTheAgreement() {
		account("13800000013", "abc123");
		LoginActivity login = loginScreen();
		type(login, R.id.userlogin_ph, "13800000013");
		type(login, R.id.userlogin_pwd, "abc123");
		clickTag(login, "3");
		waitToast("请阅读并勾选协议");
		assertEquals("", Tooles.readLoginData(app));
	}

	@Test
	public void weChatLogInOpensTheMainScreenWithTheWeChatName() {
		clickTag(start(), "1");
		MainActivity main = follow(MainActivity.class);
		TextView name = main.findViewById(R.id.user_name);
		// The header name is polled with waitFor rather than asserted at once, then cross-checked
		// against the cloud's user info for the stored id.
		waitFor("WeChat name on the header", () -> "微信用户".equals(name.getText().toString()));
		String userId = Tooles.readLoginData(app);
		assertTrue(post("/app/personal/user/info.as", "userId=" + userId).contains("\"nickName\":\"微信用户\""));
	}

	@Test
	public void qqLogInFromTheLoginScreen() {
		LoginActivity login = loginScreen();
		((CheckBox) login.findViewById(R.id.cbAgree)).setChecked(true);
		clickTag(login, "2");
		MainActivity main = follow(MainActivity.class);
		TextView name = main.findViewById(R.id.user_name);
		waitFor("QQ name on the header", () -> "QQ用户".equals(name.getText().toString()));
		assertFalse(Tooles.readLoginData(app).isEmpty());
	}

	@Test
	public void registerWithTheSmsCode() {
		tap(start(), "注册");
		VerCodeActivity verCode = follow(VerCodeActivity.class);
		assertEquals("手机注册", ((TextView) verCode.findViewById(R.id.title)).getText().toString());
		type(verCode, R.id.vercode_ph, "13800000021");
		tap(verCode, "下一步");
		RegisterActivity register = follow(RegisterActivity.class);
		type(register, R.id.code, cloud.lastSmsCode("13800000021"));
		type(register, R.id.password1, "pass123");
		type(register, R.id.password2, "pass123");
		((CheckBox) register.findViewById(R.id.cbAgree)).setChecked(true);
		tap(register, "注册");
		follow(MainActivity.class);
		// The cloud's login reply must carry the same userId the app stored, which ties the new
		// cloud account to the local session.
		String reply = post("/app/personal/normal/login.as", "phone=13800000021&password=pass123");
		assertTrue(reply, reply.contains("\"userId\":\"" + Tooles.readLoginData(app) + "\""));
	}

	@Test
	public void registeringAPhoneWhoseAccountIsBeingCancelledMakesANewAccount() {
		String oldId = account("13800000022", "abc123");
		post("/app/personal/user/cancel.as", "userId=" + oldId);
		tap(start(), "注册");
		VerCodeActivity verCode = follow(VerCodeActivity.class);
		type(verCode, R.id.vercode_ph, "13800000022");
		tap(verCode, "下一步");
		RegisterActivity register = follow(RegisterActivity.class);
		type(register, R.id.code, cloud.lastSmsCode("13800000022"));
		type(register, R.id.password1, "fresh123");
		type(register, R.id.password2, "fresh123");
		((CheckBox) register.findViewById(R.id.cbAgree)).setChecked(true);
		tap(register, "注册");
		// Polls until the latest dialog has the custom message view, which marks the
		// register-or-restore choice prompt.
		waitFor("choice prompt", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message) != null);
		// Choosing "注册新账号" must give a non-empty id that differs from the cancelled one and logs
		// in with the new password.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注册新账号");
		follow(MainActivity.class);
		String newId = Tooles.readLoginData(app);
		assertFalse(newId.isEmpty() || newId.equals(oldId));
		assertTrue(post("/app/personal/normal/login.as", "phone=13800000022&password=fresh123")
				.contains("\"userId\":\"" + newId + "\""));
	}

	@Test
	public void resetAForgottenPassword() {
		account("13800000031", "old123");
		LoginActivity login = loginScreen();
		tap(login, "忘记密码？");
		VerCodeActivity verCode = follow(VerCodeActivity.class);
		assertEquals("忘记密码", ((TextView) verCode.findViewById(R.id.title)).getText().toString());
		type(verCode, R.id.vercode_ph, "13800000031");
		tap(verCode, "下一步");
		ForgetActivity forget = follow(ForgetActivity.class);
		type(forget, R.id.code, cloud.lastSmsCode("13800000031"));
		type(forget, R.id.password1, "new456");
		type(forget, R.id.password2, "new456");
		tap(forget, "保存");
		follow(MainActivity.class);
		// Success is read as code "0" in the login reply; the old password must no longer give it.
		assertTrue(post("/app/personal/normal/login.as", "phone=13800000031&password=new456").contains("\"code\":\"0\""));
		assertFalse(post("/app/personal/normal/login.as", "phone=13800000031&password=old123").contains("\"code\":\"0\""));
	}

	@Test
	public void restoreAnAccountBeingCancelled() {
		String userId = account("13800000041", "abc123");
		post("/app/personal/user/cancel.as", "userId=" + userId);
		LoginActivity login = loginScreen();
		logIn(login, "13800000041", "abc123");
		waitFor("restore prompt", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message) != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("账号注销中，是否恢复?",
				((TextView) prompt.findViewById(R.id.custom_dialog_message)).getText().toString());
		// Confirming the restore keeps the original id, and the cloud then reports isCanceling as
		// false for that login.
		tap(prompt.getWindow().getDecorView(), "确认恢复");
		follow(MainActivity.class);
		assertEquals(userId, Tooles.readLoginData(app));
		assertTrue(post("/app/personal/normal/login.as", "phone=13800000041&password=abc123")
				.contains("\"isCanceling\":false"));
	}
}
