/*
 * Checks buying an offer from the offers tab. A row is tapped, the confirmation sheet is awaited
 * by tag and confirmed, and the result is read both from the dialog the fragment shows and from
 * the account the server reports. openOffers opens the app for a local number and returns the
 * offers tab fragment.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import com.brilerix.kossayinfo.R;

import app.ui.dialog.GenericDialog;
import app.ui.dialog.OfferDialogFragment;
import app.ui.dialog.OfferSuccessDialog;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The offers tab of the main screen, an offer tapped, its sheet confirmed, the subscription
 * made by the operator (stand-in) and its outcome shown.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OffersFragmentTest extends StandInBase {

	@Test
	public void anOfferConfirmedIsSubscribedAndItsPriceDebited() throws Exception {
		OffersFragment offers = openOffers("0661000001");
		// Pass 5 Go sits on the Internet tab, while the other test finds Mix 1000 without picking
		// a tab.
		Steps.tapTab(offers.tabLayout, "Internet");

		Steps.tapRow(offers.recyclerView, "Pass 5 Go");
		OfferDialogFragment sheet = Steps.awaitFragment(offers.getChildFragmentManager(), "offer_confirmation_fragment");
		// the price shown is the one charged
		assertTrue(Steps.text(sheet.getView(), R.id.dialog_offer_price).startsWith(offers.getString(R.string.double_dinar_unit_space, "1200")));
		sheet.getView().findViewById(R.id.confirm_btn).performClick();

		OfferSuccessDialog success = Steps.awaitFragment(offers.getChildFragmentManager(), "operation_success_fragment");
		// The success dialog refers to DATA_5GO, which must also appear quoted in the account's
		// connected products.
		assertEquals("DATA_5GO", success.product.getCode());
		JSONObject account = Steps.account(server, "213661000001");
		assertEquals(300, account.getInt("balance"));
		assertTrue(account.getJSONArray("connected-products").toString().contains("\"DATA_5GO\""));
	}

	@Test
	public void anOfferAboveTheBalanceIsRefusedWithNoBalance() throws Exception {
		OffersFragment offers = openOffers("0661000003");

		Steps.tapRow(offers.recyclerView, "Mix 1000");
		OfferDialogFragment sheet = Steps.awaitFragment(offers.getChildFragmentManager(), "offer_confirmation_fragment");
		// 0661000003 holds 800, too little for this offer. Confirming therefore gives the balance
		// alert, no success dialog and an unchanged balance.
		sheet.getView().findViewById(R.id.confirm_btn).performClick();

		GenericDialog alert = Steps.awaitFragment(offers.getChildFragmentManager(), "generic_fragment");
		assertEquals(offers.getString(R.string.alert_message_balance_error), Steps.text(alert.getView(), R.id.alert_message));
		assertNull(offers.getChildFragmentManager().findFragmentByTag("operation_success_fragment"));
		assertEquals(800, Steps.account(server, "213661000003").getInt("balance"));
	}

	private OffersFragment openOffers(String number) throws Exception {
		return Steps.tab(Steps.open(server, number), "offers_fragment");
	}
}
