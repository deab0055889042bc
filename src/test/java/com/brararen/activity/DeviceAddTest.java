/*
 * Covers adding a device from the main screen's 添加 button through the device list. The typed path
 * fills id, name and password and picks the city from CitySelectActivity, handing the result back
 * with returnTo, then saves. The cloud's box list must then hold the entry with city 上海, the new
 * device must become StaticDatas.deviceData, and the list must show it. The error path checks two
 * refusals in order: an 11-character id gets the format error, then a 12-character id with a wrong
 * password gets the password error, and nothing is added. The scan path feeds a generated QR frame
 * to the capture screen and expects the add screen prefilled with the id.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;
import android.widget.TextView;

import com.brararen.common.StaticDatas;
import com.brararen.zxing.CaptureActivity;

import org.junit.Test;

/** Adding a device by its typed id (city picked from the list) and by scanning its QR code. */
public class DeviceAddTest extends DeviceRun {

	@Test
	public void aTypedDeviceIsSavedOnTheCloudAndBecomesTheFirstDevice() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		MainActivity main = startWith("13800000031");
		tap(main.getWindow().getDecorView(), "添加");
		ElectricBoxActivity box = follow(ElectricBoxActivity.class);
		tap(box.getWindow().getDecorView(), "添加");
		AddEleBoxActivity add = follow(AddEleBoxActivity.class);
		type(add, R.id.addelebox_deviceId, "C1B2C3D4E5F6");
		type(add, R.id.addelebox_name, "Garage");
		type(add, R.id.addelebox_pwd, "admin");

		tap(add.getWindow().getDecorView(), "所在城市");
		CitySelectActivity cities = follow(CitySelectActivity.class);
		ListView cityList = cities.findViewById(R.id.city_list);
		// Row 1 of the city list ends up as 上海 in the add form once the result is handed back.
		shadowOf(cityList).performItemClick(1);
		// returnTo hands the finished city screen's result to the add screen before the city label
		// is read.
		returnTo(add, cities);
		assertEquals("上海", ((TextView) add.findViewById(R.id.city)).getText().toString());

		tap(add.getWindow().getDecorView(), "保存");
		waitToast("保存成功！");
		assertTrue(post("/app/personal/box/list.as", "userId=" + userId),
				post("/app/personal/box/list.as", "userId=" + userId).contains("\"mac\":\"C1B2C3D4E5F6\",\"password\":\"admin\",\"name\":\"Garage\",\"city\":\"上海\""));
		// Saving also makes the new device the current one.
		assertEquals("C1B2C3D4E5F6", StaticDatas.deviceData.getLoginId());
		returnTo(box, add);
		ListView list = box.findViewById(R.id.elebox_list);
		waitFor("list shows the new device", () -> texts(list).contains("Garage"));
	}

	@Test
	public void aMalformedIdOrAWrongPasswordAddsNothing() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		MainActivity main = startWith("13800000033", "A1B2C3D4E5F6:Home");
		tap(main.getWindow().getDecorView(), "添加");
		tap(follow(ElectricBoxActivity.class).getWindow().getDecorView(), "添加");
		AddEleBoxActivity add = follow(AddEleBoxActivity.class);
		type(add, R.id.addelebox_deviceId, "C1B2C3D4E5F");
		type(add, R.id.addelebox_name, "Garage");
		type(add, R.id.addelebox_pwd, "admin1");
		// Here the city is typed straight into the field instead of picked, so only the id and
		// password can cause the refusals.
		type(add, R.id.city, "上海");
		tap(add.getWindow().getDecorView(), "保存");
		waitToast("设备号格式错误！");

		// The id now has 12 characters, so the refusal comes from the wrong password admin1.
		type(add, R.id.addelebox_deviceId, "C1B2C3D4E5F6");
		tap(add.getWindow().getDecorView(), "保存");
		waitToast("密码错误");
		assertTrue(!post("/app/personal/box/list.as", "userId=" + userId).contains("C1B2C3D4E5F6"));
		assertTrue(!add.isFinishing());
	}

	@Test
	public void aScannedDeviceQrFillsTheIdField() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = startWith("13800000032");
		tap(main.getWindow().getDecorView(), "添加");
		ElectricBoxActivity box = follow(ElectricBoxActivity.class);
		tap(box.getWindow().getDecorView(), "扫码");
		CaptureActivity capture = follow(CaptureActivity.class);

		scan(capture, "D1B2C3D4E5F6");
		// The capture screen's result goes to the list screen, which then opens the add screen
		// holding the scanned id.
		returnTo(box, capture);

		AddEleBoxActivity add = follow(AddEleBoxActivity.class);
		assertEquals("D1B2C3D4E5F6", ((TextView) add.findViewById(R.id.addelebox_deviceId)).getText().toString());
	}
}
