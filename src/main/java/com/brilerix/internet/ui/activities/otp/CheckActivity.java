package com.brilerix.internet.ui.activities.otp;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.analytics.tracker.EventTracker;
import app.api.ApiClient;
import app.api.ResultCode;
import app.error.ApiException;
import app.error.DataException;
import app.model.Product;
import app.net.account.AccountViewModel;
import app.otp.sms.NightModeObserver;
import app.otp.sms.RetrieverFailureListener;
import app.otp.sms.RetrieverSuccessListener;
import app.remote.jobs.SubscriptionManager;
import app.sms.SmsRetrieverReceiver;
import app.ui.base.BaseActivity;

import base.util.AppUtils;

import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.SplashActivity;
import com.brilerix.kossayinfo.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * OTP login in two steps on one screen: the mobile number asks the server for a code by SMS
 * (state 0), then the six-digit code, typed or read from the SMS by the SMS Retriever, logs in
 * (state 1). After login the account is loaded, the theme of the subscription type stored, and the
 * main screen opened.
 */
public class CheckActivity extends BaseActivity implements SmsRetrieverReceiver.SmsListener, View.OnClickListener {

  /**
   * Permission the Play services SMS Retriever sends SMS_RETRIEVED_ACTION with.
   */
  public static final String SMS_SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";

  /**
   * 0 while the number is asked, 1 once a code was sent to it. Kept across a recreation of the
   * screen; a fresh screen starts at 0.
   */
  public static int state = 0;

