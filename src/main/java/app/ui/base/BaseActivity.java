/*
 * Base for the app's activities. It sets theme, locale and task icon on creation, tracks each live
 * activity in AppDelegate.activities, and turns operation results and dialog events into UI. While
 * resumed, it registers its NotificationReceiver for the "brilerix_event" action and unregisters
 * it on pause, so notifications reach only the resumed activity. onEvent later reads the
 * receiver's last parsed notification to carry out the action the user confirmed. Offer steps go
 * through getOfferController, which returns null here, so they run only in subclasses that
 * override it.
 */
package app.ui.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.analytics.tracker.EventTracker;
import app.api.ResultCode;
import app.event.EventType;
import app.listener.EventListener;
import app.locale.LocaleHelper;
import app.model.ProductGroup;
import app.net.account.AccountViewModel;
import app.notification.NotificationReceiver;
import app.ui.dialog.BaseSheetDialog;
import app.ui.dialog.OfferSuccessDialog;
import app.ui.fragments.BaseFragment;

import base.util.AppUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.SplashActivity;
import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements EventListener {
	public Toolbar toolbar;
	/**
	 * menuVisible and menuResId are read in onCreateOptionsMenu, so set them before the menu is
	 * created.
	 */
	public boolean menuVisible;
	public int menuResId = R.menu.home_menu;
	/**
	 * Set by setupToolbar and read by onNavigateUp.
	 */
	public boolean homeAsUp = false;
	/**
	 * Created in onCreate; onOperationResult checks for null in case it runs earlier.
	 */
	public ProgressDialog progressDialog;
	/**
	 * One receiver per activity, kept for its lifetime so onEvent can read the notification it
	 * parsed last.
	 */
	public NotificationReceiver receiver = new NotificationReceiver();

	public void hideCurrentKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// With nothing focused, a detached view gives clearFocus a target; its window token is
		// null.
		if (view == null) {
			view = new View(this);
		}
		view.clearFocus();
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * With finish, the new activity replaces this one; otherwise it is started for result with
	 * request code 10000, which onActivityResult matches.
	 */
	public void navigateTo(Class<?> cls, boolean finish) {

		if (finish) {
			Intent intent = new Intent(this, cls);
			startActivity(intent);
			this.finish();
		} else {
			Intent intent = new Intent(this, cls);
			this.startActivityForResult(intent, 10000, null);
		}
	}

	public void navigateWithExtras(Class<?> cls, boolean finish, HashMap<String, Object> args) {

		Intent intent = new Intent(this, cls);
		// Only String, Boolean and Integer values become extras; other types and null values are
		// skipped. Boolean and Integer values pass through their text form, which gives back the
		// same value. args must not be null.
		for (String argKey : args.keySet()) {
			Object value = args.get(argKey);
			if (value instanceof String) {
				intent.putExtra(argKey, String.valueOf(value));
			}
			if (value instanceof Boolean) {
				intent.putExtra(argKey, Boolean.valueOf(value.toString()));
			}
			if (value instanceof Integer) {
				intent.putExtra(argKey, Integer.valueOf(value.toString()));
			}
		}
		if (finish) {
			startActivity(intent);
			this.finish();
		} else {
			startActivityForResult(intent, 10000, null);
		}
	}

	/**
	 * ResultCode.starting shows the wait dialog. Every other code dismisses it first; success then
	 * shows OfferSuccessDialog, and each listed error shows an alert with its own message and
	 * image. error_not_exist, error_info and error_unknown share the unknown-error message, and
	 * unlisted codes only close the dialog.
	 */
	public void onOperationResult(ResultCode result) {
		if (result == ResultCode.starting) {
			if (progressDialog != null) {
				progressDialog.show();
			}
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result == ResultCode.success) {
				// Only when an offer was stored earlier, for example by NotificationReceiver for
				// an "offer_present" notification.
				if (getOfferController() != null && getOfferController().data != null) {
					OfferSuccessDialog offerSuccessDialog = new OfferSuccessDialog();
					offerSuccessDialog.navigator = BaseActivity.this;
					offerSuccessDialog.product = getOfferController().data;
					offerSuccessDialog.show(getSupportFragmentManager(), "operation_success_fragment");
				}
			} else if (result == ResultCode.error_no_balance) {
				AppUtils.showAlert(getSupportFragmentManager(),this, true, R.string.alert_title_oops,
						R.string.alert_message_balance_error, R.drawable.error_no_money);
			} else if (result == ResultCode.error_account_blocked) {
				AppUtils.showAlert(getSupportFragmentManager(),this, true, R.string.alert_title_oops,
						R.string.alert_message_blocked_account, R.drawable.error_unknown);
			} else if (result == ResultCode.error_pin_code) {
				AppUtils.showAlert(getSupportFragmentManager(),this, true, R.string.alert_title_oops,
						R.string.alert_message_incorrect_pin, R.drawable.error_wrong_pin);
			} else if (result == ResultCode.error_max_reached) {
				AppUtils.showAlert(getSupportFragmentManager(),this, true, R.string.alert_title_oops,
						R.string.alert_message_max_reached, R.drawable.error_unknown);
			} else if (result == ResultCode.error_illegibility) {
				AppUtils.showAlert(getSupportFragmentManager(),this, true, R.string.alert_title_oops,
						R.string.alert_message_illegibility, R.drawable.error_unknown);
			} else if (result == ResultCode.error_unauthorized) {
				AppUtils.showAlert(getSupportFragmentManager(),this, true, R.string.alert_title_oops,
						R.string.alert_message_unauthorized, R.drawable.error_unknown);
			} else if (result == ResultCode.error_not_exist) {
				AppUtils.showAlert(getSupportFragmentManager(),this, true, R.string.alert_title_oops,
						R.string.alert_message_unknown_error, R.drawable.error_unknown);
			} else if (result == ResultCode.error_info) {
				AppUtils.showAlert(getSupportFragmentManager(),this, true, R.string.alert_title_oops,
						R.string.alert_message_unknown_error, R.drawable.error_unknown);
			} else if (result == ResultCode.error_network) {
				AppUtils.showAlert(getSupportFragmentManager(),this, true, R.string.alert_title_oops,
						R.string.alert_message_network_error, R.drawable.error_unknown);
			} else if (result == ResultCode.error_unknown) {
				AppUtils.showAlert(getSupportFragmentManager(),this, true, R.string.alert_title_oops,
						R.string.alert_message_unknown_error, R.drawable.error_unknown);
			}
		}
	}

	@Override
	public boolean onNavigateUp() {
		// Returning false leaves up navigation to the framework when home-as-up was not requested.
		if (homeAsUp) {
			this.onBackPressed();
			return true;
		} else {
			return false;
		}
	}

	public void setupToolbar(boolean homeAsUp) {

		// The home button is enabled in both modes; without homeAsUp its indicator becomes the app
		// logo and onNavigateUp returns false.
		toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setActionBar(toolbar);
			ActionBar ab = getActionBar();
			if (ab != null) {
				ab.setDisplayShowTitleEnabled(true);
				ab.setDisplayHomeAsUpEnabled(true);
				if (!homeAsUp) {
					ab.setHomeAsUpIndicator(R.mipmap.ic_logo);
				}

			}
		}
		// Stored even when no toolbar was found, because onNavigateUp reads it.
		this.homeAsUp = homeAsUp;
		if (this.homeAsUp) {
			ActionBar ab = getActionBar();
			if (this.homeAsUp) {
				if (ab != null) {
					ab.setDisplayHomeAsUpEnabled(true);
					ab.setDisplayShowHomeEnabled(true);
				}
			}
		}
	}

	/**
	 * Closes oldDialog and every added BaseSheetDialog, asks each BaseFragment to refresh, then
	 * shows newDialog under tag unless it is already added. Dismiss failures are ignored so one
	 * dialog cannot stop the rest.
	 */
	public void showFragment(BaseSheetDialog newDialog, String tag, BaseSheetDialog oldDialog) {
		if (oldDialog != null) {
			try {
				oldDialog.dismiss();
			} catch (Exception e) {
			}
		}
		FragmentManager sfm = getSupportFragmentManager();

		for (Fragment fragment : sfm.getFragments()) {
			if (fragment instanceof BaseSheetDialog && fragment.isAdded()) {
				try {
					((BaseSheetDialog) fragment).dismiss();
				} catch (Exception e) {
				}
			}
			if (fragment instanceof BaseFragment) {
				((BaseFragment) fragment).refreshFragments();
			}
		}
		if (newDialog != null && !newDialog.isAdded()) {
			newDialog.show(sfm, tag);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The splash screen keeps its declared theme. Other activities pick one from the saved
		// setting before super.onCreate so their views are built with it: "night" turns night mode
		// on, while "izzy" and any other value keep day mode, each with its own style.
		if (!(this instanceof SplashActivity)) {
			String theme = AppUtils.getNightMode(this);
			if ("night".equals(theme)) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				setTheme(R.style.NoActionBarNight);
			} else if ("izzy".equals(theme)) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				setTheme(R.style.NoActionBarIzzy);
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				setTheme(R.style.NoActionBar);
			}


		}
		super.onCreate(savedInstanceState);
		// The saved language is applied only after super.onCreate.
		LocaleHelper.setAppLocale(this,AppUtils.getLanguage(this),true);


		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher_round);
		ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(null, icon,
				AppUtils.getThemeColor(this, R.attr.colorPrimary));
		setTaskDescription(description);
		// The bitmap is recycled right after setTaskDescription, so it must not be used
		// afterwards.
		icon.recycle();
		AppDelegate delegate = AppDelegate.instance;
		// The shared list is created on first use; onDestroy removes this same activity again.
		if (delegate.activities == null) {
			delegate.activities = new ArrayList<>();
		}
		delegate.activities.add(this);
		// Indeterminate and not cancelable, so the user waits until onOperationResult dismisses
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.display_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (menuVisible) {
			getMenuInflater().inflate(menuResId, menu);
		}

		// Returning true displays the menu even when nothing was inflated.
		return true;
	}

	@Override
	public void onDestroy() {
		List<Activity> activities = AppDelegate.instance.activities;
		if (activities != null) {
			activities.remove(this);
		}
		super.onDestroy();
	}

	public String getScreenName() {
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws, so the two calls must stay balanced.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("brilerix_event");
		// Priority matters only for ordered broadcasts, where higher values receive first.
		filter.setPriority(999);
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		// Screen views are logged only by subclasses whose getScreenName returns a name.
		if (getScreenName() != null) {
			EventTracker.getInstance(this).logCodedEventWithParams(
					"screen_view", getScreenName(), new HashMap<>());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any running inactivity countdown stops whenever an activity of this type starts.
		CountDownTimer timer = AppDelegate.instance.inactivityTimer;
		if (timer != null) {
			timer.cancel();
		}
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (v == null) {
			v = new View(this);
		}
		v.clearFocus();
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);

		if (view == null) {
			return;
		}
		view.requestFocus();
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void onEvent(EventType type, String tag) {
		// A positive answer acts on the tag of the dialog that produced it, using data from the
		// notification the receiver parsed last; if a newer broadcast arrived meanwhile, its data
		// is used. Missing keys or a null notification throw inside the try blocks and are
		// ignored.
		if (EventType.POSITIVE.equals(type)) {
			if ("fragment_open".equals(tag)) {
				try {
					JSONObject data = receiver.notification.data;
					// Either fragment name may be missing and is then passed on as null.
					String parent = (AppUtils.hasValueOfType(data, "parent_fragment", String.class)
							? data.getString("parent_fragment") : null);
					String child = (AppUtils.hasValueOfType(data, "child_fragment", String.class)
							? data.getString("child_fragment") : null);
					AppUtils.openFragment(this, parent, child, true);
				} catch (Exception e) {
				}
			} else if ("url_open".equals(tag)) {
				try {
					JSONObject data = receiver.notification.data;
					String url = data.getString("url");
					AppUtils.openUrl(this, url);
				} catch (Exception e) {
				}
			} else if ("app_update".equals(tag)) {
				AppUtils.openStoreForUpdate(this);
			}
		} else if (type == EventType.CONFIRMATION) {
			// Confirmation submits a recharge for the offer code stored on the offer controller;
			// nothing happens if the controller or its data is null.
			AccountViewModel accountViewModel = getOfferController();
			if (accountViewModel != null) {
				if(accountViewModel.data != null) {
					accountViewModel.submitRecharge(accountViewModel.data.getCode(), null, null, null, null);
				}
			}
		} else if (type == EventType.OFFER_SUCCESS) {
			// After an offer success, the product list is reloaded for Category.none.
			if (getOfferController() != null) {
				getOfferController().loadProducts(ProductGroup.Category.none);
			}
		}
	}

	public AccountViewModel getOfferController() {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a reply to request 10000 with result code 10001 and data leads to navigation, and
		// only in NavigationActivity. If reading the extras or navigating throws, the result goes
		// to the default handling instead.
		if (resultCode == 10001 && requestCode == 10000 && data != null) {
			if(this instanceof NavigationActivity){
				try {
					String request = data.getStringExtra("request_param");
					String subRequest = data.getStringExtra("request_sub_param");
					((NavigationActivity)this).navigate(request, subRequest);
				}catch (Exception e){
					super.onActivityResult(requestCode, resultCode, data);
				}

			}else{
				super.onActivityResult(requestCode, resultCode, data);

			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
