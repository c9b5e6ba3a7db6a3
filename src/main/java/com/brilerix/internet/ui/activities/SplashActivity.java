package com.brilerix.internet.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.api.ResultCode;
import app.api.ResultListener;
import app.event.EventType;
import app.model.Product;
import app.net.account.AccountViewModel;
import app.remote.jobs.SubscriptionManager;
import app.ui.base.BaseActivity;
import app.ui.base.SplashModeObserver;

import base.util.AppUtils;

import com.brilerix.internet.ui.activities.otp.CheckActivity;
import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Launcher. Without a stored mobileNumber it opens the login; otherwise it loads the account with
 * the sections the first screens read, applies the theme of the subscription type and opens the
 * main screen. Logout comes back here.
 */
public class SplashActivity extends BaseActivity {

  /**
   * Sections of the account (included in its reply) loaded at start: the dashboard refresh list plus the
   * subscription type (theme, menu header), the info items (banners, menu, tabs, version) and the
   * campaigns (step walk, scan and win).
   */
  public static final List<String> START_SECTIONS = Arrays.asList(
      "surprise-products", "subscription-type-illegibility", "connected-products",
      "subscription-history", "flash-products", "subscription-types",
      "supplementary-informations", "available-services");

  public AccountViewModel viewModel;
  /**
   * Subscription type of the loaded account; SplashModeObserver turns it into the night_mode pref.
   */
  public MutableLiveData<Product> subscriptionType;
  public Observer<ResultCode> stateObserver;

  @Override public void onCreate(Bundle savedInstanceState) {
    // BaseActivity leaves the theme of this screen to the manifest; only the stored mode is
    // applied here.
    if ("night".equals(AppUtils.getNightMode(this))) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    } else {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    if (AppUtils.getPreference(this, "mobileNumber") == null) {
      navigateTo(CheckActivity.class, true);
      return;
    }

    subscriptionType = new MutableLiveData<>();
    subscriptionType.observe(this, new SplashModeObserver(this));
    stateObserver = this::onStateChanged;
    viewModel = new ViewModelProvider(this).get(AccountViewModel.class);
    viewModel.init();
    viewModel.statusLiveData.observe(this, stateObserver);
    loadAccount(viewModel);
  }

  /**
   * Loads the start sections in the background (here and after the login of CheckActivity); the
   * outcome comes back to the listener as success or an error.
   */
  public static void loadAccount(ResultListener listener) {
    SubscriptionManager.getInstance().fetchAccountSections(new ArrayList<>(START_SECTIONS), 10000, false, false,
        true, ResultCode.success, listener);
  }

  public void onStateChanged(ResultCode state) {
    if (ResultCode.success.equals(state)) {
      // The mode is stored before the main screen is created, so its theme follows it.
      subscriptionType.setValue(SubscriptionManager.getInstance().getData().getPlan().subscriptionType);
      navigateTo(NavigationActivity.class, true);
    } else if (ResultCode.error_unauthorized.equals(state)) {
      // The stored login is no longer accepted: it is dropped and the user logs in again.
      AppUtils.removePreference(this, "token_type");
      AppUtils.removePreference(this, "mobileNumber");
      AppUtils.removePreference(this, "access_token");
      navigateTo(CheckActivity.class, true);
    } else {
      // Other errors are shown by the base; closing the alert tries again (see onEvent).
      super.onOperationResult(state);
    }
  }

  @Override public void onEvent(EventType type, String tag) {
    if ("generic_fragment".equals(tag) && viewModel != null) {
      loadAccount(viewModel);
    } else {
      super.onEvent(type, tag);
    }
  }
}
