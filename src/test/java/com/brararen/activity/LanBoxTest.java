/*
 * Runs box jobs that need the LAN: the manual leak self-test, auto-addressing and switching the
 * panel. startAtHome gets true in the tests named for UDP and false in those named for the LAN
 * page. leakTest waits for the single total line, opens the leak screen, turns on manual check,
 * presses the test button and confirms the dialog. The tests then check the result in the box's
 * config or realtime files, read through box.
 */
package com.brararen.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.Button;

import com.brararen.LanRun;
import com.brararen.common.StaticDatas;

import org.junit.Test;

/** LAN-only jobs: manual leak self-test, auto-addressing and panel power. */
public class LanBoxTest extends LanRun {

	/** The manual check switch shows the test button; the one leak-protected total line is tested. */
	private LeakActivity leakTest(MainActivity main) {
		// Exactly one total line is required, since that line is the one the test runs on.
		waitFor("the box's total line", () -> StaticDatas.realTimeData != null && StaticDatas.realTimeData.getTotalRoadDatas().size() == 1);
		tile(main, 4);
		LeakActivity leak = follow(LeakActivity.class);
		// The manual check switch has to be on before the test button is pressed.
		click(leak, R.id.leak_Check);
		click(leak, R.id.leakButton);
		answer("好的");
		return leak;
	}

	@Test
	public void aManualLeakTestRunsOverUdp() throws Exception {
		LeakActivity leak = leakTest(startAtHome("13800000068", true));
		Button button = leak.findViewById(R.id.leakButton);
		// The button must come to read 自检成功 in time, and the box's config must then record the
		// check date.
		waitInTime("test result", () -> "自检成功".equals(button.getText().toString()));
		assertTrue(box("/config.xml").contains("LASTLEAKCHECKDATE"));
	}

	@Test
	public void aManualLeakTestRunsThroughTheLanPage() throws Exception {
		LeakActivity leak = leakTest(startAtHome("13800000069", false));
		Button button = leak.findViewById(R.id.leakButton);
		waitInTime("test result", () -> "自检成功".equals(button.getText().toString()));
		assertTrue(box("/config.xml").contains("LASTLEAKCHECKDATE"));
	}

	@Test
	public void autoAddressingStartsAndEndsOverUdp() throws Exception {
		MainActivity main = startAtHome("13800000070", true);
		tile(main, 0);
		SwitchActivity sw = follow(SwitchActivity.class);
		tap(sw, "设置");
		SwitchLimitActivity limit = follow(SwitchLimitActivity.class);
		tap(limit, "自动编址");
		AutoAddress1Activity first = follow(AutoAddress1Activity.class);
		tap(first, "下一步");
		// The second step is expected to start only after addressing has begun on the box.
		waitInTime("addressing started", () -> shadowOfApp().peekNextStartedActivity() != null);
		AutoAddress2Activity second = follow(AutoAddress2Activity.class);
		tap(second, "完成");
		waitInTime("addressing ended", () -> second.isFinishing());
		assertTrue(first.isFinishing());
		// Once the first step is destroyed, no receiver for "cn.update.selectDevice" may have
		// AutoAddress1Activity as its enclosing class, so the first step has to unregister its
		// receiver on destroy.
		destroy(first);
		for (BroadcastReceiver r : shadowOfApp().getReceiversForIntent(new Intent("cn.update.selectDevice"))) {
			assertFalse("receiver of the destroyed first step", r.getClass().getEnclosingClass() == AutoAddress1Activity.class);
		}
	}

	@Test
	public void thePanelIsSwitchedOffThroughTheLanPage() throws Exception {
		MainActivity main = startAtHome("13800000071", false);
		// The panel state must be "2" before the panel screen opens; img3 being selected is then
		// expected as the shown-on state.
		waitFor("panel state", () -> StaticDatas.realTimeData != null && "2".equals(StaticDatas.realTimeData.getPanelState()));
		tile(main, 7);
		PanelControlActivity panel = follow(PanelControlActivity.class);
		waitFor("panel shown on", () -> panel.findViewById(R.id.img3).isSelected());
		click(panel, R.id.img3);
		// Clicking img3 must end with panelState "1" in the box's realtime file and img3
		// unselected, with img1 also left unselected.
		waitFor("panel off on the box", () -> box("/realtime.xml").contains("\"panelState\":\"1\""));
		waitFor("panel shown off", () -> !panel.findViewById(R.id.img3).isSelected());
		assertFalse(panel.findViewById(R.id.img1).isSelected());
	}

	/**
	 * Short form for the application's Robolectric shadow, used to read started activities and
	 * registered receivers.
	 */
	private org.robolectric.shadows.ShadowApplication shadowOfApp() {
		return org.robolectric.Shadows.shadowOf(app);
	}
}
