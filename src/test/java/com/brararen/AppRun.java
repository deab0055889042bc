package com.brararen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brararen.standin.CloudServer;
import com.brararen.toole.Tooles;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user does: the cloud stand-in on 127.0.0.1, the app pointed at it through its own
 * stored server address, screens started from the intents the app fires, replies let in by idling the
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	protected CloudServer cloud;
	protected Application app;
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void startCloud() throws Exception {
		app = RuntimeEnvironment.getApplication();
		cloud = new CloudServer(0);
		cloud.start();
		Tooles.saveServerIP("http://127.0.0.1:" + cloud.getPort(), app);
		network(ConnectivityManager.TYPE_MOBILE);
	}

	@After
	public void stopAll() {
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished by the app
			}
		}
		cloud.stop();
	}

	/** Registers an account on the cloud stand-in directly (set-up, not the job under test); returns its userId. */
	protected String account(String phone, String password) {
		post("/app/sms/identify2.as", "data={\"phone\":\"" + phone + "\",\"type\":\"1\"}");
		String reply = post("/app/personal/normal/reg.as",
				"phone=" + phone + "&password=" + password + "&code=" + cloud.lastSmsCode(phone));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"userId\":\"?(\\w+)").matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	/** A form POST to the cloud stand-in; returns the reply text. */
	protected String post(String path, String form) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					"http://127.0.0.1:" + cloud.getPort() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The phone's network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
	protected void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Starts a screen as the launcher or another app would. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		idle();
		return c.get();
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app, cls));
	}

	/** Opens the screen the app asked for last (startActivity or startActivityForResult). */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Class<T> expected) {
		Intent next = null;
		long end = System.currentTimeMillis() + 15000;
		while (next == null && System.currentTimeMillis() < end) {
			next = shadowOf(app).getNextStartedActivity();
			idle();
		}
		assertNotNull("no screen started", next);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
		}
		return open(expected, next);
	}

	/** Lets posted work and replies from the stand-ins run until cond holds (15 s at most). */
	protected void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs delayed work (the app's postDelayed steps) that is due within ms. */
	protected void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	protected void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Every visible text on the screen, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(texts(g.getChildAt(i)));
			}
		}
		return out;
	}

	/** Taps the visible view showing text (the nearest clickable view holding it), as a user taps a label. */
	protected void tap(View root, String text) {
		View v = withText(root, text);
		assertNotNull("no view shows " + text, v);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	protected void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	protected static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = withText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view under root with this id and tag (list cells, grid tiles), or null. */
	protected static View find(View root, int id, Object tag) {
		if (root.getId() == id && tag.equals(root.getTag())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), id, tag);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Taps tile n (0..8) of the main screen's grid. */
	protected void tile(Activity main, int n) {
		menuCell(main.getWindow().getDecorView(), n, com.brararen.activity.R.id.menu_name).performClick();
		idle();
	}

	/** Taps entry n (0..6) of the side menu (MainActivity, NoDeviceActivity). */
	protected void sideMenu(Activity a, int n) {
		menuCell(a.getWindow().getDecorView(), n, com.brararen.activity.R.id.menu_text).performClick();
		idle();
	}

	private static View menuCell(View root, int tag, int childId) {
		if (root.getId() == com.brararen.activity.R.id.menu_cell && Integer.valueOf(tag).equals(root.getTag())
				&& root.findViewById(childId) != null) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = menuCell(g.getChildAt(i), tag, childId);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The screen comes to the front again (paused and resumed), as when the screen above it closes. */
	protected void resume(Activity a) {
		for (ActivityController<?> c : opened) {
			if (c.get() == a) {
				c.pause().resume();
			}
		}
		idle();
	}

	/** The system destroys a screen that has finished. */
	protected void destroy(Activity a) {
		for (ActivityController<?> c : opened) {
			if (c.get() == a) {
				c.pause().stop().destroy();
			}
		}
		idle();
	}

	/** Drags a wheel (view/WheelView) up by rows items (down for rows &lt; 0), one item per move, stopping before the finger lifts. */
	protected void drag(com.brararen.view.WheelView wheel, int rows) {
		int item = wheel.TEXT_SIZE + wheel.TEXT_SIZE / 2;
		long t = android.os.SystemClock.uptimeMillis();
		float x = 10, y = 40 * item;
		wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= Math.abs(rows); i++) {
			y -= Integer.signum(rows) * item;
			wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200 * i, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		}
		wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200 * Math.abs(rows) + 2000,
				android.view.MotionEvent.ACTION_UP, x, y, 0));
		later(1000);
	}
}
