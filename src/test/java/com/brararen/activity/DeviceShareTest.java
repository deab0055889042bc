/*
 * Exercises account sharing through the UI. One test decodes the QR image on the personal screen
 * and expects the "Mantunsci_" prefix followed by the logged-in userId. The other tests create a
 * sharer account with post calls and reach the import screen through openShared. openShared drives
 * the main screen, the device list, the capture screen and finally the import screen. It also
 * keeps the device list activity in box, so the import test can resume that list afterwards and
 * look for the imported device.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brararen.zxing.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

/** My share QR code, and importing the devices of an account whose QR code is scanned. */
public class DeviceShareTest extends DeviceRun {

	/**
	 * Device list activity reached by the last openShared call; the import test resumes it after
	 * saving, so openShared has to run before box is read.
	 */
	private ElectricBoxActivity box;

	/** Starts phone's account, scans the sharer's QR code from its device list and opens the import screen. */
	private AddEleBox2Activity openShared(String phone, String sharer) throws Exception {
		// Granted up front because the scan path goes through CaptureActivity, which uses the
		// camera.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = startWith(phone, "A1B2C3D4E5F6:Home");
		tap(main.getWindow().getDecorView(), "添加");
		box = follow(ElectricBoxActivity.class);
		tap(box.getWindow().getDecorView(), "扫码");
		CaptureActivity capture = follow(CaptureActivity.class);
		// The scanned text has the same "Mantunsci_" plus account id form that
		// myQrCodeCarriesMyAccount decodes from the user's own QR code.
		scan(capture, "Mantunsci_" + sharer);
		// Hands the capture result back to box; the import screen is expected to be started from
		// there.
		returnTo(box, capture);
		return follow(AddEleBox2Activity.class);
	}

	@Test
	public void myQrCodeCarriesMyAccount() throws Exception {
		MainActivity main = startWith("13800000041");
		((View) main.findViewById(R.id.user_icon).getParent()).performClick();
		PersonalActivity personal = follow(PersonalActivity.class);
		ListView items = personal.findViewById(R.id.list);
		// Row 4 of the personal menu is taken to be the QR code entry, so reordering that menu
		// breaks this test.
		items.getChildAt(4).findViewById(R.id.item).performClick();
		PersonalQrcodeActivity qr = follow(PersonalQrcodeActivity.class);

		// Reads the QR bitmap back out of the ImageView for ZXing: pixels are copied as ARGB ints,
		// wrapped as a luminance source and binarized by HybridBinarizer before QRCodeReader
		// returns the text.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertEquals("Mantunsci_" + userId, text);
	}

	@Test
	public void scanningAnotherAccountsQrImportsTheChosenDevice() throws Exception {
		String sharer = account("13800000049", "abc123");
		// Two devices are registered for the sharer directly through the cloud endpoint, so that
		// picking only one of them can show that the selection filters what is imported.
		post("/app/personal/box/add.as", "userId=" + sharer + "&mac=E1B2C3D4E5F6&password=admin&name=Shop&city=上海");
		post("/app/personal/box/add.as", "userId=" + sharer + "&mac=F1B2C3D4E5F6&password=admin&name=Depot&city=上海");
		AddEleBox2Activity share = openShared("13800000042", sharer);
		ListView list = share.findViewById(R.id.elebox_list);
		waitFor("the sharer's devices", () -> texts(list).contains("Shop") && texts(list).contains("Depot"));
		// Saving with no row selected must be refused with a toast before anything is imported.
		tap(share.getWindow().getDecorView(), "保存");
		waitToast("您还没有选中任何数据！");

		// The list order is not fixed, so the Shop row is looked up: if child 0 shows Shop its
		// index is 0, otherwise 1.
		int shop = texts(list.getChildAt(0)).contains("Shop") ? 0 : 1;
		shadowOf(list).performItemClick(shop);
		tap(share.getWindow().getDecorView(), "保存");
		waitToast("添加成功!");
		String mine = post("/app/personal/box/list.as", "userId=" + userId);
		// The importer's cloud list must now hold the Shop MAC and must not hold the Depot MAC.
		assertTrue(mine, mine.contains("E1B2C3D4E5F6") && !mine.contains("F1B2C3D4E5F6"));

		// Resuming box makes its list reload, and it should then show the imported Shop device
		// only.
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(box); // back on the list
		ListView boxes = box.findViewById(R.id.elebox_list);
		waitFor("the imported device listed", () -> texts(boxes).contains("Shop"));
		assertFalse(texts(boxes).contains("Depot"));
	}

	@Test
	public void clearingTheSearchOfAnAccountWithNoDevicesKeepsTheImportScreen() throws Exception {
		AddEleBox2Activity share = openShared("13800000043", account("13800000048", "abc123"));
		// loadingbg turning GONE marks the sharer's empty list as loaded before the search box is
		// used.
		waitFor("the sharer's empty list", () -> share.findViewById(R.id.loadingbg).getVisibility() == View.GONE);
		type(share, R.id.ed_search, "Shop");
		// Typing a filter and then clearing it over an empty list must not finish the import
		// activity.
		type(share, R.id.ed_search, "");
		assertFalse(share.isFinishing());
	}
}
