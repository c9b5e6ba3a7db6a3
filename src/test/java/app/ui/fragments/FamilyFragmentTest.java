/*
 * Runs family sharing on the sharing tab's family screen, as the provider and as members, and
 * checks the provider's family record on the test server. open() clears the cached family data
 * before each screen so the list is fetched anew. awaitList waits for that fetch, and consumerRow
 * finds a number's row and opens its menu. The dialog steps must follow a fixed order: answer
 * confirm() when a confirmation is asked, then closeSuccess(), which also waits for the list to
 * reload. member, threshold and consumers read the provider's record.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.consumer.grid.ConsumerViewHolder;
import app.remote.jobs.SubscriptionManager;
import app.ui.dialog.GenericDialog;
import app.ui.dialog.SharingDialog;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * Family share on the sharing tab's family screen: the provider adds a member with a data
 * threshold, changes it and removes the member; a member accepts or declines a provider's share.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FamilyFragmentTest extends StandInBase {

	/**
	 * The provider in its server form, with 213 in place of the leading 0 of 0661000001.
	 */
	private static final String PROVIDER = "213661000001";

	@Test
	public void theProviderAddsChangesAndRemovesAMember() throws Exception {
		FamilyFragment family = open("0661000001");
		RecyclerView shares = awaitList(family);
		// the member 0661000003 has 1500 MB left of the 2048 shared with it
		assertTrue(Steps.shows(shares.getChildAt(0), "73%"));
		shares.getChildAt(0).findViewById(R.id.item_sharing_add).performClick();

		SharingDialog add = Steps.awaitFragment(family.getChildFragmentManager(), "sharing_fragment_dialog");
		add.getView().findViewById(R.id.phone_btn).performClick();
		add.numberInput.setText("0661000002");
		add.numberInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		setThreshold(add, 1024);
		add.getView().findViewById(R.id.confirm_btn).performClick();
		closeSuccess(family);
		// A new member stays pending until it accepts, with its threshold stored as given.
		assertEquals("pending", member("213661000002").getString("status"));
		assertEquals(1024, threshold("213661000002"));

		// The menu is already open; RoboMenuItem makes the click look like the update entry was
		// chosen.
		consumerRow(awaitList(family), "0661000002").onMenuItemClick(new RoboMenuItem(R.id.option_update));
		SharingDialog update = Steps.awaitFragment(family.getChildFragmentManager(), "sharing_fragment_dialog");
		setThreshold(update, 2048);
		update.getView().findViewById(R.id.confirm_btn).performClick();
		closeSuccess(family);
		assertEquals(2048, threshold("213661000002"));

		consumerRow(awaitList(family), "0661000002").onMenuItemClick(new RoboMenuItem(R.id.option_delete));
		// Removing a member asks for confirmation first, so the confirm step comes before the
		// success alert.
		confirm(family);
		closeSuccess(family);
		assertNull(member("213661000002"));
		// Only the member that was there before remains.
		assertEquals("213661000003", consumers().getJSONObject(0).getString("msisdn"));
	}

	@Test
	public void aMemberAcceptsAndAnotherDeclines() throws Exception {
		// Logged in but no screen yet: the ApiClient calls below go out as this provider.
		Steps.logIn(server, "0661000001");
		// the provider has added two members, who have not answered yet
		for (String number : new String[] {"0661000002", "0661000004"}) {
			Map<String, Object> services = new HashMap<>();
			services.put("id", "FamilyShare");
			services.put("b-number", number);
			services.put("a-number", "0661000001");
			services.put("is-confirmed", false);
			services.put("usage-thresholds", new JSONArray());
			// Each call posts an unconfirmed FamilyShare with no thresholds, from the provider to
			// one member.
			ApiClient.getInstance().activateProduct("FAMILY_10GO", "/family-share-usages", "POST", services);
		}

		FamilyFragment member = open("0661000002");
		consumerRow(awaitList(member), "0661000001").onMenuItemClick(new RoboMenuItem(R.id.option_accept));
		confirm(member);
		closeSuccess(member);
		// Accepting moves the member's status to done.
		assertEquals("done", member("213661000002").getString("status"));

		FamilyFragment other = open("0661000004");
		consumerRow(awaitList(other), "0661000001").onMenuItemClick(new RoboMenuItem(R.id.option_decline));
		confirm(other);
		closeSuccess(other);
		// Declining removes the member from the provider's record.
		assertNull(member("213661000004"));
	}

	private FamilyFragment open(String number) throws Exception {
		// as when the app starts: no family list fetched yet (the manager outlives the tests)
		SubscriptionManager.getInstance().cache.services = null;
		SubscriptionManager.getInstance().getData().sharedPackages = null;
		return Steps.tab(Steps.open(server, number), "sharing_fragment", "family_fragment");
	}

	/** The list of shares (one here: the family package the provider shares), once fetched. */
	private static RecyclerView awaitList(FamilyFragment family) {
		// Ready when the refresh has stopped and exactly one package is listed; an empty or
		// still-loading list keeps the wait going.
		Steps.await("the shares", () -> !family.refreshLayout.isRefreshing() && family.viewModel.packagesData.getValue() != null
				&& family.viewModel.packagesData.getValue().size() == 1);
		Steps.layout(family.sharesList);
		return family.sharesList;
	}

	/** The row of the number (a member, or the provider on a member's screen), its menu opened. */
	private static ConsumerViewHolder consumerRow(RecyclerView shares, String number) {
		RecyclerView consumers = shares.getChildAt(0).findViewById(R.id.consumers_list);
		Steps.layout(consumers);
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < consumers.getChildCount(); i++) {
			String shown = Steps.text(consumers.getChildAt(i), R.id.item_consumer_msisdn);
			// Shown numbers may be formatted or prefixed, so only digits are kept and matched on
			// the number without its leading 0: 0661000002 matches any text ending in 661000002,
			// such as 213661000002.
			if (shown.replaceAll("[^0-9]", "").endsWith(number.substring(1))) {
				ConsumerViewHolder row = (ConsumerViewHolder) consumers.getChildViewHolder(consumers.getChildAt(i));
				row.itemView.findViewById(R.id.item_consumer_menu).performClick();
				return row;
			}
			seen.append(shown).append("; ");
		}
		// The message lists every number that was shown, to tell a missing row from a differently
		// formatted one.
		throw new AssertionError("no row of " + number + ": " + seen);
	}

	/** Moves the dialog's first threshold (data, in MB) to the amount, as a person does with a key. */
	private static void setThreshold(SharingDialog dialog, int megabytes) {
		Steps.layout(dialog.thresholdsList);
		SeekBar bar = dialog.thresholdsList.getChildAt(0).findViewById(R.id.item_threshold_progress);
		// SeekBar keeps the absolute value of the increment, so one key press moves the bar by
		// exactly the difference: from 2048 to 1024 the increment is 1024 and the left key is
		// pressed.
		bar.setKeyProgressIncrement(megabytes - bar.getProgress());
		// When the target equals the current progress, the increment is 0 and the bar does not
		// move.
		int key = megabytes < bar.getProgress() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	private static void confirm(FamilyFragment family) {
		GenericDialog confirm = Steps.awaitFragment(family.getChildFragmentManager(), "generic_fragment");
		confirm.getView().findViewById(R.id.positive_btn).performClick();
	}

	private static void closeSuccess(FamilyFragment family) {
		// The confirmation dialog uses the same generic_fragment tag, so the wait also needs the
		// success_consumer tag; otherwise it could close the wrong dialog.
		Steps.await("the outcome", () -> family.getChildFragmentManager().findFragmentByTag("generic_fragment") != null
				&& "success_consumer".equals(((GenericDialog) family.getChildFragmentManager().findFragmentByTag("generic_fragment")).tag));
		GenericDialog alert = Steps.awaitFragment(family.getChildFragmentManager(), "generic_fragment");
		alert.getView().findViewById(R.id.neutral_btn).performClick();
		// closing it fetches the list again
		Steps.await("the list again", () -> !family.refreshLayout.isRefreshing());
	}

	private JSONArray consumers() throws Exception {
		// The consumers of the first family package on the provider's account.
		return Steps.account(server, PROVIDER).getJSONArray("family").getJSONObject(0).getJSONArray("consumers");
	}

	private JSONObject member(String msisdn) throws Exception {
		JSONArray consumers = consumers();
		for (int i = 0; i < consumers.length(); i++) {
			if (msisdn.equals(consumers.getJSONObject(i).getString("msisdn"))) {
				return consumers.getJSONObject(i);
			}
		}
		// null when the number is absent, which the removal checks assert.
		return null;
	}

	private int threshold(String msisdn) throws Exception {
		// The amount of the member's first threshold; fails if the member is absent.
		return member(msisdn).getJSONArray("thresholds").getJSONObject(0).getInt("amount");
	}
}
