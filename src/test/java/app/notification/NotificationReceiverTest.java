/*
 * Builds the app's messaging service in Robolectric, feeds it RemoteMessage objects made by
 * push(), and checks what the main screen in front shows and does for each kind of tag.
 * ShadowActivityReceiver sits under every BroadcastReceiver in these tests and swaps the sender's
 * context for the resumed screen that registered the receiver, so dialogs open on that screen. The
 * first test answers each push's alert with answer() before sending the next push, and ends with a
 * token renewal. The second opens no screen, so the push ends up as a status-bar notification.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Steps.account;
import static testing.Steps.awaitFragment;
import static testing.Steps.open;
import static testing.Steps.text;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import app.ui.base.BaseActivity;
import base.util.AppUtils;
import com.brilerix.internet.services.logging.BrilerixSenderService;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.kossayinfo.R;
import com.google.firebase.messaging.RemoteMessage;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * Pushes as Firebase hands them to the app's messaging service, shown by the screen in front and
 * acted on from their dialogs.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = NotificationReceiverTest.ShadowActivityReceiver.class)
public class NotificationReceiverTest extends StandInBase {

	/**
	 * As on a device, the receiver a screen registered is handed that screen when a broadcast
	 * reaches it; Robolectric hands it the sender's context instead.
	 */
	@Implements(BroadcastReceiver.class)
	public static class ShadowActivityReceiver extends ShadowBroadcastReceiver {

		/**
		 * Robolectric injects the receiver this shadow stands under; it is compared with each
		 * screen's receiver field.
		 */
		@RealObject
		BroadcastReceiver real;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			// Every resumed BaseActivity is checked and the loop does not stop early, so if
			// several match, the last one becomes the context. If none matches, the sender's
			// context is passed on unchanged.
			for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
				if (activity instanceof BaseActivity && ((BaseActivity) activity).receiver == real) {
					context = activity;
				}
			}
			super.onReceive(context, intent, abort);
		}
	}

	/** An offer push subscribes on confirmation; the other kinds open a screen, a link, the store or an alert. */
	@Test
	public void eachKindOfPushIsShownAndActedOn() throws Exception {
		// Logs in the number against the test server and returns its main screen, which must exist
		// before the pushes so that one screen shows them.
		NavigationActivity activity = open(server, "0661000001");
		// Created directly rather than bound, so onMessageReceived and onNewToken can be called on
		// the test thread.
		BrilerixSenderService service = Robolectric.buildService(BrilerixSenderService.class).create().get();

		JSONObject pass = new JSONObject().put("code", "DATA_1GO").put("type", "data").put("price", "500")
				.put("illegible", true).put("name", localized("Pass 1 Go"));
		// The account has 1500 at the start of these tests (the refused scratch code case shows
		// it), so confirming the 500 offer is expected to leave 1000 and add DATA_1GO to the
		// connected products.
		service.onMessageReceived(push(1, "offer_present", pass));
		View offer = awaitFragment(activity, "offer_present").getView();
		offer.findViewById(R.id.confirm_btn).performClick();
		awaitFragment(activity, "operation_success_fragment");
		JSONObject account = account(server, "213661000001");
		assertEquals(1000, account.getInt("balance"));
		assertTrue(account.getJSONArray("connected-products").toString().contains("\"code\":\"DATA_1GO\""));

		service.onMessageReceived(push(2, "fragment_open", new JSONObject().put("parent_fragment", "sharing_fragment")));
		// A fragment_open push asks first; the positive button then switches the screen to the
		// parent_fragment named in the data.
		answer(activity, R.id.positive_btn);
		assertEquals("sharing_fragment", activity.currentKey);

		service.onMessageReceived(push(3, "url_open", new JSONObject().put("url", "https://portal.example/promo")));
		// The positive button of a url_open alert starts an ACTION_VIEW intent on exactly the
		// pushed url.
		answer(activity, R.id.positive_btn);
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://portal.example/promo", link.getDataString());

		service.onMessageReceived(push(4, "app_update", new JSONObject().put("version", 40021)));
		// The update button opens the store page built from the app's own package name; the pushed
		// version number is not part of the link.
		answer(activity, R.id.positive_btn);
		assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

		service.onMessageReceived(push(5, "app_open", new JSONObject()));
		// app_open only shows the alert. Its message is the French text of the body, which
		// localized() sets to the same text in every language.
		assertEquals("Message 5", text(awaitFragment(activity, "generic_fragment").getView(), R.id.alert_message));

		// Firebase renews the device's token: the operator gets the new one
		service.onNewToken("device-token-2");
		// The token is sent to the server off the main thread, so the test polls until the
		// notification status preference reads enabled before checking the stored token and the
		// server's list.
		Steps.await("the new token registered", () -> "enabled".equals(AppUtils.getNotificationStatus(activity)));
		assertEquals("device-token-2", AppUtils.getPreference(activity, "notification_token"));
		assertTrue(account(server, "213661000001").getJSONArray("notification-tokens").toString().contains("\"token\":\"device-token-2\""));
	}

	/** A push that no screen shows (the app is in the background) goes to the status bar. */
	@Test
	public void aPushNoScreenShowsGoesToTheStatusBar() throws Exception {
		BrilerixSenderService service = Robolectric.buildService(BrilerixSenderService.class).create().get();
		// No activity is open here, so no registered screen takes the broadcast.
		service.onMessageReceived(push(6, "app_open", new JSONObject()));
		// Runs the work the service posted to the main thread, so the notification exists before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the push's id, 6.
		Notification shown = shadowOf(manager).getNotification(6);
		assertEquals("Titre 6", shadowOf(shown).getContentTitle().toString());
		assertEquals("Message 6", shadowOf(shown).getContentText().toString());
	}

	/** Taps the button of the push's alert. */
	private static void answer(NavigationActivity activity, int button) {
		awaitFragment(activity, "generic_fragment").getView().findViewById(button).performClick();
		// Runs what the click posted, so the started intent or the new screen is there for the
		// assertions that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A push as Firebase delivers it: every value as text. */
	private static RemoteMessage push(int id, String tag, JSONObject data) throws Exception {
		Bundle bundle = new Bundle();
		// Firebase data values are strings only, so the id and the localized title and body go in
		// as text.
		bundle.putString("id", String.valueOf(id));
		bundle.putString("tag", tag);
		bundle.putString("title", localized("Titre " + id).toString());
		bundle.putString("body", localized("Message " + id).toString());
		bundle.putString("data", data.toString());
		return new RemoteMessage(bundle);
	}

	private static JSONObject localized(String fr) throws Exception {
		// Gives the same text for fr, ar and en, so the assertions hold whatever language the app
		// picks.
		return new JSONObject().put("text", new JSONObject().put("fr", fr).put("ar", fr).put("en", fr));
	}
}
