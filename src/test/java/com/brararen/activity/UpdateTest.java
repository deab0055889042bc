package com.brararen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brararen.common.StaticDatas;
import com.brararen.standin.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server offers a newer version. The fixed version host v5.update.example is mapped to 127.0.0.1
 * by the test run's hosts file; a cloud stand-in serves it over TLS on port 443 with a certificate made
 * here by keytool, which the JVM's trust store (javax.net.ssl.trustStore) trusts as a device trusts a real
 * CA: loopj's https scheme (android-all's org.apache.http SSLSocketFactory.getSocketFactory()) and the
 * APK download both use the JVM's default SSL context.
 */
public class UpdateTest extends DeviceRun {

	private static final String HOST = "v5.update.example";
	private static final char[] PASS = "changeit".toCharArray();

	private CloudServer versionHost;
	private final byte[] apk = "PK\u0003\u0004 apk 2.0".getBytes();

	@Before
	public void startVersionHost() throws Exception {
		File dir = new File("target/tls-" + HOST);
		File keys = new File(dir, "server.p12");
		File trust = new File(dir, "trust.p12");
		if (!trust.exists()) {
			dir.mkdirs();
			keytool("-genkeypair", "-alias", "v5", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
					"-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
					"-keystore", keys.getPath(), "-storepass", "changeit");
			keytool("-exportcert", "-rfc", "-alias", "v5", "-keystore", keys.getPath(), "-storepass", "changeit",
					"-file", new File(dir, "v5.pem").getPath());
			keytool("-importcert", "-noprompt", "-alias", "v5", "-file", new File(dir, "v5.pem").getPath(),
					"-storetype", "PKCS12", "-keystore", trust.getPath(), "-storepass", "changeit");
		}
		System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			ks.load(in, PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		versionHost = new CloudServer(443, tls);
		versionHost.start();
		versionHost.publishAppVersion("com.brararen.activity", "2.0", 2, "修复若干问题@新增场景", apk);
	}

	@After
	public void stopVersionHost() {
		versionHost.stop();
	}

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
	}

	/** The upgrade dialogs shown so far. */
	private static java.util.List<Dialog> upgradeDialogs() {
		java.util.List<Dialog> out = new java.util.ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.tvVersion) != null) {
				out.add(d);
			}
		}
		return out;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutOffersTheNewVersionAndUpgradeDownloadsAndInstallsIt() throws Exception {
		open(Appstart.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
		later(1000);
		NoDeviceActivity home = follow(NoDeviceActivity.class);
		sideMenu(home, 6);
		AboutActivity about = follow(AboutActivity.class);
		tap(about, "检查新版本");
		waitFor("the upgrade dialog", () -> upgradeDialogs().size() == 1);
		Dialog upgrade = upgradeDialogs().get(0);
		assertEquals("v2.0", text(upgrade, R.id.tvVersion));
		assertEquals("修复若干问题\n新增场景", text(upgrade, R.id.tvRemark));
		upgrade.findViewById(R.id.tv_upgrade).performClick();
		Intent[] install = new Intent[1];
		waitFor("the installer", () -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install[0] = next;
			}
			return install[0] != null;
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File file = new File(install[0].getData().getPath());
		assertEquals(new File(StaticDatas.baseSaveUrl + "/apk", "com.brararen.activity-2.0.apk"), file);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void theMainScreensStartUpCheckOffersTheNewVersionOnce() {
		StaticDatas.isAppUpgradeVersion = true;
		startWith("13800000701", "A1B2C3D4E571:box");
		waitFor("the upgrade dialog", () -> upgradeDialogs().size() > 0);
		assertEquals(1, upgradeDialogs().size());
		assertEquals("v2.0", text(upgradeDialogs().get(0), R.id.tvVersion));
		assertEquals("修复若干问题\n新增场景", text(upgradeDialogs().get(0), R.id.tvRemark));
	}
}
