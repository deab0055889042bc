/*
 * Changes a device password through ChangePasswordActivity and checks the result by logging in to
 * the device directly on the cloud. login() posts to the ebxlogin endpoint with mac, password and
 * the account's userId in the query string and an empty body; the tests read code "0" as accepted
 * and "1" as refused. The first test opens the change screen from the list's 修改密码 button. The
 * second selects Office, waits for the connection and takes the prompt's 立即更改 route, where a wrong
 * old password must keep admin both in the stored data and on the device.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.brararen.common.StaticDatas;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Changing the current device's own password (from the list screen and from the factory-password prompt). */
public class DevicePasswordTest extends DeviceRun {

	private String login(String mac, String password) {
		return post("/app/ebxlogin.as?mac=" + mac + "&password=" + password + "&userId=" + userId, "");
	}

	@Test
	public void theNewPasswordIsSetOnTheDeviceAndStored() {
		MainActivity main = startWith("13800000061", "A1B2C3D4E5F6:Home");
		tap(main.getWindow().getDecorView(), "添加");
		ElectricBoxActivity box = follow(ElectricBoxActivity.class);
		tap(box.getWindow().getDecorView(), "修改密码");
		ChangePasswordActivity change = follow(ChangePasswordActivity.class);
		type(change, R.id.change_password_old, "admin");
		type(change, R.id.change_password_new, "home88");
		type(change, R.id.change_password_sure, "home88");
		tap(change.getWindow().getDecorView(), "保存");
		waitToast("修改成功！");
		assertTrue(change.isFinishing());
		// Right after the success toast, the current device data already holds the new password.
		assertEquals("home88", StaticDatas.deviceData.getPasswork());

		// The old password is now refused with code "1" and the new one accepted with "0".
		assertTrue(login("A1B2C3D4E5F6", "admin").contains("\"code\":\"1\""));
		assertTrue(login("A1B2C3D4E5F6", "home88").contains("\"code\":\"0\""));
		// The account's box entry may update after the device, so it is polled.
		waitFor("the account's entry updated",
				() -> post("/app/personal/box/list.as", "userId=" + userId).contains("\"password\":\"home88\""));
	}

	@Test
	public void aWrongOldPasswordChangesNothing() {
		MainActivity main = startWith("13800000062", "A1B2C3D4E5F6:Home", "B1B2C3D4E5F6:Office");
		tap(main.getWindow().getDecorView(), "添加");
		ElectricBoxActivity box = follow(ElectricBoxActivity.class);
		ListView list = box.findViewById(R.id.elebox_list);
		waitFor("list", () -> texts(list).contains("Office"));
		// Row order is not assumed: the Office row is whichever of the first two children shows
		// it.
		int office = texts(list.getChildAt(0)).contains("Office") ? 0 : 1;
		list.getChildAt(office).findViewById(R.id.elebox_itemselect).performClick();
		waitToast("连接成功！");
		// After the connection, the latest dialog is the factory-password prompt, and 立即更改 opens
		// the change screen.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即更改");
		ChangePasswordActivity change = follow(ChangePasswordActivity.class);
		type(change, R.id.change_password_old, "admin1");
		type(change, R.id.change_password_new, "home88");
		type(change, R.id.change_password_sure, "home88");
		tap(change.getWindow().getDecorView(), "保存");
		waitToast("修改失败！");
		assertEquals("admin", StaticDatas.deviceData.getPasswork());
		// The device still accepts admin, so the failed change reached neither the app nor the
		// cloud.
		assertTrue(login("B1B2C3D4E5F6", "admin").contains("\"code\":\"0\""));
	}
}
