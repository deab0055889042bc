/*
 * Walks the side menu of the no-device screen, which is reached without a login. Menu entries 6,
 * 1, 2, 4 and 5 open About, the installation guide, help, the problem list and settings, and each
 * screen's content is checked. Both tests begin with start(), which accepts the policy dialog and
 * then follows to NoDeviceActivity. About is checked for its version label and for both agreement
 * screens, whose texts are compared with string resources. Its update check must end in the
 * "latest" toast with no dialog left showing.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brararen.AppRun;
import com.brararen.toole.Tooles;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The side menu's About (version check, agreements), installation guide, help, problems and settings. */
public class AboutTest extends AppRun {

	/**
	 * Clicks tvYes on the latest dialog, so the start screen must show its policy dialog first;
	 * later(1000) runs before following, so the next screen has been started by then.
	 */
	private NoDeviceActivity start() {
		open(Appstart.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
		later(1000);
		return follow(NoDeviceActivity.class);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsTheVersionTheAgreementsAndChecksForUpdates() {
		NoDeviceActivity home = start();
		sideMenu(home, 6);
		AboutActivity about = follow(AboutActivity.class);
		View root = about.getWindow().getDecorView();
		assertTrue(text(about, R.id.version), text(about, R.id.version).startsWith("版本号 v"));
		tap(root, "隐私政策");
		AboutAgreementActivity policy = follow(AboutAgreementActivity.class);
		assertEquals("隐私政策", text(policy, R.id.title));
		assertEquals(app.getString(R.string.app_yszc), text(policy, R.id.tvAgreement));
		tap(root, "用户协议");
		AboutAgreementActivity terms = follow(AboutAgreementActivity.class);
		assertEquals("用户协议", text(terms, R.id.title));
		assertEquals(app.getString(R.string.app_yhxy), text(terms, R.id.tvAgreement));
		// Nothing serves the update host (v5.update.example -> 127.0.0.1:443) in this test: the check ends as "latest".
		tap(root, "检查新版本");
		waitToast("app版本已是最新");
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theGuideHelpProblemsAndSettingsScreensShowTheirContent() {
		NoDeviceActivity home = start();
		sideMenu(home, 1);
		InstallationActivity guide = follow(InstallationActivity.class);
		assertEquals("电箱安装指导", text(guide, R.id.title));
		// The guide pager holds exactly one page, while the help pager must hold more than one.
		assertEquals(1, ((ViewPager) guide.findViewById(R.id.view_pager)).getAdapter().getCount());
		sideMenu(home, 2);
		HelpActivity help = follow(HelpActivity.class);
		assertTrue(((ViewPager) help.findViewById(R.id.view_pager)).getAdapter().getCount() > 1);
		sideMenu(home, 4);
		ProblemsActivity problems = follow(ProblemsActivity.class);
		assertEquals("帮助", text(problems, R.id.problems_title));
		android.widget.ListView faq = (android.widget.ListView) problems.findViewById(R.id.problems_list);
		// Row 6 of the FAQ is built straight from the adapter with getView, so the check does not
		// depend on which rows the ListView has laid out.
		assertTrue(texts(faq.getAdapter().getView(6, null, faq)).contains("远程控制时显示设备无法连接或不在线？"));
		sideMenu(home, 5);
		SetupActivity setup = follow(SetupActivity.class);
		// The stored tip flag is read first so the test holds whichever value it starts as: one
		// click must flip it, and the check view's selected state must match the new value.
		boolean tip = Tooles.readSetupTip(app);
		setup.findViewById(R.id.check).performClick();
		assertNotEquals(tip, Tooles.readSetupTip(app));
		assertEquals(!tip, setup.findViewById(R.id.check).isSelected());
	}
}
