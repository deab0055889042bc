/*
 * Drives the timer screens end to end through the DeviceRun helpers. timers() logs in with one
 * box, can first store timers on the cloud through SET_TIMER remote commands, waits for the live
 * data, opens the timer screen from main tile 1 and waits for its list to load. Seeding has to
 * come before the screen opens, because the list is read once on load and is shown again only
 * after resume(). Each test works the add/edit screen's pickers, then checks both the cloud's
 * timers query and the rows shown after resuming.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.brararen.common.StaticDatas;
import com.brararen.view.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Timers listed from the cloud, added through the type/time/cycle/status pickers, edited, deleted. */
public class TimerTest extends DeviceRun {

	private static final String MAC = "A1B2C3D4E520";

	private TimerActivity timers(String... cloudTimers) {
		MainActivity main = startWith("13800000520", MAC + ":Home");
		for (String t : cloudTimers) {
			post("/app/remotectrl.as", "mac=" + MAC + "&cmd=SET_TIMER&autoid=&" + t);
		}
		// The tile is tapped only once live data holds four channels.
		waitFor("live channels", () -> StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() == 4);
		tile(main, 1);
		TimerActivity timers = follow(TimerActivity.class);
		waitFor("timer list", () -> timers.timerData != null);
		return timers;
	}

	private String timersOnCloud() {
		return post("/app/query/timers.as", "mac=" + MAC);
	}

	@Test
	public void aRepeatingTimerPickedOnTheWheelsIsSavedAndListed() {
		TimerActivity timers = timers();
		tap(timers, "添加");
		AddTimerActivity add = follow(AddTimerActivity.class);

		tap(add, "类型");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("循环定时", text(add, R.id.timer_type));
		assertEquals("每天", text(add, R.id.timer_repeat));

		String shown = text(add, R.id.timer_time);
		tap(add, "时间");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		drag((WheelView) picker.findViewById(R.id.hour), 3);
		drag((WheelView) picker.findViewById(R.id.min), -2);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Worked example: shown "22:01" gives h=22, m=1. The hour wheel moves +3 and the minute
		// wheel -2 (written as +58 mod 60), so picked is "01:59". The wheels turn independently,
		// so the minute wrapping does not carry into the hour.
		int h = Integer.parseInt(shown.substring(0, 2));
		int m = Integer.parseInt(shown.substring(3));
		String picked = String.format("%02d:%02d", (h + 3) % 24, (m + 58) % 60);
		assertEquals(picked, text(add, R.id.timer_time));

		tap(add, "重复");
		CycleActivity cycle = follow(CycleActivity.class);
		// Each tap toggles a day off the "每天" default, so two days are left.
		for (String day : new String[] {"周日", "周二", "周四", "周五", "周六"}) {
			tap(cycle, day);
		}
		tap(cycle, "返回");
		returnTo(add, cycle);
		assertEquals("周一,周三", text(add, R.id.timer_repeat));

		tap(add, "状态");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		tap(add, "保存");
		// Saving with no channel chosen shows this toast and keeps the screen open.
		waitToast("请选择线路！");

		tap(add, "线路2");
		tap(add, "线路3");
		tap(add, "保存");
		// later() advances the app's clock 3 s on each poll, since the submitted toast and the
		// close come after a delay.
		waitFor("saved and submitted", () -> {
			later(3000);
			return "命令已提交，生效中. . .".equals(ShadowToast.getTextOfLatestToast());
		});
		assertTrue(add.isFinishing());
		// The cloud lists the channels as "3,2", the reverse of the tap order. The status is false
		// because item 1 was picked.
		assertTrue(timersOnCloud(), timersOnCloud().contains(
				"\"channel\":\"3,2\",\"weekday\":\"一三\",\"time\":\"" + picked + "\",\"status\":\"false\""));

		resume(timers);
		waitFor("listed", () -> texts(timers.getWindow().getDecorView()).contains(picked));
		// "关" in the row matches the false status stored on the cloud.
		assertTrue(texts(timers.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("13", "关")));
	}

	@Test
	public void aListedTimerIsEditedThenDeleted() {
		// An empty weekday makes a one-time timer, whose row shows the date and time on two lines.
		TimerActivity timers = timers("channel=4&weekday=&time=2030-01-02 07:05&status=false");
		waitFor("listed", () -> texts(timers.getWindow().getDecorView()).contains("2030-01-02\n07:05"));

		timers.findViewById(R.id.timercell_item).performClick();
		AddTimerActivity edit = follow(AddTimerActivity.class);
		assertEquals("修改定时", text(edit, R.id.addtimer_title));
		assertEquals("2030-01-02 07:05", text(edit, R.id.timer_time));
		tap(edit, "状态");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// 线路2 is added to the stored channel 4, so the cloud stores "2,4". The autoid is 1, since
		// this is the box's only timer.
		tap(edit, "线路2");
		tap(edit, "保存");
		waitFor("changed on the cloud", () -> timersOnCloud().contains("\"status\":\"true\""));
		assertTrue(timersOnCloud(), timersOnCloud().contains("\"autoid\":1,\"channel\":\"2,4\",\"weekday\":\"\",\"time\":\"2030-01-02 07:05\""));
		waitFor("edit closed", () -> {
			later(3000);
			return edit.isFinishing();
		});
		resume(timers);
		// Status item 0 was picked above, and the row's "开" matches the true status stored on the
		// cloud.
		waitFor("edited row", () -> texts(timers.getWindow().getDecorView()).contains("开"));

		timers.findViewById(R.id.timercell_delete).performClick();
		// Deleting asks for confirmation in a custom dialog first.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		waitFor("deleted on the cloud", () -> timersOnCloud().contains("\"data\":[]"));
		waitFor("deleted", () -> {
			later(3000);
			return "删除成功".equals(ShadowToast.getTextOfLatestToast());
		});
		waitFor("row gone", () -> !texts(timers.getWindow().getDecorView()).contains("2030-01-02\n07:05"));
	}

	/**
	 * Throws if the id is missing or the view is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
