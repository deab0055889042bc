/*
 * Checks the leak screen over the cloud. Turning on the automatic self-test and moving its day are
 * read back from the configs endpoint. The manual test button must be refused with a toast asking
 * for the LAN. configs fetches the config JSON for MAC anew on each call, so waitFor polls the
 * cloud.
 */
package com.brararen.activity;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.brararen.common.StaticDatas;
import com.brararen.view.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Over the cloud: the automatic self-test is switched on and its day picked; the manual test asks for the LAN. */
public class LeakTest extends DeviceRun {

	private static final String MAC = "A1B2C3D4E525";

	private String configs() {
		return post("/app/query/configs.as", "mac=" + MAC);
	}

	@Test
	public void theAutomaticScheduleIsSetOnTheCloudAndTheManualTestNeedsTheLan() {
		MainActivity main = startWith("13800000525", MAC + ":Home");
		waitFor("live channels", () -> StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() == 4);
		tile(main, 4);
		LeakActivity leak = follow(LeakActivity.class);
		// 13:33 on screen shows that the saved schedule has loaded; the 3,13,33 value checked
		// below comes from that same schedule.
		waitFor("settings loaded", () -> texts(leak.getWindow().getDecorView()).contains("13:33"));

		leak.findViewById(R.id.leak_autoCheck).performClick();
		idle();
		// Confirms the dialog that turning on the automatic check opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		waitFor("schedule on", () -> configs().contains("{\"name\":\"LEAKCHECK\",\"value\":\"true\"}"));
		assertTrue(configs(), configs().contains("{\"name\":\"LEAKCHECKDATE\",\"value\":\"3,13,33\"}"));
		waitFor("switch shown on", () -> leak.findViewById(R.id.leak_autoCheck).isSelected());

		tap(leak, "自检日期");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Dragging the picker's wheel by 2 rows moves the day from 3 to 5, as the LEAKCHECKDATE
		// check below expects.
		drag((WheelView) picker.findViewById(100), 2);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("day 5 on the cloud", () -> configs().contains("{\"name\":\"LEAKCHECKDATE\",\"value\":\"5,13,33\"}"));

		leak.findViewById(R.id.leakButton).performClick();
		// The manual test is refused while the app reaches the box over the cloud.
		waitToast("请在局域网内使用！");
	}
}
