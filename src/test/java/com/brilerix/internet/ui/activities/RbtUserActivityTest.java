/*
 * Tests the user's own tones screen with two numbers sharing one server: gifting, declining,
 * accepting, and the service switch. open logs in, loads the tones and waits for more than the
 * status row, so every test starts on a filled list. The list is, in order: the status row, "my
 * tones", the owned tones, "gifts" and the received tones, so indexes shift with what the account
 * holds. Row buttons mean different things by section: on an owned tone gift_btn gives it away, on
 * a received tone it accepts it, and download_btn declines a gift.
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
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.ContactDialog;
import app.ui.dialog.GenericDialog;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The user's tones: giving a tone to another number, which declines it, accepting
 * a tone given to the user, and switching the tone service off and on.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RbtUserActivityTest extends StandInBase {

	static final String ME = "213661000001";
	static final String FRIEND = "213661000003";

	/**
	 * Logging in as another number on the same server is how the test switches between the giver
	 * and the one receiving the gift.
	 */
	private RbtUserActivity open(String number, String toneId) throws Exception {
		Steps.logIn(server, number);
		Steps.loadTones();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RbtUserActivity.class);
		intent.putExtra("tone_index", toneId);
		RbtUserActivity activity = Robolectric.buildActivity(RbtUserActivity.class, intent).setup().get();
		// The status row can be the only row, so more than one row means the tones have arrived.
		Steps.await("the tones", () -> activity.recyclerView.getAdapter().getItemCount() > 1);
		return activity;
	}

	@Test
	public void givesAToneToANumberWhichDeclinesIt() throws Exception {
		RbtUserActivity activity = open("0661000001", "T100");
		// status, "my tones", T100, "gifts", T200
		View yaRayah = row(activity.recyclerView, 2);
		assertEquals("Ya Rayah", text(yaRayah, R.id.tone_name));
		yaRayah.findViewById(R.id.gift_btn).performClick();
		ContactDialog gift = awaitFragment(activity, "rbt_gift");
		gift.getView().findViewById(R.id.phone_btn).performClick();

		// a number that is not a mobile number is refused where it is typed
		gift.numberInput.setText("021000000");
		// The number is checked when Done is pressed; it is refused with a toast and the confirm
		// area stays hidden.
		gift.numberInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(activity.getString(R.string.alert_message_invalid_number), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, gift.getView().findViewById(R.id.confirm_container).getVisibility());

		gift.numberInput.setText("0661000003");
		gift.numberInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.VISIBLE, gift.getView().findViewById(R.id.confirm_container).getVisibility());
		gift.getView().findViewById(R.id.confirm_btn).performClick();
		// The friend's gifts must be exactly T100, not just contain it.
		Steps.await("the gift", () -> toneIds(account(server, FRIEND), "presents").equals("T100"));
		// The giver pays 50 out of 1500.
		assertEquals(1500 - 50, account(server, ME).getInt("balance"));
		GenericDialog congrats = awaitFragment(activity, "generic_fragment");
		assertEquals(activity.getString(R.string.rbt_success_gift), text(congrats.getView(), R.id.alert_message));

		// the other number finds the tone among its gifts, and declines it
		RbtUserActivity friend = open("0661000003", "T100");
		// status, "my tones", none, "gifts", T100
		View given = row(friend.recyclerView, 4);
		assertEquals("0661000001", text(given, R.id.tone_singer));
		// On a received tone this button declines the gift once the dialog is confirmed.
		given.findViewById(R.id.download_btn).performClick();
		awaitFragment(friend, "generic_fragment").getView().findViewById(R.id.positive_btn).performClick();
		Steps.await("the gift declined", () -> toneIds(account(server, FRIEND), "presents").isEmpty());
		// Declining leaves the tone neither among the friend's gifts nor among the tones it owns.
		assertEquals("", toneIds(account(server, FRIEND), "owned"));
	}

	@Test
	public void acceptsAGiftedTone() throws Exception {
		RbtUserActivity activity = open("0661000001", "T200");
		View harraz = row(activity.recyclerView, 4);
		assertEquals("El Harraz", text(harraz, R.id.tone_name));
		// On a received tone this button accepts it without a dialog.
		harraz.findViewById(R.id.gift_btn).performClick();
		// T200 joins T100 as owned, in that order, and the gifts list empties.
		Steps.await("the gift accepted", () -> toneIds(account(server, ME), "owned").equals("T100,T200"));
		assertEquals("", toneIds(account(server, ME), "presents"));
		// loaded again: status, "my tones", T100, T200, and no gifts left
		Steps.await("my tones again", () -> activity.recyclerView.getAdapter().getItemCount() == 4);
		assertEquals("El Harraz", text(row(activity.recyclerView, 3), R.id.tone_name));
	}

	@Test
	public void switchesTheToneServiceOffAndOn() throws Exception {
		// An empty tone id opens the screen without any tone picked.
		RbtUserActivity activity = open("0661000001", "");
		View status = row(activity.recyclerView, 0);
		CompoundButton toggle = status.findViewById(R.id.item_status_btn);
		assertEquals(activity.getString(R.string.display_status_active), text(status, R.id.item_status_txt));
		assertTrue(toggle.isChecked());

		// Switching off sets the server's tone service status to deleted; the row then shows not
		// active and unchecked.
		toggle.performClick();
		Steps.await("the service off", () -> "deleted".equals(account(server, ME).optJSONObject("rbt").optString("status")));
		Steps.await("the status shown", () -> text(row(activity.recyclerView, 0), R.id.item_status_txt)
				.equals(activity.getString(R.string.display_status_not_active)));
		assertFalse(((CompoundButton) row(activity.recyclerView, 0).findViewById(R.id.item_status_btn)).isChecked());
		// The dialog that follows is dismissed before the switch is used again.
		awaitFragment(activity, "generic_fragment").getView().findViewById(R.id.neutral_btn).performClick();

		// Switching back on sets the status to created, and the row shows active again.
		row(activity.recyclerView, 0).findViewById(R.id.item_status_btn).performClick();
		Steps.await("the service on", () -> "created".equals(account(server, ME).optJSONObject("rbt").optString("status")));
		Steps.await("the status shown", () -> text(row(activity.recyclerView, 0), R.id.item_status_txt)
				.equals(activity.getString(R.string.display_status_active)));
	}
}
