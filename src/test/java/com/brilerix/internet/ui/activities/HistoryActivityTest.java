package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import com.brilerix.kossayinfo.R;

import app.ui.dialog.OfferDialogFragment;
import app.ui.dialog.OfferSuccessDialog;
import harness.StandIn;
import harness.StandInTestRunner;
import operator.OperatorServer;
import testing.Screens;
import testing.Steps;

/**
 * J10: the whole subscription history (the dashboard's "plus"), and an earlier offer taken again
 * from its row.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HistoryActivityTest {

	private OperatorServer server;

	@Before
	public void setUp() {
		server = StandIn.server();
		server.reset();
	}

	@Test
	public void anEarlierOfferIsTakenAgainFromTheHistory() throws Exception {
		NavigationActivity main = Screens.dashboard(server, "0661000001");
		main.findViewById(R.id.plus_btn).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), started.getComponent().getClassName());
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, started).setup().get();

		Screens.layout(history.recyclerView);
		assertEquals(3, history.recyclerView.getChildCount());
		View row = null;
		for (int i = 0; i < history.recyclerView.getChildCount(); i++) {
			if (Screens.shows(history.recyclerView.getChildAt(i), "Mix 1000")) {
				row = history.recyclerView.getChildAt(i);
			}
		}
		row.findViewById(R.id.item_reactivation).performClick();
		OfferDialogFragment sheet = Screens.awaitFragment(history.getSupportFragmentManager(), "offer_confirmation_fragment");
		assertEquals("MIX_1000", sheet.offer.getCode());
		sheet.getView().findViewById(R.id.confirm_btn).performClick();

		OfferSuccessDialog success = Screens.awaitFragment(history.getSupportFragmentManager(), "operation_success_fragment");
		assertEquals("MIX_1000", success.product.getCode());
		JSONObject account = Screens.account(server, "213661000001");
		assertEquals(500, account.getInt("balance"));
		assertEquals(4, account.getJSONArray("subscription-history").length());
		success.getView().findViewById(R.id.cancel_btn).performClick();
		Steps.await("the history reloaded", () -> {
			Screens.layout(history.recyclerView);
			return history.recyclerView.getChildCount() == 4;
		});
	}
}
