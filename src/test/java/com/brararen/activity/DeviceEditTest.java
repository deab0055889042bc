/*
 * Opens a device's edit screen from the device list and checks renaming and deleting against the
 * cloud. edit() taps 添加 on the main screen, waits for the list to show the name, and clicks the
 * edit button of each laid-out row that shows that name. It keeps the list screen in box so the
 * delete test can hand the edit result back with returnTo. Renaming the current device must update
 * StaticDatas.deviceData and leave it online. Deleting the other device must remove only that one
 * from the cloud and from the list, while the current device stays.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.brararen.common.StaticDatas;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Editing a device entry (the current one is logged in again) and deleting one. */
public class DeviceEditTest extends DeviceRun {

	/**
	 * Holds the list screen from the latest edit() call, for returnTo once the edit screen
	 * finishes.
	 */
	private ElectricBoxActivity box;

	private EditEleBoxActivity edit(MainActivity main, String name) {
		tap(main.getWindow().getDecorView(), "添加");
		box = follow(ElectricBoxActivity.class);
		ListView list = box.findViewById(R.id.elebox_list);
		waitFor("list", () -> texts(list).contains(name));
		// Only rows currently laid out as children of the ListView are searched.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(name)) {
				row.findViewById(R.id.elebox_edit).performClick();
			}
		}
		return follow(EditEleBoxActivity.class);
	}

	@Test
	public void renamingTheCurrentDeviceSavesItAndLogsInAgain() {
		MainActivity main = startWith("13800000051", "A1B2C3D4E5F6:Home", "B1B2C3D4E5F6:Office");
		// Passing the current device's name makes the edit target the logged-in device.
		EditEleBoxActivity edit = edit(main, StaticDatas.deviceData.getName());
		String id = StaticDatas.deviceData.getLoginId();
		type(edit, R.id.eleboxedit_name, "Cottage");
		tap(edit.getWindow().getDecorView(), "保存");
		waitToast("保存成功！");
		assertTrue(edit.isFinishing());
		assertEquals("Cottage", StaticDatas.deviceData.getName());
		assertTrue(StaticDatas.deviceData.isOnline());
		String list = post("/app/personal/box/list.as", "userId=" + userId);
		assertTrue(list, list.contains("\"mac\":\"" + id + "\",\"password\":\"admin\",\"name\":\"Cottage\""));
	}

	@Test
	public void deletingADeviceRemovesItFromTheAccount() {
		MainActivity main = startWith("13800000052", "A1B2C3D4E5F6:Home", "B1B2C3D4E5F6:Office");
		String current = StaticDatas.deviceData.getLoginId();
		EditEleBoxActivity edit = edit(main, "Office");
		tap(edit.getWindow().getDecorView(), "删除电箱");
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
		waitToast("删除成功！");
		String list = post("/app/personal/box/list.as", "userId=" + userId);
		assertFalse(list, list.contains("B1B2C3D4E5F6"));
		assertTrue(list, list.contains("A1B2C3D4E5F6"));
		// Deleting a device that is not the current one leaves the current login id unchanged.
		assertEquals(current, StaticDatas.deviceData.getLoginId());

		returnTo(box, edit);
		ListView rows = box.findViewById(R.id.elebox_list);
		waitFor("list without it", () -> texts(rows).contains("Home") && !texts(rows).contains("Office"));
	}
}
