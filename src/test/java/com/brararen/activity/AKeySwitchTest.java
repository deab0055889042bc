package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brararen.common.StaticDatas;
import com.brararen.toole.Tooles;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The one-key group is picked and kept, then switched off in one go on the cloud. */
public class AKeySwitchTest extends DeviceRun {

	private static final String MAC = "A1B2C3D4E522";

	@Test
	public void theSavedGroupIsSwitchedOffTogether() {
		MainActivity main = startWith("13800000522", MAC + ":Home");
		// Tile 3 is tapped only after the realtime data holds all four channels.
		waitFor("live channels", () -> StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() == 4);
		tile(main, 3);
		SceneActivity scene0 = follow(SceneActivity.class);
		assertTrue(texts(scene0.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("一键开关", "场景控制", "智能编排")));
		// Robolectric does not run the tab's embedded activity (LocalActivityManager): tab 0 is opened as its own screen
		AKeySwitchActivity scene = open(AKeySwitchActivity.class);
		waitFor("lines shown", () -> texts(scene.getWindow().getDecorView()).contains("线路3"));

		tap(scene, "一键关");
		waitToast("请选择线路！");

		tap(scene, "线路2");
		tap(scene, "线路3");
		// The two taps alone store the group as "2,3" through Tooles, before any command is sent.
		assertEquals("2,3", Tooles.getAKeySwitch(app));

		tap(scene, "一键关");
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		waitToast("命令已提交，生效中. . .");
		waitFor("lines 2 and 3 off on the cloud", () -> {
			String channels = post("/app/query/channels.as", "mac=" + MAC);
			return channels.contains("\"addr\":2,\"title\":\"线路2\",\"mac\":\"" + MAC + "\",\"oc\":false")
					&& channels.contains("\"addr\":3,\"title\":\"线路3\",\"mac\":\"" + MAC + "\",\"oc\":false")
					&& channels.contains("\"addr\":4,\"title\":\"线路4\",\"mac\":\"" + MAC + "\",\"oc\":true");
		});
	}
}
