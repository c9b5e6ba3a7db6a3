/*
 * Tests the scan-and-win flow from the dashboard card to the server's answer. The card's intent is
 * caught and the scanner is built from it. Detections are fed straight to its barcode processor,
 * and only a poster's code enables the send button. alert reads the server's answer from the
 * generic dialog, and code finds the scanned code in the server's data. A first send grants the
 * package and marks the code used; a second send of the same code is refused.
 */
package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import android.content.Intent;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import app.ui.dialog.GenericDialog;
import app.ui.fragments.DashboardFragment;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import operator.OperatorServer;
import testing.StandInBase;
import testing.Steps;

/**
 * QR scan & win: the dashboard's scan card opens the scanner; the code the camera reads is
 * sent, and the stand-in grants the code's package once.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QrScannerActivityTest extends StandInBase {

	@Test
	public void aScannedCodeWinsItsPackageOnce() throws Exception {
		DashboardFragment home = Steps.tab(Steps.open(server, "0661000001"), "home_fragment");
		// Tapping the card only records the intent; the scanner is built from it below, so it gets
		// the same extras.
		Steps.tapCard(home, "SCANWIN");
		Intent scan = shadowOf(home.getActivity()).getNextStartedActivity();
		assertEquals(QrScannerActivity.class.getName(), scan.getComponent().getClassName());

		QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class, scan).setup().get();
		// what the camera's barcode detector reads: a poster's code is the only one sent
		detect(scanner, "https://example.org");
		// A link read by the camera leaves sending disabled, while a poster code enables it.
		assertFalse(scanner.sendButton.isEnabled());
		detect(scanner, "PO12345");
		assertTrue(scanner.sendButton.isEnabled());

		scanner.sendButton.performClick();
		assertEquals(scanner.getString(R.string.description_scan_success), alert(scanner).messageText);
		JSONObject account = Steps.account(server, "213661000001");
		// The product is matched together with its quotes, so a longer product code cannot match.
		assertTrue(account.getJSONArray("connected-products").toString().contains("\"SCAN_1GO\""));
		// The server marks the code as used by this number, which is what makes the second send a
		// refusal.
		assertEquals("213661000001", code(server, "PO12345").getString("used-by"));
		// The answer is dismissed first so that the next alert finds the answer to the second
		// send, not this dialog.
		alert(scanner).getView().findViewById(R.id.neutral_btn).performClick();

		// the same code a second time is refused
		scanner.sendButton.performClick();
		assertEquals(scanner.getString(R.string.description_scan_refused), alert(scanner).messageText);
	}

	private static void detect(QrScannerActivity scanner, String text) {
		// The barcode is a QR code whose raw and display values are both the given text, and it is
		// the single detection at key 0. It is handed to the processor the camera would feed.
		Barcode barcode = new Barcode();
		barcode.format = Barcode.QR_CODE;
		barcode.rawValue = text;
		barcode.displayValue = text;
		SparseArray<Barcode> items = new SparseArray<>();
		items.put(0, barcode);
		scanner.barcodeProcessor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
		// Work posted by the processor runs before the caller checks the send button.
		Steps.idle();
	}

	private static GenericDialog alert(QrScannerActivity scanner) {
		// The wait is on the tag itself; awaitFragment then returns the dialog.
		Steps.await("the answer", () -> scanner.getSupportFragmentManager().findFragmentByTag("generic_fragment") != null);
		return Steps.awaitFragment(scanner.getSupportFragmentManager(), "generic_fragment");
	}

	private static JSONObject code(OperatorServer server, String code) throws Exception {
		// The codes are searched one by one by their code field, and the first match is returned.
		JSONArray codes = new JSONObject(server.data()).getJSONArray("qr-codes");
		for (int i = 0; i < codes.length(); i++) {
			if (code.equals(codes.getJSONObject(i).getString("code"))) {
				return codes.getJSONObject(i);
			}
		}
		// If the code is missing, the test fails with the code in the message rather than with a
		// null.
		throw new AssertionError("no code " + code);
	}
}
