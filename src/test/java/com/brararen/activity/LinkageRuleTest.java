/*
 * Builds one linkage rule through the screens and checks every part of it on the cloud and on the
 * detail screen. The rule has a max-power condition over 线路2 and 线路3 with any-condition logic, a
 * 分闸 action on 线路4 with the 开箱报警 notice, a 02:00 to 05:59 window, and Mondays and Wednesdays. Each
 * screen's missing-field toast is triggered before that field is filled. pick chooses a row of the
 * option dialog, hour drags the hour wheel of a time picker, row taps the visible list row showing
 * a text, and text reads a TextView.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brararen.common.StaticDatas;
import com.brararen.view.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A linkage rule (conditions, actions with an alarm notice, a custom time range, days) is saved to the cloud, listed, opened and deleted. */
public class LinkageRuleTest extends DeviceRun {

	private static final String MAC = "A1B2C3D4E524";

	/**
	 * Fetches this account's rules for MAC from the cloud; it is called again after saving and
	 * after deleting.
	 */
	private String rules() {
		return post("/app/personal/combine/scene/list.as", "staffId=" + userId + "&mac=" + MAC);
	}

	/** Picks item n of the option list dialog (view/SmallDialog) on screen. */
	private void pick(int n) {
		// Reads the latest dialog, so it works only while the option dialog is the newest one.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.small_dialog_list)).performItemClick(n);
		idle();
	}

