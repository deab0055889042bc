/*
 * Walks one scene through its whole life on the scene screens against the test cloud: the empty
 * list, two action rows, a named save, a run and a delete. The phone's ExecuteDB is read directly
 * to check what save and delete stored. The cloud's channel list is read to check what running the
 * scene did to the box. channels and line build the query and the JSON fragment for one line that
 * these checks match.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import com.brararen.common.StaticDatas;
import com.brararen.db.ExecuteDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A local scene is made of two rows (合闸 / 分闸), kept in the phone's database, run, then deleted. */
public class SceneControlTest extends DeviceRun {

	private static final String MAC = "A1B2C3D4E523";

	private String channels() {
		return post("/app/query/channels.as", "mac=" + MAC);
	}

	private static String line(int n, boolean on) {
		// For example, line(2, true) gives the fragment for 线路2 with oc true, as it appears in the
		// channel list.
		return "\"addr\":" + n + ",\"title\":\"线路" + n + "\",\"mac\":\"" + MAC + "\",\"oc\":" + on;
	}

	@Test
	public void aSceneIsCreatedRunAndDeleted() {
		// storage already allowed: the main screen asks for nothing
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = startWith("13800000523", MAC + ":Home");
		post("/app/remotectrl.as", "mac=" + MAC + "&cmd=CLOSE&value1=2,3"); // set-up: lines 2 and 3 off
		assertTrue(channels(), channels().contains(line(2, false)) && channels().contains(line(3, false)));
		// All four live channels are in before the scene tile is opened.
		waitFor("live channels", () -> StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() == 4);
		tile(main, 3);
		SceneActivity scene = follow(SceneActivity.class);
		tap(scene, "场景控制");
		// Robolectric does not run the tab's embedded activity: the chosen tab's screen is opened on its own
		TabHost host = scene.getTabHost();
		android.content.Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		// The scene-control tab must hold ExecuteActivity before that screen is opened from its
		// intent.
		assertEquals(ExecuteActivity.class.getName(), content.getComponent().getClassName());
		ExecuteActivity list = open(ExecuteActivity.class, content);
		assertTrue(texts(list.getWindow().getDecorView()).contains("暂无场景，点击下方添加"));

		tap(list, "添加场景");
		ExecuteAddActivity add = follow(ExecuteAddActivity.class);
		// A scene with no action rows is refused.
		tap(add, "保存");
		waitToast("请设置需要控制的智能终端!");

		tap(add, "添加执行动作");
		ExecuteLimitActivity row1 = follow(ExecuteLimitActivity.class);
		tap(row1, "保存");
		waitToast("请选择智能终端!");
		tap(row1, "线路2");
		tap(row1, "线路3");
		tap(row1, "保存");
		assertTrue(row1.isFinishing());
		// The add screen is resumed by hand, as it would be when the row screen closes.
		resume(add);

		tap(add, "添加执行动作");
		ExecuteLimitActivity row2 = follow(ExecuteLimitActivity.class);
		tap(row2, "线路3");
		waitToast("该智能终端已设置过执行动作，请选择其他智能终端！");
		tap(row2, "线路4");
		tap(row2, "合闸");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		tap(row2, "保存");
		assertTrue(row2.isFinishing());
		resume(add);
		assertTrue(texts(add.findViewById(R.id.lv_listvew)).containsAll(java.util.Arrays.asList("合闸", "分闸")));

		tap(add, "保存");
		waitToast("请输入名称!");
		type(add, R.id.ed_name, "回家");
		tap(add, "保存");
		// The save gets two seconds before the screen is expected to have finished.
		later(2000);
		assertTrue(add.isFinishing());
		ExecuteDB db = new ExecuteDB(app);
		db.open();
		assertEquals("回家", db.getDate().get(0).getName());
		db.close();

		resume(list);
		// Position 0 is the one saved scene.
		shadowOf((android.widget.ListView) list.findViewById(R.id.lv_listvew)).performItemClick(0);
		ExecuteDataActivity detail = follow(ExecuteDataActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("回家", "合闸", "分闸")));
		tap(detail, "执行");
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		waitToast("命令已提交，生效中. . .");
		waitFor("lines 2, 3 on and 4 off on the cloud", () -> channels().contains(line(2, true))
				&& channels().contains(line(3, true)) && channels().contains(line(4, false)));

		// Deleting from the list screen must empty both the shown list and the table.
		list.findViewById(R.id.ll_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		later(2000);
		assertTrue(texts(list.getWindow().getDecorView()).contains("暂无场景，点击下方添加"));
		db.open();
		assertEquals(0, db.getDate().size());
		db.close();
	}
}
