package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.brararen.common.StaticDatas;

import org.junit.Test;

/** Over the cloud: the device's Wi-Fi can only be set on its LAN, so the screen refuses to open. */
public class DeviceNetworkCloudTest extends DeviceRun {

	@Test
	public void wifiSetupIsRefusedOverTheCloud() {
		MainActivity main = startWith("13800000071", "A1B2C3D4E5F6:Home");
		assertEquals("WAN", StaticDatas.WanORLan);
		tap(main.getWindow().getDecorView(), "添加");
		ElectricBoxActivity box = follow(ElectricBoxActivity.class);
		tap(box.getWindow().getDecorView(), "配置网络");
		waitToast("请在局域网内使用！");
		for (android.content.Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			assertFalse(String.valueOf(i.getComponent()), i.getComponent() != null
					&& i.getComponent().getClassName().equals(WifisActivity.class.getName()));
		}
	}
}
