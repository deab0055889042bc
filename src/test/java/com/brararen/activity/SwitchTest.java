/*
 * Drives the switch screen and its settings screens against the test cloud for one box. Each
 * command is checked three ways: the confirmation text, the resulting toast, and the box's state
 * in the cloud's channel list. openSwitch goes from a stored login through the main screen to the
 * switch screen with the channels shown. Several tests first change the box directly through
 * remotectrl posts so it trips, raises an alarm or refuses before the screen acts. Helpers find
 * grid cells, text and dialogs, and save and choose walk the settings screens, whose changes are
 * checked by matching fragments of the channel JSON.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brararen.common.StaticDatas;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Switch screen over the cloud: live data, switching, detail, unlock after a trip, a refused command. */
public class SwitchTest extends DeviceRun {

	/**
	 * MAC of the only box here; it names the box in the channel query and in the remotectrl set-up
	 * posts.
	 */
	static final String MAC = "A1B2C3D4E5F6";

	/** An account with one box and a stored login: Appstart → main screen → tile 0 (开关控制). */
	private SwitchActivity openSwitch(String phone) {
		// Clears channel data that a previous test left in the static field.
		StaticDatas.realTimeData = null;
		MainActivity main = startWith(phone, MAC + ":Home");
		// Drains the started-activity queue so follow picks up the switch screen opened below.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the main screen's permission request
		}
		main.findViewById(R.id.pager).findViewWithTag(0).performClick();
		SwitchActivity sw = follow(SwitchActivity.class);
		// Waits until the 线路4 cell is drawn, so the channel cells are on screen.
		waitFor("channels", () -> cell(sw, "线路4") != null);
		return sw;
	}

	/**
	 * Gives openSwitch the shadowOf(app) form used by the other tests, since this file imports no
	 * static shadowOf.
	 */
	private static org.robolectric.shadows.ShadowApplication shadowOf(android.app.Application a) {
		return org.robolectric.Shadows.shadowOf(a);
	}

	/** The channel cell in the switch screen's grid showing this name. */
	private static View cell(SwitchActivity sw, String name) {
		GridView grid = sw.findViewById(R.id.switchview_list);
		// Only the grid's drawn children are searched; null while none shows the name, which
		// waitFor can poll on.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (texts(grid.getChildAt(i)).contains(name)) {
				return grid.getChildAt(i).findViewById(R.id.switchcell_item);
			}
		}
		return null;
	}

	private static String title(SwitchActivity sw) {
		// The title holds the channel's name and its state, for example 线路3 · 已通.
		return ((TextView) sw.findViewById(R.id.realtime_name)).getText().toString();
	}

	private String channels() {
		return post("/app/query/channels.as", "mac=" + MAC);
	}

	/**
	 * The confirmation text is checked before accepting, so a wrong channel or action fails here.
	 */
	private static void confirm(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString());
		d.findViewById(R.id.custom_dialog_positive).performClick();
	}

	@Test
	public void aChannelIsSwitchedOffAndOnAndItsDetailShown() {
		SwitchActivity sw = openSwitch("13800000031");
		cell(sw, "线路3").performClick();
		assertEquals("线路3 · 已通", title(sw));
		// Selecting 线路3 makes it the channel the switch button acts on; its cell shows 800 W while
		// it is on.
		assertTrue(texts(cell(sw, "线路3")).contains("800瓦"));

		sw.findViewById(R.id.switch_button).performClick();
		confirm("您确定关断线路3？");
		waitToast("命令已提交，生效中. . .");
		assertTrue(channels().contains("\"addr\":3,\"title\":\"线路3\",\"mac\":\"" + MAC + "\",\"oc\":false"));
		waitFor("线路3 off on screen", () -> title(sw).equals("线路3 · 已断"));
		assertTrue(texts(cell(sw, "线路3")).contains("0瓦"));
		// With 线路3 off, its cell reads 0 W and the 总路 cell reads 1600 W.
		assertTrue(texts(cell(sw, "总路")).contains("1600瓦"));

		sw.findViewById(R.id.switch_button).performClick();
		confirm("您确定开启线路3？");
		waitFor("线路3 on again", () -> title(sw).equals("线路3 · 已通"));
		assertTrue(channels().contains("\"addr\":3,\"title\":\"线路3\",\"mac\":\"" + MAC + "\",\"oc\":true"));

		click(sw, R.id.realtime_name);
		SwitchDetailActivity detail = follow(SwitchDetailActivity.class);
		// The detail screen gets a Time extra and shows it, and the value after the 功率 label is
		// 800.0 with the line back on.
		assertNotNull(detail.getIntent().getStringExtra("Time"));
		java.util.List<String> shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("线路3"));
		assertTrue(shown.toString(), shown.contains(detail.getIntent().getStringExtra("Time")));
		assertEquals("800.0", shown.get(shown.indexOf("功率") + 1));
	}

	@Test
	public void aChannelTrippedOverItsPowerLimitIsUnlocked() {
		SwitchActivity sw = openSwitch("13800000032");
		// set-up: 线路3 (800 W, on) gets a 500 W limit on the box and trips
		post("/app/remotectrl.as", "mac=" + MAC + "&cmd=LIMIT_POWER&value1=3&value4=500");
		cell(sw, "线路3").performClick();
		View unlock = sw.findViewById(R.id.switch_lock_button);
		// The tripped line shows as off with only the unlock button; switch_button stays hidden
		// until the unlock.
		waitFor("unlock button", () -> unlock.getVisibility() == View.VISIBLE && title(sw).equals("线路3 · 已断"));
		assertEquals(View.GONE, sw.findViewById(R.id.switch_button).getVisibility());

		unlock.performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) warning.findViewById(R.id.custom_dialog_message)).getText().toString().startsWith("线路3可能由于"));
		warning.findViewById(R.id.custom_dialog_positive).performClick();
		// The reply is a newer dialog than the warning that has a message view.
		waitFor("unlock reply", () -> ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message) != null);
		assertEquals("开关已解除锁定，生效中. . .", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText().toString());
		// Once unlocked, remote control is enabled again while the line stays off.
		assertTrue(channels().contains("\"addr\":3,\"title\":\"线路3\",\"mac\":\"" + MAC + "\",\"oc\":false,\"enablenetctrl\":true"));
		waitFor("switch button back", () -> sw.findViewById(R.id.switch_button).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anAlarmLineIsMutedAndReset() {
		SwitchActivity sw = openSwitch("13800000038");
		// set-up: 线路4 is an alarm line on the box and raises an alarm (its 1200 W over a 500 W limit)
		cloud.setLineType(MAC, 4, "120");
		post("/app/remotectrl.as", "mac=" + MAC + "&cmd=LIMIT_POWER&value1=4&value4=500");
		cell(sw, "线路4").performClick();
		TextView state = sw.findViewById(R.id.tv_switch);
		waitFor("alarm shown", () -> state.getVisibility() == View.VISIBLE && "报警".equals(state.getText().toString()));
		assertEquals(View.GONE, sw.findViewById(R.id.switch_button).getVisibility());
		View buttons = sw.findViewById(R.id.ll_SilencingRest);
		assertEquals(View.VISIBLE, buttons.getVisibility());

		// Tag 1 is mute and tag 2 is reset, and each is confirmed in its own dialog.
		buttons.findViewWithTag("1").performClick();
		confirm("您确定要消音？");
		waitToast("命令已提交，生效中. . .");

		buttons.findViewWithTag("2").performClick();
		confirm("您确定要复位？");
		waitFor("alarm cleared on screen", () -> "正常".equals(state.getText().toString()));
		assertTrue(channels().matches("(?s).*\"addr\":4,[^}]*?\"alarm\":0.*"));
	}

	/** A command the box refuses shows its failure only. */
	@Test
	public void aRefusedCommandShowsItsFailureAndNotTheSubmittedMessage() {
		SwitchActivity sw = openSwitch("13800000033");
		cell(sw, "线路2").performClick();
		// meanwhile 线路2 is set not remotely controllable on the box (the screen has not polled yet)
		post("/app/remotectrl.as", "mac=" + MAC + "&cmd=SET_CONTROL&value1=2&value2=0");
		sw.findViewById(R.id.switch_button).performClick();
		confirm("您确定关断线路2？");
		waitToast("线路2关断失败！");
		// A short extra step lets any later toast appear before the check that the submitted
		// message never showed.
		later(100);
		assertFalse(ShadowToast.showedToast("命令已提交，生效中. . ."));
		// The refused command leaves 线路2 on.
		assertTrue(channels().contains("\"addr\":2,\"title\":\"线路2\",\"mac\":\"" + MAC + "\",\"oc\":true"));
	}

	/** Clicks the visible view showing this text (buttons without an id). */
	private static void press(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
	}

	/**
	 * Depth-first search for the first TextView, Buttons included, whose text equals text exactly;
	 * null if there is none.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Switch screen › 设置 › channel n (0 = 总路) in the left list. */
	private SwitchLimitActivity openLimits(SwitchActivity sw, int channel) {
		press(sw, "设置");
		SwitchLimitActivity limits = follow(SwitchLimitActivity.class);
		// In the left list 0 is 总路 and n is 线路n+1; for example 1 opens 线路2 and 3 opens 线路4.
		Shadows.shadowOf((ListView) limits.findViewById(R.id.lvLeft)).performItemClick(channel);
		return limits;
	}

	private static void row(SwitchLimitActivity limits, int position) {
		// Right-list rows of the chosen channel as used here: 0 name, 1 power limit, 3 wiring, 5
		// remote control, 7 lock.
		Shadows.shadowOf((ListView) limits.findViewById(R.id.lvRight)).performItemClick(position);
	}

	private static void choose(String title, int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The title check confirms the right row was opened before an item is chosen.
		assertEquals(title, Shadows.shadowOf(d).getTitle().toString());
		Shadows.shadowOf(d).clickOnItem(item);
	}

	/** Saves on the edit screen and lets its 3 s "submitted" step run. */
	private void save(SwitchLimitEditActivity edit) {
		press(edit, "保存");
		waitFor("saved", () -> {
			// later(3000) runs inside the condition, so each check moves the clock three seconds
			// before isFinishing is read.
			later(3000);
			return edit.isFinishing();
		});
		// The toast is read after the screen has finished, so it comes from this save.
		assertEquals("命令已提交，生效中. . .", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChannelIsRenamedAndItsPowerLimitSet() {
		SwitchActivity sw = openSwitch("13800000034");
		SwitchLimitActivity limits = openLimits(sw, 1);
		row(limits, 0);
		SwitchLimitEditActivity edit = follow(SwitchLimitEditActivity.class);
		assertEquals("线路名称", ((TextView) edit.findViewById(R.id.titleview)).getText().toString());
		assertEquals("线路2", ((TextView) edit.findViewById(R.id.etLineName)).getText().toString());
		type(edit, R.id.etLineName, "");
		press(edit, "保存");
		assertEquals("请输入线路名称！", ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion can only pass on a new toast for the whitespace-only name.
		ShadowToast.reset();
		type(edit, R.id.etLineName, "  ");
		press(edit, "保存");
		assertEquals("请输入线路名称！", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.etLineName, "厨房");
		save(edit);
		assertTrue(channels().contains("\"addr\":2,\"title\":\"厨房\""));
		ListView left = limits.findViewById(R.id.lvLeft);
		waitFor("new name listed", () -> texts(left).contains("厨房"));

		row(limits, 1);
		edit = follow(SwitchLimitEditActivity.class);
		assertEquals("功率限额", ((TextView) edit.findViewById(R.id.titleview)).getText().toString());
		// The limit screen opens with the stored value, 7040.
		assertEquals("7040", ((TextView) edit.findViewById(R.id.etValue)).getText().toString());
		type(edit, R.id.etValue, "3000");
		save(edit);
		// mxgg becomes 3000, and the fragment also pins the fields stored next to it.
		assertTrue(channels().contains("\"mxgg\":3000,\"mxgw\":90,\"mxld\":30,\"mxgl\":\"32\",\"updateTime\""));
		ListView right = limits.findViewById(R.id.lvRight);
		waitFor("new limit listed", () -> texts(right).contains("3000(W)"));
	}

	@Test
	public void aChannelIsWiredDirectlyAndMadeNotRemotelyControllable() {
		SwitchActivity sw = openSwitch("13800000035");
		SwitchLimitActivity limits = openLimits(sw, 3);
		row(limits, 3);
		// Item 1 wires 线路4 directly to the incoming line, stored as totalChannelId -1.
		choose("请选择它要接入的线路？", 1);
		confirm("您是否确定线路4是进线直连？");
		waitToast("命令已提交，生效中. . .");
		assertTrue(channels().contains("\"addr\":4,\"title\":\"线路4\""));
		assertTrue(channels().matches("(?s).*\"addr\":4,.*?\"totalChannelId\":\"-1\".*"));

		row(limits, 5);
		choose("选择该线路是否遥控？", 1);
		confirm("是否设置此开关不能遥控？");
		waitFor("control saved", () -> {
			later(3000);
			// There are two toasts in all, the wiring command's and this one, so the check only
			// passes once the second command is submitted.
			return "命令已提交，生效中. . .".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2;
		});
		// control 0 on the box marks the line as not remotely controllable.
		assertTrue(channels().matches("(?s).*\"addr\":4,[^}]*?\"control\":0.*"));
		ListView right = limits.findViewById(R.id.lvRight);
		waitFor("control shown as 否", () -> texts(right).containsAll(java.util.Arrays.asList("是否遥控", "否")));
	}

	@Test
	public void aTrippedChannelIsLockedOpenRemotely() {
		SwitchActivity sw = openSwitch("13800000036");
		// set-up: 线路3 (800 W, on) gets a 500 W limit on the box and trips
		post("/app/remotectrl.as", "mac=" + MAC + "&cmd=LIMIT_POWER&value1=3&value4=500");
		SwitchLimitActivity limits = openLimits(sw, 2);
		ListView right = limits.findViewById(R.id.lvRight);
		// The wait for eight rows ensures row 7, the lock row, exists before it is tapped.
		waitFor("lock row", () -> right.getAdapter().getCount() == 8);
		row(limits, 7);
		// Item 0 sets the lock, stored on the box as remoteLock 1.
		choose("选择该线路是否分闸锁定？", 0);
		waitFor("lock saved", () -> {
			later(3000);
			return "命令已提交，生效中. . .".equals(ShadowToast.getTextOfLatestToast());
		});
		assertTrue(channels().matches("(?s).*\"addr\":3,[^}]*?\"remoteLock\":1.*"));
	}

	/** Auto-addressing needs the box on the LAN; over the cloud the screen says so. */
	@Test
	public void autoAddressingOverTheCloudAsksForTheLan() {
		SwitchActivity sw = openSwitch("13800000037");
		press(sw, "设置");
		SwitchLimitActivity limits = follow(SwitchLimitActivity.class);
		press(limits, "自动编址");
		assertEquals("请在局域网内使用！", ShadowToast.getTextOfLatestToast());
		// No screen is started for auto-addressing over the cloud.
		assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
	}
}
