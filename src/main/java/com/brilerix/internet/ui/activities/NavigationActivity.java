package com.brilerix.internet.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.api.ResultCode;
import app.event.EventType;
import app.listener.KeyValueStore;
import app.model.InfoItem;
import app.model.Offer;
import app.net.account.AccountViewModel;
import app.net.account.controllers.NavigationController;
import app.shake.ShakeDetector;
import app.tabs.pager.TabItem;
import app.ui.base.BaseActivity;
import app.ui.base.NavigationShakeListener;
import app.ui.base.PushTokenListener;
import app.ui.base.VersionCheckObserver;
import app.ui.fragments.DashboardFragment;
import app.ui.fragments.FlexyFragment;
import app.ui.fragments.GamingFragment;
import app.ui.fragments.ItemRegistry;
import app.ui.fragments.FamilyFragment;
import app.ui.fragments.LinksFragment;
import app.ui.fragments.MenuFragment;
import app.ui.fragments.OffersFragment;
import app.ui.fragments.QuizFragment;
import app.ui.fragments.RadioFragment;
import app.ui.fragments.RamadanFragment;
import app.ui.fragments.RanatiFragment;
import app.ui.fragments.ReplayFragment;
import app.ui.services.ServicesFragment;
import app.ui.services.SharingFragment;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Main screen: the five main fragments behind a bottom navigation, shown by key (home_fragment,
 * offers_fragment, service_fragment, sharing_fragment, menu_fragment); a child tab of the service
 * and sharing fragments is selected by its key through KeyValueStore.update. It also runs shake
 * and win, the update prompt of the version info item and the silent registration of the push
 * token.
 */
public class NavigationActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener {

  public static final String HOME = "home_fragment";
  public static final List<String> KEYS = Arrays.asList(HOME, "offers_fragment", "service_fragment",
      "sharing_fragment", "menu_fragment");
  /**
   * Bottom navigation items, in the order of KEYS.
   */
  public static final int[] ITEM_IDS = {R.id.nav_home, R.id.nav_offers, R.id.nav_services,
      R.id.nav_sharing, R.id.nav_menu};

  /**
   * Result listener of the shake product fetch and offer controller of this screen.
   */
  public NavigationController controller;
  /**
   * Time of the last shake request; ShakeDetector sends at most one a second.
   */
  public long lastShakeTime;
  /**
   * Sheet with the product won by shaking; ShakeDetector sends no request while it shows.
   */
  public Dialog shakeSheet;
  public Offer prize;
  public TokenRegistration tokenRegistration;
  public ShakeDetector shakeDetector;
  public SensorManager sensorManager;
  public BottomNavigationView navigationBar;
  /**
   * Key of the main fragment on screen.
   */
  public String currentKey;
  public Observer<ResultCode> stateObserver;
  public Observer<Offer> prizeObserver;
  public Observer<InfoItem> versionObserver;

  /**
   * Registers the push token with the operator without showing progress or a result (the first
   * start after login, or after a registration that did not reach the server).
   */
  public class TokenRegistration {
    public void register(String token, boolean progress, ResultCode resultCode) {
      controller.updateNotificationToken(token, progress, resultCode);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_navigation);
    registerTabs();

    controller = new ViewModelProvider(this).get(NavigationController.class);
    controller.init();
    stateObserver = this::onOperationResult;
    prizeObserver = this::showPrize;
    versionObserver = new VersionCheckObserver(this);
    controller.statusLiveData.observe(this, stateObserver);
    controller.getPrize().observe(this, prizeObserver);
    controller.getVersionItem().observe(this, versionObserver);

    shakeSheet = new BottomSheetDialog(this);
    shakeSheet.setContentView(R.layout.dialog_shake_prize);
    shakeSheet.findViewById(R.id.shake_subscribe_btn).setOnClickListener(v -> subscribePrize());
    shakeSheet.findViewById(R.id.shake_cancel_btn).setOnClickListener(v -> shakeSheet.dismiss());
    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    shakeDetector = new ShakeDetector();
    shakeDetector.listener = new NavigationShakeListener(this);

    navigationBar = findViewById(R.id.navigation_bar);
    navigationBar.setOnItemSelectedListener(this);

    if (savedInstanceState == null) {
      // request_param / request_sub_param come with a restart of this screen (theme, language).
      String request = getIntent().getStringExtra("request_param");
      String subRequest = getIntent().getStringExtra("request_sub_param");
      showFragment(KEYS.contains(request) ? request : HOME, subRequest);
    } else {
      currentKey = savedInstanceState.getString("current_fragment", HOME);
    }

    tokenRegistration = new TokenRegistration();
    String status = AppUtils.getNotificationStatus(this);
    if ("none".equals(status) || "enabled_not_send".equals(status)) {
      try {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new PushTokenListener(this));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("current_fragment", currentKey);
  }

  @Override public void onResume() {
    super.onResume();
    Sensor accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
    if (accelerometer != null) {
      sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }
  }

  @Override public void onPause() {
    if (sensorManager != null) {
      sensorManager.unregisterListener(shakeDetector);
    }
    super.onPause();
  }

  @Override public void onDestroy() {
    if (shakeSheet != null && shakeSheet.isShowing()) {
      shakeSheet.dismiss();
    }
    super.onDestroy();
  }

