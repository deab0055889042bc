/*
 * Sets the box's Wi-Fi from the app while the box is on the LAN. One test picks a network from the
 * box's scan and sends its password over UDP. The other types an old and a new network into
 * NetworkActivity and sends them through the LAN page. Both tests check the box's wifis file for
 * the new curwifi. row finds, depth first, the R.id.item view whose texts include the given text.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brararen.LanRun;
import com.brararen.common.StaticDatas;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The box's Wi-Fi set over the LAN (network list from the box, new network sent to it). */
public class LanWifiTest extends LanRun {

	@Test
	public void aNetworkPickedFromTheBoxsScanIsSentOverUdp() throws Exception {
		startAtHome("13800000066", true);
		ElectricBoxActivity boxes = open(ElectricBoxActivity.class);
		tap(boxes, "配置网络");
		WifisActivity wifis = follow(WifisActivity.class);
		ListView list = wifis.findViewById(R.id.list);
		// The list must show the box's three networks plus the entry for joining another network.
		waitInTime("the box's networks", () -> texts(list).containsAll(java.util.Arrays.asList("HomeWiFi", "ChinaNet-8A2F", "TP-LINK_5G_1C", "加入其他网络...")));
		row(list, "ChinaNet-8A2F").performClick();
		idle();
		WifiPwdActivity pwd = follow(WifiPwdActivity.class);
		type(pwd, R.id.edit, "cn8a2f-pass");
		tap(pwd, "确定");
		// Waits on the latest toast text directly within waitInTime instead of using waitToast.
		waitInTime("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		follow(ElectricBoxActivity.class);
		assertTrue(box("/wifis.xml").contains("\"curwifi\":\"ChinaNet-8A2F\""));
		// After the Wi-Fi change the app is expected to be back in WAN mode.
		assertEquals("WAN", StaticDatas.WanORLan);
	}

	@Test
	public void anotherNetworkTypedInIsSentThroughTheLanPage() throws Exception {
		startAtHome("13800000067", false);
		ElectricBoxActivity boxes = open(ElectricBoxActivity.class);
		tap(boxes, "配置网络");
		WifisActivity wifis = follow(WifisActivity.class);
		ListView list = wifis.findViewById(R.id.list);
		waitFor("the box's networks", () -> texts(list).contains("加入其他网络..."));
		// cuewifi shows the box's current network before anything is changed.
		assertEquals("HomeWiFi", ((TextView) wifis.findViewById(R.id.cuewifi)).getText().toString());
		row(list, "加入其他网络...").performClick();
		idle();
		NetworkActivity net = follow(NetworkActivity.class);
		type(net, R.id.network_oldssid, "HomeWiFi");
		type(net, R.id.network_pwd, "12345678");
		type(net, R.id.network_newssid, "Office-AP");
		type(net, R.id.network_newpwd, "office-pass");
		tap(net, "保存");
		waitToast("保存成功");
		assertTrue(box("/wifis.xml").contains("\"curwifi\":\"Office-AP\""));
	}

	/** The clickable row of the list showing text. */
	private static View row(View v, String text) {
		// Matching on the item id returns the row that takes the click, not one of its text
		// children.
		if (v.getId() == R.id.item && texts(v).contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = row(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
