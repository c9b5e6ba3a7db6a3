package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static testing.Steps.pref;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import app.error.ApiException;
import app.model.PlanInfo;
import app.model.Product2;
import app.model.ProductGroup;
import app.model.Transaction;
import app.model.UserData;
import app.remote.jobs.SubscriptionManager;
import base.util.AppUtils;
import com.brilerix.internet.AppDelegate;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The app's calls to the operator, made as the app makes them (ApiClient, SubscriptionManager),
 * against the operator's stand-in server that the runner starts in this JVM.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ApiClientTest extends StandInBase {

	/** Numbers as a person types them at login; the stand-in's accounts (prepaid, hybrid). */
	static final String PREPAID = "0661000001";
	static final String HYBRID = "0661000003";

	@Test
	public void registersANumberAndLogsInWithTheCodeSentToIt() throws Exception {
		assertTrue(ApiClient.getInstance().registerNumber(PREPAID));
		String code = server.lastOtp(PREPAID);
		assertNotNull(code);

		assertTrue(ApiClient.getInstance().verifyOtp(PREPAID, code));

		assertEquals(PREPAID, pref("mobileNumber"));
		assertEquals("Bearer", pref("token_type"));
		assertNotNull(pref("access_token"));
		assertNotNull(pref("refresh_token"));
		assertNotEquals(pref("access_token"), pref("refresh_token"));
	}

	@Test
	public void readsTheAccountIntoUserDataAsTheAppDoes() throws Exception {
		Steps.logIn(server, PREPAID);
		CountDownLatch finished = new CountDownLatch(1);
		SubscriptionManager.getInstance().fetchFaq(Arrays.asList("subscription-type-illegibility", "subscription-types",
				"connected-products", "subscription-history", "flexy-history"), 10000, false, false, false, null, new ResultListener() {
					@Override
					public void onResult(ResultCode resultCode) {
					}

					@Override
					public void onFinished() {
						finished.countDown();
					}
				});
		assertTrue(finished.await(30, TimeUnit.SECONDS));

		UserData data = SubscriptionManager.getInstance().getData();
		assertEquals(PlanInfo.PlanType.prepaid, data.getPlan().getType());
		assertEquals("213661000001", data.getPlan().getLabel());
		assertEquals(1500, data.getPlan().level);
		assertEquals("OffreJeune", data.getPlan().limits.code);
		Product2 pass = unit(data, "DATA_5GO");
		assertEquals(3100, pass.getBalances().get(0).cost, 0);
		assertEquals(5120, pass.getBalances().get(0).value, 0);
		assertEquals(3, data.getFeatureList().size());
		assertEquals(2, data.getBanners().size());
		assertEquals(Transaction.Direction.out, data.getBanners().get(0).direction);
		assertEquals(Transaction.Direction.in, data.getBanners().get(1).direction);
		assertTrue(data.getProductsByKind(ProductGroup.Category.data).get(0).getProducts().size() > 0);
	}

	@Test
	public void anExpiredTokenIsRefreshedAndTheCallRepeated() throws Exception {
		Steps.logIn(server, PREPAID);
		String access = pref("access_token");
		String refresh = pref("refresh_token");
		server.expireAccessTokens(PREPAID);

		UserData data = ApiClient.getInstance().getAccountInfo(new Object[] {"connected-products"}, 10000);

		assertEquals(1500, data.getPlan().level);
		assertNotEquals(access, pref("access_token"));
		assertNotEquals(refresh, pref("refresh_token"));

		// a refresh token the server no longer knows ends the session
		server.expireAccessTokens(PREPAID);
		AppUtils.savePreference(AppDelegate.instance, "refresh_token", refresh);
		ApiException refused = assertThrows(ApiException.class,
				() -> ApiClient.getInstance().getAccountInfo(new Object[] {"connected-products"}, 10000));
		assertEquals(ResultCode.error_unauthorized, refused.error);
	}

	@Test
	public void aSubscriptionDebitsTheBalanceUntilItRunsShort() throws Exception {
		Steps.logIn(server, HYBRID);

		JSONObject reply = ApiClient.getInstance().activateProduct("DATA_1GO", "/subscription-product", "POST", null);
		assertEquals(200, reply.getInt("status"));

		UserData data = ApiClient.getInstance().getAccountInfo(new Object[] {"connected-products", "subscription-history"}, 10000);
		assertEquals(300, data.getPlan().level);
		assertEquals(1024, unit(data, "DATA_1GO").getBalances().get(0).cost, 0);
		assertEquals(2, data.getFeatureList().size());

		ApiException refused = assertThrows(ApiException.class,
				() -> ApiClient.getInstance().activateProduct("DATA_1GO", "/subscription-product", "POST", null));
		assertEquals(ResultCode.error_no_balance, refused.error);
	}

	@Test
	public void refusedLoginsReachTheirResultCodes() throws Exception {
		assertTrue(ApiClient.getInstance().registerNumber(PREPAID));
		String wrong = "000000".equals(server.lastOtp(PREPAID)) ? "111111" : "000000";
		ApiException wrongCode = assertThrows(ApiException.class, () -> ApiClient.getInstance().verifyOtp(PREPAID, wrong));
		assertEquals(ResultCode.error_pin_code, wrongCode.error);
		assertNull(pref("mobileNumber"));

		ApiException unknown = assertThrows(ApiException.class, () -> ApiClient.getInstance().registerNumber("0661000099"));
		assertEquals(ResultCode.error_not_exist, unknown.error);
		ApiException barred = assertThrows(ApiException.class, () -> ApiClient.getInstance().registerNumber("0661000009"));
		assertEquals(ResultCode.error_not_allowed, barred.error);
	}

	private static Product2 unit(UserData data, String code) {
		for (Product2 product : data.getUnits()) {
			if (code.equals(product.getCode())) {
				return product;
			}
		}
		throw new AssertionError("no active package " + code);
	}
}
