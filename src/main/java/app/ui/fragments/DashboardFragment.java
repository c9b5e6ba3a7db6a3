/*
 * Drives the home dashboard screen. onCreateView inflates the layout, wires a card pager of
 * packages, three offer and history lists and the action buttons, then takes a fragment-scoped
 * HomeViewModel and subscribes stored observer objects to its live-data streams. Result codes from
 * statusLiveData reach handleOperationResult, which closes the progress dialog and shows alerts.
 * Item clicks reach onResult and dialog callbacks reach onEvent, and these open further dialogs or
 * start background tasks that are handed the view model. A step-counting service is controlled by
 * intents carrying action strings, and a local broadcast receiver mirrors its count into the walk
 * panel. The dialog fields are shared state: each is created by an earlier click and read again
 * when that dialog reports back.
 */
package app.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.analytics.tracker.EventTracker;
import app.api.ResultCode;
import app.event.ActionType;
import app.event.EventType;
import app.listener.ActionListener;
import app.model.Campaign;
import app.model.InfoItem;
import app.model.LocalizedText;
import app.model.Message;
import app.model.PlanInfo;
import app.model.Offer;
import app.model.ProductGroup;
import app.model.StringList;
import app.model.Subscription;
import app.model.Tier;
import app.net.account.AccountViewModel;
import app.remote.jobs.GiftWalkTask;
import app.remote.jobs.MemberGetMemberTask;
import app.remote.jobs.SendBipSmsTask;
import app.remote.jobs.SetEpaymentTask;
import app.remote.jobs.SubscriptionManager;
import app.screens.HomeViewModel;
import app.ui.activation.ActivationAdapter;
import app.ui.base.BaseActivity;
import app.ui.bundles.CardPagerTransformer;
import app.ui.bundles.adapter.ConsultationPagerAdapter;
import app.ui.dialog.BeepSmsFragment;
import app.ui.dialog.ContactDialog;
import app.ui.dialog.OfferDialogFragment;
import app.ui.dialog.PaymentDialog;
import app.ui.dialog.ServiceDetailDialogFragment;
import app.ui.offer.OffersAdapter;

import base.util.AppUtils;

