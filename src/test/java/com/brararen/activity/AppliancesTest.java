/*
 * Adds an appliance through tile 8's state screen and the appliance list. It then switches that
 * appliance's channel off on the cloud and expects the state history to record the change.
 * channelCell picks channel 2 on the add form by its ChannelData tag, not by grid position. After
 * saving, the cloud's device list must hold the name and channel 2, the form must finish, and the
 * list must show the name and power. A CLOSE command for channel 2 must then appear on the state
 * screen as 空调关 with 线路2.
 */
package com.brararen.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.brararen.model.ChannelData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Add an appliance to a channel, see it listed, and its state changes on the appliance-state screen. */
public class AppliancesTest extends DeviceRun {

	private static final String MAC = "A1B2C3D4E5F7";

	/** The channel cell of the add screen's grid that carries channel addr. */
	private static View channelCell(View root, String addr) {
		if (root.getId() == R.id.limitcell_item && root.getTag() instanceof ChannelData
				&& addr.equals(((ChannelData) root.getTag()).getInfoId())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = channelCell(((ViewGroup) root).getChildAt(i), addr);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	@Test
	public void anApplianceIsAddedListedAndItsStateRecorded() {
		MainActivity main = startWith("13800000281", MAC + ":box");
		tile(main, 8);
		EleAppStateActivity states = follow(EleAppStateActivity.class);
		tap(states.getWindow().getDecorView(), "电器");
		EleApplActivity appliances = follow(EleApplActivity.class);
		View list = appliances.getWindow().getDecorView();
		waitFor("the appliance list", () -> find(list, R.id.eleapplcell_item, -1) != null);
		find(list, R.id.eleapplcell_item, -1).performClick();
		AddEleApplActivity add = follow(AddEleApplActivity.class);
		View form = add.getWindow().getDecorView();
		// The delete is tapped before anything is saved, and the form must still work for the save
		// that follows.
		tap(form, "删除电器"); // nothing to delete yet: the new appliance's form stays
		waitFor("the channel grid", () -> channelCell(form, "2") != null);
		channelCell(form, "2").performClick();
		type(add, R.id.addeleappl_name, "空调");
		type(add, R.id.addeleappl_power, "1200瓦");
		tap(form, "保存");
		waitFor("the appliance saved", () -> post("/app/query/devices.as", "mac=" + MAC).contains("\"name\":\"空调\""));
		assertTrue(post("/app/query/devices.as", "mac=" + MAC).contains("\"channel\":2,"));
		// Each poll runs later(3000) again and stops once the submitted message is the latest
		// toast.
		waitFor("submitted", () -> {
			later(3000);
			return "命令已提交，生效中. . .".equals(ShadowToast.getTextOfLatestToast());
		});
		assertTrue(add.isFinishing());
		waitFor("the appliance listed", () -> texts(list).contains("空调") && texts(list).contains("1200瓦"));

		post("/app/remotectrl.as", "mac=" + MAC + "&cmd=CLOSE&value1=2");
		// The state screen opened first stays alive under the list, so its view tree is read for
		// the history after the command.
		View history = states.getWindow().getDecorView();
		waitFor("the state change listed", () -> texts(history).contains("空调关"));
		assertTrue(texts(history).contains("线路2"));
	}
}
