/*
 * Sets a gesture password in AppPasswordActivity and checks that it is enforced at the next app
 * start. draw turns pad point numbers into touch events on the gesture pad, and stored reads the
 * saved gesture from the "appPassWord" preferences. The test draws 1-2-3-5-7 twice and expects
 * "12357" to be stored. It then starts Appstart, draws a wrong gesture and then the right one on
 * GesturesPasswordActivity, and hands the lock screen's result back to Appstart. MainActivity must
 * follow, with the gesture and the login data still stored.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brararen.gesturespassword.ScreenUtils;
import com.brararen.toole.Tooles;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** A gesture set in AppPasswordActivity is asked for by Appstart at the next start. */
public class GestureLockTest extends DeviceRun {

	/** Draws a gesture through the numbered points (1..9, rows of three) on the pad in frame. */
	private void draw(Activity a, int frame, int... points) {
		// The pad is child 1 of the frame layout given by id.
		View pad = ((FrameLayout) a.findViewById(frame)).getChildAt(1);
		// Each cell is a third of the screen width. With a width of 900, block is 300, and point 5
		// gives x = 1*300+150 = 450 and y = 1*300+150 = 450.
		int block = ScreenUtils.getScreenDispaly(a)[0] / 3;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			float x = ((points[i] - 1) % 3) * block + block / 2f;
			float y = ((points[i] - 1) / 3) * block + block / 2f;
			// The first point presses down and later points move; an up event follows the last
			// point, so one call draws one stroke.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == points.length - 1) {
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		idle();
	}

	private String stored() {
		// Returns an empty string when no gesture has been saved.
		return app.getSharedPreferences("appPassWord", Context.MODE_PRIVATE).getString("app_password", "");
	}

	@Test
	public void aGestureSetInTheMenuIsAskedForAtTheNextStart() {
		MainActivity main = startWith("13800000061", "A1B2C3D4E5F8:box");
		sideMenu(main, 3);
		AppPasswordActivity set = follow(AppPasswordActivity.class);
		draw(set, R.id.app_password_body, 1, 2, 3, 5, 7);
		assertEquals("请再次绘制手势密码", ((TextView) set.findViewById(R.id.app_password_tip)).getText().toString());
		draw(set, R.id.app_password_body, 1, 2, 3, 5, 7);
		waitToast("手势密码设置成功");
		assertEquals("12357", stored());
		assertTrue(set.isFinishing());

		// MainActivity's permission request is not a screen of the app
		while (shadowOf(app).getNextStartedActivity() != null) {
			idle();
		}
		Appstart start = open(Appstart.class);
		GesturesPasswordActivity lock = follow(GesturesPasswordActivity.class);
		draw(lock, R.id.body_layout, 1, 2, 3, 6, 9);
		// A wrong gesture keeps the lock screen open and reports two tries left.
		waitToast("密码错误，还可以再输入2次");
		assertFalse(lock.isFinishing());
		draw(lock, R.id.body_layout, 1, 2, 3, 5, 7);
		assertTrue(lock.isFinishing());
		ShadowActivity.IntentForResult asked = shadowOf(start).getNextStartedActivityForResult();
		// The lock screen's result is passed to Appstart by hand before MainActivity is expected.
		shadowOf(start).receiveResult(asked.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
		// Lets 2000 ms pass before MainActivity is followed.
		later(2000);
		follow(MainActivity.class);
		assertEquals("12357", stored());
		assertTrue(Tooles.readLoginData(app).length() > 0);
	}
}
