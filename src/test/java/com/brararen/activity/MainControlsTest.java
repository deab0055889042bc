/*
 * Each test signs in a fresh account whose stored login opens the main screen with one online box,
 * then acts on the home pager. It checks the screen, the toast and, when switching, the box's
 * state in the cloud's channel list. openMain prepares that state and cell finds a pager cell by
 * its text. The add-control screens are opened directly by intent, and their result is read back
 * from the main screen's pager.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brararen.common.StaticDatas;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Main screen over the cloud: the panel tile and the home control cells (tags 9-12). Nothing in
 * the app opens the add-control popup (MainActivity.addControlView is never created), so its two
 * screens are opened here as itemAction cases 9 and 11 open them.
 */
public class MainControlsTest extends DeviceRun {

	/**
	 * MAC of the one box every test here binds; the channel query posts it to read the box state
	 * back.
	 */
	static final String MAC = "B1B2C3D4E5F6";

	/** An account with one box and a stored login: Appstart → main screen, box online, channels in. */
	private MainActivity openMain(String phone) {
		// Cleared first so the wait below needs channel data loaded in this test, not a value left
		// in the static field by an earlier test.
		StaticDatas.realTimeData = null;
		MainActivity main = startWith(phone, MAC + ":Home");
		// All four channels must be in before the tiles and cells act on live data.
		waitFor("channels", () -> StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() == 4);
		// Drains the started-activity queue so later follow and getNextStartedActivity calls see
		// only screens the test itself opens.
		while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
			// the main screen's permission request
		}
		return main;
	}

	/** The home pager's cell (tile or control) showing this text. */
	private static View cell(MainActivity main, String text) {
		View t = withText(main.findViewById(R.id.pager), text);
		// The text view sits directly in the cell, so its parent is the clickable cell; null while
		// no cell shows the text, which lets waitFor poll on it.
		return t == null ? null : (View) t.getParent();
	}

	@Test
	public void thePanelTileShowsTheBoxStateAndAsksForTheLan() {
		MainActivity main = openMain("13800000041");
		// Tag 7 is the panel tile in the home pager.
		main.findViewById(R.id.pager).findViewWithTag(7).performClick();
		PanelControlActivity panel = follow(PanelControlActivity.class);
		View button = panel.findViewById(R.id.img3);
		// The button is only clicked once its selected state shows the box state.
		waitFor("panel state 2", () -> button.isSelected());
		button.performClick();
		assertEquals("请在局域网内使用！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChannelAddedAsAHomeControlIsSwitchedFromTheMainScreen() {
		MainActivity main = openMain("13800000042");
		ControlSwitchActivity add = open(ControlSwitchActivity.class, new Intent(app, ControlSwitchActivity.class));
		// Position 2 is 线路3 in the switch list, as the cell and the dialog below confirm.
		Shadows.shadowOf((ListView) add.findViewById(R.id.control_switch_list)).performItemClick(2);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		waitFor("control cell", () -> cell(main, "线路3") != null);

		cell(main, "线路3").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您确定关断线路3？", ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString());
		d.findViewById(R.id.custom_dialog_positive).performClick();
		waitFor("线路3 off on the box", () -> post("/app/query/channels.as", "mac=" + MAC)
				.contains("\"addr\":3,\"title\":\"线路3\",\"mac\":\"" + MAC + "\",\"oc\":false"));

		add = open(ControlSwitchActivity.class, new Intent(app, ControlSwitchActivity.class));
		// Adding the same channel a second time is refused because it is already a home control.
		Shadows.shadowOf((ListView) add.findViewById(R.id.control_switch_list)).performItemClick(2);
		assertEquals("已添加过此开关！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNamedSwitchCellIsAddedAndReportedOffline() {
		MainActivity main = openMain("13800000043");
		// Type -2 opens the screen as a plain named switch, as the title check shows.
		ControlDeviceActivity add = open(ControlDeviceActivity.class,
				new Intent(app, ControlDeviceActivity.class).putExtra("type", -2));
		assertEquals("开关", ((TextView) add.findViewById(R.id.control_device_title)).getText().toString());
		// Saving with an empty name is refused before anything is stored.
		withText(add.getWindow().getDecorView(), "保存").performClick();
		assertEquals("请输入名称！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.control_device_name, "台灯");
		withText(add.getWindow().getDecorView(), "保存").performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		waitFor("台灯 cell", () -> cell(main, "台灯") != null);
		cell(main, "台灯").performClick();
		// Tapping the new cell switches nothing; it only reports the named device as offline.
		assertEquals("台灯不在线！", ShadowToast.getTextOfLatestToast());
	}
}
