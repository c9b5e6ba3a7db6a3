package app.remote.jobs;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import app.api.ResultCode;
import app.model.Summary;
import app.net.account.AccountViewModel;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The e-payment order: the screens open the order's payment page from
 * SubscriptionManager when success_set_epayment reaches them, so the page's address must be there
 * by the time the success is reported.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SetEpaymentTaskTest extends StandInBase {

	@Test
	public void thePaymentPageIsKnownWhenTheOrderIsReported() throws Exception {
		Steps.logIn(server, "0661000001");
		String[] seen = new String[1];
		AccountViewModel screen = new AccountViewModel() {
			@Override
			public void onResult(ResultCode status) {
				// what a screen reacting at once to the result reads
				if (ResultCode.success_set_epayment.equals(status)) {
					seen[0] = SubscriptionManager.getInstance().paymentUrl;
				}
				super.onResult(status);
			}
		};
		screen.init();
		Summary recharge = new Summary().subtitle("RECHARGE").value(500);
		recharge.icon = "CIB";

		Thread task = new Thread(new SetEpaymentTask(SubscriptionManager.getInstance(), screen, recharge));
		task.start();
		task.join(30000);

		JSONObject order = new JSONObject(server.data()).getJSONArray("orders").getJSONObject(0);
		assertEquals(500, order.getInt("amount"));
		assertEquals("https://selfcare.example/payments/" + order.getString("order-id"), seen[0]);
	}
}
