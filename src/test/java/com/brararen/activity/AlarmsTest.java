/*
 * Each test starts an account with one device named box and checks alarms end to end. overload()
 * posts a LIMIT_POWER command through the cloud's remote-control endpoint, which raises the 过载报警
 * alarm on 线路3. The first test expects the popup screen for that alarm, and confirming it leaves
 * an alarm id stored that the cloud's alarm list knows. The list test opens tile 5, waits for the
 * alarm and deletes it through the row button and the confirm dialog. The settings test turns the
 * first alarm type off and on, reading the stored setting after each click.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.brararen.toole.Tooles;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A new alarm pops up, is listed and deleted; alarm settings mute an alarm type. */
public class AlarmsTest extends DeviceRun {

	private static final String MAC = "A1B2C3D4E5F6";

	/** Set-up: a power limit below the load of 线路3 trips it on the cloud, which records "过载报警". */
	private void overload() {
		post("/app/remotectrl.as", "mac=" + MAC + "&cmd=LIMIT_POWER&value1=3&value4=100");
	}

	@Test
	public void aNewAlarmPopsUpOnTheMainScreen() {
		startWith("13800000261", MAC + ":box");
		overload();
		ShowNewInfoActivity popup = follow(ShowNewInfoActivity.class);
		assertEquals("过载报警", ((android.widget.TextView) popup.findViewById(R.id.new_info_info)).getText().toString());
		assertEquals("线路3", ((android.widget.TextView) popup.findViewById(R.id.new_info_node)).getText().toString());
		tap(popup.getWindow().getDecorView(), "确定");
		assertTrue(popup.isFinishing());
		// The id Tooles stored for the newest alarm must appear as an autoid in the cloud's alarm
		// list for this device.
		assertTrue(post("/app/query/alarms.as", "mac=" + MAC).contains("\"autoid\":" + Tooles.getNewAlarm(app) + ","));
	}

	@Test
	public void theAlarmsListShowsAnAlarmAndDeletesIt() {
		MainActivity main = startWith("13800000262", MAC + ":box");
		overload();
		// The popup is closed at once so the main screen's tile can be tapped.
		follow(ShowNewInfoActivity.class).finish();
		tile(main, 5);
		InformationActivity info = follow(InformationActivity.class);
		View root = info.getWindow().getDecorView();
		waitFor("the alarm listed", () -> texts(root).contains("过载报警"));
		assertTrue(texts(root).contains("线路3"));
		find(root, R.id.right_bg, info.datas.get(1)).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		// The cloud is polled until the alarm is gone; the success toast is checked only after
		// later(5000).
		waitFor("the alarm deleted", () -> !post("/app/query/alarms.as", "mac=" + MAC).contains("过载报警"));
		later(5000);
		waitToast("删除成功");
	}

	@Test
	public void alarmSettingsMuteAnAlarmType() {
		MainActivity main = startWith("13800000263", MAC + ":box");
		tile(main, 5);
		InformationActivity info = follow(InformationActivity.class);
		tap(info.getWindow().getDecorView(), "设置");
		AlarmSettingActivity settings = follow(AlarmSettingActivity.class);
		View root = settings.getWindow().getDecorView();
		View temperature = find(root, R.id.check, 0);
		assertTrue(temperature.isSelected());
		temperature.performClick();
		// After the first type is turned off the stored setting reads "55"; turning it back on
		// stores an empty string under alarm_setting in the settings preferences.
		assertEquals("55", Tooles.getAlarmSetting(app, null));
		later(100);
		assertFalse(find(root, R.id.check, 0).isSelected());
		find(root, R.id.check, 0).performClick();
		assertEquals("", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("alarm_setting", null));
	}
}
