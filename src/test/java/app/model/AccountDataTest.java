package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import app.api.ApiClient;
import app.remote.jobs.ByTimeComparator;
import com.brilerix.internet.AppDelegate;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The account as the app reads it from the operator (ApiClient's parsing into UserData and
 * the models) and the rules the screens then apply to it: catalogue groups and their order,
 * packages with their allowances and units, transfers in and out.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountDataTest extends StandInBase {

	/**
	 * Application instance, set before each test; used to resolve the display names, unit labels
	 * and validity formats asserted below.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = AppDelegate.instance;
	}

	@Test
	public void theCatalogueThePackagesAndTheTransfersOfAHybridLine() throws Exception {
		// Only the listed sections are fetched, so each assertion below relies on its section
		// being requested here.
		UserData data = account("0661000003", "subscription-type-illegibility", "surprise-products", "flash-products",
				"shake-products", "connected-products", "flexy-history");

		assertEquals(PlanInfo.PlanType.hybrid, data.getPlan().getType());
		assertEquals(800, data.getPlan().balance);
		// offers in the screens' order; transfers and loans apart; flash offers apart
		assertEquals("[mixed, family, data, surprise, shake]", categories(data.getProducts()));
		// Transfer and loan groups come back from getServices, not from getProducts.
		assertEquals("[flexy, loan]", categories(data.getServices()));
		// Flash offers are a list of their own; the first offer of the first flash group is of
		// type free.
		assertEquals(Offer.ProductType.free, data.getFlashProducts().get(0).getProducts().get(0).getType());
		assertEquals("Voice", ProductGroup.Category.getDisplayName(context, data.getProducts().get(0).category));

		// getProductsByKind selects the groups of one category; the first data group's first offer
		// is the 1 GB pass.
		List<Offer> passes = data.getProductsByKind(ProductGroup.Category.data).get(0).getProducts();
		assertEquals("DATA_1GO", passes.get(0).getCode());
		assertEquals(500, passes.get(0).price, 0);
		assertEquals("7 days", validity(passes.get(0)));
		Offer mix = data.getProductsByKind(ProductGroup.Category.mixed).get(0).getProducts().get(0);
		assertEquals("MIX_1000", mix.getCode());
		// formatAmount joins amount and unit into one label: voice as min, data in MB as given
		// (2048 stays 2048 MB), SMS as a count.
		assertEquals("120 min", mix.findBundle(Usage.UsageType.voice).formatAmount(context));
		assertEquals(Usage.CallScope.onnet, mix.findBundle(Usage.UsageType.voice).trafficType);
		assertEquals("2048 MB", mix.findBundle(Usage.UsageType.data).formatAmount(context));
		assertEquals("100 SMS", mix.findBundle(Usage.UsageType.sms).formatAmount(context));
		// The second mixed offer's voice bundle is checked by its unlimited flag rather than by a
		// formatted amount.
		assertTrue(data.getProductsByKind(ProductGroup.Category.mixed).get(0).getProducts().get(1)
				.findBundle(Usage.UsageType.voice).unlimited);

		// The first balance of the first connected product is data in MB; value and cost are
		// compared with zero tolerance.
		Usage left = data.getConnectedProducts().get(0).getBalances().get(0);
		assertEquals("Internet", Usage.UsageType.describe(context, left.type));
		assertEquals(Usage.UnitType.mb, left.unit);
		assertEquals(1024, left.value, 0);
		assertEquals(700, left.cost, 0);

		// newest first; in when sent to this line, out otherwise
		Transaction received = data.getFlexyHistory().get(0);
		// Index 1 is the older, outgoing transfer.
		Transaction sent = data.getFlexyHistory().get(1);
		assertEquals(Transaction.Direction.in, received.direction);
		assertEquals("213661000001", received.receivedFrom);
		assertEquals(Transaction.Direction.out, sent.direction);
		assertTrue(received.date.after(sent.date));
		// toLabel turns the transfer kind into the label the history shows.
		assertEquals("SharedCredit", Transaction.TransactionKind.toLabel(sent.getKind()));
		assertEquals(Transaction.TransactionStatus.done, sent.status);
		assertEquals(Usage.UnitType.da, sent.unitType);
		assertEquals("50.0", sent.getNormalizedAmount());
	}

	@Test
	public void aPostpaidLineCountsItsUsagesInTheUnitOfTheirTotal() throws Exception {
		// The postpaid line needs only two sections for its plan and its allowances.
		UserData data = account("0661000002", "subscription-type-illegibility", "connected-products");

		assertEquals(PlanInfo.PlanType.postpaid, data.getPlan().getType());
		assertEquals("[family, postpaid]", categories(data.getProducts()));
		assertEquals("Postpaid", ProductGroup.Category.getDisplayName(context, ProductGroup.Category.postpaid));
		Offer plan = data.getConnectedProducts().get(0);
		assertEquals("POST_PLAN_PRO", plan.getCode());
		// A postpaid plan's validity is the length of the current month, so the expected count
		// comes from the calendar at run time, e.g. 30 days in a 30-day month.
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + " days", validity(plan));

		// limited allowances first, data counted in GB from 1024 MB; unlimited voice last
		Usage internet = plan.getBalances().get(0);
		assertEquals(Usage.UsageType.data, internet.type);
		assertEquals(Usage.UnitType.gb, internet.unit);
		// The numbers stay in MB although the unit is gb: 20480 is 20 × 1024.
		assertEquals(20480, internet.value, 0);
		assertEquals(12000, internet.cost, 0);
		Usage voice = plan.getBalances().get(1);
		assertEquals(Usage.UsageType.voice, voice.type);
		assertEquals(Usage.UnitType.minutes, voice.unit);
		// free marks the voice allowance that has no limit.
		assertTrue(voice.free);
		assertEquals("Voice", Usage.UsageType.describe(context, voice.type));
	}

	@Test
	public void hiddenOrMistypedCatalogueEntriesAreDroppedOrReadAsNone() throws Exception {
		// A group whose show is false is dropped: fromJson answers null instead of a group.
		assertNull(ProductGroup.fromJson(new JSONObject("{\"attributes\":{\"show\":false,\"category\":\"data\"}}")));

		// Two visible offers listed B before A, one hidden and one with no show flag; the mistyped
		// values are the category vip, the type gift, the unit years, and a price and a period
		// amount given as strings.
		ProductGroup group = ProductGroup.fromJson(new JSONObject("{\"attributes\":{\"category\":\"vip\",\"products\":["
				+ "{\"code\":\"B\",\"show\":true,\"display-order\":2,\"type\":\"gift\",\"price\":500,\"periodic-unit\":\"years\","
				+ "\"periodic-amount\":\"2\",\"bundles\":[{\"usage-type\":\"data\",\"usage-unit\":\"gb\",\"free-usage-amount\":3072,"
				+ "\"display-order\":2},{\"usage-type\":\"minutes\",\"unlimited\":true,\"display-order\":1}]},"
				+ "{\"code\":\"A\",\"show\":true,\"display-order\":1,\"type\":\"data\",\"price\":\"1500.5\",\"periodic-unit\":\"weeks\",\"periodic-amount\":2},"
				+ "{\"code\":\"HIDDEN\",\"show\":false},{\"code\":\"NO_FLAG\"}]}}"));

		// An unknown category reads as none, whose display name is empty.
		assertEquals(ProductGroup.Category.none, group.category);
		assertEquals("", ProductGroup.Category.getDisplayName(context, group.category));
		// Only A and B remain, since show false and a missing show flag both drop an offer;
		// display-order puts A (1) before B (2).
		assertEquals(2, group.getProducts().size());
		Offer a = group.getProducts().get(0);
		Offer b = group.getProducts().get(1);
		assertEquals("A", a.getCode());
		// A price given as the string "1500.5" is still read as a number.
		assertEquals(1500.5, a.price, 0);
		assertEquals("2 weeks", validity(a));
		// The type gift and the unit years read as none, and with no unit the validity is 0 days.
		assertEquals(Offer.ProductType.none, b.getType());
		assertEquals(0, b.price, 0);
		assertEquals(Offer.PeriodUnit.none, b.periodicUnit);
		assertEquals(0, b.getValidityDays());
		// Bundles follow their display-order, so index 0 is the minutes bundle (order 1): its
		// usage type reads as none, it has no unit, and its icon is 0.
		assertEquals(Usage.UsageType.none, b.bundles.get(0).usageType);
		assertEquals(Usage.UnitType.none, b.bundles.get(0).usageUnit);
		assertEquals(0, b.bundles.get(0).getIconResId());
		// 3072 in gb formats as 3 GB, i.e. 3072 / 1024, and a data bundle takes the gray data
		// icon.
		assertEquals("3 GB", b.bundles.get(1).formatAmount(context));
		assertEquals(R.drawable.ic_data_gray, b.bundles.get(1).getIconResId());
	}

	/** The orders the screens sort by hold two items with the same key as equal, either way round. */
	@Test
	public void theSortOrdersTakeItemsWithTheSameKeyAsEqual() {
		// Two items with the same id must compare as 0 in both info orders.
		InfoItem seven = new InfoItem();
		seven.id = "7";
		InfoItem alsoSeven = new InfoItem();
		alsoSeven.id = "7";
		assertEquals(0, InfoNumericComparator.INSTANCE.compare(seven, alsoSeven));
		assertEquals(0, InfoSmartComparator.INSTANCE.compare(seven, alsoSeven));
		// no id and no time value
		assertEquals(0, InfoSmartComparator.INSTANCE.compare(new InfoItem(), new InfoItem()));
		// Built with the language tag fr; two empty items are still equal.
		assertEquals(0, new ByTimeComparator("fr").compare(new InfoItem(), new InfoItem()));
		// no date
		assertEquals(0, TransactionDateComparator.INSTANCE.compare(new Transaction(), new Transaction()));
		// Groups of one category are equal in the catalogue order.
		ProductGroup data = new ProductGroup();
		data.category = ProductGroup.Category.data;
		ProductGroup alsoData = new ProductGroup();
		alsoData.category = ProductGroup.Category.data;
		assertEquals(0, CategoryComparator.INSTANCE.compare(data, alsoData));
		// Checked once with free and once with non-free usages, so equality holds on either side
		// of the free flag.
		assertEquals(0, new TypeComparator().compare(usage(true), usage(true)));
		assertEquals(0, new TypeComparator().compare(usage(false), usage(false)));
	}

	/**
	 * A national voice usage that differs from another built here only in its free flag.
	 */
	private static Usage usage(boolean free) {
		Usage usage = new Usage();
		usage.free = free;
		usage.type = Usage.UsageType.voice;
		usage.scope = Usage.CallScope.national;
		return usage;
	}

	/**
	 * Logs the number in on the shared server first, since the account request below needs that
	 * session.
	 */
	private UserData account(String number, String... sections) throws Exception {
		Steps.logIn(server, number);
		return ApiClient.getInstance().getAccountInfo(sections, 10000);
	}

	/** The validity as the offer sheet shows it. */
	private String validity(Offer product) {
		// getValidityLabel gives a format string with one slot for the day count, which
		// getValidityDays fills, e.g. 7 giving "7 days".
		return String.format(Offer.PeriodUnit.getValidityLabel(context, product.periodicUnit), product.getValidityDays());
	}

	/**
	 * Lists each group's category in its place, so List.toString lets the assertions compare order
	 * as well as content.
	 */
	private static String categories(List<ProductGroup> groups) {
		List<ProductGroup.Category> list = new ArrayList<>();
		for (ProductGroup group : groups) {
			list.add(group.category);
		}
		return list.toString();
	}
}