import com.brilerix.internet.services.Walk.StepService;
import com.brilerix.internet.ui.activities.HistoryActivity;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.QrScannerActivity;
import com.brilerix.kossayinfo.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends BannerFragment implements ActionListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onCreateView with a provider scoped to this fragment. The step receiver, the
     * click handlers and every background task started here share it.
     */
    public HomeViewModel viewModel;

    /**
     * Cards of packages. Its page-change listener keeps packagesTabs in step with the selected
     * card.
     */
    public ViewPager packagesPager;
    public TabLayout packagesTabs;

    /**
     * Flash offers, surprise plans and recent subscriptions. Each adapter reports clicks to
     * onResult.
     */
    public RecyclerView flashList;
    public RecyclerView historicList;
    public RecyclerView plansList;

    /**
     * The observers are kept in fields so that onDestroy can remove the exact instances that
     * onCreateView registered.
     */
    public Observer<ResultCode> eventData;
    public Observer<PlanInfo> subscriberInfoData;
    public Observer<List<ProductGroup>> flashOffersData;
    public Observer<List<ProductGroup>> plansData;
    public Observer<List<Offer>> packagesData;
    public Observer<List<Subscription>> historyData;
    public Observer<List<Campaign>> walkRewardsData;

    /**
     * Dialogs are held after they are shown because later callbacks read from them: the selected
     * number for the referral flow, the payment info for e-payment, and dismissal for the SMS
     * flow.
     */
    public ContactDialog mgmFragment;
    public PaymentDialog invoicesFragment;
    public BeepSmsFragment bipSmsFragment;

    /**
     * Built only after a successful e-payment setup, as an info item that is then opened.
     */
    public InfoItem epaymentBonus;

    /**
     * While true, a referral bonus click shows the not-available dialog instead of the contact
     * dialog.
     */
    public boolean mgmPending;

    /**
     * Receives step-count updates from StepService over the local broadcast manager. It is
     * registered in onCreateView and unregistered in onDestroyView, so it only updates views while this fragment's view
     * exists.
     */
    public final BroadcastReceiver stepReceiver = new BroadcastReceiver() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, and a negative count is clamped to 0 before it reaches
            // the progress bar.
            int steps = intent.getIntExtra("ProgressCount", 0);
            if (steps < 0) steps = 0;
            // The animated setProgress(int, boolean) overload exists from API 24 (N). Older
            // devices get the plain setter.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((LinearProgressIndicator) getView().findViewById(R.id.walk_indicator)).setProgress(steps, true);
            } else {
                ((LinearProgressIndicator) getView().findViewById(R.id.walk_indicator)).setProgress(steps);
            }
            // Stored on the view model so that a walk_convert click can pick the reward tier from
            // the latest count.
            viewModel.counter = steps;
            ((TextView) getView().findViewById(R.id.walk_count)).setText(String.format("%d", steps));

            // A stop signal hides the convert button and resets the play icon, so the panel no
            // longer offers a reward for a stopped counter.
            if (intent.hasExtra("StopService") && intent.getBooleanExtra("StopService", false)) {
                getView().findViewById(R.id.walk_convert).setVisibility(View.GONE);
                ((AppCompatImageView) getView().findViewById(R.id.walk_play)).setImageDrawable(getResources().getDrawable(R.drawable.play32));
            }

            // Reaching a level is the only case here that reveals the convert button.
            if (intent.hasExtra("levelAchieved") && intent.getBooleanExtra("levelAchieved", false)) {
                getView().findViewById(R.id.walk_convert).setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Scans the running services for one whose class name matches StepService. Since API 26,
     * getRunningServices lists only the caller's own services, which is enough here. Any
     * exception, such as a null activity after detaching, is reported as not running.
     */
    public final boolean isStepServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (StepService.class.getName().equals(service.service.getClassName())) return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * With enable set, the intent goes to startService. If the service is already running, this
     * redelivers the intent with its action, which is how commands such as ResetCounters,
     * StartNotif and StopNotif reach it. Without enable, the service is stopped and the action
     * plays no part.
     */
    public final void toggleStepService(String action, boolean enable) {
        Intent intent = new Intent(context, StepService.class);
        if (action != null) intent.setAction(action);
        if (enable) context.startService(intent);
        else context.stopService(intent);
    }

    /**
     * HomeViewModel is returned in the AccountViewModel role the base class expects, so base-class
     * logic works on the same instance.
     */
    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    /**
     * Receives every code posted to statusLiveData through eventData. Each handled branch first
     * dismisses any open progress dialog. Codes not listed fall through to the base class.
     */
    @Override
    public void handleOperationResult(ResultCode result) {
        // The destination is read from mgmFragment, so this branch relies on the referral dialog
        // created in onResult still being referenced.
        if (result == ResultCode.success_mgm_invitation) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("event", "mgm");
            params.put("destination", mgmFragment.getSelectedNumber());
            EventTracker.getInstance(context).logEventWithParams("success", params);

            if (progressDialog != null) progressDialog.dismiss();
            AppUtils.showAlert(getChildFragmentManager(), this,
                    getString(R.string.alert_title_confirmation),
                    getString(R.string.alert_message_mgm_invitation_success),
                    getString(R.string.action_ok),
                    "mgm_success_tag", R.drawable.ic_mgm_success);
        } else if (result == ResultCode.error_mgm_already_invited) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("event", "mgm");
            params.put("destination", mgmFragment.getSelectedNumber());
            // The analytics event is logged under the generic error_already_exist code, not the
            // referral-specific one.
            EventTracker.getInstance(context).logCodedEventWithParams("error", ResultCode.error_already_exist.toString(), params);

            if (progressDialog != null) progressDialog.dismiss();
            AppUtils.showAlert(getChildFragmentManager(), this, true,
                    R.string.alert_title_oops,
                    R.string.alert_message_mgm_already_invited,
                    R.drawable.ic_mgm_error);
        } else if (result == ResultCode.error_mgm_max_reached) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("event", "mgm");
            params.put("destination", mgmFragment.getSelectedNumber());
            // Likewise logged under the generic error_max_reached code.
            EventTracker.getInstance(context).logCodedEventWithParams("error", ResultCode.error_max_reached.toString(), params);

            if (progressDialog != null) progressDialog.dismiss();
            AppUtils.showAlert(getChildFragmentManager(), this, true,
                    R.string.alert_title_oops,
                    R.string.alert_message_mgm_max_reached,
                    R.drawable.ic_mgm_error);
        } else if (result == ResultCode.success_set_epayment) {
            // After e-payment is set, an info item of type url_service is built and opened, named
            // in French only, with the subscriber MSISDN as its value in all three languages.
            if (progressDialog != null) progressDialog.dismiss();
            // With an empty MSISDN, nothing is built or opened after the dialog is dismissed.
            if (!viewModel.getMsisdn().isEmpty()) {
                final JSONObject nameJson = new JSONObject();
                final JSONObject nameTexts = new JSONObject();
                final JSONObject valueJson = new JSONObject();
                final JSONObject valueTexts = new JSONObject();
                try {
                    nameTexts.put("fr", "Epayment Flexy");
                    nameJson.put("text", nameTexts);

                    valueTexts.put("fr", viewModel.getMsisdn());
                    valueTexts.put("ar", viewModel.getMsisdn());
                    valueTexts.put("en", viewModel.getMsisdn());

                    valueJson.put("text", valueTexts);

                    epaymentBonus = new InfoItem();
                    epaymentBonus.type = InfoItem.InfoType.url_service;
                    epaymentBonus.name = LocalizedText.fromJson(nameJson);
                    epaymentBonus.value = LocalizedText.fromJson(valueJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Opens the item only when type, name and value have all been set by the JSON step
                // above.
                if (epaymentBonus.type != null && epaymentBonus.value != null && epaymentBonus.name != null) {
                    AppUtils.openInfoItem(getActivity(), null, epaymentBonus);
                }
            }
        } else if (result == ResultCode.success_send_bip_sms) {
            // The success alert is shown only when the SMS dialog is still referenced, and that
            // dialog is dismissed first.
            if (progressDialog != null) progressDialog.dismiss();
            if (bipSmsFragment != null) {
                bipSmsFragment.dismiss();
                AppUtils.showAlert(getChildFragmentManager(), this,
                        getResources().getString(R.string.alert_title_congrats),
                        getResources().getString(R.string.description_bip_sms_success),
                        getResources().getString(R.string.action_close),
                        "",
                        R.drawable.success_activation);
            }
        } else if (result == ResultCode.warning_no_bip_sms) {
            // Unlike the success case, the warning alert is shown even when no SMS dialog is
            // referenced.
            if (progressDialog != null) progressDialog.dismiss();
            if (bipSmsFragment != null) bipSmsFragment.dismiss();
            AppUtils.showAlert(getChildFragmentManager(), this,
                    getResources().getString(R.string.alert_title_oops),
                    getResources().getString(R.string.description_no_bip_sms),
                    getResources().getString(R.string.action_close),
                    "",
                    R.drawable.error_unknown);
        } else if (result == ResultCode.error_send_bip_sms) {
            if (progressDialog != null) progressDialog.dismiss();
            if (bipSmsFragment != null) bipSmsFragment.dismiss();
            AppUtils.showAlert(getChildFragmentManager(), this,
                    getResources().getString(R.string.alert_title_oops),
                    getResources().getString(R.string.alert_message_unknown_error),
                    getResources().getString(R.string.action_close),
                    "",
                    R.drawable.error_unknown);
        } else if (result == ResultCode.success_gift_walk) {
            // A successful reward claim tells the service to reset its counters, starting it if it
            // was not running, and then refreshes the play/pause icon.
            if (progressDialog != null) progressDialog.dismiss();
            AppUtils.showAlert(getChildFragmentManager(), this,
                    getResources().getString(R.string.alert_title_congrats),
                    getResources().getString(R.string.description_walk_success),
                    getResources().getString(R.string.action_close),
                    "",
                    R.drawable.success_activation);
            toggleStepService("ResetCounters", true);
            updateWalkButton();
        } else if (result == ResultCode.error_gift_gaming) {
            if (progressDialog != null) progressDialog.dismiss();
            AppUtils.showAlert(getChildFragmentManager(), this,
                    getResources().getString(R.string.alert_title_oops),
                    getResources().getString(R.string.alert_message_unknown_error),
                    getResources().getString(R.string.action_close),
                    "",
                    R.drawable.error_unknown);
        } else {
            super.handleOperationResult(result);
        }
    }

    /**
     * Shows the pause icon while the step service runs and the play icon otherwise.
     */
    public final void updateWalkButton() {
        if (isStepServiceRunning()) {
            ((AppCompatImageView) getView().findViewById(R.id.walk_play)).setImageDrawable(getResources().getDrawable(R.drawable.pause32));
        } else {
            ((AppCompatImageView) getView().findViewById(R.id.walk_play)).setImageDrawable(getResources().getDrawable(R.drawable.play32));
        }
    }

    /**
     * Only successful results for request code 2, the contact picker launched from onEvent, are
     * handled. The picked numbers go to the SMS dialog, and a null contact list is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                StringList contact = AppUtils.getContactNumbers(context, data);
                if (contact == null) return;
                if (bipSmsFragment != null) bipSmsFragment.setPhoneRequest(contact);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are wired first, then the observers are built, then the view model is fetched and
        // observed. Observing depends on the observer fields already being assigned.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        refreshLayout = rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);

        packagesTabs = rootView.findViewById(R.id.packages_indicator);

        packagesPager = rootView.findViewById(R.id.packages_pager);
        // Keeps up to three cards on each side of the current one alive, so swiping does not
        // rebuild them.
        packagesPager.setOffscreenPageLimit(3);
        packagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int idx) {
                if (packagesTabs != null) packagesTabs.setScrollPosition(idx, 0, true, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The adapter starts with no data (null). The 2 dp value is converted to pixels before it
        // is handed over.
        ConsultationPagerAdapter adapter = new ConsultationPagerAdapter(getChildFragmentManager(), AppUtils.dpToPx(context, 2), null);
        packagesPager.setAdapter(adapter);
        CardPagerTransformer cardPagerTransformer = new CardPagerTransformer(packagesPager, adapter);
        // false keeps the normal drawing order of pages while the card transformer animates them.
        packagesPager.setPageTransformer(false, cardPagerTransformer);
        cardPagerTransformer.setActive(true);

        flashList = rootView.findViewById(R.id.flash_list);
        // Nested scrolling is disabled so that each list moves with the enclosing scroll container
        // instead of scrolling on its own.
        flashList.setHasFixedSize(false);
        flashList.setNestedScrollingEnabled(false);
        flashList.setLayoutManager(new LinearLayoutManager(context));
        OffersAdapter flashAdapter = new OffersAdapter(context, null, ProductGroup.Category.flash);
        // Setting the callback is what routes a tap on an offer row into onResult.
        flashAdapter.callback = this;
        flashList.setAdapter(flashAdapter);

        plansList = rootView.findViewById(R.id.plans_list);
        plansList.setHasFixedSize(false);
        plansList.setNestedScrollingEnabled(false);
        plansList.setLayoutManager(new LinearLayoutManager(context));
        OffersAdapter plansAdapter = new OffersAdapter(context, null, ProductGroup.Category.surprise, 1);
        plansAdapter.callback = this;
        plansList.setAdapter(plansAdapter);

        historicList = rootView.findViewById(R.id.historic_list);
        historicList.setHasFixedSize(false);
        historicList.setNestedScrollingEnabled(false);
        historicList.setLayoutManager(new LinearLayoutManager(context));
        ActivationAdapter historicAdapter = new ActivationAdapter(context, null, 3);
        historicAdapter.listener = this;
        historicList.setAdapter(historicAdapter);

        // All six buttons share onClick. An id it does not handle is passed to the base class.
        rootView.findViewById(R.id.mgm_btn).setOnClickListener(this);
        rootView.findViewById(R.id.plus_btn).setOnClickListener(this);
        rootView.findViewById(R.id.offers_btn).setOnClickListener(this);
        rootView.findViewById(R.id.recharge_btn).setOnClickListener(this);
        rootView.findViewById(R.id.walk_play).setOnClickListener(this);
        rootView.findViewById(R.id.walk_convert).setOnClickListener(this);

        // Seeding the debounce clock with the creation time means walk_play taps in the first 1200
        // ms are ignored.
        lastClickTime = System.currentTimeMillis();

        // Banner lists from the view model are handed to the base class's setBannerItems.
        listObserver = (s) -> setBannerItems(s);
        eventData = this::handleOperationResult;
        subscriberInfoData = new CreditObserver(this);
        historyData = new HistoryObserver(this);
        plansData = new PlansObserver(this);
        packagesData = new PackagesObserver(this);
        flashOffersData = new FlashObserver(this);
        walkRewardsData = new WalkObserver(this);

        // The provider returns the same instance across configuration changes, but init() is still
        // called each time the view is created.
        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        viewModel.init();

        viewModel.getHomeBanners().observe(getViewLifecycleOwner(), listObserver);
        viewModel.getSubscriber().observe(getViewLifecycleOwner(), subscriberInfoData);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), eventData);

        viewModel.getSurpriseOffers().observe(getViewLifecycleOwner(), plansData);
        // The flexy stream, the offers stream and the services stream are each created and loaded
        // only when missing. A recreated view then re-observes data already loaded instead of
        // reloading it.
        if (viewModel.flexyProducts == null) {
            viewModel.flexyProducts = new MutableLiveData<>();
            viewModel.loadFlexyProducts();
        }
        viewModel.flexyProducts.observe(getViewLifecycleOwner(), packagesData);
        if (viewModel.offers == null) {
            viewModel.offers = new MutableLiveData<>();
            viewModel.loadOffers();
        }
        viewModel.offers.observe(getViewLifecycleOwner(), flashOffersData);

        viewModel.getSubscriptionHistory().observe(getViewLifecycleOwner(), historyData);

        if (viewModel.servicesList == null) {
            viewModel.servicesList = new MutableLiveData<>();
            viewModel.loadServices();
        }
        // The services stream feeds the walk rewards observer.
        viewModel.servicesList.observe(getViewLifecycleOwner(), walkRewardsData);

        // register the step display receiver with the local broadcast manager
        LocalBroadcastManager.getInstance(context).registerReceiver(stepReceiver, new IntentFilter("com.brilerix.internet.UPDATE_DISPLAY"));
        return rootView;
    }

    /**
     * Detaches the observers that onCreateView attached, then the pager's listeners, before the
     * base class tears down.
     */
    @Override
    public void onDestroy() {
        if (viewModel != null) {
            viewModel.getHomeBanners().removeObserver(listObserver);
            viewModel.getSubscriber().removeObserver(subscriberInfoData);
            viewModel.statusLiveData.removeObserver(eventData);

            viewModel.getSurpriseOffers().removeObserver(plansData);
            // These branches repeat the lazy creation from onCreateView so the removal below never runs on a
            // null stream.
            if (viewModel.flexyProducts == null) {
                viewModel.flexyProducts = new MutableLiveData<>();
                viewModel.loadFlexyProducts();
            }
            viewModel.flexyProducts.removeObserver(packagesData);
            if (viewModel.offers == null) {
                viewModel.offers = new MutableLiveData<>();
                viewModel.loadOffers();
            }
            viewModel.offers.removeObserver(flashOffersData);

            viewModel.getSubscriptionHistory().removeObserver(historyData);
        }

        if (packagesPager != null) {
            // Drops the tab-sync listener added in onCreateView.
            packagesPager.clearOnPageChangeListeners();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // unregister the step display receiver from the local broadcast manager
        LocalBroadcastManager.getInstance(context).unregisterReceiver(stepReceiver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen with the counter running sends StartNotif. onResume sends the
        // matching StopNotif.
        if (isStepServiceRunning()) toggleStepService("StartNotif", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A running counter forces the walk panel open on return, so the live count stays visible.
        if (isStepServiceRunning()) {
            getView().findViewById(R.id.walk_container).setVisibility(View.VISIBLE);
            toggleStepService("StopNotif", true);
        }
        updateWalkButton();
    }

    @Override
    public void onRefresh() {
        // Shows the spinner before a reload requested with Category.none.
        if (refreshLayout != null) refreshLayout.setRefreshing(true);

        viewModel.loadProducts(ProductGroup.Category.none);
    }

    /**
     * Time of the last accepted walk_play tap, used for the 1200 ms debounce in onClick.
     */
    public long lastClickTime;

    /**
     * An InfoItem with an EventType category is a bonus action or detail request, handled by its
     * code. An InfoItem without one is opened directly. Any other payload is resolved to an Offer
     * and shown in a confirmation dialog.
     */
    @Override
    public void onResult(Object category, Object data) {
        if (data instanceof InfoItem) {
            if (category instanceof EventType) {
                if (category.equals(EventType.BONUS_CLICK)) {
                    final InfoItem item = (InfoItem) data;

                    if (item.code.equals("BIPSMS")) {
                        // A fresh SMS dialog is made on each click and kept in bipSmsFragment, so
                        // that onEvent, onActivityResult and handleOperationResult reach the
                        // current one.
                        bipSmsFragment = new BeepSmsFragment();
                        bipSmsFragment.navigator = this;
                        bipSmsFragment.show(getChildFragmentManager(), "beep_sms_fragment");
                    }

                    if (item.code.equals("SCANWIN")) {
                        // With no secondary service loaded, the click does nothing. When the
                        // service is disabled, a not-available dialog is shown instead of the
                        // scanner.
                        if (viewModel.secondaryService != null) {
                            if (viewModel.secondaryService.enabled) {
                                Intent intent = new Intent(context , QrScannerActivity.class);
                                intent.putExtra("id","GIFTSCANWIN");
                                intent.putExtra("service-id","SCANWIN");
                                startActivity(intent);
                            } else {
                                ServiceDetailDialogFragment.newInstance(item.name.getText(AppUtils.getLanguage(context)), context.getString(R.string.description_service_not_available))
                                        .show(getChildFragmentManager(), "home_fragment");
                            }
                        }
                    }

                    if (item.code.equals("WALKWINV2")) {
                        // Devices without a step-counter sensor get the not-supported dialog, and
                        // the walk panel is left as it is.
                        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
                            if (viewModel.primaryService != null) {
                                if (viewModel.primaryService.enabled) {
                                    // The panel toggles only while the counter is stopped, so a
                                    // running count cannot be hidden by this click.
                                    if (!isStepServiceRunning()) {
                                        // show/hide
                                        if (getView().findViewById(R.id.walk_container).getVisibility() == View.VISIBLE)
                                            getView().findViewById(R.id.walk_container).setVisibility(View.GONE);
                                        else
                                            getView().findViewById(R.id.walk_container).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A disabled walk service hides the panel and explains that
                                    // the service is unavailable.
                                    getView().findViewById(R.id.walk_container).setVisibility(View.GONE);
                                    ServiceDetailDialogFragment.newInstance(item.name.getText(AppUtils.getLanguage(context)), context.getString(R.string.description_service_not_available))
                                            .show(getChildFragmentManager(), "home_fragment");
                                }
                            }
                        } else {
                            ServiceDetailDialogFragment.newInstance(item.name.getText(AppUtils.getLanguage(context)), getString(R.string.description_walk_not_supported))
                                    .show(getChildFragmentManager(), "home_fragment");
                        }
                    }

                    if (item.code.equals("MGM")) {
                        // The first of the sorted service rules keyed MGM gates the referral flow.
                        // An empty list leaves mgm null.
                        ArrayList<InfoItem> mgmItems = (ArrayList<InfoItem>) SubscriptionManager.getInstance().getData().getSortedRulesByKey(InfoItem.InfoCategory.service, "MGM");
                        InfoItem mgm = null;
                        if (mgmItems.size() > 0) mgm = mgmItems.get(0);

                        if (mgm != null && !mgmPending) {
                            EventTracker.getInstance(context).logEvent("mgm");
                            mgmFragment = new ContactDialog();
                            // The result tag matches the "mgm_tag" check in onEvent, which is how
                            // the dialog's confirm or close comes back here.
                            mgmFragment.resultTag = "mgm_tag";
                            mgmFragment.navigator = this;
                            mgmFragment.setTitleRes(R.string.description_mgm_destination);
                            mgmFragment.show(getChildFragmentManager(), "mgm_tag");

                            // Returning here skips the not-available dialog below, which is shown
                            // when no rule exists or a referral is pending.
                            return;
                        }

                        ServiceDetailDialogFragment.newInstance(item.name.getText(AppUtils.getLanguage(context)), context.getString(R.string.description_service_not_available))
                                .show(getChildFragmentManager(), "home_fragment");
                    }
                }

                // A detail request shows the item's name and value text in the current app
                // language for any of the four bonus codes.
                if (category.equals(EventType.BONUS_DETAIL)) {
                    final InfoItem item = (InfoItem) data;
                    if (item.code.equals("BIPSMS")) {
                        ServiceDetailDialogFragment.newInstance(item.name.getText(AppUtils.getLanguage(context)), item.value.getText(AppUtils.getLanguage(context)))
                                .show(getChildFragmentManager(), "home_fragment");
                    }

                    if (item.code.equals("SCANWIN")) {
                        ServiceDetailDialogFragment.newInstance(item.name.getText(AppUtils.getLanguage(context)), item.value.getText(AppUtils.getLanguage(context)))
                                .show(getChildFragmentManager(), "home_fragment");
                    }

                    if (item.code.equals("WALKWINV2")) {
                        ServiceDetailDialogFragment.newInstance(item.name.getText(AppUtils.getLanguage(context)), item.value.getText(AppUtils.getLanguage(context)))
                                .show(getChildFragmentManager(), "home_fragment");
                    }

                    if (item.code.equals("MGM")) {
                        ServiceDetailDialogFragment.newInstance(item.name.getText(AppUtils.getLanguage(context)), item.value.getText(AppUtils.getLanguage(context)))
                                .show(getChildFragmentManager(), "home_fragment");
                    }
                }
            } else {
                // Plain info items go straight to the shared opener, together with the view model.
                AppUtils.openInfoItem(context, viewModel, (InfoItem) data);
            }
        } else {
            // Subscriptions are mapped back to a product by their reference code. If no product
            // matches, or the payload is neither type, nothing is shown.
            selectedItem = null;
            if (data instanceof Offer) selectedItem = (Offer) data;
            else if (data instanceof Subscription)
                selectedItem = SubscriptionManager.getInstance().getData().findProductByCode(((Subscription) data).reference);
            if (selectedItem == null) return;

            OfferDialogFragment dialogFragment = new OfferDialogFragment();
            dialogFragment.navigator = this;
            dialogFragment.offer = selectedItem;
            dialogFragment.show(getChildFragmentManager(), "offer_confirmation_fragment");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.offers_btn) {
            // Navigates only when the host is a NavigationActivity. In any other host the tap has
            // no effect.
            if (context instanceof NavigationActivity)
                ((NavigationActivity) context).showFragment("offers_fragment", null);
        } else if (view.getId() == R.id.plus_btn) {
            if (context instanceof BaseActivity)
                ((BaseActivity) context).navigateTo(HistoryActivity.class, false);
        } else if (view.getId() == R.id.mgm_btn) {
        } else if (view.getId() == R.id.walk_play) {
            // Taps closer than 1200 ms to the last accepted one are dropped without moving the
            // clock. For example, with the last accept at 10000 ms, a tap at 11000 (1000 ms gap)
            // is ignored and a tap at 11300 (1300 ms gap) is accepted.
            long clickTime = System.currentTimeMillis();
            if ((clickTime - lastClickTime) > 1200) {
                lastClickTime = clickTime;

                if (!isStepServiceRunning()) {
                    // From API 29 (Q) step counting needs the ACTIVITY_RECOGNITION runtime
                    // permission. Without it, the permission is requested from the activity with
                    // code 4, and the service is not started on this tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                            toggleStepService("StartNoNotif", true);
                            updateWalkButton();
                        } else ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 4);
                    } else {
                        try {
                            toggleStepService("StartNoNotif", true);
                            updateWalkButton();
                        } catch (Exception ignore) {}
                    }
                } else {
                    // A running counter is stopped, and the icon is switched back to play.
                    toggleStepService(null, false);
                    updateWalkButton();
                }
            }
        } else if (view.getId() == R.id.walk_convert) {
            // Picks the last tier in list order whose maxValue the counter has reached. For
            // example, with tiers of 1000, 5000 and 10000 and a counter of 6200, the 1000 tier
            // matches and is then replaced by 5000, so 5000 is claimed. Below the first threshold
            // nothing is sent.
            Tier item = null;
            if (viewModel.primaryService != null) {
                for (Tier tier : viewModel.primaryService.items) {
                    if (viewModel.counter >= tier.maxValue) item = tier;
                }
            }
            if (item != null) {
                try {
                    // The request body nests as data, holding id, type and meta, where
                    // meta.services carries the tier's steps, its label as code, and the WALKWIN
                    // id.
                    final JSONObject json = new JSONObject();
                    json.put("steps", item.maxValue);
                    json.put("code", item.label);
                    json.put("id", "WALKWIN");

                    final JSONObject meta = new JSONObject();
                    meta.put("services", json);

                    final JSONObject data = new JSONObject();
                    data.put("id", "GIFTWALKWIN");
                    data.put("type", "products");
                    data.put("meta", meta);

                    final JSONObject body = new JSONObject();
                    body.put("data", data);

                    // The claim runs on its own thread so the network work stays off the main
                    // thread.
                    new Thread(new GiftWalkTask(viewModel, body)).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else super.onClick(view);
    }

    @Override
    public void onAction(int position, int childPosition, ActionType type) {
    }

    /**
     * Callbacks from the dialogs are matched by tag first. Event types that apply regardless of
     * tag are checked after that, and anything left goes to the base class.
     */
    @Override
    public void onEvent(EventType event, String tag) {
        if ("mgm_tag".equals(tag)) {
            // A confirmed invitation is logged and then sent on a background thread with the
            // number chosen in the referral dialog. Any other event from that dialog is logged as
            // a close.
            if (EventType.POSITIVE.equals(event)) {
                final HashMap<String, String> params = new HashMap<>();
                params.put("event", "mgm");
                params.put("destination", mgmFragment.getSelectedNumber());
                EventTracker.getInstance(context).logEventWithParams("send_request", params);

                new Thread(new MemberGetMemberTask(viewModel, mgmFragment.getSelectedNumber())).start();
            } else {
                final HashMap<String, String> params = new HashMap<>();
                params.put("event", "mgm");
                params.put("destination", mgmFragment.getSelectedNumber());
                EventTracker.getInstance(context).logEventWithParams("close_item", params);
            }
        } else if ("beep_sms_fragment".equals(tag)) {
            if (event == EventType.PICK_CONTACT) {
                // Contacts permission is requested first with code 1. The picker is launched with
                // request code 2, which onActivityResult handles.
                if (!AppUtils.hasPermission(context, Manifest.permission.READ_CONTACTS))
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                else {
                    try {
                        startActivityForResult(new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI), 2);
                    } catch (Exception ignored) {}
                }
            } else if (event == EventType.BIPSMS_CONFIRMATION) {
                if (bipSmsFragment != null) {
                    // build the message from the values held by the dialog's view model
                    Message message = new Message();
                    HomeViewModel smsViewModel = bipSmsFragment.viewModel;
                    // The dialog's live data may not exist yet. It is seeded from the plain fields
                    // so getValue() returns the current selection rather than failing.
                    if (smsViewModel.selectedTabData == null) {
                        (smsViewModel.selectedTabData = new MutableLiveData<>()).setValue(smsViewModel.selectedTab);
                    }
                    // Unboxes the selected tab, so the seeding above is what keeps this from
                    // reading a missing value.
                    message.tab = smsViewModel.selectedTabData.getValue().intValue();
                    if (smsViewModel.msisdnData == null) {
                        (smsViewModel.msisdnData = new MutableLiveData<>()).setValue(smsViewModel.msisdn);
                    }
                    message.msisdn = smsViewModel.msisdnData.getValue();
                    // The task is given this fragment's view model, not the dialog's, so its
                    // outcome reaches the same status stream that handleOperationResult observes.
                    new Thread(new SendBipSmsTask(SubscriptionManager.getInstance(), message, viewModel)).start();
                }
            }
        } else if (EventType.EFLEXY_CONFIRMATION.equals(event)) {
            // The payment dialog takes its payment info from the base class's chargeFragment
            // request. It is kept in invoicesFragment because the later EPAYMENT_CONFIRMATION
            // reads it back.
            invoicesFragment = new PaymentDialog();
            invoicesFragment.navigator = this;
            invoicesFragment.paymentInfo = chargeFragment.eflexyRequest;
            invoicesFragment.show(getChildFragmentManager(), "invoices_payment_fragment");
        } else if (EventType.EPAYMENT_CONFIRMATION.equals(event)) {
            // Relies on invoicesFragment having been set by an earlier EFLEXY_CONFIRMATION in this
            // fragment.
            new Thread(new SetEpaymentTask(SubscriptionManager.getInstance(), viewModel, invoicesFragment.paymentInfo)).start();
        } else {
            super.onEvent(event, tag);
        }
    }

    @Override
    public String getScreenName() {
        // The same string is used as the tag of the service detail dialogs shown from this screen.
        return "home_fragment";
    }

}
