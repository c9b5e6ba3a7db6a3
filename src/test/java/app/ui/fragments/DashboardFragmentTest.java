/*
 * Opens the main screen for one prepaid account and works the dashboard tab. The page helper finds
 * a package's page in the packages pager, and Steps.recharge opens the recharge sheet on a tab
 * index. Judging by the tests, index 0 is e-payment, 1 scratch card and 2 credit advance. Each
 * case checks what the screen shows and the account or order the test server records. In these
 * tests the account starts at a balance of 1500.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import com.brilerix.internet.ui.activities.WebViewActivity;
import com.brilerix.kossayinfo.R;

import app.ui.bundles.adapter.ConsultationFragment;
import app.ui.bundles.adapter.ConsultationPagerAdapter;
import app.ui.dialog.BonusDialogFragment;
import app.ui.dialog.ChargeDialog;
import app.ui.dialog.GenericDialog;
import app.ui.dialog.OfferSuccessDialog;
import app.ui.dialog.ScratchSuccessDialog;
import app.ui.dialog.PaymentDialog;
import app.util.text.DateUtils;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The dashboard (home_fragment of the main screen): the active packages, the flash
 * bonus, and the recharge sheet's three ways: scratch card, e-payment and credit
 * advance.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DashboardFragmentTest extends StandInBase {

	/**
	 * The local form of the account; the server keys it as 213661000001, with 213 in place of the
	 * leading 0.
	 */
	static final String PREPAID = "0661000001";

	@Test
	public void thePackagesPagerShowsWhatIsLeftOfEachActivePackage() throws Exception {
		DashboardFragment home = Steps.tab(Steps.open(server, PREPAID), "home_fragment");
		// Lays the view out so the pager's pages are created before they are read.
		Steps.layout(home.getView());

		ConsultationFragment page = page(home, "DATA_5GO");
		View card = page.getView();
		assertEquals("Pass 5 Go", Steps.text(card, R.id.item_consultation_title));
		// The initial amount is shown in MB: 5 Go is 5 × 1024 = 5120, of which 3100 remain.
		assertEquals(page.getString(R.string.double_mega_unit, "5120"), Steps.text(card, R.id.item_consultation_bundle_initial));
		assertEquals(page.getString(R.string.double_mega_unit, "3100"), Steps.text(card, R.id.item_consultation_bundle_remaining));
		assertEquals(page.getString(R.string.double_days_validity, "30"), Steps.text(card, R.id.item_consultation_time_initial));
		assertEquals(page.getString(R.string.double_days_validity, "20"), Steps.text(card, R.id.item_consultation_time_remaining));

		// tapping the validity ring shows the end date instead of the days left
		card.findViewById(R.id.item_consultation_time).performClick();
		// After the tap, the remaining slot shows the "until" label and the initial slot shows the
		// expiry date as dd/MM/yyyy HH:mm.
		assertEquals(page.getString(R.string.display_until), Steps.text(card, R.id.item_consultation_time_remaining));
		assertEquals(DateUtils.formatDate(page.offer.expiryAt, "dd/MM/yyyy HH:mm"), Steps.text(card, R.id.item_consultation_time_initial));
		// Two pages, one per active package of this account.
		assertEquals(2, home.packagesPager.getAdapter().getCount());
	}

	@Test
	public void theFreeFlashBonusIsOfferedOnceAndAddedWhenTaken() throws Exception {
		DashboardFragment home = Steps.tab(Steps.open(server, PREPAID), "home_fragment");

		// The bonus prompt comes up by itself when the dashboard opens, with no tap.
		BonusDialogFragment bonus = Steps.awaitFragment(home.getChildFragmentManager(), "bonus_confirmation_fragment");
		assertEquals("FLASH_BONUS", bonus.offer.getCode());
		bonus.getView().findViewById(R.id.confirm_btn).performClick();

		OfferSuccessDialog success = Steps.awaitFragment(home.getChildFragmentManager(), "operation_success_fragment");
		assertEquals("FLASH_BONUS", success.product.getCode());
		JSONObject account = Steps.account(server, "213661000001");
		assertTrue(codes(account.getJSONArray("connected-products")).contains("FLASH_BONUS"));
		// The balance stays at 1500, so taking the flash bonus costs nothing.
		assertEquals(1500, account.getInt("balance"));
		// A preference under the offer's code must exist once the bonus is taken.
		assertNotNull(Steps.pref("FLASH_BONUS"));
	}

	@Test
	public void aTypedScratchCardIsCreditedAndTheCreditShown() throws Exception {
		DashboardFragment home = Steps.tab(Steps.open(server, PREPAID), "home_fragment");
		ChargeDialog charge = Steps.recharge(home, 1);

		Steps.typeCardCode(charge, "12345678901234");
		charge.getView().findViewById(R.id.confirm_btn).performClick();

		ScratchSuccessDialog success = Steps.awaitFragment(home.getChildFragmentManager(), "operation_success_fragment");
		// The recharged amount is a floating value, compared with a delta of 0.
		assertEquals(1000, success.rechargedAmount, 0);
		// 1500 + 1000 from the card gives 2500, and the dashboard's credit text follows once the
		// success dialog is closed.
		assertEquals(2500, Steps.account(server, "213661000001").getInt("balance"));
		success.getView().findViewById(R.id.cancel_btn).performClick();
		Steps.await("the credit reloaded", () -> "2500 DA".equals(Steps.text(home.getView(), R.id.credit_txt)));
	}

	@Test
	public void aScratchCodeAlreadyUsedIsRefused() throws Exception {
		DashboardFragment home = Steps.tab(Steps.open(server, PREPAID), "home_fragment");
		ChargeDialog charge = Steps.recharge(home, 1);

		Steps.typeCardCode(charge, "11112222333344");
		charge.getView().findViewById(R.id.confirm_btn).performClick();

		GenericDialog alert = Steps.awaitFragment(home.getChildFragmentManager(), "generic_fragment");
		// A used code gets the code_used alert, and both the server balance and the shown credit
		// stay at 1500.
		assertEquals(home.getString(R.string.alert_message_code_used), Steps.text(alert.getView(), R.id.alert_message));
		assertEquals(1500, Steps.account(server, "213661000001").getInt("balance"));
		assertEquals("1500 DA", Steps.text(home.getView(), R.id.credit_txt));
	}

	@Test
	public void anEpaymentTopUpOpensThePaymentPageOfItsOrder() throws Exception {
		DashboardFragment home = Steps.tab(Steps.open(server, PREPAID), "home_fragment");
		ChargeDialog charge = Steps.recharge(home, 0);

		charge.getView().findViewById(R.id.plus_btn).performClick();
		// One tap on plus gives 1100, the amount the order must carry.
		assertEquals("1100", Steps.text(charge.getView(), R.id.epaiement_amount));
		charge.getView().findViewById(R.id.eflexy_confirm_btn).performClick();
		PaymentDialog payment = Steps.awaitFragment(home.getChildFragmentManager(), "invoices_payment_fragment");
		payment.getView().findViewById(R.id.cib_btn).performClick();
		payment.getView().findViewById(R.id.epaiement_check_terms).performClick();
		// CIB is chosen and the terms are ticked before confirm.
		payment.getView().findViewById(R.id.confirm_btn).performClick();

		WebViewActivity web = Steps.started(home.getActivity(), WebViewActivity.class);
		JSONObject order = new JSONObject(server.data()).getJSONArray("orders").getJSONObject(0);
		assertEquals("RECHARGE", order.getString("payment-type"));
		assertEquals("CIB", order.getString("card-type"));
		assertEquals(1100, order.getInt("amount"));
		assertEquals("pending", order.getString("state"));
		// The order is created pending, and the opened web view loads the payment page built from
		// its order id.
		assertEquals("https://selfcare.example/payments/" + order.getString("order-id"), shadowOf(web.webView).getLastLoadedUrl());
	}

	@Test
	public void aCreditAdvanceIsGrantedFromTheLoanTab() throws Exception {
		DashboardFragment home = Steps.tab(Steps.open(server, PREPAID), "home_fragment");
		ChargeDialog charge = Steps.recharge(home, 2);

		View row = charge.getView().findViewById(charge.tranquiloViewIds.get(0));
		assertEquals("100", Steps.text(row, R.id.tranquilo_amount));
		// Tapping the first advance row grants it directly; no confirmation dialog is answered
		// here.
		row.performClick();

		OfferSuccessDialog success = Steps.awaitFragment(home.getChildFragmentManager(), "operation_success_fragment");
		assertEquals("LOAN_100", success.product.getCode());
		JSONObject account = Steps.account(server, "213661000001");
		// 1500 + the 100 advance = 1600, with the advance recorded under loans.
		assertEquals(1600, account.getInt("balance"));
		assertEquals("LOAN_100", account.getJSONArray("loans").getJSONObject(0).getString("code"));
	}

	private static ConsultationFragment page(DashboardFragment home, String code) {
		ConsultationPagerAdapter adapter = (ConsultationPagerAdapter) home.packagesPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// instantiateItem hands back the page at each position so its offer code can be
			// compared; the first page whose code matches is returned.
			ConsultationFragment page = (ConsultationFragment) adapter.instantiateItem(home.packagesPager, i);
			if (code.equals(page.offer.getCode())) {
				return page;
			}
		}
		// Reached only when no page has the code.
		throw new AssertionError("no page for " + code);
	}

	private static String codes(JSONArray products) throws Exception {
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < products.length(); i++) {
			// Each code is followed by a space, so the caller can test membership with contains.
			codes.append(products.getJSONObject(i).getString("code")).append(' ');
		}
		return codes.toString();
	}
}
