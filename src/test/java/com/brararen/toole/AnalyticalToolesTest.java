package com.brararen.toole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brararen.common.StaticDatas;
import com.brararen.model.AlarmData;
import com.brararen.model.AlarmRecData;
import com.brararen.model.EleApplData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reply shapes the parsers read: command codes and failure messages, bare arrays, alarm lists, the update reply. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticalToolesTest {

	@Test
	public void aCommandSucceedsOnlyOnCodeZeroAndOtherwiseGivesTheServersMessage() {
		assertNull(AnalyticalTooles.analyticalCMD("{\"code\":\"0\"}"));
		assertNull(AnalyticalTooles.analyticalCMD("{\"code\":0.0,\"message\":\"ok\"}"));
		assertEquals("密码错误", AnalyticalTooles.analyticalCMD("{\"code\":\"1\",\"message\":\"密码错误\"}"));
		assertEquals("失败", AnalyticalTooles.analyticalCMD("{\"code\":2}"));
		assertEquals("失败", AnalyticalTooles.analyticalCMD("<html>502</html>"));
	}

	@Test
	public void aBareApplianceArrayIsReadAndGroupedByChannel() {
		EleApplData data = AnalyticalTooles.analyticalEleApplData(
				"[{\"autoid\":5,\"channel\":2,\"type\":\"\",\"name\":\"空调\",\"status\":\"运行\",\"power\":1200.9,\"sleeppower\":5}]");
		assertEquals(1, data.getDatas().size());
		assertEquals("1200", data.getDatas().get(0).getPower());
		assertEquals("5", data.getDatas().get(0).getAutoid());
		assertEquals("空调", StaticDatas.channelEleAppDatas.get("2").get(0).getName());
	}

	@Test
	public void alarmsAndApplianceStatesAreSplitAndCommunicationAlarmsDropped() {
		AlarmData data = AnalyticalTooles.analyticalAlarmData("{\"code\":\"0\",\"data\":["
				+ "{\"autoid\":3,\"datetime\":\"2024-05-01 12:00:03\",\"node\":\"线路2\",\"type\":\"信息\",\"info\":\"空调运行\",\"isread\":\"false\",\"mac\":\"A1B2C3D4E5F6\"},"
				+ "{\"autoid\":2,\"datetime\":\"2024-05-01 12:00:02\",\"node\":\"总路\",\"type\":\"警告\",\"info\":\"通讯告警\",\"isread\":\"false\",\"mac\":\"A1B2C3D4E5F6\"},"
				+ "{\"autoid\":1,\"datetime\":\"2024-05-01 12:00:01\",\"node\":\"线路3\",\"type\":\"警告\",\"info\":\"过载报警\",\"isread\":\"false\",\"mac\":\"A1B2C3D4E5F6\"}]}");
		assertEquals(1, data.getAlarmDatas().size());
		AlarmRecData alarm = data.getAlarmDatas().get(0);
		assertEquals("过载报警", alarm.getInfo());
		assertFalse(alarm.isIsread());
		assertEquals(1, data.getStateDatas().size());
		assertTrue(data.getStateDatas().get(0).getInfo().startsWith("空调"));
	}

	@Test
	public void theUpdateReplyIsReadAndAReplyWithoutDataIsNone() {
		assertNull(AnalyticalTooles.analyticalAppVersion("{\"code\":\"1\",\"message\":\"已是最新版本\"}"));
		assertEquals("2.0", AnalyticalTooles.analyticalAppVersion("{\"code\":\"0\",\"data\":{\"appName\":\"com.brararen.activity\","
				+ "\"appUrl\":\"http://127.0.0.1/app/download/a-2.0.apk\",\"appVersion\":\"2.0\",\"remark\":\"a@b\"}}").getAppVersion());
	}
}
