/*
 * Opens screens directly with open(), since no other screen starts them, works them as a user
 * would and checks what they save or show against the cloud's query replies. The helpers search
 * the view tree for a button, start the screen a TabHost tab holds, read a chart's values by
 * reflection and compare them with the hourly values the cloud returns. Several tests first log in
 * with startWith() so the screen has a box to read. The @Before step sets the clock before each
 * test, because the screens read today's date.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brararen.common.StaticDatas;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Screens that nothing in the app starts, opened directly and used as a user would. */
public class UnreachableScreensTest extends DeviceRun {

	static final String MAC = "A1B2C3D4E5F8";

	@org.junit.Before
	public void today() {
		// Robolectric's clock starts in 1970; the phone's clock shows today (the screens read it through android.text.format.Time)
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The cloud's stored channel list for the box, read after each save to see what arrived.
	 */
	private String channels() {
		return post("/app/query/channels.as", "mac=" + MAC);
	}

	/** The button showing text (a title may show the same text). */
	private static Button button(View v, String text) {
		// Depth-first, pre-order search in which the first match wins and null means none. Only
		// Button instances match, so a title TextView with the same text is skipped.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** The screen a tab of the tab screen holds (Robolectric's TabHost keeps the tab's intent without starting it). */
	private <T extends android.app.Activity> T tab(AccountTabActivity tabs, String name, Class<T> cls) {
		android.widget.TabHost host = tabs.getTabHost();
		// The tab's spec is looked up by its tag. The assertion checks the tab targets cls before
		// opening, so a tab pointing at another screen fails here and no wrong screen is opened.
		android.content.Intent content = org.robolectric.Shadows.shadowOf(org.robolectric.Shadows.shadowOf(host).getSpecByTag(name)).getContentAsIntent();
		assertEquals(cls.getName(), content.getComponent().getClassName());
		return open(cls, content);
	}

	/** The values a chart view was given to draw. */
	private static String[] chart(View chart) {
		try {
			// getDeclaredField looks only at the view's own class. The field stays null until the
			// view has data, which is what the waitFor polls rely on.
			java.lang.reflect.Field f = chart.getClass().getDeclaredField("Data");
			f.setAccessible(true);
			return (String[]) f.get(chart);
		} catch (ReflectiveOperationException e) {
			// A reflection failure fails the test instead of returning null, which would make
			// waitFor spin until it timed out.
			throw new AssertionError(e);
		}
	}

	/** The chart holds the building's hourly values of today, hour by hour (the running hour left out: it grows). */
	private static void assertShows(String[] chart, String reply, String key) {
		// Worked example: a reply holding "voltage":"220.5" and then "voltage":"221" gives hours
		// [220.5, 221]. The last value is dropped, so the chart must begin with ["220.5"].
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\":\"([\\d.]+)\"").matcher(reply);
		java.util.List<String> hours = new java.util.ArrayList<>();
		while (m.find()) {
			hours.add(m.group(1));
		}
		assertTrue(reply, hours.size() > 0);
		hours.remove(hours.size() - 1);
		// subList throws if the chart has fewer values than the finished hours.
		assertEquals(hours, java.util.Arrays.asList(chart).subList(0, hours.size()));
	}

	/**
	 * The building name is Chinese, so it is URL-encoded as UTF-8 for the form body.
	 */
	private static String enc(String s) throws Exception {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void aCommunityAccountLogsInAndSeesItsBuildingsAlarms() throws Exception {
		String uid = account("13800000081", "abc123");
		post("/app/personal/box/add.as", "userId=" + uid + "&mac=" + MAC + "&password=admin&name=" + enc("1栋") + "&city=101010100");
		// set-up: 线路3 (800 W) gets a 500 W limit on the box and trips: an overload alarm
		post("/app/remotectrl.as", "mac=" + MAC + "&cmd=LIMIT_POWER&value1=3&value4=500");

		// Sets up the server address that the login screen posts to, since Appstart never runs
		// here.
		StaticDatas.ServerIP = com.brararen.toole.Tooles.readServerIP(app); // as Appstart does at start
		AccountLoginActivity login = open(AccountLoginActivity.class);
		type(login, R.id.user, "13800000081");
		// A wrong password first, to check that failure keeps the user on the login screen.
		type(login, R.id.pw, "abc12");
		button(login.getWindow().getDecorView(), "登录").performClick();
		waitToast("登陆失败！");

		type(login, R.id.pw, "abc123");
		button(login.getWindow().getDecorView(), "登录").performClick();
		waitToast("登陆成功！");
		AccountTabActivity tabs = follow(AccountTabActivity.class);
		assertEquals("13800000081", ((TextView) tabs.findViewById(R.id.userName)).getText().toString());

		AccountMainActivity alarms = tab(tabs, "用电报警", AccountMainActivity.class);
		View pages = alarms.findViewById(R.id.pager);
		// the latest alarms (page 1) and this month's alarms of building 1栋 (page 2) both list the overload
		waitFor("the building's alarms", () -> java.util.Collections.frequency(texts(pages), "过载报警") == 2);
		assertTrue(texts(pages).contains("线路3"));
		AccountVoltageActivity voltage = tab(tabs, "电压情况", AccountVoltageActivity.class);
		View hours = voltage.findViewById(R.id.voltage1_chart);
		waitFor("hourly voltage", () -> chart(hours) != null);
		assertShows(chart(hours), post("/app/query/uptownHoursOfDayVoltage.as", "userId=" + uid), "voltage");
		AccountElectricityActivity power = tab(tabs, "负荷情况", AccountElectricityActivity.class);
		View load = power.findViewById(R.id.electricity_chart);
		waitFor("hourly load", () -> chart(load) != null);
		assertShows(chart(load), post("/app/query/uptownHoursOfDayPower.as", "userId=" + uid), "electricity");
	}

	@Test
	public void theBoxTimeZoneIsPickedFromTheList() {
		startWith("13800000082", MAC + ":Home");
		DatetimeActivity datetime = open(DatetimeActivity.class);
		// The box's stored zone has to be shown before the tap, because the tap targets that
		// label.
		waitFor("the box's zone", () -> "北京".equals(text(datetime, R.id.timezone_name)));
		tap(datetime, "北京");
		TimezoneActivity zones = follow(TimezoneActivity.class);
		// Typing filters the zone list down to a single entry, which is then clicked.
		type(zones, R.id.editText, "东京");
		android.widget.ListView list = zones.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		org.robolectric.Shadows.shadowOf(list).performItemClick(0);
		// Returning delivers the chosen zone to the datetime screen, which saves it to the box.
		returnTo(datetime, zones);
		waitToast("保存成功");
		assertTrue(channels(), channels().contains("\"timezoneId\":\"Asia/Tokyo\""));
		waitFor("the new zone shown", () -> "东京".equals(text(datetime, R.id.timezone_name)));
		assertEquals("日本标准时间", text(datetime, R.id.timezone_desc));
	}

	@Test
	public void aChannelIsRenamedOnTheOldLimitScreenAndMadeNotRemotelyControllable() {
		startWith("13800000083", MAC + ":Home");
		LimitActivity limit = open(LimitActivity.class);
		waitFor("the box's channels", () -> texts(limit.findViewById(R.id.limtview_list)).contains("线路2"));
		tap(limit, "线路2");
		assertEquals("线路2", text(limit, R.id.limit_chnodename));
		type(limit, R.id.limit_chnodename, "厨房");
		// Tapping the current limit opens a dialog with digit wheels. Their container, the
		// MaxPowerView, is the parent of the wheel with id 100.
		tap(limit, "7040瓦");
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		com.brararen.view.MaxPowerView wheels = (com.brararen.view.MaxPowerView) ((ViewGroup) dialog.findViewById(100).getParent());
		// Worked example: moving that wheel by -4 turns 7040 into 3040, so it is the thousands
		// digit.
		drag((com.brararen.view.WheelView) dialog.findViewById(100), -4);
		assertEquals("3040", wheels.getMaxPower());
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("3040瓦", text(limit, R.id.limit_maxpower));
		button(limit.getWindow().getDecorView(), "保存").performClick();
		// the screen reports success 5 s after the box took the command
		waitFor("saved", () -> {
			later(5000);
			return "修改成功".equals(ShadowToast.getTextOfLatestToast());
		});
		assertTrue(channels(), channels().contains("\"addr\":2,\"title\":\"厨房\""));
		// [^}]*? keeps the match inside channel 2's own JSON object.
		assertTrue(channels(), channels().matches("(?s).*\"addr\":2,[^}]*?\"mxgg\":3040,.*"));

		button(limit.getWindow().getDecorView(), "设置").performClick();
		SwitchSettingActivity flags = follow(SwitchSettingActivity.class);
		ViewGroup grid = flags.findViewById(R.id.switchsetting_list);
		waitFor("the renamed channel", () -> texts(grid).contains("厨房"));
		View row = null;
		// Keeps the last row that shows the new name. The waitFor above ensures one exists, so row
		// is not null.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (texts(grid.getChildAt(i)).contains("厨房")) {
				row = grid.getChildAt(i);
			}
		}
		// Switching off remote control asks for confirmation before anything is saved.
		row.findViewById(R.id.switchsettingcell_remote).performClick();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("是否设置此开关不能遥控？", ((TextView) confirm.findViewById(R.id.custom_dialog_message)).getText().toString());
		confirm.findViewById(R.id.custom_dialog_positive).performClick();
		waitToast("保存成功");
		assertTrue(channels(), channels().matches("(?s).*\"addr\":2,[^}]*?\"control\":0.*"));
	}

	@Test
	public void theBoxGuideOpensItsPage() {
		UseElectricBoxActivity guide = open(UseElectricBoxActivity.class);
		assertTrue(texts(guide.getWindow().getDecorView()).contains("S3-T30S通讯模组操作指导"));
		// Position 1 opens the page titled with the guide text checked above.
		org.robolectric.Shadows.shadowOf((android.widget.ListView) guide.findViewById(R.id.lv_useBox)).performItemClick(1);
		S3SettingActivity page = follow(S3SettingActivity.class);
		assertEquals("S3-T30S通讯模组操作指导", text(page, R.id.title));
		assertEquals("http://docs.example/guide-s3-t30s.html",
				org.robolectric.Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
