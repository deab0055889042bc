/*
 * Registers a camera app's launcher activity with Robolectric's package manager before the app
 * starts, so the app can resolve and start it. The first tap on tile 6 shows the vendor list.
 * Choosing position 4 stores a camera type and starts that component at once. The second tap skips
 * the list and shows a confirmation, and its positive button starts the same component.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.brararen.toole.Tooles;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Main tile 6 lets the user pick a camera vendor and opens that vendor's installed app. */
public class CameraAppTest extends DeviceRun {

	@Test
	public void theChosenCameraAppIsOpenedNowAndNextTime() {
		ComponentName camera = new ComponentName("com.mm.android.direct.gdmssphoneLite", "com.mm.android.direct.gdmssphoneLite.Main");
		// Both the activity and a MAIN/LAUNCHER intent filter are registered, so launcher queries
		// on the shadow package manager can find it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, launcher);
		MainActivity main = startWith("13800000311", "A1B2C3D4E5F9:box");

		tile(main, 6);
		ListView vendors = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		vendors.performItemClick(null, 4, 4);
		// Clicking position 4 of the vendor list stores type "5".
		assertEquals("5", Tooles.getCameraType(app));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(camera, opened.getComponent());

		// With a type already stored, the tile shows the confirmation instead of the list.
		tile(main, 6);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确认打开大华摄像机？", ((android.widget.TextView) confirm.findViewById(R.id.custom_dialog_message)).getText().toString());
		confirm.findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals(camera, shadowOf(app).getNextStartedActivity().getComponent());
	}
}
