/*
 * Drives the Flexy screen of the sharing tab through the app's own fragments against the server
 * that StandInBase provides. Afterwards it checks both what the screen shows and the account data
 * that server reports. Each test opens the app for 0661000001 with Steps.open and reaches the
 * fragment through Steps.tab. Transfers then go through startTransfer, typeNumber and, for credit,
 * enterPin, in that order, because each helper waits for the dialog the previous step brings up.
 * balance and allowance read accounts by international number, so SENDER and RECEIVER are
 * 0661000001 and 0661000003 with the leading 0 replaced by 213.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.FlexyDialog;
import app.ui.dialog.GenericDialog;
import app.ui.dialog.PinCodeDialogFragment;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * Flexy on the sharing tab: the history of transfers in and out, and sending credit
 * (with the transfer PIN) or data to another number, which the stand-in moves between accounts.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FlexyFragmentTest extends StandInBase {

	/**
	 * International forms of the two local numbers; the server's accounts are looked up by these
	 * keys.
	 */
	private static final String SENDER = "213661000001";
	private static final String RECEIVER = "213661000003";

	@Test
	public void theHistoryShowsTransfersOutAndIn() throws Exception {
		FlexyFragment flexy = Steps.tab(Steps.open(server, "0661000001"), "sharing_fragment", "flexy_fragment");
		RecyclerView list = flexy.recyclerView;
		// Waits until the refresh spinner stops and both entries are in the adapter, then lays the
		// list out so the rows exist as child views for getChildAt.
		Steps.await("the history", () -> !flexy.refreshLayout.isRefreshing() && list.getAdapter().getItemCount() == 2);
		Steps.layout(list);

		// the account's own transfer to 0661000003, then one it received from that number
		View sent = list.getChildAt(0);
		View received = list.getChildAt(1);
		// An outgoing row shows only the out amount and an incoming row only the in amount; both
		// rows carry the same name because both involve 0661000003.
		assertEquals(View.VISIBLE, sent.findViewById(R.id.transaction_amount_out).getVisibility());
		assertEquals(View.GONE, sent.findViewById(R.id.transaction_amount_in).getVisibility());
		assertEquals(View.VISIBLE, received.findViewById(R.id.transaction_amount_in).getVisibility());
		assertEquals(View.GONE, received.findViewById(R.id.transaction_amount_out).getVisibility());
		assertEquals(Steps.text(sent, R.id.transaction_name), Steps.text(received, R.id.transaction_name));
	}

	@Test
	public void creditGoesWithTheTransferPinAndAWrongPinIsRefused() throws Exception {
		FlexyFragment flexy = Steps.tab(Steps.open(server, "0661000001"), "sharing_fragment", "flexy_fragment");
		FlexyDialog dialog = startTransfer(flexy);
		// The credit tab is found by the position of its title string in tabTitles, not by a fixed
		// index.
		dialog.tabLayout.getTabAt(dialog.tabTitles.indexOf(R.string.display_credit)).select();
		dialog.getView().findViewById(R.id.plus_btn).performClick();
		// One press of plus gives 60, the amount whose debit and credit are checked below.
		assertEquals("60", dialog.valueText.getText().toString());
		typeNumber(dialog, "0661000003");
		dialog.getView().findViewById(R.id.confirm_btn).performClick();

		// a wrong transfer PIN: refused, nothing moves, and the PIN is asked for again
		enterPin(flexy, "9999");
		GenericDialog alert = Steps.awaitFragment(flexy.getChildFragmentManager(), "generic_fragment");
		assertEquals(R.string.alert_message_incorrect_pin, alert.messageRes);
		assertEquals(1500, balance(SENDER));
		assertEquals(800, balance(RECEIVER));
		alert.getView().findViewById(R.id.neutral_btn).performClick();

		// With 0000 the transfer goes through. The sender ends at 1500 - 60 - 10 = 1430, which is
		// 10 more than the 800 + 60 = 860 shows the receiver gained.
		enterPin(flexy, "0000");
		Steps.awaitFragment(flexy.getChildFragmentManager(), "success_fragment_dialog");
		assertEquals(1500 - 60 - 10, balance(SENDER));
		assertEquals(800 + 60, balance(RECEIVER));
	}

	@Test
	public void dataGoesAtThePriceForTheDestination() throws Exception {
		FlexyFragment flexy = Steps.tab(Steps.open(server, "0661000001"), "sharing_fragment", "flexy_fragment");
		FlexyDialog dialog = startTransfer(flexy);
		// With no tab picked, one plus press shows 1024, the amount later found in the receiver's
		// FLEXY_DATA_1000 package.
		dialog.getView().findViewById(R.id.plus_btn).performClick();
		assertEquals("1024", dialog.valueText.getText().toString());
		typeNumber(dialog, "0661000003");
		// the 1 GB transfer costs 180 DA, 150 DA towards the operator's own numbers
		TextView price = dialog.getView().findViewById(R.id.flexy_price_txt);
		// The price is awaited rather than read at once because it changes only after the
		// destination is typed. The sender then ends at 1500 - 150 = 1350.
		Steps.await("the price for the destination", () -> "150".equals(price.getText().toString()));
		dialog.getView().findViewById(R.id.confirm_btn).performClick();

		Steps.awaitFragment(flexy.getChildFragmentManager(), "success_fragment_dialog");
		assertEquals(1500 - 150, balance(SENDER));
		assertEquals(1024, allowance(RECEIVER, "FLEXY_DATA_1000"));
	}

	/**
	 * Waits for the history refresh to end before pressing send, then returns the transfer dialog
	 * once the child fragment manager holds it under its tag.
	 */
	private static FlexyDialog startTransfer(FlexyFragment flexy) {
		Steps.await("the history", () -> !flexy.refreshLayout.isRefreshing());
		flexy.getView().findViewById(R.id.send_btn).performClick();
		return Steps.awaitFragment(flexy.getChildFragmentManager(), "flexy_fragment_dialog");
	}

	/**
	 * Switches to typed-number entry, sets the number and fires the Done editor action as a
	 * keyboard would. The confirm container turning visible marks the number as taken.
	 */
	private static void typeNumber(FlexyDialog dialog, String number) {
		dialog.getView().findViewById(R.id.phone_btn).performClick();
		dialog.numberEdit.setText(number);
		dialog.numberEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Steps.await("the number", () -> dialog.confirmContainer.getVisibility() == View.VISIBLE);
	}

	/**
	 * Fills and confirms the PIN dialog without waiting for the outcome; callers await the
	 * resulting alert or success dialog themselves.
	 */
	private static void enterPin(FlexyFragment flexy, String pin) {
		PinCodeDialogFragment dialog = Steps.awaitFragment(flexy.getChildFragmentManager(), "pin_fragment_dialog");
		dialog.pinEditText.setText(pin);
		dialog.getView().findViewById(R.id.confirm_btn).performClick();
	}

	private int balance(String msisdn) throws Exception {
		return Steps.account(server, msisdn).getInt("balance");
	}

	/** The data left of the package the number has under that code. */
	private int allowance(String msisdn, String code) throws Exception {
		// Scans connected-products for an entry whose code matches and returns the amount of that
		// entry's first balance. If none matches, the test fails with an AssertionError naming the
		// number and code.
		JSONArray packages = Steps.account(server, msisdn).getJSONArray("connected-products");
		for (int i = 0; i < packages.length(); i++) {
			if (code.equals(packages.getJSONObject(i).getString("code"))) {
				return packages.getJSONObject(i).getJSONArray("balances").getJSONObject(0).getInt("amount");
			}
		}
		throw new AssertionError(msisdn + " has no " + code);
	}
}
