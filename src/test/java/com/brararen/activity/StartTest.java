package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.brararen.AppRun;
import com.brararen.toole.Tooles;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start routing: policy consent, no login, stored login, gesture lock. */
public class StartTest extends AppRun {

	@Test
	public void newUserAgreesToThePolicyAndReachesTheNoDeviceScreen() {
		Appstart start = open(Appstart.class);
		Dialog policy = ShadowDialog.getLatestDialog();
		assertTrue(policy.isShowing());
		policy.findViewById(R.id.tvYes).performClick();
		later(1000);
		follow(NoDeviceActivity.class);
		assertTrue(Tooles.readPolicy(app));
		assertTrue(start.isFinishing());
	}

	@Test
	public void refusingThePolicyLeavesTheApp() {
		Appstart start = open(Appstart.class);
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
		app.getSharedPreferences("appPassWord", Context.MODE_PRIVATE).edit().putString("app_password", "1235789").commit();
		open(Appstart.class);
		GesturesPasswordActivity lock = follow(GesturesPasswordActivity.class);
		assertEquals(1, lock.getIntent().getIntExtra("type", 0));
	}
}