  /**
   * Offers pushed to this screen and the shake prize are subscribed through the controller.
   */
  @Override public AccountViewModel getOfferController() {
    return controller;
  }

  @Override public boolean onNavigationItemSelected(MenuItem item) {
    int index = -1;
    for (int i = 0; i < ITEM_IDS.length; i++) {
      if (ITEM_IDS[i] == item.getItemId()) {
        index = i;
      }
    }
    if (index < 0) {
      return false;
    }
    showFragment(KEYS.get(index), null);
    return true;
  }

  /**
   * Result of a screen started for result (BaseActivity.onActivityResult): its parent and child
   * keys.
   */
  public void navigate(String request, String subRequest) {
    showFragment(request, subRequest);
  }

  /**
   * Shows the main fragment parent and, in it, the child tab child (AppUtils.openFragment, menu,
   * family share redirect).
   */
  public void openFragment(String parent, String child) {
    showFragment(parent, child);
  }

  /**
   * Shows the main fragment of key, creating it the first time; the others are hidden and keep
   * their state. A String param selects that child tab in a fragment with tabs. Unknown keys are
   * ignored.
   */
  public void showFragment(String key, Object param) {
    int index = KEYS.indexOf(key);
    if (index < 0) {
      return;
    }
    FragmentManager manager = getSupportFragmentManager();
    Fragment fragment = manager.findFragmentByTag(key);
    FragmentTransaction transaction = manager.beginTransaction();
    for (Fragment other : manager.getFragments()) {
      if (other != fragment && KEYS.contains(other.getTag())) {
        transaction.hide(other);
      }
    }
    if (fragment == null) {
      fragment = createFragment(key);
      transaction.add(R.id.navigation_container, fragment, key);
    } else {
      transaction.show(fragment);
    }
    // Also called from onActivityResult, before the state is restored.
    transaction.commitNowAllowingStateLoss();
    currentKey = key;
    // Checking the item does not call the selection listener again.
    MenuItem item = navigationBar.getMenu().findItem(ITEM_IDS[index]);
    if (item != null) {
      item.setChecked(true);
    }
    if (param instanceof String && fragment instanceof KeyValueStore) {
      ((KeyValueStore) fragment).update((String) param, null);
    }
  }

  public Fragment createFragment(String key) {
    if ("offers_fragment".equals(key)) {
      return new OffersFragment();
    } else if ("service_fragment".equals(key)) {
      return new ServicesFragment();
    } else if ("sharing_fragment".equals(key)) {
      return new SharingFragment();
    } else if ("menu_fragment".equals(key)) {
      return new MenuFragment();
    }
    return new DashboardFragment();
  }

  /**
   * Tabs of the service and sharing fragments, by the code of the info item (category item, type
   * item_services / item_sharing) that enables each; TabFragment.updateTabs shows those the account
   * lists, with their names.
   */
  public static void registerTabs() {
    ItemRegistry registry = ItemRegistry.getInstance();
    registry.put("FLEXY_FRAGMENT", new TabItem(FlexyFragment.class, "flexy_fragment", null));
    registry.put("FAMILY_FRAGMENT", new TabItem(FamilyFragment.class, "family_fragment", null));
    registry.put("RADIO_FRAGMENT", new TabItem(RadioFragment.class, "radio_fragment", null));
    registry.put("RANATI_FRAGMENT_UAT", new TabItem(RanatiFragment.class, "ranati_fragment", null));
    registry.put("RAMADAN_FRAGMENT", new TabItem(RamadanFragment.class, "ramadan_fragment", null));
    registry.put("GAMING_FRAGMENT_40013", new TabItem(GamingFragment.class, "gaming_fragment", null));
    registry.put("QUIZ_FRAGMENT_40013", new TabItem(QuizFragment.class, "quiz_fragment", null));
    registry.put("LINKS_FRAGMENT", new TabItem(LinksFragment.class, "links_fragment", null));
    registry.put("VIDEOS_FRAGMENT", new TabItem(ReplayFragment.class, "videos_fragment", null));
  }

  /**
   * Shows the product won by shaking (SubscriptionManager.onShakeAndWin); a shake that won nothing
   * shows nothing.
   */
  public void showPrize(Offer product) {
    if (product == null || isFinishing()) {
      return;
    }
    prize = product;
    String lang = AppUtils.getLanguage(this);
    DecimalFormat dfmt = new DecimalFormat("#.##");
    TextView name = shakeSheet.findViewById(R.id.shake_product_name);
    TextView price = shakeSheet.findViewById(R.id.shake_product_price);
    name.setText(product.name != null ? product.name.getText(lang) : product.getCode());
    price.setText(String.format(getString(R.string.double_dinar_unit_space), dfmt.format(product.price)));
    // As in the offer sheet, only a product the account may take can be subscribed.
    shakeSheet.findViewById(R.id.shake_subscribe_btn).setVisibility(product.illegible ? View.VISIBLE : View.GONE);
    shakeSheet.show();
  }

  /**
   * Subscribes the prize like a confirmed offer (BaseActivity.onEvent CONFIRMATION); the
   * success sheet then shows it.
   */
  public void subscribePrize() {
    shakeSheet.dismiss();
    if (prize != null) {
      controller.data = prize;
      onEvent(EventType.CONFIRMATION, "shake_fragment");
    }
  }
}
