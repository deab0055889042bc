/*
 * Checks where Appstart sends the user for each starting state: a fresh install with no policy
 * answer, a refusal, a stored login, and a stored login with a gesture password. The state is set
 * through Tooles and shared preferences before the start screen opens, and each test then reads
 * the screen that follows.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;

import com.brararen.AppRun;
import com.brararen.services.SearchDeviceService;
import com.brararen.toole.Tooles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Start routing: policy consent, no login, stored login, gesture lock. */
public class StartTest extends AppRun {

	@Test
	public void newUserAgreesToThePolicyAndReachesTheNoDeviceScreen() {
		// Built through its controller so the test can pause, stop and destroy Appstart later.
		ActivityController<Appstart> controller = Robolectric.buildActivity(Appstart.class).setup();
		Appstart start = controller.get();
		idle();
		Dialog policy = ShadowDialog.getLatestDialog();
		assertTrue(policy.isShowing());
		policy.findViewById(R.id.tvYes).performClick();
		later(1000);
		follow(NoDeviceActivity.class);
		// Agreeing stores the consent and closes the start screen.
		assertTrue(Tooles.readPolicy(app));
		assertTrue(start.isFinishing());

		// The LAN search the start began keeps running for the no-device screen.
		ActivityManager.RunningServiceInfo search = new ActivityManager.RunningServiceInfo();
		search.service = new ComponentName(app, SearchDeviceService.class);
		// The search service is reported as running, so destroying Appstart has a running service
		// it could stop.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(search));
		controller.pause().stop().destroy();
		// No stop request: the start screen leaves the search running when it is destroyed.
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void refusingThePolicyLeavesTheApp() {
		Appstart start = open(Appstart.class);
		// Refusing closes the start screen without storing consent.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvNo).performClick();
		assertTrue(start.isFinishing());
		assertFalse(Tooles.readPolicy(app));
	}

	@Test
	public void storedLoginLoadsTheDevicesAndOpensTheMainScreen() {
		Tooles.saveLoginData(account("13800000001", "abc123"), app);
		open(Appstart.class);
		later(2000);
		follow(MainActivity.class);
	}

	@Test
	public void aGesturePasswordIsAskedForBeforeTheMainScreen() {
		Tooles.saveLoginData(account("13800000002", "abc123"), app);
		// A gesture password stored in appPassWord makes the start screen ask for it.
		app.getSharedPreferences("appPassWord", Context.MODE_PRIVATE).edit().putString("app_password", "1235789").commit();
		open(Appstart.class);
		GesturesPasswordActivity lock = follow(GesturesPasswordActivity.class);
		// Type 1 must be set by the start screen, since the default read here is 0.
		assertEquals(1, lock.getIntent().getIntExtra("type", 0));
	}
}
