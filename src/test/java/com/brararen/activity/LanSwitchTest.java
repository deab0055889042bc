/*
 * Switches a channel through SwitchActivity with the box on the LAN, once over UDP and once
 * through the box's LAN pages. Each test selects a channel cell, presses the switch button and
 * confirms the dialog. It then checks the oc value of that channel's entry in the box's realtime
 * file and in the cell's ChannelData tag. cell walks the view tree depth first for a view whose
 * tag is a ChannelData with the given name.
 */
package com.brararen.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brararen.LanRun;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;

import org.junit.Test;

/** Over UDP: SwitchActivity shows the box's live channels and switches one off and on again. */
public class LanSwitchTest extends LanRun {

	@Test
	public void aChannelIsSwitchedOffAndOnOverUdp() throws Exception {
		MainActivity main = startAtHome("13800000064", true);
		// the internet drops: what the screen shows now comes from the box on the LAN only
		cloud.stop();
		tile(main, 0);
		SwitchActivity sw = follow(SwitchActivity.class);
		GridView grid = sw.findViewById(R.id.switchview_list);
		waitFor("the box's channels", () -> texts(grid).containsAll(java.util.Arrays.asList("总路", "线路2", "线路3", "线路4")));
		// A cell has to be selected before the switch button acts on it.
		cell(grid, "线路2").performClick();
		idle();

		click(sw, R.id.switch_button);
		answer("确定");
		// In the box's realtime entry for addr 2, oc false is the off state waited for here and oc
		// true the on state waited for below.
		waitFor("线路2 off on the box", () -> box("/realtime.xml").contains("\"addr\":2,\"title\":\"线路2\",\"mac\":\"A1B2C3D4E5F6\",\"oc\":false"));
		waitFor("线路2 shown off", () -> !((ChannelData) cell(grid, "线路2").getTag()).isOc());

		click(sw, R.id.switch_button);
		answer("确定");
		waitFor("线路2 on again on the box", () -> box("/realtime.xml").contains("\"addr\":2,\"title\":\"线路2\",\"mac\":\"A1B2C3D4E5F6\",\"oc\":true"));
		waitFor("线路2 shown on", () -> ((ChannelData) cell(grid, "线路2").getTag()).isOc());
	}

	@Test
	public void aBoxReachedOverItsLanPagesIsSwitchedThroughThem() throws Exception {
		MainActivity main = startAtHome("13800000065", false);
		tile(main, 0);
		SwitchActivity sw = follow(SwitchActivity.class);
		GridView grid = sw.findViewById(R.id.switchview_list);
		waitFor("the box's channels", () -> cell(grid, "线路3") != null);
		cell(grid, "线路3").performClick();
		idle();
		click(sw, R.id.switch_button);
		answer("确定");
		// Through the LAN pages a toast reports the command, by which point the box file already
		// shows 线路3 off.
		waitToast("命令已提交，生效中. . .");
		assertTrue(box("/realtime.xml").contains("\"addr\":3,\"title\":\"线路3\",\"mac\":\"A1B2C3D4E5F6\",\"oc\":false"));
		waitFor("线路3 shown off", () -> !((ChannelData) cell(grid, "线路3").getTag()).isOc());
	}

	/** The grid cell of a channel (its view carries the ChannelData). */
	private static View cell(View v, String name) {
		// A view matches when its tag is a ChannelData with this name; otherwise its children are
		// searched in order, the first match wins, and null means none matched.
		if (v.getTag() instanceof ChannelData && name.equals(((ChannelData) v.getTag()).getName())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = cell(((ViewGroup) v).getChildAt(i), name);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
