/*
 * Drives the dashboard's MGM and BIPSMS cards through their dialogs and checks the account records
 * on the test server. openInvitation and invite fill the ContactDialog. sendBipSms fills the
 * BeepSmsFragment and confirms it. awaitAlert waits for the generic_fragment answer. The tests
 * check one invitation per friend, a daily cap on free SMS, and an account reload while the SMS
 * sheet is open.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import app.model.Offer;
import app.remote.jobs.SubscriptionManager;
import app.ui.dialog.BeepSmsFragment;
import app.ui.dialog.ContactDialog;
import app.ui.dialog.GenericDialog;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The dashboard's bonus cards that the account's service items enable: inviting a friend
 * and the free "call me" / "flexy me" SMS.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BonusCardsTest extends StandInBase {

	@Test
	public void aFriendIsInvitedOnce() throws Exception {
		DashboardFragment home = Steps.tab(Steps.open(server, "0661000001"), "home_fragment");

		ContactDialog dialog = openInvitation(home);
		// not a mobile number: refused on the spot, nothing sent
		dialog.numberInput.setText("021234");
		// The DONE action submits the typed number. 021234 is refused with a toast, and the
		// confirm area stays GONE, so nothing can be sent.
		dialog.numberInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(home.getString(R.string.alert_message_invalid_number), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, dialog.getView().findViewById(R.id.confirm_container).getVisibility());
		invite(dialog, "0770123456");
		GenericDialog done = awaitAlert(home);
		assertEquals("mgm_success_tag", done.tag);
		// The server stores the number in international form: the leading 0 of 0770123456 becomes
		// 213, giving 213770123456.
		assertEquals("[\"213770123456\"]", Steps.account(server, "213661000001").getJSONObject("mgm").getJSONArray("invited").toString());
		done.getView().findViewById(R.id.neutral_btn).performClick();

		invite(openInvitation(home), "0770123456");
		// Inviting the same number again gets the already-invited message, and the invited list
		// stays at one entry.
		assertEquals(R.string.alert_message_mgm_already_invited, awaitAlert(home).messageRes);
		assertEquals(1, Steps.account(server, "213661000001").getJSONObject("mgm").getJSONArray("invited").length());
	}

	@Test
	public void freeSmsGoUntilTheDaysQuotaIsUsed() throws Exception {
		DashboardFragment home = Steps.tab(Steps.open(server, "0661000001"), "home_fragment");
		// Three sends, two of them call me, so the cap is reached with mixed options.
		String[] options = {"call me", "flexy me", "call me"};
		for (String option : options) {
			sendBipSms(home, option, "0661000003");
			GenericDialog sent = awaitAlert(home);
			assertEquals(home.getString(R.string.description_bip_sms_success), sent.messageText);
			sent.getView().findViewById(R.id.neutral_btn).performClick();
		}
		JSONArray sent = Steps.account(server, "213661000001").getJSONObject("bipsms").getJSONArray("sent");
		assertEquals(3, sent.length());
		assertEquals("213661000003", sent.getJSONObject(1).getString("to"));
		// The server records flexy me as option 2 and call me as option 1; entry 1 is the flexy me
		// send and entry 2 the second call me.
		assertEquals(2, sent.getJSONObject(1).getInt("option"));
		assertEquals(1, sent.getJSONObject(2).getInt("option"));

		sendBipSms(home, "flexy me", "0661000003");
		// A fourth send the same day is refused with description_no_bip_sms, and the count stays
		// at 3.
		assertEquals(home.getString(R.string.description_no_bip_sms), awaitAlert(home).messageText);
		assertEquals(3, Steps.account(server, "213661000001").getJSONObject("bipsms").getJSONArray("sent").length());
	}

	/** The dashboard reloads the account while the free SMS sheet is open: its packages come in too. */
	@Test
	public void theAccountReloadsUnderTheFreeSmsSheet() throws Exception {
		DashboardFragment home = Steps.tab(Steps.open(server, "0661000001"), "home_fragment");
		Steps.tapCard(home, "BIPSMS");
		Steps.awaitFragment(home.getChildFragmentManager(), "beep_sms_fragment");
		// Kept by reference: the wait below uses !=, so it passes only once the reload puts a new
		// list object in place, not when the old one is changed in place.
		List<Offer> packages = SubscriptionManager.getInstance().getData().getConnectedProducts();
		home.onRefresh();
		// Waits for both the refresh indicator to stop and the packages list to be replaced, with
		// the sheet still open.
		Steps.await("the packages reloaded", () -> !home.refreshLayout.isRefreshing()
				&& SubscriptionManager.getInstance().getData().getConnectedProducts() != packages);
	}

	private static ContactDialog openInvitation(DashboardFragment home) {
		Steps.tapCard(home, "MGM");
		// The MGM card opens its ContactDialog under the tag mgm_tag in the dashboard's child
		// fragments.
		ContactDialog dialog = Steps.awaitFragment(home.getChildFragmentManager(), "mgm_tag");
		dialog.getView().findViewById(R.id.phone_btn).performClick();
		return dialog;
	}

	private static void invite(ContactDialog dialog, String number) {
		dialog.numberInput.setText(number);
		dialog.numberInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The number is submitted with DONE before confirm is tapped, the same order the refused
		// case above relies on.
		dialog.getView().findViewById(R.id.confirm_btn).performClick();
	}

	private static void sendBipSms(DashboardFragment home, String option, String number) {
		Steps.tapCard(home, "BIPSMS");
		BeepSmsFragment dialog = Steps.awaitFragment(home.getChildFragmentManager(), "beep_sms_fragment");
		// Any option other than call me takes the flexy me button.
		dialog.getView().findViewById("call me".equals(option) ? R.id.bip_sms_appelle_moi_btn : R.id.bip_sms_flexili_btn).performClick();
		dialog.getView().findViewById(R.id.phone_btn).performClick();
		dialog.numberEditText.setText(number);
		dialog.numberEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// the typed number's row is the chosen one, and stays so when tapped
		View row = ((ViewGroup) dialog.getView().findViewById(R.id.number_container_bipsms)).getChildAt(0);
		row.performClick();
		ImageView mark = row.findViewById(R.id.contact_img);
		// The row counts as chosen when its image was created from contact_selected.
		assertEquals(R.drawable.contact_selected, shadowOf(mark.getDrawable()).getCreatedFromResId());
		dialog.getView().findViewById(R.id.confirm_btn).performClick();
	}

	/** The alert the dashboard shows once the request is answered. */
	private static GenericDialog awaitAlert(DashboardFragment home) {
		// Polls first, since the answer arrives after a network round trip; awaitFragment then
		// returns the dialog.
		Steps.await("the answer", () -> home.getChildFragmentManager().findFragmentByTag("generic_fragment") != null);
		GenericDialog alert = Steps.awaitFragment(home.getChildFragmentManager(), "generic_fragment");
		// The SMS sheet must be gone once the answer shows; for the MGM flow, which never opens
		// it, this check always holds.
		assertNull(home.getChildFragmentManager().findFragmentByTag("beep_sms_fragment"));
		return alert;
	}
}
