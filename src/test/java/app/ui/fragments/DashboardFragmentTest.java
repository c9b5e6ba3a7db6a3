package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.WebViewActivity;
import com.brilerix.internet.ui.controls.CircleTextView;
import com.brilerix.kossayinfo.R;

import app.ui.bundles.adapter.ConsultationFragment;
import app.ui.bundles.adapter.ConsultationPagerAdapter;
import app.ui.dialog.BonusDialogFragment;
import app.ui.dialog.ChargeDialog;
import app.ui.dialog.GenericDialog;
import app.ui.dialog.OfferSuccessDialog;
import app.ui.dialog.OfferSuccessDialog2;
import app.ui.dialog.PaymentDialog;
import app.util.text.DateUtils;
import base.util.AppUtils;
import harness.StandIn;
import harness.StandInTestRunner;
import operator.OperatorServer;
import testing.Screens;
import testing.Steps;

/**
 * Jobs of the dashboard (home_fragment of the main screen): the active packages (J7), the flash
 * bonus (J9), and the recharge sheet's three ways: scratch card (J13), e-payment (J14) and credit
 * advance (J15).
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DashboardFragmentTest {

	static final String PREPAID = "0661000001";

	private OperatorServer server;

	@Before
	public void setUp() {
		server = StandIn.server();
		server.reset();
	}

	@Test
	public void thePackagesPagerShowsWhatIsLeftOfEachActivePackage() throws Exception {
		DashboardFragment home = home(PREPAID);
		Screens.layout(home.getView());

		ConsultationFragment page = page(home, "DATA_5GO");
		View card = page.getView();
		assertEquals("Pass 5 Go", Screens.text(card, R.id.item_consultation_title));
		assertEquals("5120 MB", Screens.text(card, R.id.item_consultation_bundle_initial));
		assertEquals("3100 MB", Screens.text(card, R.id.item_consultation_bundle_remaining));
		CircleTextView ring = card.findViewById(R.id.item_consultation_bundle_progress);
		assertEquals(5120, ring.getMax());
		assertEquals(3100, ring.getProgress());
		assertEquals("30 days", Screens.text(card, R.id.item_consultation_time_initial));
		assertEquals("20 days", Screens.text(card, R.id.item_consultation_time_remaining));

		// tapping the validity ring shows the end date instead of the days left
		card.findViewById(R.id.item_consultation_time).performClick();
		assertEquals(page.getString(R.string.display_until), Screens.text(card, R.id.item_consultation_time_remaining));
		assertEquals(DateUtils.formatDate(page.offer.expiryAt, "dd/MM/yyyy HH:mm"), Screens.text(card, R.id.item_consultation_time_initial));
		assertEquals(2, home.packagesPager.getAdapter().getCount());
	}

	@Test
	public void theFreeFlashBonusIsOfferedOnceAndAddedWhenTaken() throws Exception {
		DashboardFragment home = home(PREPAID);

		BonusDialogFragment bonus = Screens.awaitFragment(home.getChildFragmentManager(), "bonus_confirmation_fragment");
		assertEquals("FLASH_BONUS", bonus.offer.getCode());
		bonus.getView().findViewById(R.id.confirm_btn).performClick();

		OfferSuccessDialog success = Screens.awaitFragment(home.getChildFragmentManager(), "operation_success_fragment");
		assertEquals("FLASH_BONUS", success.product.getCode());
		JSONObject account = account("213661000001");
		assertTrue(codes(account.getJSONArray("connected-products")).contains("FLASH_BONUS"));
		assertEquals(1500, account.getInt("balance"));
		assertNotNull(AppUtils.getPreference(AppDelegate.instance, "FLASH_BONUS"));
	}

	@Test
	public void aTypedScratchCardIsCreditedAndTheCreditShown() throws Exception {
		DashboardFragment home = home(PREPAID);
		ChargeDialog charge = openRecharge(home, 1);

		type(charge, "12345678901234");
		charge.getView().findViewById(R.id.confirm_btn).performClick();

		OfferSuccessDialog2 success = Screens.awaitFragment(home.getChildFragmentManager(), "operation_success_fragment");
		assertEquals(1000, success.offerAmount, 0);
		assertEquals(2500, account("213661000001").getInt("balance"));
		success.getView().findViewById(R.id.cancel_btn).performClick();
		Steps.await("the credit reloaded", () -> "2500 DA".equals(Screens.text(home.getView(), R.id.credit_txt)));
	}

	@Test
	public void aScratchCodeAlreadyUsedIsRefused() throws Exception {
		DashboardFragment home = home(PREPAID);
		ChargeDialog charge = openRecharge(home, 1);

		type(charge, "11112222333344");
		charge.getView().findViewById(R.id.confirm_btn).performClick();

		GenericDialog alert = Screens.awaitFragment(home.getChildFragmentManager(), "generic_fragment");
		assertEquals(home.getString(R.string.alert_message_code_used), Screens.text(alert.getView(), R.id.alert_message));
		assertEquals(1500, account("213661000001").getInt("balance"));
		assertEquals("1500 DA", Screens.text(home.getView(), R.id.credit_txt));
	}

	@Test
	public void anEpaymentTopUpOpensThePaymentPageOfItsOrder() throws Exception {
		DashboardFragment home = home(PREPAID);
		ChargeDialog charge = openRecharge(home, 0);

		charge.getView().findViewById(R.id.plus_btn).performClick();
		assertEquals("1100", Screens.text(charge.getView(), R.id.epaiement_amount));
		charge.getView().findViewById(R.id.eflexy_confirm_btn).performClick();
		PaymentDialog payment = Screens.awaitFragment(home.getChildFragmentManager(), "invoices_payment_fragment");
		payment.getView().findViewById(R.id.cib_btn).performClick();
		payment.getView().findViewById(R.id.epaiement_check_terms).performClick();
		payment.getView().findViewById(R.id.confirm_btn).performClick();

		Intent[] page = new Intent[1];
		Steps.await("the payment page", () -> (page[0] = shadowOf(home.getActivity()).getNextStartedActivity()) != null);
		JSONObject order = new JSONObject(server.data()).getJSONArray("orders").getJSONObject(0);
		assertEquals("RECHARGE", order.getString("payment-type"));
		assertEquals("CIB", order.getString("card-type"));
		assertEquals(1100, order.getInt("amount"));
		assertEquals("pending", order.getString("state"));
		assertEquals(WebViewActivity.class.getName(), page[0].getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page[0]).setup().get();
		assertEquals("https://selfcare.example/payments/" + order.getString("order-id"), shadowOf(web.webView).getLastLoadedUrl());
	}

	@Test
	public void aCreditAdvanceIsGrantedFromTheLoanTab() throws Exception {
		DashboardFragment home = home(PREPAID);
		ChargeDialog charge = openRecharge(home, 2);

		View row = charge.getView().findViewById(charge.tranquiloViewIds.get(0));
		assertEquals("100", Screens.text(row, R.id.tranquilo_amount));
		row.performClick();

		OfferSuccessDialog success = Screens.awaitFragment(home.getChildFragmentManager(), "operation_success_fragment");
		assertEquals("LOAN_100", success.product.getCode());
		JSONObject account = account("213661000001");
		assertEquals(1600, account.getInt("balance"));
		assertEquals("LOAN_100", account.getJSONArray("loans").getJSONObject(0).getString("code"));
	}

	private DashboardFragment home(String number) throws Exception {
		NavigationActivity activity = Screens.dashboard(server, number);
		return (DashboardFragment) activity.getSupportFragmentManager().findFragmentByTag("home_fragment");
	}

	/** Taps the recharge button and the sheet's tab (0 e-payment, 1 card, 2 credit advance). */
	private static ChargeDialog openRecharge(DashboardFragment home, int tab) {
		// the free bonus offered at start is declined first
		BonusDialogFragment bonus = (BonusDialogFragment) home.getChildFragmentManager().findFragmentByTag("bonus_confirmation_fragment");
		if (bonus != null) {
			bonus.getView().findViewById(R.id.cancel_btn).performClick();
		}
		home.getView().findViewById(R.id.recharge_btn).performClick();
		ChargeDialog charge = Screens.awaitFragment(home.getChildFragmentManager(), "charge_fragment");
		charge.tabLayout.getTabAt(tab).view.performClick();
		return charge;
	}

	static void type(ChargeDialog charge, String code) {
		int[] ids = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6, R.id.et7, R.id.et8, R.id.et9,
				R.id.et10, R.id.et11, R.id.et12, R.id.et13, R.id.et14};
		for (int i = 0; i < ids.length; i++) {
			((android.widget.EditText) charge.getView().findViewById(ids[i])).setText(code.substring(i, i + 1));
		}
	}

	private static ConsultationFragment page(DashboardFragment home, String code) {
		ConsultationPagerAdapter adapter = (ConsultationPagerAdapter) home.packagesPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ConsultationFragment page = (ConsultationFragment) adapter.instantiateItem(home.packagesPager, i);
			if (code.equals(page.offer.getCode())) {
				return page;
			}
		}
		throw new AssertionError("no page for " + code);
	}

	private static String codes(JSONArray products) throws Exception {
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < products.length(); i++) {
			codes.append(products.getJSONObject(i).getString("code")).append(' ');
		}
		return codes.toString();
	}

	private JSONObject account(String msisdn) throws Exception {
		return Screens.account(server, msisdn);
	}
}
