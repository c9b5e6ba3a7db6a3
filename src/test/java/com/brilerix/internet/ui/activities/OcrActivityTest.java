package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.brilerix.kossayinfo.R;
import com.google.android.gms.internal.vision.zzac;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;

import app.ui.dialog.ChargeDialog;
import app.ui.dialog.ScratchSuccessDialog;
import app.ui.fragments.DashboardFragment;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * A scratch card by camera: the recharge sheet's capture button opens OcrActivity (request 20001); the camera
 * is a device, so the test hands the screen what the text recogniser would read from a frame of the
 * card, and the screen's result fills the sheet's 14 fields. Without the camera permission the
 * screen answers 2 and the sheet says so.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OcrActivityTest extends StandInBase {

	@Test
	public void aCardReadByTheCameraFillsTheCodeAndIsCredited() throws Exception {
		NavigationActivity main = Steps.open(server, "0661000001");
		DashboardFragment home = Steps.tab(main, "home_fragment");
		ChargeDialog charge = Steps.recharge(home, 1);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

		charge.getView().findViewById(R.id.capture_btn).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(OcrActivity.class.getName(), request.intent.getComponent().getClassName());
		OcrActivity ocr = Robolectric.buildActivity(OcrActivity.class, request.intent).setup().get();
		ocr.receiveDetections(frame("RECHARGE 1000 DA", "1234 5678 9012 34", "Serie 0042"));
		assertEquals(OcrActivity.RESULT_CODE_FOUND, shadowOf(ocr).getResultCode());
		shadowOf(main).receiveResult(request.intent, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());

		assertEquals("1", Steps.text(charge.getView(), R.id.et1));
		assertEquals("4", Steps.text(charge.getView(), R.id.et14));
		charge.getView().findViewById(R.id.confirm_btn).performClick();
		ScratchSuccessDialog success = Steps.awaitFragment(home.getChildFragmentManager(), "operation_success_fragment");
		assertEquals(1000, success.rechargedAmount, 0);
		assertEquals(2500, Steps.account(server, "213661000001").getInt("balance"));
	}

	@Test
	public void withoutTheCameraPermissionTheSheetSaysSo() throws Exception {
		NavigationActivity main = Steps.open(server, "0661000001");
		DashboardFragment home = Steps.tab(main, "home_fragment");
		ChargeDialog charge = Steps.recharge(home, 1);

		charge.getView().findViewById(R.id.capture_btn).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		OcrActivity ocr = Robolectric.buildActivity(OcrActivity.class, request.intent).setup().get();
		// the person refuses the permission the screen asks for
		ocr.onRequestPermissionsResult(OcrActivity.REQUEST_CAMERA, new String[] {Manifest.permission.CAMERA},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(OcrActivity.RESULT_NO_PERMISSION, shadowOf(ocr).getResultCode());
		shadowOf(main).receiveResult(request.intent, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());

		assertEquals(main.getString(R.string.alert_message_no_permission_camera), ShadowToast.getTextOfLatestToast());
		assertEquals("", Steps.text(charge.getView(), R.id.et1));
	}

	/**
	 * What the text recogniser gives for one frame: a block of the lines read. TextBlock is built as
	 * the recogniser builds it, from its recognised lines (zzac, the line parcel of
	 * play-services-vision 19.0.0, whose fifth field is the line's text).
	 */
	private static Detector.Detections<TextBlock> frame(String... lines) throws Exception {
		SparseArray<zzac> parcels = new SparseArray<>();
		for (int i = 0; i < lines.length; i++) {
			parcels.append(i, new zzac(null, null, null, null, lines[i], 1f, "fr", 0, false, 0, 0));
		}
		Constructor<TextBlock> block = TextBlock.class.getDeclaredConstructor(SparseArray.class);
		block.setAccessible(true);
		SparseArray<TextBlock> items = new SparseArray<>();
		items.append(0, block.newInstance(parcels));
		return new Detector.Detections<>(items, new Frame.Metadata(), true);
	}
}
