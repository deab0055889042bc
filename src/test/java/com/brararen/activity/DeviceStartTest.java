package com.brararen.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brararen.AppRun;
import com.brararen.common.StaticDatas;
import com.brararen.toole.Tooles;

import org.junit.Test;

/** J8: a stored login loads the account's devices and logs in to the current one over the cloud. */
public class DeviceStartTest extends AppRun {

	@Test
	public void theAccountsDeviceBecomesCurrentAndComesOnline() {
		String uid = account("13800000011", "abc123");
		post("/app/personal/box/add.as", "userId=" + uid + "&mac=A1B2C3D4E5F6&password=admin&name=Home&city=101010100");
		Tooles.saveLoginData(uid, app);
		open(Appstart.class);
		later(2000);
		MainActivity main = follow(MainActivity.class);
		waitFor("device login", () -> StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline());
		assertEquals("A1B2C3D4E5F6", StaticDatas.deviceData.getLoginId().toUpperCase());
		assertEquals("Home", ((TextView) main.findViewById(R.id.device_name)).getText().toString());
	}
}