	/** Turns the hour wheel of the time picker the tapped time opened by rows and confirms. */
	private void hour(android.app.Activity a, String shown, int rows) {
		tap(a, shown);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Positive rows move the hour forward and negative rows back, wrapping around: 00:00 with
		// -4 gives 20:00, 23:59 with 6 gives 05:59, and 20:00 with 6 gives 02:00.
		drag((WheelView) picker.findViewById(R.id.hour), rows);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the row of a list showing text. */
	private void row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// i counts only the visible children, so the first visible position is added to
				// get the adapter position.
				shadowOf(list).performItemClick(list.getFirstVisiblePosition() + i);
				idle();
				return;
			}
		}
		// Fails the test when no visible row shows the text.
		throw new AssertionError("no row " + text);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aRuleIsSavedListedOpenedAndDeleted() {
		// storage already allowed: the main screen asks for nothing
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = startWith("13800000524", MAC + ":Home");
		waitFor("live channels", () -> StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() == 4);
		tile(main, 3);
		SceneActivity scene = follow(SceneActivity.class);
		tap(scene, "智能编排");
		// Robolectric does not run the tab's embedded activity: the chosen tab's screen is opened on its own
		android.content.Intent content = shadowOf(shadowOf(scene.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(IntelligentActivity.class.getName(), content.getComponent().getClassName());
		// The tab's content intent starts IntelligentActivity directly.
		IntelligentActivity list = open(IntelligentActivity.class, content);
		waitFor("empty list", () -> texts(list.getWindow().getDecorView()).contains("暂无智能编排，点击下方添加"));

		tap(list, "添加编排");
		IntelligentAddActivity add = follow(IntelligentAddActivity.class);
		// Each early save must be refused: first for the missing name, then for the missing
		// condition.
		tap(add, "保存");
		waitToast("请输入名称!");
		type(add, R.id.ed_name, "夜间断电");
		tap(add, "保存");
		waitToast("请设置需要满足的条件!");

		// condition: the largest power of lines 2 and 3 above 500 W
		tap(add, "添加条件");
		IntelligentLimit1Activity condition = follow(IntelligentLimit1Activity.class);
		tap(condition, "求和值");
		// Option 0 of the evaluation dialog is 最大值, as the check below expects.
		pick(0);
		assertEquals("最大值", text(condition, R.id.tv_evaluation));
		// The condition's save is refused first without a value and then without a terminal.
		tap(condition, "保存");
		waitToast("请输入功率值");
		type(condition, R.id.et_value, "500");
		tap(condition, "保存");
		waitToast("请选择智能终端!");
		tap(condition, "线路2");
		tap(condition, "线路3");
		tap(condition, "保存");
		assertTrue(condition.isFinishing());
		resume(add);
		tap(add, "如果满足全部条件");
		// Option 1 of the logic dialog later appears as logicType 2 in the saved rule and as
		// 如果满足任意条件 on the detail screen.
		pick(1);
		tap(add, "保存");
		waitToast("请设置需要执行的任务!");

		// action: line 4 off, with the 开箱报警 notice
		tap(add, "添加任务");
		IntelligentLimit2Activity action = follow(IntelligentLimit2Activity.class);
		tap(action, "合闸");
		// Item 1 of the action dialog changes 合闸 to 分闸.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("分闸", text(action, R.id.tv_action));
		// Ticking the alarm box opens the list of alarm kinds; 开箱报警 is chosen there and returned
		// to the action screen.
		action.findViewById(R.id.cb_alarm_alert).performClick();
		IntelligentAlarmActivity alarms = follow(IntelligentAlarmActivity.class);
		ListView alarmList = alarms.findViewById(R.id.lvRight);
		waitFor("alarm kinds", () -> texts(alarmList).contains("开箱报警"));
		row(alarmList, "开箱报警");
		returnTo(action, alarms);
		assertEquals("开箱报警", text(action, R.id.tvAlarmName));
		tap(action, "线路4");
		tap(action, "保存");
		assertTrue(action.isFinishing());
		resume(add);

		// time: 02:00 to 05:59 on Mondays and Wednesdays
		tap(add, "有效时间");
		IntelligentTimeActivity time = follow(IntelligentTimeActivity.class);
		tap(time, "全天");
		// Option 4 of the range dialog opens the custom range screen.
		pick(4);
		IntelligentTime2Activity custom = follow(IntelligentTime2Activity.class);
		hour(custom, "00:00", -4);
		hour(custom, "23:59", 6);
		tap(custom, "确定");
		// The first confirm is refused because the start, 20:00, is after the end, 05:59; moving
		// the start 6 rows to 02:00 lets the second confirm pass.
		waitToast("开始时间不能大于结束时间！");
		hour(custom, "20:00", 6);
		tap(custom, "确定");
		returnTo(time, custom);
		assertEquals("02:00 至 05:59", text(time, R.id.tv_time));
		tap(time, "每天");
		CycleActivity cycle = follow(CycleActivity.class);
		// The cycle starts as 每天; deselecting the other five days leaves 周一 and 周三.
		for (String day : new String[] {"周日", "周二", "周四", "周五", "周六"}) {
			tap(cycle, day);
		}
		tap(cycle, "返回");
		returnTo(time, cycle);
		tap(time, "确定");
		returnTo(add, time);
		assertEquals("周一,周三", text(add, R.id.tv_day));

		tap(add, "保存");
		waitToast("保存成功");
		assertTrue(add.isFinishing());
		String saved = rules();
		assertTrue(saved, saved.contains("\"name\":\"夜间断电\",\"staffId\":\"" + userId + "\""));
		assertTrue(saved, saved.contains("\"timeRanges\":\"02:00~05:59\",\"weekday\":\"一,三\""));
		// Takes the digits after the last "id" key in the list response; the greedy leading .*
		// makes the last occurrence the one matched.
		String id = saved.replaceAll("(?s).*\"id\":\"?(\\d+).*", "$1");
		String detail = post("/app/personal/combine/scene/detail.as", "mac=" + MAC + "&id=" + id);
		assertTrue(detail, detail.matches("(?s).*\"addrs\":\"2,3\".*"));
		// The detail must carry the condition fields in this order, with values that follow the
		// choices made above.
		assertTrue(detail, detail.matches("(?s).*\"elecType\":\"1\".*\"calcType\":\"3\".*\"compType\":\"1\".*\"compValue\":\"500\".*\"logicType\":\"2\".*"));
		assertTrue(detail, detail.matches("(?s).*\"actionType\":\"1,3\".*"));
		// Both the action's target addrs 4 and the alarm type number of the chosen notice must be
		// present.
		assertTrue(detail, detail.matches("(?s).*\"addrs\":\"4\".*") && detail.contains("\"alarmTypeNo\":54"));

		// Resuming the list makes it reload, so the new rule appears.
		resume(list);
		waitFor("listed", () -> texts(list.findViewById(R.id.lv_listvew)).contains("夜间断电"));
		row(list.findViewById(R.id.lv_listvew), "夜间断电");
		IntelligentDataActivity data = follow(IntelligentDataActivity.class);
		waitFor("details", () -> "夜间断电".equals(text(data, R.id.tv_name)));
		assertEquals("如果满足任意条件", text(data, R.id.tv_logicType));
		assertEquals("02:00 至 05:59", text(data, R.id.tv_time));
		assertEquals("周一,周三", text(data, R.id.tv_day));

		// Delete is pressed on the detail screen and confirmed; afterwards the list shows its
		// empty text and the cloud returns an empty data array.
		list.findViewById(R.id.ll_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		waitToast("删除成功");
		assertTrue(texts(list.getWindow().getDecorView()).contains("暂无智能编排，点击下方添加"));
		assertTrue(rules(), rules().contains("\"data\":[]"));
	}
}
