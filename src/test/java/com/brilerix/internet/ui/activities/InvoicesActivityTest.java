/*
 * Drives the bills screen of a postpaid line from its dashboard and pays in two ways: one listed
 * bill, or a free amount typed in the list's header. Both tests go through openBills, then a pay
 * button, then pay, which works the payment sheet. The results are read back from the server's
 * stored data: the order the payment created, or the bill the payment page updated. The list must
 * be laid out before its rows are read, so openBills waits until exactly the header and one bill
 * are shown.
 */
package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import com.brilerix.kossayinfo.R;

import app.ui.dialog.PaymentDialog;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The unpaid bills of a postpaid line (its dashboard's recharge button), and one paid by card
 * on the payment page of its order.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InvoicesActivityTest extends StandInBase {

	@Test
	public void anUnpaidBillIsPaidOnThePaymentPageOfItsOrder() throws Exception {
		// This line shows no credit but does have a number and a recharge button, which the
		// assertions below check before the bills are opened.
		NavigationActivity main = Steps.open(server, "0661000002");
		// a postpaid line shows no credit, but its number and the recharge button, which opens the bills
		assertEquals(View.INVISIBLE, main.findViewById(R.id.credit_container).getVisibility());
		assertTrue(main.findViewById(R.id.phone_txt).isShown());
		assertTrue(main.findViewById(R.id.recharge_btn).isShown());
		InvoicesActivity invoices = openBills(main);
		// Child 0 is the header and child 1 the bill; this holds because openBills waited for
		// exactly two laid-out children.
		View header = invoices.recyclerView.getChildAt(0);
		// The expected text is built the way the screen builds it: the format string filled with
		// the amount under the ",##0.00" pattern and the due date. In an English locale 3990
		// formats as "3,990.00".
		assertEquals(String.format(invoices.getString(R.string.double_bill_amount), new DecimalFormat(",##0.00").format(3990), "15.12.2026"),
				Steps.text(header, R.id.invoice_unpaid_txt));
		View bill = invoices.recyclerView.getChildAt(1);
		assertEquals(String.format(invoices.getString(R.string.display_bill_number), "INV-2026-11-0002"),
				Steps.text(bill, R.id.invoice_id_txt));
		// The bill's pay button opens the payment sheet that pay then fills in, choosing the poste
		// card.
		bill.findViewById(R.id.invoice_pay).performClick();
		pay(invoices, R.id.poste_btn);

		WebViewActivity web = Steps.started(invoices, WebViewActivity.class);
		// Only the first order in the server's data is checked, so the test relies on this payment
		// being the order stored there.
		JSONObject order = new JSONObject(server.data()).getJSONArray("orders").getJSONObject(0);
		assertEquals("INVOICE", order.getString("payment-type"));
		assertEquals("INV-2026-11-0002", order.getString("invoice-id"));
		// With the poste button chosen on the sheet, the stored card type is DAHABIA.
		assertEquals("DAHABIA", order.getString("card-type"));
		assertEquals(3990, order.getInt("amount"));
		// The web view must have loaded the payment page whose path ends with the new order's id.
		assertEquals("https://selfcare.example/payments/" + order.getString("order-id"), shadowOf(web.webView).getLastLoadedUrl());
	}

	@Test
	public void anAmountTypedInTheHeaderIsPaidOnWhatIsOwed() throws Exception {
		InvoicesActivity invoices = openBills(Steps.open(server, "0661000002"));
		View header = invoices.recyclerView.getChildAt(0);
		((EditText) header.findViewById(R.id.free_amount_txt)).setText("1000");
		header.findViewById(R.id.free_amount_pay).performClick();
		pay(invoices, R.id.cib_btn);

		// the person pays on the page the app opened
		WebViewActivity web = Steps.started(invoices, WebViewActivity.class);
		// The test plays the person paying by posting a card to the URL the web view loaded,
		// straight to the server.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web.webView).getLastLoadedUrl()).openConnection();
		page.setRequestMethod("POST");
		page.setDoOutput(true);
		page.getOutputStream().write("card=6280000000000000".getBytes(StandardCharsets.UTF_8));
		// A 200 answer means the server took the payment.
		assertEquals(200, page.getResponseCode());
		JSONObject bill = Steps.account(server, "213661000002").getJSONArray("bills").getJSONObject(0);
		// The bill records the 1000 paid but stays unpaid, since 1000 does not cover the 3990
		// owed.
		assertEquals(1000, bill.getInt("payment-amount"));
		assertEquals("unpaid", bill.getString("payment-status"));
	}

	/** The dashboard's recharge button opens the bills: the header and the unpaid bill. */
	private static InvoicesActivity openBills(NavigationActivity main) {
		// The recharge button of a postpaid line starts InvoicesActivity, which started then picks
		// up.
		main.findViewById(R.id.recharge_btn).performClick();
		InvoicesActivity invoices = Steps.started(main, InvoicesActivity.class);
		Steps.await("the unpaid bill", () -> {
			// getChildCount counts only laid-out rows, so each poll lays the list out again before
			// counting. A count of 2 is the header plus the one unpaid bill.
			Steps.layout(invoices.recyclerView);
			return invoices.recyclerView.getChildCount() == 2;
		});
		return invoices;
	}

	/** The payment sheet: the card, the terms, then Confirm. */
	private static void pay(InvoicesActivity invoices, int card) {
		// This needs a pay button to have been clicked first. It waits for the sheet by its tag
		// rather than assuming it is already shown.
		PaymentDialog payment = Steps.awaitFragment(invoices.getSupportFragmentManager(), "invoices_payment_fragment");
		payment.getView().findViewById(card).performClick();
		// The terms box is ticked between choosing the card and Confirm, in that order.
		payment.getView().findViewById(R.id.epaiement_check_terms).performClick();
		payment.getView().findViewById(R.id.confirm_btn).performClick();
	}
}
