package com.brararen.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brararen.common.StaticDatas;

import org.junit.Test;

/** A stored login loads the account's devices and logs in to the current one over the cloud. */
public class DeviceStartTest extends DeviceRun {

	@Test
	public void theAccountsDeviceBecomesCurrentAndComesOnline() {
		MainActivity main = startWith("13800000011", "A1B2C3D4E5F6:Home");
		assertEquals("A1B2C3D4E5F6", StaticDatas.deviceData.getLoginId().toUpperCase());
		assertEquals("Home", ((TextView) main.findViewById(R.id.device_name)).getText().toString());
	}
}
