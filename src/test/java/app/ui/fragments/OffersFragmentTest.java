package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.kossayinfo.R;

import app.ui.dialog.GenericDialog;
import app.ui.dialog.OfferDialogFragment;
import app.ui.dialog.OfferSuccessDialog;
import harness.StandIn;
import harness.StandInTestRunner;
import operator.OperatorServer;
import testing.Screens;

/**
 * J8: the offers tab of the main screen, an offer tapped, its sheet confirmed, the subscription
 * made by the operator (stand-in) and its outcome shown.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OffersFragmentTest {

	private OperatorServer server;

	@Before
	public void setUp() {
		server = StandIn.server();
		server.reset();
	}

	@Test
	public void anOfferConfirmedIsSubscribedAndItsPriceDebited() throws Exception {
		OffersFragment offers = openOffers("0661000001");
		tab(offers, "Internet");

		Screens.tapRow(offers.recyclerView, "Pass 1 Go");
		OfferDialogFragment sheet = Screens.awaitFragment(offers.getChildFragmentManager(), "offer_confirmation_fragment");
		sheet.getView().findViewById(R.id.confirm_btn).performClick();

		OfferSuccessDialog success = Screens.awaitFragment(offers.getChildFragmentManager(), "operation_success_fragment");
		assertEquals("DATA_1GO", success.product.getCode());
		JSONObject account = account("213661000001");
		assertEquals(1000, account.getInt("balance"));
		assertTrue(account.getJSONArray("connected-products").toString().contains("\"DATA_1GO\""));
	}

	@Test
	public void anOfferAboveTheBalanceIsRefusedWithNoBalance() throws Exception {
		OffersFragment offers = openOffers("0661000003");

		Screens.tapRow(offers.recyclerView, "Mix 1000");
		OfferDialogFragment sheet = Screens.awaitFragment(offers.getChildFragmentManager(), "offer_confirmation_fragment");
		sheet.getView().findViewById(R.id.confirm_btn).performClick();

		GenericDialog alert = Screens.awaitFragment(offers.getChildFragmentManager(), "generic_fragment");
		assertEquals(offers.getString(R.string.alert_message_balance_error), Screens.text(alert.getView(), R.id.alert_message));
		assertNull(offers.getChildFragmentManager().findFragmentByTag("operation_success_fragment"));
		assertEquals(800, account("213661000003").getInt("balance"));
	}

	private OffersFragment openOffers(String number) throws Exception {
		NavigationActivity activity = Screens.dashboard(server, number);
		activity.findViewById(R.id.nav_offers).performClick();
		return Screens.awaitFragment(activity.getSupportFragmentManager(), "offers_fragment");
	}

	private static void tab(OffersFragment offers, String title) {
		for (int i = 0; i < offers.tabLayout.getTabCount(); i++) {
			if (title.contentEquals(offers.tabLayout.getTabAt(i).getText())) {
				offers.tabLayout.getTabAt(i).view.performClick();
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	private JSONObject account(String msisdn) throws Exception {
		return Screens.account(server, msisdn);
	}
}
