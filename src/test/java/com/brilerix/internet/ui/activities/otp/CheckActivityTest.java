package com.brilerix.internet.ui.activities.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Steps.awaitFragment;
import static testing.Steps.launch;
import static testing.Steps.pref;
import static testing.Steps.started;
import static testing.Steps.tap;
import static testing.Steps.text;
import static testing.Steps.type;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import app.api.ApiClient;
import app.api.ResultCode;
import app.error.ApiException;
import base.util.AppUtils;
import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.kossayinfo.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * Login as a person does it: the launcher leads to the number, the stand-in sends a code to it,
 * the code (typed or read from the SMS) logs in and the dashboard shows the account.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CheckActivityTest extends StandInBase {

	/** The stand-in's prepaid account, as a person types it and as the server writes it. */
	static final String NUMBER = "0661000001";
	/**
	 * NUMBER with its leading 0 replaced by 213; the mobileNumber preference is expected to hold
	 * this form, not the typed one.
	 */
	static final String MSISDN = "213661000001";

	@Test
	public void theLauncherLeadsToTheNumberAndTheStandInSendsACodeToIt() {
		CheckActivity activity = started(launch(), CheckActivity.class);

		requestCode(activity, NUMBER);

		assertNotNull(server.lastOtp(NUMBER));
		// Once the code step shows, the number step is hidden, so the two inputs are never on
		// screen together.
		assertEquals(View.GONE, activity.findViewById(R.id.login_number_layout).getVisibility());
		// The message shows the number grouped 4-2-2-2, so 0661000001 reads "0661 00 00 01".
		assertTrue(text(activity, R.id.code_message).contains("0661 00 00 01"));
	}

	@Test
	public void theTypedCodeLogsInAndTheDashboardShowsCreditAndNumber() {
		CheckActivity activity = started(launch(), CheckActivity.class);
		requestCode(activity, NUMBER);

		type(activity, R.id.code_input, server.lastOtp(NUMBER));
		tap(activity, R.id.code_send_btn);

		NavigationActivity navigation = started(activity, NavigationActivity.class);
		// Reaching NavigationActivity alone does not prove a login; the stored preference confirms
		// the account was saved.
		assertEquals(MSISDN, pref("mobileNumber"));
		assertEquals("0661 00 00 01", text(navigation, R.id.phone_txt));
		assertEquals("1500 DA", text(navigation, R.id.credit_txt));
	}

	@Test
	public void theCodeIsReadFromTheSmsAndLogsIn() {
		CheckActivity activity = started(launch(), CheckActivity.class);
		requestCode(activity, NUMBER);
		String code = server.lastOtp(NUMBER);

		// what Play services' SMS Retriever sends when the operator's SMS arrives
		Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
				.putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
				.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code is " + code + "\nFA+9qCX9VSu");
		// sendBroadcast with a receiver permission only reaches receivers that hold it, so the app
		// is granted the permission first.
		shadowOf(AppDelegate.instance).grantPermissions(CheckActivity.SMS_SEND_PERMISSION);
		activity.sendBroadcast(sms, CheckActivity.SMS_SEND_PERMISSION);
		// Lets the main looper deliver the broadcast and run what the app does with it before the
		// assertions read the input.
		Steps.idle();

		assertEquals(code, AppUtils.textOf(activity.codeInput));
		// Nothing is tapped here, so reading the SMS on its own must lead to the dashboard.
		started(activity, NavigationActivity.class);
		assertEquals(MSISDN, pref("mobileNumber"));
	}

	@Test
	public void anInvalidNumberAShortCodeAndAWrongCodeAreRefused() {
		CheckActivity activity = started(launch(), CheckActivity.class);

		// "0161" is refused on the device: the error is set on the field and no request is made.
		type(activity, R.id.number_input, "0161");
		tap(activity, R.id.number_send_btn);
		assertEquals(activity.getString(R.string.alert_message_invalid_number), String.valueOf(activity.numberInput.getError()));
		// A state of 0 means the screen stayed on the number step.
		assertEquals(0, CheckActivity.state);

		requestCode(activity, NUMBER);
		String code = server.lastOtp(NUMBER);
		// Five characters of a longer code are refused locally with an error on the field, before
		// any server call.
		type(activity, R.id.code_input, code.substring(0, 5));
		tap(activity, R.id.code_send_btn);
		assertEquals(activity.getString(R.string.alert_message_code_invalid), String.valueOf(activity.codeInput.getError()));

		type(activity, R.id.code_input, code.equals("000000") ? "111111" : "000000");
		tap(activity, R.id.code_send_btn);
		// The server's refusal comes back as the generic alert dialog, not as an error on the
		// field.
		View alert = awaitFragment(activity, "generic_fragment").getView();
		assertEquals(activity.getString(R.string.alert_message_code_invalid), text(alert, R.id.alert_message));
		// After the refused code, no number is saved and no other activity is started.
		assertNull(pref("mobileNumber"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unknownAndBarredNumbersGetNoCode() {
		// Calls registerNumber directly, with no screen: 0661000099 is not an account and
		// 0661000009 is barred, and each comes back as an ApiException with its own ResultCode.
		ApiException unknown = assertThrows(ApiException.class, () -> ApiClient.getInstance().registerNumber("0661000099"));
		assertEquals(ResultCode.error_not_exist, unknown.error);
		ApiException barred = assertThrows(ApiException.class, () -> ApiClient.getInstance().registerNumber("0661000009"));
		assertEquals(ResultCode.error_not_allowed, barred.error);
	}

	/** Types the number and asks for a code; waits for the code step. */
	static void requestCode(CheckActivity activity, String number) {
		type(activity, R.id.number_input, number);
		tap(activity, R.id.number_send_btn);
		// Waiting here matters: callers read server.lastOtp right after this, and the code exists
		// only once the request has completed.
		Steps.await("the code step", () -> activity.codeLayout.getVisibility() == View.VISIBLE);
	}
}
