/*
 * Opens the history from the dashboard's plus button with three rows and reactivates "Mix 1000"
 * from its row. It confirms the offer in the offer sheet, and the success dialog must name the
 * same product code. The server account is then checked for the new balance and for a fourth
 * history entry. Closing the success dialog reloads the list to four rows.
 */
package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import com.brilerix.kossayinfo.R;

import app.ui.dialog.OfferDialogFragment;
import app.ui.dialog.OfferSuccessDialog;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The whole subscription history (the dashboard's "plus"), and an earlier offer taken again
 * from its row.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HistoryActivityTest extends StandInBase {

	@Test
	public void anEarlierOfferIsTakenAgainFromTheHistory() throws Exception {
		NavigationActivity main = Steps.open(server, "0661000001");
		main.findViewById(R.id.plus_btn).performClick();
		HistoryActivity history = Steps.started(main, HistoryActivity.class);

		Steps.layout(history.recyclerView);
		// getChildCount counts the row views laid out on screen, not the adapter's items, so this
		// check counts all three only while every row fits on screen.
		assertEquals(3, history.recyclerView.getChildCount());
		Steps.row(history.recyclerView, "Mix 1000").findViewById(R.id.item_reactivation).performClick();
		OfferDialogFragment sheet = Steps.awaitFragment(history.getSupportFragmentManager(), "offer_confirmation_fragment");
		assertEquals("MIX_1000", sheet.offer.getCode());
		sheet.getView().findViewById(R.id.confirm_btn).performClick();

		OfferSuccessDialog success = Steps.awaitFragment(history.getSupportFragmentManager(), "operation_success_fragment");
		assertEquals("MIX_1000", success.product.getCode());
		JSONObject account = Steps.account(server, "213661000001");
		// The account read back from the server must show the balance after the purchase and a
		// fourth entry in subscription-history.
		assertEquals(500, account.getInt("balance"));
		assertEquals(4, account.getJSONArray("subscription-history").length());
		success.getView().findViewById(R.id.cancel_btn).performClick();
		// The list is laid out again on every check, because rows bound after the reload are not
		// counted until a layout pass creates their views.
		Steps.await("the history reloaded", () -> {
			Steps.layout(history.recyclerView);
			return history.recyclerView.getChildCount() == 4;
		});
	}
}
