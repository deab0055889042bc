/*
 * Checks the ways the current device changes. One test filters the device list by search text and
 * selects a row, one picks a device from the dialog opened from the main title, and one sets a
 * wrong stored password and checks that the row shows the failure. Each result is read from the
 * shared StaticDatas.deviceData and from the main screen's device_name view after the connection
 * toast. The tests therefore depend on the app updating those statics when it connects.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brararen.common.StaticDatas;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The device list, its search, and switching the current device from the list and from the main title. */
public class DeviceSwitchTest extends DeviceRun {

	@Test
	public void searchingTheListAndTappingARowMakesThatDeviceCurrent() {
		MainActivity main = startWith("13800000021", "A1B2C3D4E5F6:Home", "B1B2C3D4E5F6:Office");
		tap(main.getWindow().getDecorView(), "添加");
		ElectricBoxActivity box = follow(ElectricBoxActivity.class);
		ListView list = box.findViewById(R.id.elebox_list);
		waitFor("two devices listed", () -> texts(list).contains("Office") && texts(list).contains("Home"));

		// The assertions below expect the lowercase, partial "offi" to match Office and to leave
		// exactly one row.
		type(box, R.id.ed_search, "offi");
		idle();
		assertEquals(1, list.getAdapter().getCount());
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.contains("Office") && !shown.contains("Home"));

		// After filtering, child 0 is the Office row; the connection is started by its select
		// control, not by the row itself.
		list.getChildAt(0).findViewById(R.id.elebox_itemselect).performClick();
		waitToast("连接成功！");
		assertEquals("B1B2C3D4E5F6", StaticDatas.deviceData.getLoginId().toUpperCase());
		assertTrue(StaticDatas.deviceData.isOnline());
		assertEquals("Office", ((TextView) main.findViewById(R.id.device_name)).getText().toString());
	}

	@Test
	public void pickingADeviceInTheTitleDialogMakesItCurrent() {
		MainActivity main = startWith("13800000022", "A1B2C3D4E5F6:Home", "B1B2C3D4E5F6:Office");
		main.selectDeviceAction(main.findViewById(R.id.device_name));
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.list);
		// The stored device order decides the dialog row: Office is row 0 if the first entry in
		// userDevices is Office, else row 1.
		int office = StaticDatas.userDevices.get(0).getName().equals("Office") ? 0 : 1;
		org.robolectric.Shadows.shadowOf(list).performItemClick(office);
		waitToast("连接成功！");
		assertEquals("Office", StaticDatas.deviceData.getName());
		// A successful pick also closes the title dialog.
		assertFalse(dialog.isShowing());
		assertEquals("Office", ((TextView) main.findViewById(R.id.device_name)).getText().toString());
	}

	@Test
	public void aDeviceWithAWrongStoredPasswordIsMarkedSo() {
		MainActivity main = startWith("13800000023", "A1B2C3D4E5F6:Home", "B1B2C3D4E5F6:Office");
		// Changes the Office box's stored password in the cloud before the list loads, so
		// connecting to it fails.
		post("/app/personal/box/mod.as", "userId=" + userId + "&mac=B1B2C3D4E5F6&password=wrong1");
		tap(main.getWindow().getDecorView(), "添加");
		ElectricBoxActivity box = follow(ElectricBoxActivity.class);
		ListView list = box.findViewById(R.id.elebox_list);
		// A visible list with the loading background gone means the list with the changed password
		// has been fetched.
		waitFor("list reloaded", () -> list.getVisibility() == android.view.View.VISIBLE
				&& box.findViewById(R.id.loadingbg).getVisibility() == android.view.View.GONE);
		type(box, R.id.ed_search, "Office");
		idle();
		list.getChildAt(0).findViewById(R.id.elebox_itemselect).performClick();
		waitToast("密码错误");
		assertFalse(StaticDatas.deviceData.isOnline());
		idle();
		// After the failure the row label becomes the MAC followed by the failure note, in place
		// of the device name.
		assertTrue(texts(list).toString(), texts(list).contains("B1B2C3D4E5F6(连接失败，密码有误)"));
	}
}
