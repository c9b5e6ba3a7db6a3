package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.os.Looper;

import app.api.ApiClient;
import operator.OperatorServer;

/**
 * Steps the tests share: logging in as a person does (a code sent to the number, then that code),
 * and waiting for the app's worker threads while the main looper runs what they post.
 */
public final class Steps {

	private Steps() {
	}

	/** Asks the stand-in for a code for the number and logs in with it, through the app's ApiClient. */
	public static void logIn(OperatorServer server, String number) throws Exception {
		assertTrue(ApiClient.getInstance().registerNumber(number));
		assertTrue(ApiClient.getInstance().verifyOtp(number, server.lastOtp(number)));
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
	}
}
