/*
 * Exercises the menu tab end to end. Each test opens the app for a number and reaches
 * MenuFragment. It then taps a header button or menu rows through Steps and checks the dialog,
 * toast, started activity, stored preference or account state the server reports. Flows with a
 * sheet share one order: await the sheet by tag, type into its fields, press confirm, await the
 * generic alert. puk, sim and closeAlert wrap that order so several requests can run in one test.
 * Photo and camera results are fed back through ShadowActivity, and the main looper is idled after
 * taps so posted work runs before anything is read.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Steps.account;
import static testing.Steps.awaitFragment;
import static testing.Steps.header;
import static testing.Steps.layout;
import static testing.Steps.open;
import static testing.Steps.started;
import static testing.Steps.tab;
import static testing.Steps.tapRow;
import static testing.Steps.text;
import static testing.Steps.type;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import base.util.AppUtils;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.WebViewActivity;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The menu's own jobs, from a tap on a menu row or a header button through the app's tasks to the
 * operator's stand-in and back to the alert the menu shows.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MenuFragmentTest extends StandInBase {

	/** The header names the plan and the number; a photo picked from the gallery is kept privately. */
	@Test
	public void theHeaderShowsThePlanAndNumberAndKeepsAPickedPhoto() throws Exception {
		NavigationActivity activity = open(server, "0661000001");
		MenuFragment menu = tab(activity, "menu_fragment");
		View header = header(menu);
		assertEquals("Offre Jeune", text(header, R.id.menu_header_profile));
		// The number is shown grouped 4-2-2-2 with spaces.
		assertEquals("0661 00 00 01", text(header, R.id.menu_header_phone));

		header.findViewById(R.id.update_pic_btn).performClick();
		View sheet = awaitFragment(menu.getChildFragmentManager(), "picture_fragment").getView();
		sheet.findViewById(R.id.gallery_btn).performClick();
		// Idling the main looper lets the sheet's click start the picker before startedForResult
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = startedForResult(activity, Intent.ACTION_PICK);

		// A real 40x40 PNG is written to the cache so a readable image sits behind the file URI
		// returned below.
		File picked = new File(activity.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers the file back as the gallery would. The photo is then expected as
		// UniqueFileName.jpg in the private Images directory, with that path stored under
		// user_photo.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(Looper.getMainLooper()).idle();

		File kept = new File(activity.getDir("Images", 0), "UniqueFileName.jpg");
		assertEquals(kept.getAbsolutePath(), AppUtils.getPreference(activity, "user_photo"));
		assertTrue(kept.length() > 0);
		// The header is fetched anew rather than reusing header, and its picture must no longer
		// come from user_pic.
		assertNotEquals(R.drawable.user_pic, drawable(header(menu), R.id.update_pic_btn));
	}

	/** The camera is opened only once its permission is granted; a refusal is told. */
	@Test
	public void theCameraWaitsForItsPermission() throws Exception {
		NavigationActivity activity = open(server, "0661000001");
		MenuFragment menu = tab(activity, "menu_fragment");
		// Registers an activity for ACTION_IMAGE_CAPTURE so the package manager can resolve the
		// capture intent.
		ResolveInfo cameraApp = new ResolveInfo();
		cameraApp.activityInfo = new ActivityInfo();
		cameraApp.activityInfo.packageName = "com.example.camera";
		cameraApp.activityInfo.name = "com.example.camera.Capture";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

		ShadowActivity.PermissionsRequest asked = tapCamera(activity, menu);
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		// Answering the request with a denial must give the no-camera-permission toast and leave
		// user_photo unset.
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(activity.getString(R.string.alert_message_no_permission_camera), ShadowToast.getTextOfLatestToast());
		assertNull(AppUtils.getPreference(activity, "user_photo"));

		// allowed in the system's settings, the camera opens at the next tap
		shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
		tapCamera(activity, menu);
		// With the permission granted, a second tap starts the capture. A 40x40 bitmap returned
		// under the data extra must end up in a non-empty file at the path user_photo holds.
		Intent capture = startedForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE);
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, photo);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(String.valueOf(AppUtils.getPreference(activity, "user_photo"))).length() > 0);
	}

	/** The PUK of a line for its identity code; a number that is not one is refused at once. */
	@Test
	public void looksUpThePukOfALineAndRefusesAnInvalidNumber() throws Exception {
		NavigationActivity activity = open(server, "0661000001");
		MenuFragment menu = tab(activity, "menu_fragment");
		tapRow(menu.menuList, activity.getString(R.string.menu_option_services), activity.getString(R.string.menu_option_puk));
		View sheet = awaitFragment(menu.getChildFragmentManager(), "puk_fragment_dialog").getView();

		// 06610 is not a full number, so the invalid-number toast appears, the PUK sheet stays
		// added and no generic alert is shown.
		type(sheet, R.id.number_edittext, "06610");
		type(sheet, R.id.pin2_edittext, "A123456");
		sheet.findViewById(R.id.confirm_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.alert_message_invalid_number), ShadowToast.getTextOfLatestToast());
		assertTrue(menu.getChildFragmentManager().findFragmentByTag("puk_fragment_dialog").isAdded());
		assertNull(menu.getChildFragmentManager().findFragmentByTag("generic_fragment"));

		// Only the number is retyped; A123456 is still in its field. The alert must then quote the
		// puk the server holds for 213661000001.
		type(sheet, R.id.number_edittext, "0661000001");
		sheet.findViewById(R.id.confirm_btn).performClick();
		View alert = awaitFragment(menu.getChildFragmentManager(), "generic_fragment").getView();
		assertEquals(activity.getString(R.string.alert_message_get_puk_success, account(server, "213661000001").getString("puk")),
				text(alert, R.id.alert_message));
	}

	/** The operator's refusals reach their own alerts, and change nothing. */
	@Test
	public void theOperatorsRefusalsReachTheirAlerts() throws Exception {
		NavigationActivity activity = open(server, "0661000002");
		MenuFragment menu = tab(activity, "menu_fragment");
		// Opens the services group once; puk and sim then tap only their own rows within it.
		tapRow(menu.menuList, activity.getString(R.string.menu_option_services));

		// In order, the requests bring the not-found, unknown-error, own-number, already-connected
		// and disconnect-error messages. Throughout, 0661000004 stays connected.
		assertEquals(activity.getString(R.string.alert_message_not_found), puk(menu, "0661000099", "B234567"));
		assertEquals(activity.getString(R.string.alert_message_unknown_error), puk(menu, "0661000004", "Z999999"));
		assertEquals(activity.getString(R.string.alert_message_disconnect_own_number_error), sim(menu, 1, "0661000002", "2468"));
		assertEquals(activity.getString(R.string.alert_message_already_connected_error), sim(menu, 0, "0661000004", "4321"));
		assertEquals(activity.getString(R.string.alert_message_disconnect_error), sim(menu, 1, "0661000004", "0000"));
		assertEquals("connected", account(server, "213661000004").getString("line-status"));

		// For this account, migration brings only an alert that none is available, and the
		// subscription type stays PostpaidPro.
		tapRow(menu.menuList, activity.getString(R.string.menu_option_migration));
		assertEquals(activity.getString(R.string.alert_message_no_migration_available),
				text(awaitFragment(menu.getChildFragmentManager(), "generic_fragment").getView(), R.id.alert_message));
		assertEquals("PostpaidPro", account(server, "213661000002").getString("subscription-type"));
	}

	/** Notifications on registers the push token with the operator; off removes it there. */
	@Test
	public void notificationsOnRegistersTheTokenAndOffDeletesIt() throws Exception {
		NavigationActivity activity = open(server, "0661000001");
		MenuFragment menu = tab(activity, "menu_fragment");
		header(menu).findViewById(R.id.notification_btn).performClick();
		// Firebase's token service answers the tap with this device's token
		new NotificationCallback(menu).onSuccess("device-token-1");
		Steps.await("the bell on", () -> drawable(header(menu), R.id.notification_btn) == R.drawable.notification_red);
		assertEquals("enabled", AppUtils.getNotificationStatus(activity));
		assertEquals("device-token-1", tokens("213661000001").getJSONObject(0).getString("token"));

		// A second tap while enabled asks for confirmation first. Only the positive button
		// disables, after which the server holds no token and the notification_token preference is
		// gone.
		header(menu).findViewById(R.id.notification_btn).performClick();
		View confirm = awaitFragment(menu.getChildFragmentManager(), "generic_fragment").getView();
		assertEquals(activity.getString(R.string.alert_message_deactivate_notifications), text(confirm, R.id.alert_message));
		confirm.findViewById(R.id.positive_btn).performClick();
		Steps.await("the bell off", () -> drawable(header(menu), R.id.notification_btn) == R.drawable.notification_tuna);
		assertEquals("disabled", AppUtils.getNotificationStatus(activity));
		assertEquals(0, tokens("213661000001").length());
		assertNull(AppUtils.getPreference(activity, "notification_token"));
	}

	/** The contract's owner disconnects a line of the contract with that line's PIN2. */
	@Test
	public void theOwnerDisconnectsALineOfTheContract() throws Exception {
		NavigationActivity activity = open(server, "0661000002");
		MenuFragment menu = tab(activity, "menu_fragment");
		tapRow(menu.menuList, activity.getString(R.string.menu_option_services), activity.getString(R.string.menu_option_disconnect));
		View sheet = awaitFragment(menu.getChildFragmentManager(), "disconnect_fragment_dialog").getView();
		// Tab 1 of the sheet disconnects, as the sim helper also assumes.
		menu.disconnectFragment.tabs.getTabAt(1).select();
		type(sheet, R.id.number_edittext, "0661000004");
		type(sheet, R.id.pin2_edittext, "4321");
		sheet.findViewById(R.id.confirm_btn).performClick();

		View alert = awaitFragment(menu.getChildFragmentManager(), "generic_fragment").getView();
		assertEquals(activity.getString(R.string.alert_message_disconnect_success), text(alert, R.id.alert_message));
		// Only 0661000004 is disconnected; the owner's own number stays connected.
		assertEquals("disconnected", account(server, "213661000004").getString("line-status"));
		assertEquals("connected", account(server, "213661000002").getString("line-status"));
	}

	/** The plans the account may move to are listed; the one picked and confirmed becomes its plan. */
	@Test
	public void listsThePlansAndMigratesToThePickedOne() throws Exception {
		NavigationActivity activity = open(server, "0661000001");
		MenuFragment menu = tab(activity, "menu_fragment");
		tapRow(menu.menuList, activity.getString(R.string.menu_option_services), activity.getString(R.string.menu_option_migration));
		View sheet = awaitFragment(menu.getChildFragmentManager(), "migration_fragment_dialog").getView();
		layout(sheet);
		RecyclerView plans = sheet.findViewById(R.id.migrations_list);
		// Two plans are listed. The loop picks the Classique row by its checkbox text, which is
		// possible because layout has made the rows child views.
		assertEquals(2, plans.getAdapter().getItemCount());
		View classique = null;
		for (int i = 0; i < plans.getChildCount(); i++) {
			if ("Classique".equals(text(plans.getChildAt(i), R.id.checkbox))) {
				classique = plans.getChildAt(i);
			}
		}
		classique.findViewById(R.id.checkbox).performClick();
		// The first confirm shows the chosen plan's description; the second performs the
		// migration, after which the account's subscription type is Classique.
		sheet.findViewById(R.id.confirm_btn).performClick();
		assertEquals("L'offre prépayée.", text(sheet, R.id.migration_desc_txt));
		sheet.findViewById(R.id.confirm_btn).performClick();

		View alert = awaitFragment(menu.getChildFragmentManager(), "generic_fragment").getView();
		assertEquals(activity.getString(R.string.alert_message_migration_success, "Classique"), text(alert, R.id.alert_message));
		assertEquals("Classique", account(server, "213661000001").getString("subscription-type"));
	}

	/** The useful menu's shops open in the web view, the chat through its page prepared by the operator. */
	@Test
	public void shopsAndChatOpenTheirPages() throws Exception {
		NavigationActivity activity = open(server, "0661000001");
		MenuFragment menu = tab(activity, "menu_fragment");
		// The shops row opens in the in-app web view, with the shops address as its url extra.
		tapRow(menu.menuList, activity.getString(R.string.menu_option_useful), "Nos boutiques");
		Intent shops = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), shops.getComponent().getClassName());
		assertEquals("https://portal.example/boutiques", shops.getStringExtra("url"));

		tapRow(menu.menuList, "Discuter avec nous");
		// The chat row starts WebViewActivity, whose web view loads the chat page with the
		// account's international number appended as msisdn.
		WebViewActivity page = started(activity, WebViewActivity.class);
		assertEquals("https://portal.example/chat?msisdn=213661000001", shadowOf(page.webView).getLastLoadedUrl());
	}

	/**
	 * A file a page offers is saved in Downloads, under the name the page gives when its address
	 * has none; after a refusal the storage permission is asked for again.
	 */
	@Test
	public void aFileAPageOffersIsSavedInDownloads() throws Exception {
		NavigationActivity activity = open(server, "0661000001");
		MenuFragment menu = tab(activity, "menu_fragment");
		tapRow(menu.menuList, activity.getString(R.string.menu_option_useful), "Discuter avec nous");
		WebViewActivity page = started(activity, WebViewActivity.class);
		// The download listener the page set on its web view is called directly. The offered
		// address holds no file name, so the name must come from the content-disposition header.
		DownloadListener offer = shadowOf(page.webView).getDownloadListener();
		String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		String file = "https://portal.example/?invoice=42";
		String header = "attachment; filename=facture-42.pdf";

		// While the storage permission is missing, even with a rationale due, the offer leads to a
		// new permission request rather than a download.
		shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
		offer.onDownloadStart(file, "", header, "application/pdf", 0);
		assertEquals(storage, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);

		// Once the permission is granted, the same offer enqueues exactly one request, whose
		// destination is facture-42.pdf in the public Downloads directory.
		shadowOf(page.getApplication()).grantPermissions(storage);
		offer.onDownloadStart(file, "", header, "application/pdf", 0);
		ShadowDownloadManager.ShadowRequest saved = Shadow.extract(page.downloadRequest);
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		assertEquals(new File(downloads, "facture-42.pdf").getPath(), saved.getDestination().getPath());
		assertEquals(1, shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	/** Asks the PUK of the number with the identity code and gives the alert's message, then closes it. */
	private static String puk(MenuFragment menu, String number, String identity) {
		// Expects the services group to be open already, so only the PUK row is tapped.
		tapRow(menu.menuList, menu.getString(R.string.menu_option_puk));
		View sheet = awaitFragment(menu.getChildFragmentManager(), "puk_fragment_dialog").getView();
		type(sheet, R.id.number_edittext, number);
		type(sheet, R.id.pin2_edittext, identity);
		sheet.findViewById(R.id.confirm_btn).performClick();
		return closeAlert(menu);
	}

	/** Connects (tab 0) or disconnects (tab 1) the line with the PIN2 and gives the alert's message, then closes it. */
	private static String sim(MenuFragment menu, int tab, String number, String pin2) {
		tapRow(menu.menuList, menu.getString(R.string.menu_option_disconnect));
		View sheet = awaitFragment(menu.getChildFragmentManager(), "disconnect_fragment_dialog").getView();
		// Tab 0 connects and tab 1 disconnects.
		menu.disconnectFragment.tabs.getTabAt(tab).select();
		type(sheet, R.id.number_edittext, number);
		type(sheet, R.id.pin2_edittext, pin2);
		sheet.findViewById(R.id.confirm_btn).performClick();
		return closeAlert(menu);
	}

	/**
	 * Reads the alert's message, closes it with the neutral button and waits until its tag is
	 * gone, so the next sheet or alert cannot be mistaken for this one.
	 */
	private static String closeAlert(MenuFragment menu) {
		View alert = awaitFragment(menu.getChildFragmentManager(), "generic_fragment").getView();
		String message = text(alert, R.id.alert_message);
		alert.findViewById(R.id.neutral_btn).performClick();
		Steps.await("the alert closed", () -> menu.getChildFragmentManager().findFragmentByTag("generic_fragment") == null);
		return message;
	}

	/** Taps the photo, then the camera, and gives the permission request it makes. */
	private static ShadowActivity.PermissionsRequest tapCamera(Activity activity, MenuFragment menu) {
		header(menu).findViewById(R.id.update_pic_btn).performClick();
		awaitFragment(menu.getChildFragmentManager(), "picture_fragment").getView().findViewById(R.id.camera_btn).performClick();
		// Returns the last recorded request. When the permission is already granted, this can be
		// an earlier request, which is why the second caller ignores it.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getLastRequestedPermission();
	}

	/** The screen started last for a result with the action (the system's dialogs come before it). */
	private static Intent startedForResult(Activity activity, String action) {
		ShadowActivity.IntentForResult started;
		// Drains the queue of starts for result, skipping and consuming entries with other
		// actions, and fails if none has the requested action.
		while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			if (action.equals(started.intent.getAction())) {
				return started.intent;
			}
		}
		throw new AssertionError("nothing started for " + action);
	}

	private JSONArray tokens(String msisdn) throws Exception {
		// A missing notification-tokens array counts as empty, so the off check can compare
		// against length 0.
		JSONArray tokens = account(server, msisdn).optJSONArray("notification-tokens");
		return tokens == null ? new JSONArray() : tokens;
	}

	private static int drawable(View view, int id) {
		// Returns the resource id the image's drawable was created from, so the bell and photo
		// states are compared by drawable id.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