  public AccountViewModel viewModel;
  /**
   * Subscription type of the account loaded after login; NightModeObserver turns it into the
   * night_mode pref.
   */
  public MutableLiveData<Product> subscriptionType;
  public Observer<ResultCode> stateObserver;
  public SmsRetrieverReceiver smsReceiver;
  public View numberLayout;
  public View codeLayout;
  public EditText numberInput;
  public EditText codeInput;
  public TextView codeMessage;
  /**
   * The number the code was asked for, in international form (213XXXXXXXXX).
   */
  public String msisdn;
  /**
   * Set once the code was accepted; the account is then loading.
   */
  public boolean verified;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_check);
    numberLayout = findViewById(R.id.login_number_layout);
    codeLayout = findViewById(R.id.login_code_layout);
    numberInput = findViewById(R.id.number_input);
    codeInput = findViewById(R.id.code_input);
    codeMessage = findViewById(R.id.code_message);
    findViewById(R.id.number_send_btn).setOnClickListener(this);
    findViewById(R.id.code_send_btn).setOnClickListener(this);

    if (savedInstanceState == null) {
      state = 0;
    } else {
      msisdn = savedInstanceState.getString("msisdn");
      verified = savedInstanceState.getBoolean("verified");
    }

    subscriptionType = new MutableLiveData<>();
    subscriptionType.observe(this, new NightModeObserver(this));
    stateObserver = this::onStateChanged;
    viewModel = new ViewModelProvider(this).get(AccountViewModel.class);
    viewModel.init();
    viewModel.statusLiveData.observe(this, stateObserver);

    // The code SMS comes from Play services, another app, so the receiver is exported but only to
    // senders holding the retriever's permission.
    smsReceiver = new SmsRetrieverReceiver();
    smsReceiver.listener = this;
    ContextCompat.registerReceiver(this, smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
        SMS_SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
    updateViews();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("msisdn", msisdn);
    outState.putBoolean("verified", verified);
  }

  @Override public void onDestroy() {
    if (smsReceiver != null) {
      smsReceiver.listener = null;
      unregisterReceiver(smsReceiver);
    }
    if (viewModel != null) {
      viewModel.statusLiveData.removeObserver(stateObserver);
    }
    super.onDestroy();
  }

  @Override public void onClick(View view) {
    if (view.getId() == R.id.number_send_btn) {
      requestCode();
    } else if (view.getId() == R.id.code_send_btn) {
      submitCode("manual");
    }
  }

  /**
   * Back from the code goes back to the number, to correct it or ask for a new code.
   */
  @Override public void onBackPressed() {
    if (state == 1 && !verified) {
      state = 0;
      codeInput.setText("");
      updateViews();
    } else {
      super.onBackPressed();
    }
  }

  public void updateViews() {
    numberLayout.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
    codeLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    if (msisdn != null) {
      codeMessage.setText(getString(R.string.login_code_message, AppUtils.formatNumber(msisdn)));
    }
  }

  /**
   * Asks the server to send a code to the typed number. The SMS Retriever is started first,
   * so it already listens when the SMS arrives.
   */
  public void requestCode() {
    String number = AppUtils.textOf(numberInput).trim();
    if (!AppUtils.isValidNumber(number)) {
      numberInput.setError(getString(R.string.alert_message_invalid_number));
      return;
    }
    hideKeyboard(numberInput);
    msisdn = AppUtils.toInternational(number);
    final String mobile = msisdn;
    SmsRetriever.getClient(this).startSmsRetriever()
        .addOnSuccessListener(RetrieverSuccessListener.INSTANCE)
        .addOnFailureListener(RetrieverFailureListener.INSTANCE);
    send(() -> ApiClient.getInstance().registerNumber(mobile), ResultCode.success, ResultCode.error_unknown);
  }

  /**
   * Logs in with the code in codeInput. source tells how it came: "manual" (typed) or "auto"
   * (SmsRetrieverReceiver). Codes are six digits, the only ones the receiver fills in; anything
   * else is refused without a request.
   */
  public void submitCode(String source) {
    final String code = AppUtils.textOf(codeInput).trim();
    if (msisdn == null || !code.matches("\\d{6}")) {
      codeInput.setError(getString(R.string.alert_message_code_invalid));
      return;
    }
    hideKeyboard(codeInput);
    HashMap<String, String> params = new HashMap<>();
    params.put("event", "otp");
    params.put("action", source);
    EventTracker.getInstance(this).logEventWithParams("send_request", params);
    final String mobile = msisdn;
    send(() -> {
      try {
        // verifyOtp is true only when both tokens came back; mobileNumber is stored then.
        return ApiClient.getInstance().verifyOtp(mobile, code);
      } catch (DataException e) {
        // The token endpoint answers a wrong or expired code with HTTP 400.
        e.printStackTrace();
        return false;
      } catch (ApiException e) {
        // A 400 with status 412 (error_pin_code) is the same wrong code, told in the body.
        if (ResultCode.error_pin_code.equals(e.error)) {
          e.printStackTrace();
          return false;
        }
        throw e;
      }
    }, ResultCode.success_validate, ResultCode.error_code_invalid);
  }

  /**
   * Runs a request of the login on a worker thread. Its outcome comes back on the view model's
   * status: success when it answers true, failure when it answers false, otherwise the error of the
   * failed request (error_network when the server cannot be reached).
   */
  public void send(Callable<Boolean> request, ResultCode success, ResultCode failure) {
    new Thread(() -> {
      try {
        viewModel.showStarting();
        viewModel.onResult(request.call() ? success : failure);
      } catch (ApiException e) {
        e.printStackTrace();
        viewModel.statusLiveData.postValue(e.error);
      } catch (UnknownHostException e) {
        e.printStackTrace();
        viewModel.statusLiveData.postValue(ResultCode.error_network);
      } catch (Exception e) {
        e.printStackTrace();
        viewModel.statusLiveData.postValue(ResultCode.error_unknown);
      }
    }).start();
  }

  public void onStateChanged(ResultCode result) {
    if (ResultCode.success_validate.equals(result)) {
      // Logged in; the progress stays shown while the account loads (success comes back as
      // ResultCode.success).
      verified = true;
      SplashActivity.loadAccount(viewModel);
      return;
    }
    if (verified && result.name().startsWith("error_")) {
      // The login is stored; the splash screen loads the account again and reports the error.
      progressDialog.dismiss();
      navigateTo(SplashActivity.class, true);
      return;
    }
    super.onOperationResult(result);
    if (ResultCode.success.equals(result)) {
      if (state == 0) {
        // The code was sent.
        state = 1;
        updateViews();
        showKeyboard(codeInput);
      } else if (verified) {
        subscriptionType.setValue(SubscriptionManager.getInstance().getData().getPlan().subscriptionType);
        navigateTo(NavigationActivity.class, true);
      }
    } else if (ResultCode.error_code_invalid.equals(result)) {
      AppUtils.showAlert(getSupportFragmentManager(), this, true, R.string.alert_title_oops,
          R.string.alert_message_code_invalid, R.drawable.error_unknown);
    }
  }
}
