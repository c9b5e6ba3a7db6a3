/*
 * Opens the full screen of catalogue category 0 for a logged-in number and works its rows against
 * the server. open logs in, loads the tones, then builds the screen with the tone to show first.
 * The rows follow the category order, and the test's pairs show row n holding tone T10n. Buying,
 * gifting and deleting go through a confirmation dialog. Each effect is awaited on the server's
 * account data or on the view model, because the requests finish asynchronously. Refused requests
 * are checked to leave balances and owned tones unchanged.
 */
package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Steps.account;
import static testing.Steps.awaitFragment;
import static testing.Steps.row;
import static testing.Steps.text;
import static testing.Steps.toneIds;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import app.api.ResultCode;
import app.ui.dialog.ContactDialog;
import app.ui.dialog.GenericDialog;
import com.google.android.exoplayer2.Player;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * A catalogue category in full, the preview of its tones (through the
 * PlayerController), buying a tone and deleting an owned one.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RbtCategoriesActivityTest extends StandInBase {

	static final String MSISDN = "213661000001";
	static final String OTHER = "213661000002";

	/**
	 * Logging in and loading the tones must come before the screen is built, because the screen
	 * starts from the tones already loaded.
	 */
	private RbtCategoriesActivity open(String number, String toneId) throws Exception {
		Steps.logIn(server, number);
		Steps.loadTones();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RbtCategoriesActivity.class);
		intent.putExtra("category_index", 0);
		// The tone_index extra carries a tone id such as T102 despite its name, and that tone's
		// row opens with its player.
		intent.putExtra("tone_index", toneId);
		return Robolectric.buildActivity(RbtCategoriesActivity.class, intent).setup().get();
	}

	@Test
	public void browsesACategoryAndPreviewsItsTones() throws Exception {
		RbtCategoriesActivity activity = open("0661000001", "T102");
		// the tab showed three tones of the category; the screen loads all five
		Steps.await("the whole category", () -> activity.recyclerView.getAdapter().getItemCount() == 5);
		assertEquals("Top", activity.getTitle().toString());
		// Row 2 holds T102, the tone passed in, so its player is visible while row 4's is hidden.
		View aicha = row(activity.recyclerView, 2);
		assertEquals("Aicha", text(aicha, R.id.tone_name));
		assertEquals(View.VISIBLE, aicha.findViewById(R.id.tone_player).getVisibility());
		assertEquals(View.GONE, row(activity.recyclerView, 4).findViewById(R.id.tone_player).getVisibility());
		// The screen has asked the server for T102's preview file.
		Steps.await("the preview of the tapped tone", () -> server.audioSent().contains("selfcare.example/assets/tones/T102.wav"));

		// another tone: its row opens on the player, which loads its preview
		View zina = row(activity.recyclerView, 4);
		assertEquals("Zina", text(zina, R.id.tone_name));
		// Tapping another row moves the player to it: T104's preview is requested, row 4 shows the
		// player and row 2 hides it.
		zina.performClick();
		Steps.await("the other preview", () -> server.audioSent().contains("selfcare.example/assets/tones/T104.wav"));
		assertEquals(View.VISIBLE, row(activity.recyclerView, 4).findViewById(R.id.tone_player).getVisibility());
		assertEquals(View.GONE, row(activity.recyclerView, 2).findViewById(R.id.tone_player).getVisibility());
		assertTrue(activity.player.url.endsWith("/assets/tones/T104.wav"));

		// the play button plays the loaded preview, and pauses it
		Steps.await("the preview loaded", () -> activity.player.player.getPlaybackState() == Player.STATE_READY);
		assertFalse(activity.player.player.getPlayWhenReady());
		View play = row(activity.recyclerView, 4).findViewById(R.id.play_btn);
		// The same button plays, then pauses.
		play.performClick();
		assertTrue(activity.player.player.isPlaying());
		play.performClick();
		assertFalse(activity.player.player.getPlayWhenReady());
	}

	@Test
	public void buysAToneAndDeletesAnOwnedOne() throws Exception {
		RbtCategoriesActivity activity = open("0661000001", "T101");
		Steps.await("the whole category", () -> activity.recyclerView.getAdapter().getItemCount() == 5);
		View abdelkader = row(activity.recyclerView, 1);
		// On a tone the number does not own, this button buys it after a confirmation that names
		// the tone.
		abdelkader.findViewById(R.id.download_btn).performClick();
		GenericDialog confirm = awaitFragment(activity, "generic_fragment");
		assertTrue(text(confirm.getView(), R.id.alert_message).contains("Abdelkader"));
		confirm.getView().findViewById(R.id.positive_btn).performClick();

		Steps.await("the purchase", () -> toneIds(account(server, MSISDN), "owned").contains("T101"));
		// The tone costs 50, taken from a balance of 1500.
		assertEquals(1500 - 50, account(server, MSISDN).getInt("balance"));
		// The screen reloads the tones, and row 1's tone is then marked as linked.
		Steps.await("the tones loaded again", () -> activity.viewModel.group.getTones().get(1).linked);
		GenericDialog congrats = awaitFragment(activity, "generic_fragment");
		assertEquals(activity.getString(R.string.rbt_success_download), text(congrats.getView(), R.id.alert_message));
		congrats.getView().findViewById(R.id.neutral_btn).performClick();
		// An owned tone shows the display_until text in place of its price.
		assertEquals(activity.getString(R.string.display_until), text(row(activity.recyclerView, 1), R.id.tone_price));

		// the owned tone of the category: its button deletes it
		row(activity.recyclerView, 0).performClick();
		// Row 0 holds T100, which the number owns, so its button deletes the tone after the
		// confirmation.
		row(activity.recyclerView, 0).findViewById(R.id.download_btn).performClick();
		awaitFragment(activity, "generic_fragment").getView().findViewById(R.id.positive_btn).performClick();
		Steps.await("the deletion", () -> !toneIds(account(server, MSISDN), "owned").contains("T100"));
		// Only T101 is left owned, which shows the deletion removed T100 and kept the tone just
		// bought.
		assertEquals("T101", toneIds(account(server, MSISDN), "owned"));
	}

	@Test
	public void refusedRequestsChangeNothing() throws Exception {
		// the tone service of this number is off: it can't buy a tone
		RbtCategoriesActivity activity = open("0661000002", "T101");
		Steps.await("the whole category", () -> activity.recyclerView.getAdapter().getItemCount() == 5);
		row(activity.recyclerView, 1).findViewById(R.id.download_btn).performClick();
		awaitFragment(activity, "generic_fragment").getView().findViewById(R.id.positive_btn).performClick();
		// The refusal is read from the view model's status, since the server changes nothing.
		Steps.await("the refusal", () -> activity.viewModel.statusLiveData.getValue() == ResultCode.error_unauthorized);
		GenericDialog refused = awaitFragment(activity, "generic_fragment");
		assertEquals(activity.getString(R.string.alert_message_unauthorized), text(refused.getView(), R.id.alert_message));
		refused.getView().findViewById(R.id.neutral_btn).performClick();
		// The refused purchase added no tone to this number.
		assertEquals("", toneIds(account(server, OTHER), "owned"));

		// a tone given to a number that is no customer's
		row(activity.recyclerView, 1).findViewById(R.id.gift_btn).performClick();
		ContactDialog gift = awaitFragment(activity, "rbt_gift");
		// The phone button switches the gift dialog to typing a number; the Done action then
		// checks it before Confirm.
		gift.getView().findViewById(R.id.phone_btn).performClick();
		gift.numberInput.setText("0661000099");
		gift.numberInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		gift.getView().findViewById(R.id.confirm_btn).performClick();
		// Giving to a number that is not a customer ends with error_code_invalid.
		Steps.await("the refusal", () -> activity.viewModel.statusLiveData.getValue() == ResultCode.error_code_invalid);
		// The refresh spinner stops after the refusal.
		assertFalse(activity.refreshLayout.isRefreshing());
		// A balance still at 5000 shows that the refused gift charged nothing.
		assertEquals(5000, account(server, OTHER).getInt("balance"));
	}
}
