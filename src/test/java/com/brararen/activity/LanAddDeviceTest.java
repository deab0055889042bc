/*
 * Adds a box found on the LAN through the search screen and checks the outcome of saving it.
 * pickFoundDevice stores the login, runs discovery and goes from the box list to the add form and
 * the search list. It then picks the found box and hands the search result back to the add form.
 * save fills in the password, name and city and presses 保存. Each test sets the box's behaviour
 * with device before anything else, then checks both the toast and whether the box ends up in the
 * account's cloud list.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.brararen.LanRun;
import com.brararen.common.StaticDatas;
import com.brararen.toole.Tooles;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Over the LAN: the search lists the box found on the LAN and adding it logs in to it there. */
public class LanAddDeviceTest extends LanRun {

	/** ElectricBoxActivity → 添加 → 搜索: the box is listed, picked and its id lands in the form. */
	private AddEleBoxActivity pickFoundDevice(String uid) {
		// Stores uid as the logged-in account, whose cloud list the tests later read through
		// box/list.as.
		Tooles.saveLoginData(uid, app);
		discover();
		ElectricBoxActivity boxes = open(ElectricBoxActivity.class);
		tap(boxes, "添加");
		AddEleBoxActivity add = follow(AddEleBoxActivity.class);
		tap(add, "搜索");
		SearchActivity search = follow(SearchActivity.class);
		ListView list = search.findViewById(R.id.list);
		waitFor("the box in the list", () -> texts(list).contains("A1B2C3D4E5F6"));
		// Child 0 is taken as the found box, so the search list is expected to hold only this box.
		list.getChildAt(0).findViewById(R.id.itemselect).performClick();
		ShadowActivity s = shadowOf(search);
		assertTrue(search.isFinishing());
		// The search screen's result is fed to the add form by hand, after which the device id
		// field must show the picked MAC.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, s.getResultCode(), s.getResultIntent());
		assertEquals("A1B2C3D4E5F6", ((android.widget.TextView) add.findViewById(R.id.addelebox_deviceId)).getText().toString());
		return add;
	}

	/** Types the password, a name and a city as a user does and presses 保存. */
	private void save(AddEleBoxActivity add, String password) {
		type(add, R.id.addelebox_pwd, password);
		type(add, R.id.addelebox_name, "家里");
		type(add, R.id.city, "北京");
		tap(add, "保存");
	}

	@Test
	public void aBoxAnnouncingItselfIsListedAndAddedThroughItsLoginPage() throws Exception {
		// device gets (false, true) here and (true, false) in the UDP probe test below.
		device(false, true);
		String uid = account("13800000061", "abc123");
		AddEleBoxActivity add = pickFoundDevice(uid);
		save(add, "admin");
		waitToast("保存成功！");
		// A successful LAN add leaves the app in LAN mode with the new box as the current device.
		assertEquals("LAN", StaticDatas.WanORLan);
		assertEquals("A1B2C3D4E5F6", StaticDatas.deviceData.getLoginId());
		assertTrue(post("/app/personal/box/list.as", "userId=" + uid).contains("A1B2C3D4E5F6"));
	}

	@Test
	public void aWrongPasswordIsRefusedByTheBox() throws Exception {
		device(false, true);
		String uid = account("13800000062", "abc123");
		AddEleBoxActivity add = pickFoundDevice(uid);
		save(add, "wrong1");
		// The box refuses the wrong password, so the form stays open and nothing reaches the cloud
		// list.
		waitToast("连接的电箱不在线或输入有误！");
		assertFalse(add.isFinishing());
		assertFalse(post("/app/personal/box/list.as", "userId=" + uid).contains("A1B2C3D4E5F6"));
	}

	@Test
	public void aBoxAnsweringTheUdpProbeIsCheckedAgainstItsPasswordHashAndAdded() throws Exception {
		device(true, false);
		String uid = account("13800000063", "abc123");
		AddEleBoxActivity add = pickFoundDevice(uid);
		// "admim" is one letter off and must fail with 密码错误 and add nothing; the same form is then
		// saved again with the right password.
		save(add, "admim");
		waitToast("密码错误！");
		assertFalse(add.isFinishing());
		assertFalse(post("/app/personal/box/list.as", "userId=" + uid).contains("A1B2C3D4E5F6"));
		save(add, "admin");
		waitToast("保存成功！");
		assertEquals("A1B2C3D4E5F6", StaticDatas.deviceData.getLoginId());
		assertTrue(post("/app/personal/box/list.as", "userId=" + uid).contains("A1B2C3D4E5F6"));
	}
}
