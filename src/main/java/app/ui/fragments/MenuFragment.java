/*
 * Builds the account menu and carries out what its entries ask for. onCreateView assembles a
 * nested list of MenuItem entries; some appear only when the plan is not prepaid or when
 * SubscriptionManager or the view model holds matching data. It hands that list to a MenuAdapter,
 * whose taps come back through onMenuItemClick. A tap can navigate to another activity, expand or
 * collapse a group, open a child sheet dialog, or start a task on a new Thread. Dialog
 * confirmations return through onEvent, keyed by the tag the dialog was shown with, and ResultCode
 * values on the view model's statusLiveData reach handleOperationResult, which hides the loader,
 * logs a tracker event and shows an alert. Camera or gallery photos are written as a JPEG into
 * app-private storage, and their path is saved as the user_photo preference.
 */
package app.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.tracker.EventTracker;
import app.api.ResultCode;
import app.event.EventType;
import app.listener.EventListener;
import app.listener.MenuListener;
import app.model.InfoItem;
import app.model.PlanInfo;
import app.net.account.AccountViewModel;
import app.remote.jobs.FetchMigrationsTask;
import app.remote.jobs.GetPukTask;
import app.remote.jobs.SetConnectTask;
import app.remote.jobs.SetMigrationTask;
import app.remote.jobs.SubscriptionManager;
import app.screens.ProfileViewModel;
import app.ui.base.BaseActivity;
import app.ui.dialog.BaseSheetDialog;
import app.ui.dialog.DisconnectDialog;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.MigrationDialog;
import app.ui.dialog.PictureDialogFragment;
import app.ui.dialog.PukDialogFragment;
import app.ui.menu.MenuAdapter;
import app.ui.menu.MenuItem;

import base.util.AppUtils;

import com.brilerix.internet.ui.activities.CatalogActivity;
import com.brilerix.internet.ui.activities.FaqActivity;
import com.brilerix.internet.ui.activities.InvoicesActivity;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.SplashActivity;
import com.brilerix.internet.ui.activities.SupParametersActivity;
import com.brilerix.kossayinfo.R;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Acts as the MenuListener for its adapter and as the EventListener (navigator) for every dialog
 * it opens, so taps, dialog buttons and task results all flow back into this one object.
 */
public class MenuFragment extends BaseListFragment implements MenuListener, EventListener {

    /**
     * Kept in a field so that onDestroy can remove exactly the instance that was registered in
     * onCreateView.
     */
    public Observer<ResultCode> stateObserver;
    /**
     * Registered on the view model's subscriber LiveData next to stateObserver and removed with it
     * in onDestroy.
     */
    public Observer<PlanInfo> subscriberObserver;

    /**
     * Top-level entries only; group entries carry their own child lists, so the adapter's row
     * count can exceed this list's size when groups are expanded.
     */
    public ArrayList<MenuItem> menuItems;
	public RecyclerView menuList;

    /**
     * Created once per view in onCreateView and reused: shown on the starting code and dismissed
     * when any other code arrives.
     */
    public LoadingDialog loadingFragment;
    /**
     * Assigned only when the PUK entry is tapped; its destination and pukCode are read later by
     * onEvent and by the PUK branches of handleOperationResult.
     */
    public PukDialogFragment pukFragment;
    /**
     * Rebuilt each time success_get_migration arrives; onEvent reads the selected option from it
     * when the user confirms.
     */
    public MigrationDialog migrationFragment;
    /**
     * Assigned when the disconnect entry is tapped; every connect/disconnect result branch reads
     * getNumber() from it for the tracker's destination parameter.
     */
    public DisconnectDialog disconnectFragment;
    /**
     * Scoped to this fragment through ViewModelProvider(this), so the same instance survives
     * configuration changes while the fragment lives.
     */
    public ProfileViewModel viewModel;

    /**
     * Exposes the fragment's ProfileViewModel through the AccountViewModel type that the
     * overridden declaration asks for.
     */
    @Override
    public AccountViewModel getPresenter() {
        return this.viewModel;
    }

    /**
     * Runs for every ResultCode posted to statusLiveData. The starting code clears open sheets and
     * shows the loader. Any other code first hides the loader and then picks one branch, which
     * logs a tracker event and usually shows an alert; codes not matched here go to the
     * superclass.
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    public void handleOperationResult(ResultCode code) {
        // Starting a request closes every open sheet dialog in the child fragment manager so the
        // loader is the only overlay.
        if (ResultCode.starting.equals(code)) {
            FragmentManager fragmentManager = getChildFragmentManager();

            List<Fragment> dialogs = fragmentManager.getFragments();
            for (Fragment dialogFragment: dialogs) {
                // A failure while dismissing one sheet is swallowed, so the loop still reaches the
                // remaining fragments and the loader still gets shown.
                if (dialogFragment instanceof BaseSheetDialog && dialogFragment.isAdded()) {
                    try {
                        ((BaseSheetDialog) dialogFragment).dismiss();
                    } catch (Exception e) {
                    }
                }

                // Nested list fragments are told that loading began, so they can react while the
                // request runs.
                if (dialogFragment instanceof BaseListFragment) {
                    ((BaseListFragment) dialogFragment).onLoadingStarted();
                }
            }

            // The isAdded check keeps a second starting code from showing the same loader instance
            // again, which the FragmentManager would reject.
            if (this.loadingFragment != null && !this.loadingFragment.isAdded()) {
                this.loadingFragment.show(fragmentManager, "loading_fragment");
            }
        } else {
            // The loader is dismissed only while it is visible; if a code arrives when it is not
            // on screen, this step is skipped.
            if (this.loadingFragment != null && this.loadingFragment.isVisible()) {
                this.loadingFragment.dismiss();
            }

            // Logout success is reached after onEvent passes success_logout to
            // updateNotificationToken; it logs the event and then moves to SplashActivity.
            if (ResultCode.success_logout.equals(code)) {
                Map<String, String> params = new HashMap<>();
                params.put("event", "logout");
                EventTracker.getInstance(this.context).logEventWithParams("success", params);

                ((BaseActivity) this.context).navigateTo(SplashActivity.class, true);
            } else if (ResultCode.success_notification.equals(code)) {
                // Both "enabled" and "enabled_not_send" count as active, and any other status
                // counts as inactive. Because the status is read after the update, the action
                // logged is the state just reached: a stored "enabled" logs "activate".
                String status = AppUtils.getNotificationStatus(this.context);
                boolean isActivated = "enabled".equals(status) || "enabled_not_send".equals(status);

                String value = "deactivate";
                if (isActivated) {
                    value = "activate";
                }

                Map<String, String> params = new HashMap<>();
                params.put("action", value);
                params.put("event", "notifications");
                EventTracker.getInstance(this.context).logEventWithParams("success", params);

                // Rebinds adapter row 0 so that it shows the notification status just saved.
                if (this.menuList.getAdapter() != null) {
                    this.menuList.getAdapter().notifyItemChanged(0);
                }
            } else if (ResultCode.success_get_migration.equals(code)) {
                // A fresh MigrationDialog is built per result. Its show tag,
                // "migration_fragment_dialog", is the same tag onEvent checks, so the user's
                // confirmation is routed back to the migration branch there.
                this.migrationFragment = new MigrationDialog();
                this.migrationFragment.navigator = this;

                // The choices come from SubscriptionManager.migrations, and the source shown is
                // the current phone number.
                this.migrationFragment.options = SubscriptionManager.getInstance().migrations;
                this.migrationFragment.source = viewModel.getPhoneNumber();
                this.migrationFragment.show(getChildFragmentManager(), "migration_fragment_dialog");
            } else if (ResultCode.warning_no_migration.equals(code)) {
                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        true,
                        R.string.alert_title_information,
                        R.string.alert_message_no_migration_available,
                        R.drawable.info
                );
            } else if (ResultCode.error_get_migration.equals(code)) {
                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        true,
                        R.string.alert_title_oops,
                        R.string.alert_message_get_migration_error,
                        R.drawable.error_unknown
                );
            } else if (ResultCode.success_set_migration.equals(code)) {
                // Migration success logs the source number together with the chosen plan's code.
                // onEvent wrote viewModel.accountInfo just before starting SetMigrationTask.
                Map<String, String> params = new HashMap<>();
                params.put("event", "migration");

                String source = viewModel.getPhoneNumber();
                params.put("source", source);

                String destination = "";

                try {
                    // If accountInfo or its code cannot be read, the exception is ignored and the
                    // tracker receives an empty destination.
                    destination = this.viewModel.accountInfo.code;
                } catch (Exception ignored) {
                }

                params.put("destination", destination);
                EventTracker.getInstance(this.context).logEventWithParams("success", params);

                String planName = "";

                try {
                    // The plan name is resolved in the current language and formatted into the
                    // success message; if any step throws, the message is built with an empty
                    // name.
                    planName = this.viewModel.accountInfo.getName().getText(AppUtils.getLanguage(this.context));
                } catch (Exception ignored) {
                }

                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        this.getString(R.string.alert_title_congrats),
                        this.getString(R.string.alert_message_migration_success, planName),
                        this.getString(R.string.action_close),
                        "",
                        R.drawable.success_activation
                );
            } else if (ResultCode.error_set_migration.equals(code)) {
                // Migration failure logs the same source and destination fields as success, but
                // with the generic error_unknown code.
                Map<String, String> params = new HashMap<>();
                params.put("event", "migration");

                String source = viewModel.getPhoneNumber();
                params.put("source", source);

                String destination = "";

                try {
                    destination = this.viewModel.accountInfo.code;
                } catch (Exception ignored) {
                }

                params.put("destination", destination);
                // The error is always recorded as error_unknown, whatever actually failed in the
                // task.
                EventTracker.getInstance(this.context).logCodedEventWithParams("error", ResultCode.error_unknown.toString(), params);

                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        true,
                        R.string.alert_title_oops,
                        R.string.alert_message_migration_error,
                        R.drawable.error_unknown
                );
            } else if (ResultCode.success_get_puk.equals(code)) {
                // Each PUK branch reads pukFragment.destination without a null check, so it relies
                // on onMenuItemClick having assigned pukFragment before the task was started from
                // onEvent.
                Map<String, String> params = new HashMap<>();
                params.put("event", "puk");
                params.put("destination", this.pukFragment.destination);
                EventTracker.getInstance(this.context).logEventWithParams("success", params);

                // The success text is formatted with SubscriptionManager.puk. The 0 icon
                // means the alert is shown without a drawable.
                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        getString(R.string.alert_title_information),
                        getString(
                                R.string.alert_message_get_puk_success,
                                SubscriptionManager.getInstance().puk
                        ),
                        getString(R.string.action_close),
                        "",
                        0
                );
            } else if (ResultCode.error_get_puk.equals(code)) {
                // error_get_puk and error_unknown_get_puk both log error_unknown and show the same
                // generic message. Only error_msisdn_get_puk, below, gets its own not-found
                // wording.
                Map<String, String> params = new HashMap<>();
                params.put("event", "puk");
                params.put("destination", this.pukFragment.destination);
                EventTracker.getInstance(this.context).logCodedEventWithParams("error", ResultCode.error_unknown.toString(), params);

                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        getString(R.string.alert_title_oops),
                        getString(R.string.alert_message_unknown_error),
                        getString(R.string.action_close),
                        "",
                        R.drawable.error_unknown
                );
            } else if (ResultCode.error_msisdn_get_puk.equals(code)) {
                // An unknown number is recorded under the error_not_exist code rather than
                // error_unknown.
                Map<String, String> params = new HashMap<>();
                params.put("event", "puk");
                params.put("destination", this.pukFragment.destination);
                EventTracker.getInstance(this.context).logCodedEventWithParams("error", ResultCode.error_not_exist.toString(), params);

                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        getString(R.string.alert_title_oops),
                        getString(R.string.alert_message_not_found),
                        getString(R.string.action_close),
                        "",
                        R.drawable.error_unknown
                );
            } else if (ResultCode.error_unknown_get_puk.equals(code)) {
                Map<String, String> params = new HashMap<>();
                params.put("event", "puk");
                params.put("destination", this.pukFragment.destination);
                EventTracker.getInstance(this.context).logCodedEventWithParams("error", ResultCode.error_unknown.toString(), params);

                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        getString(R.string.alert_title_oops),
                        getString(R.string.alert_message_unknown_error),
                        getString(R.string.action_close),
                        "",
                        R.drawable.error_unknown
                );
            } else if (ResultCode.success_set_connect.equals(code)) {
                // The connect and disconnect results share one pattern: event "sim_status", a
                // fixed action per branch, and the destination taken from
                // disconnectFragment.getNumber(), which onMenuItemClick must have assigned.
                Map<String, String> params = new HashMap<>();
                params.put("action", "connect");
                params.put("event", "sim_status");
                String number = this.disconnectFragment.getNumber();
                params.put("destination", number);
                EventTracker.getInstance(this.context).logEventWithParams("success", params);

                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        getString(R.string.alert_title_congrats),
                        getString(R.string.alert_message_connect_success),
                        getString(R.string.action_close),
                        "",
                        R.drawable.success_activation
                );
            } else if (ResultCode.error_already_connect.equals(code)) {
                // An already-connected SIM is reported as information rather than as an error; the
                // tracker keeps the specific code error_already_connect.
                Map<String, String> params = new HashMap<>();
                params.put("action", "connect");
                params.put("event", "sim_status");
                String number = this.disconnectFragment.getNumber();
                params.put("destination", number);
                EventTracker.getInstance(this.context).logCodedEventWithParams("error", ResultCode.error_already_connect.toString(), params);

                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        getString(R.string.alert_title_information),
                        getString(R.string.alert_message_already_connected_error),
                        getString(R.string.action_close),
                        "",
                        R.drawable.info
                );
            } else if (ResultCode.error_disconnect_own_number.equals(code)) {
                // Trying to disconnect the user's own number is logged with action "disconnect"
                // and its own code, and shown as information.
                Map<String, String> params = new HashMap<>();
                params.put("action", "disconnect");
                params.put("event", "sim_status");
                String number = this.disconnectFragment.getNumber();
                params.put("destination", number);
                EventTracker.getInstance(this.context).logCodedEventWithParams("error", ResultCode.error_disconnect_own_number.toString(), params);

                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        getString(R.string.alert_title_information),
                        getString(R.string.alert_message_disconnect_own_number_error),
                        getString(R.string.action_close),
                        "",
                        R.drawable.info
                );
            } else if (ResultCode.error_set_connect.equals(code)) {
                // A generic connect failure maps to error_unknown in the tracker and to the
                // connect error message.
                Map<String, String> params = new HashMap<>();
                params.put("action", "connect");
                params.put("event", "sim_status");
                String number = this.disconnectFragment.getNumber();
                params.put("destination", number);
                EventTracker.getInstance(this.context).logCodedEventWithParams("error", ResultCode.error_unknown.toString(), params);

                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        getString(R.string.alert_title_oops),
                        getString(R.string.alert_message_connect_error),
                        getString(R.string.action_close),
                        "",
                        R.drawable.error_unknown
                );
            } else if (ResultCode.success_set_disconnect.equals(code)) {
                // Successful disconnect mirrors the connect success branch, differing only in its
                // action value and message.
                Map<String, String> params = new HashMap<>();
                params.put("event", "sim_status");
                params.put("action", "disconnect");
                String number = this.disconnectFragment.getNumber();
                params.put("destination", number);
                EventTracker.getInstance(this.context).logEventWithParams("success", params);

                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        getString(R.string.alert_title_congrats),
                        getString(R.string.alert_message_disconnect_success),
                        getString(R.string.action_close),
                        "",
                        R.drawable.success_activation
                );
            } else if (ResultCode.error_already_disconnect.equals(code)) {
                // An already-disconnected SIM is treated like the already-connected case:
                // information icon, specific error code.
                Map<String, String> params = new HashMap<>();
                params.put("event", "sim_status");
                params.put("action", "disconnect");
                String number = this.disconnectFragment.getNumber();
                params.put("destination", number);
                EventTracker.getInstance(this.context).logCodedEventWithParams("error", ResultCode.error_already_disconnect.toString(), params);

                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        getString(R.string.alert_title_information),
                        getString(R.string.alert_message_already_disconnected_error),
                        getString(R.string.action_close),
                        "",
                        R.drawable.info
                );
            } else if (ResultCode.error_set_disconnect.equals(code)) {
                // A generic disconnect failure is logged as error_unknown.
                Map<String, String> params = new HashMap<>();
                params.put("event", "sim_status");
                params.put("action", "disconnect");
                String number = this.disconnectFragment.getNumber();
                params.put("destination", number);
                EventTracker.getInstance(this.context).logCodedEventWithParams("error", ResultCode.error_unknown.toString(), params);

                AppUtils.showAlert(
                        getChildFragmentManager(),
                        this,
                        getString(R.string.alert_title_oops),
                        getString(R.string.alert_message_disconnect_error),
                        getString(R.string.action_close),
                        "",
                        R.drawable.error_unknown
                );
            } else {
                // Codes that none of the branches above recognise are handled by BaseListFragment.
                super.handleOperationResult(code);
            }
        }
    }

    /**
     * The fixed name this screen reports as its screen name.
     */
    @Override
    public String getScreenName() {
        return "menu_fragment";
    }

	/**
	 * Builds the menu model in display order, connects it to the RecyclerView, and registers the
	 * two observers. It then prepares the loader that handleOperationResult will show.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup fragContainer, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu, fragContainer, false);

        // The view model is obtained and initialised before anything reads subscriberData or
        // getDataByCode from it.
        this.viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        this.viewModel.init();

        this.menuItems = new ArrayList<>();

        // subscriberData is seeded with the current plan only when it is still null, so a view
        // model kept across a configuration change keeps its existing LiveData.
        if (this.viewModel.subscriberData == null) {
            this.viewModel.subscriberData = new MutableLiveData<>();
            this.viewModel.subscriberData.setValue(SubscriptionManager.getInstance().getData().getPlan());
        }

        PlanInfo planInfo = SubscriptionManager.getInstance().getData().getPlan();
        // Bill info appears only for a known, non-prepaid plan. A null plan hides it, a prepaid
        // plan hides it, and any other type makes it the first entry.
        boolean displayBillInfo = planInfo != null && !PlanInfo.PlanType.prepaid.equals(planInfo.getType());

        if (displayBillInfo) {
            this.menuItems.add(new MenuItem(
                    R.id.menu_item_billinfo,
                    R.drawable.menu_option_billinfo,
                    this.context.getString(R.string.menu_option_billinfo),
                    false,
                    new ArrayList<>()
            ));
        }

        // The education children are built even when the education entry is later left out. These
        // entries sit two levels deep and pass 2 as their last argument, where direct children
        // pass 1.
        ArrayList<MenuItem> educationOptions = new ArrayList<>();
        educationOptions.add(new MenuItem(
                R.id.menu_item_service_education_prim,
                R.drawable.menu_option_education_prim,
                this.context.getString(R.string.menu_option_primaire),
                false,
                new ArrayList<>(),
                2
        ));
        educationOptions.add(new MenuItem(
                R.id.menu_item_service_education_cem,
                R.drawable.menu_option_education_cem,
                this.context.getString(R.string.menu_option_cem),
                false,
                new ArrayList<>(),
                2
        ));
        educationOptions.add(new MenuItem(
                R.id.menu_item_service_education_lycee,
                R.drawable.menu_option_education_lycee,
                this.context.getString(R.string.menu_option_lycee),
                false,
                new ArrayList<>(),
                2
        ));

        ArrayList<MenuItem> servicesOptions = new ArrayList<>();

        // The flexy entry is added only when at least one item_sharing rule named "FLEXY_FRAGMENT"
        // exists. Its label is the first such rule's name in the current language, not a string
        // resource.
        ArrayList<InfoItem> opts = (ArrayList<InfoItem>) SubscriptionManager.getInstance().getData().getSortedRulesByName(
                InfoItem.InfoCategory.item,
                InfoItem.InfoType.item_sharing,
                "FLEXY_FRAGMENT"
        );
        if (opts.size() > 0) {
            String optName = opts.get(0).name.getText(AppUtils.getLanguage(this.context));

            servicesOptions.add(new MenuItem(
                    R.id.menu_item_service_flexy,
                    R.drawable.menu_option_flexy,
                    optName,
                    false,
                    new ArrayList<>(),
                    1
            ));
        }

        // The same lookup for "FAMILY_FRAGMENT" gates the family entry, which reuses the flexy
        // icon.
        opts = (ArrayList<InfoItem>) SubscriptionManager.getInstance().getData().getSortedRulesByName(
                InfoItem.InfoCategory.item,
                InfoItem.InfoType.item_sharing,
                "FAMILY_FRAGMENT"
        );
        if (opts.size() > 0) {
            String optName = opts.get(0).name.getText(AppUtils.getLanguage(this.context));

            servicesOptions.add(new MenuItem(
                    R.id.menu_item_service_family,
                    R.drawable.menu_option_flexy,
                    optName,
                    false,
                    new ArrayList<>(),
                    1
            ));
        }

        // Disconnect, PUK and migration are always offered. Their taps open dialogs or start tasks
        // whose results return through onEvent and handleOperationResult.
        servicesOptions.add(new MenuItem(
                R.id.menu_item_service_disconnect,
                R.drawable.menu_option_cosr,
                this.context.getString(R.string.menu_option_disconnect),
                false,
                new ArrayList<>(),
                1
        ));
        servicesOptions.add(new MenuItem(
                R.id.menu_item_service_puk,
                R.drawable.menu_option_puk,
                this.context.getString(R.string.menu_option_puk),
                false,
                new ArrayList<>(),
                1
        ));
        servicesOptions.add(new MenuItem(
                R.id.menu_item_service_migration,
                R.drawable.menu_option_migration,
                this.context.getString(R.string.menu_option_migration),
                false,
                new ArrayList<>(),
                1
        ));
        // Top-level groups use the five-argument constructor; their children are revealed only
        // once the group is expanded in onMenuItemClick.
        this.menuItems.add(new MenuItem(
                R.id.menu_item_service,
                R.drawable.menu_option_services,
                this.context.getString(R.string.menu_option_services),
                false,
                servicesOptions
        ));
        // Offers and FAQ are leaf entries that navigate straight to their activities when tapped.
        this.menuItems.add(new MenuItem(
                R.id.menu_item_our_offers,
                R.drawable.menu_option_services,
                this.context.getString(R.string.menu_option_our_offers),
                false,
                new ArrayList<>()
        ));
        this.menuItems.add(new MenuItem(
                R.id.menu_item_faq,
                R.drawable.menu_option_services,
                this.context.getString(R.string.menu_option_faq),
                false,
                new ArrayList<>()
        ));

        // Emergency is always present. Education, shops and chat are added only when the view
        // model returns data for their codes.
        ArrayList<MenuItem> usefulOptions = new ArrayList<>();
        usefulOptions.add(new MenuItem(
                R.id.menu_item_emergency,
                R.drawable.menu_option_emergency,
                this.context.getString(R.string.menu_option_emergency),
                false,
                new ArrayList<>(),
                1
        ));

        // A null lookup hides the entry. The label comes from the returned item's name in the
        // current language.
        InfoItem item = this.viewModel.getDataByCode("ITEM_MENU_EDUCATION");
        if (item != null) {
            usefulOptions.add(new MenuItem(
                    R.id.menu_item_service_education,
                    R.drawable.menu_option_education,
                    item.name.getText(AppUtils.getLanguage(this.context)),
                    false,
                    educationOptions,
                    1
            ));
        }

        // The shops entry is gated the same way; onMenuItemClick reads the same code again when
        // the entry is tapped.
        item = this.viewModel.getDataByCode("ITEM_MENU_SHOPS");
        if (item != null) {
            usefulOptions.add(new MenuItem(
                    R.id.menu_item_service_shops,
                    R.drawable.menu_option_shop,
                    item.name.getText(AppUtils.getLanguage(this.context)),
                    false,
                    new ArrayList<>(),
                    1
            ));
        }

        // Chat reuses the shop icon and is gated by its own code.
        item = this.viewModel.getDataByCode("ITEM_MENU_CHAT");
        if (item != null) {
            usefulOptions.add(new MenuItem(
                    R.id.menu_item_service_chat,
                    R.drawable.menu_option_shop,
                    item.name.getText(AppUtils.getLanguage(this.context)),
                    false,
                    new ArrayList<>(),
                    1
            ));
        }

        this.menuItems.add(new MenuItem(
                R.id.menu_item_useful,
                R.drawable.menu_option_useful,
                this.context.getString(R.string.menu_option_useful),
                false,
                usefulOptions
        ));

        // Each language child passes its key to changeLanguage when tapped; the keys are ar, fr
        // and en.
        ArrayList<MenuItem> langOptions = new ArrayList<>();
        langOptions.add(new MenuItem(
                R.id.menu_item_languages_ar,
                R.drawable.menu_option_languages_ar,
                this.context.getString(R.string.action_arabic_lang),
                false,
                new ArrayList<>(),
                1
        ));
        langOptions.add(new MenuItem(
                R.id.menu_item_languages_fr,
                R.drawable.menu_option_languages_fr,
                this.context.getString(R.string.action_french_lang),
                false,
                new ArrayList<>(),
                1
        ));
        langOptions.add(new MenuItem(
                R.id.menu_item_languages_en,
                R.drawable.menu_option_languages_en,
                this.context.getString(R.string.action_english_lang),
                false,
                new ArrayList<>(),
                1
        ));
        this.menuItems.add(new MenuItem(
                R.id.menu_item_languages,
                R.drawable.menu_option_languages,
                this.context.getString(R.string.menu_option_languages),
                false,
                langOptions
        ));
        // Logout is always the last entry. Tapping it asks for confirmation first and logs the
        // user out only after the positive button.
        this.menuItems.add(new MenuItem(
                R.id.menu_item_logout,
                R.drawable.menu_option_logout,
                this.context.getString(R.string.menu_option_logout),
                false,
                new ArrayList<>()
        ));

        this.menuList = rootView.findViewById(R.id.menu_list);
        // Fixed size tells the RecyclerView that its own dimensions do not depend on adapter
        // content, which suits the layout here.
        this.menuList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        this.menuList.setLayoutManager(layoutManager);

        // Setting the listener routes every tap, including the special negative positions, back
        // into onMenuItemClick.
        MenuAdapter menuAdapter = new MenuAdapter(this.context, menuItems);
        menuAdapter.listener = this;
        this.menuList.setAdapter(menuAdapter);

        // A method reference is stored rather than passed inline, so that onDestroy can remove the
        // same observer object.
        this.stateObserver = this::handleOperationResult;
        this.subscriberObserver = new SubscriptionObserver(this);

        // Observers are bound to this.getViewLifecycleOwner() as their lifecycle owner.
        this.viewModel.statusLiveData.observe(this.getViewLifecycleOwner(), this.stateObserver);
        // Both observers are bound to the view lifecycle, so they stop receiving updates once the
        // view is destroyed.
        this.viewModel.getSubscriber().observe(this.getViewLifecycleOwner(), this.subscriberObserver);

        // The loader shows no icon (0) and a wait message. It is only shown when
        // handleOperationResult receives the starting code.
        this.loadingFragment = new LoadingDialog();
        this.loadingFragment.setIconRes(0);
        this.loadingFragment.setMessageRes(R.string.display_wait);
        this.loadingFragment.navigator = this;

        return rootView;
	}

    /**
     * Removes the observers using the same stored instances. The null check covers a fragment
     * destroyed before onCreateView ever ran.
     */
    @Override
    public void onDestroy() {
        if (this.viewModel != null) {
            this.viewModel.statusLiveData.removeObserver(this.stateObserver);
            this.viewModel.getSubscriber().removeObserver(this.subscriberObserver);
        }

        super.onDestroy();
    }

	/**
	 * Position -1, -2 or -3 with parentPosition -1 selects a special action: night mode, picture
	 * choice, or notifications. A positive position with an item is a normal menu entry. Position
	 * 0, and any other negative combination, does nothing.
	 */
	public void onMenuItemClick(int parentPosition, int position, MenuItem item) {
        // Later code casts the adapter to MenuAdapter, so any other adapter type ends the method
        // here.
        if (!(this.menuList.getAdapter() instanceof MenuAdapter)) {
            return;
        }

        if (position == -1 && parentPosition == -1) {
            // Toggles between "night" and "normal"; any other stored mode leaves things unchanged.
            // After saving, NavigationActivity is relaunched with request_param set to
            // menu_fragment.
            String mode = AppUtils.getNightMode(this.context);

            if ("night".equals(mode)) {
                AppUtils.savePreference(this.context, "night_mode", "normal");
            } else if ("normal".equals(mode)) {
                AppUtils.savePreference(this.context, "night_mode", "night");
            } else {
                return;
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("request_param", "menu_fragment");
            if (this.context instanceof BaseActivity) {
                ((BaseActivity) this.context).navigateWithExtras(NavigationActivity.class, true, params);
            }

            return;
        } else if (position == -2 && parentPosition == -1) {
            // The picture dialog reports the user's choice back as a CAMERA or GALLERY event in
            // onEvent.
            PictureDialogFragment fragment = new PictureDialogFragment();
            fragment.navigator = this;
            fragment.show(getChildFragmentManager(), "picture_fragment");
            return;
        } else if (position == -3 && parentPosition == -1) {
            // When notifications are inactive, an FCM token is requested asynchronously and
            // NotificationCallback receives it. When they are active, a confirmation tagged
            // notifications_tag is shown, and its answer is handled in onEvent.
            String status = AppUtils.getNotificationStatus(this.context);
            boolean isActivated = "enabled".equals(status) || "enabled_not_send".equals(status);

            if (!isActivated) {
                try {
                    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new NotificationCallback(this));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("action", "deactivate");
                EventTracker.getInstance(this.context).logEventWithParams("notifications", params);

                AppUtils.showConfirm(
                        this.getChildFragmentManager(),
                        this,
                        this.getString(R.string.action_cancel),
                        this.getString(R.string.action_deactivate),
                        getString(R.string.alert_title_notifications),
                        this.getString(R.string.alert_message_deactivate_notifications),
                        "notifications_tag",
                        R.drawable.info
                );
            }

            return;
        } else if (position > 0 && item != null) {
            // A tap on a group toggles it. visibleItems is counted before the expanded flag flips,
            // and that same count sizes the range inserted or removed below.
            if (item.getChildren().size() > 0) {
                int visibleItems = item.countVisibleItems();
                item.setExpanded(!item.expanded);

                // UPDATE LIST
                MenuAdapter adapter = (MenuAdapter) this.menuList.getAdapter();

                // Finds the group's adapter row by scanning each position through findItem. The
                // row used is the match plus one: a match at index 3 refreshes row 4 and places
                // the children from row 5 onward.
                int idx = -1;

                int length = adapter.getItemCount();
                for (int i = 0; i < length; i++) {
                    MenuItem parent = adapter.findItem(i, adapter.items);

                    if (parent != null && item.id == parent.id) {
                        idx = i+1;
                        break;
                    }
                }

                // The group row is redrawn so that it reflects its new expanded state.
                this.menuList.getAdapter().notifyItemChanged(idx);

                if (item.expanded) {
                    // On expand, the children are inserted directly after the group row, and the
                    // list scrolls to the last one. For example, idx 4 with 3 children inserts
                    // rows 5 to 7 and scrolls to 7.
                    this.menuList.getAdapter().notifyItemRangeInserted(idx + 1, visibleItems);

                    this.menuList.smoothScrollToPosition(idx + visibleItems);
                } else {
                    this.menuList.getAdapter().notifyItemRangeRemoved(idx + 1, visibleItems);
                }
            } else {
                // Taps on entries without children are dispatched by id. Most open another screen,
                // passing extras through BaseActivity.navigateWithExtras.
                if (item.id == R.id.menu_item_emergency) {
                    // GO TO EMERGENCY SCREEN

                    HashMap<String, Object> params = new HashMap<>();
                    // These keys tell SupParametersActivity which code, type and category to
                    // request, and the title to show.
                    params.put("requested_code", "EMERGENCY_PHONE_NUMBER");
                    params.put("page_title", this.getString(R.string.menu_option_emergency));
                    params.put("requested_type", InfoItem.InfoType.emergency.toString());
                    params.put("requested_category", InfoItem.InfoCategory.contact.toString());

                    ((BaseActivity) this.context).navigateWithExtras(SupParametersActivity.class, false, params);
                } else if (item.id == R.id.menu_item_service_education_cem) {
                    // GO TO CEM SCREEN

                    HashMap<String, Object> params = new HashMap<>();

                    // The three education screens share one layout: a single column of image items
                    // of type url_service, differing only in their code and title.
                    params.put("nb_columns", 1);
                    params.put("requested_code", "PARAM_EDUCATION_CEM");
                    params.put("page_title", this.getString(R.string.menu_option_cem));
                    params.put("requested_type", InfoItem.InfoType.url_service.toString());
                    params.put("requested_category", InfoItem.InfoCategory.image.toString());

                    ((BaseActivity) this.context).navigateWithExtras(SupParametersActivity.class, false, params);
                } else if (item.id == R.id.menu_item_service_education_prim) {
                    // GO TO PRIMAIRE SCREEN

                    HashMap<String, Object> params = new HashMap<>();

                    params.put("nb_columns", 1);
                    params.put("requested_code", "PARAM_EDUCATION_PRIMAIRE");
                    params.put("page_title", this.getString(R.string.menu_option_primaire));
                    params.put("requested_type", InfoItem.InfoType.url_service.toString());
                    params.put("requested_category", InfoItem.InfoCategory.image.toString());

                    ((BaseActivity) this.context).navigateWithExtras(SupParametersActivity.class, false, params);
                } else if (item.id == R.id.menu_item_service_education_lycee) {
                    // GO TO LYCEE SCREEN

                    HashMap<String, Object> params = new HashMap<>();

                    params.put("nb_columns", 1);
                    params.put("requested_code", "PARAM_EDUCATION_LYCEE");
                    params.put("page_title", this.getString(R.string.menu_option_lycee));
                    params.put("requested_type", InfoItem.InfoType.url_service.toString());
                    params.put("requested_category", InfoItem.InfoCategory.image.toString());

                    ((BaseActivity) this.context).navigateWithExtras(SupParametersActivity.class, false, params);
                } else if (item.id == R.id.menu_item_service_flexy && this.context instanceof NavigationActivity) {
                    // GO TO FLEXY FRAGMENT
                    ((NavigationActivity) this.context).openFragment("sharing_fragment", "flexy_fragment");
                    return;
                } else if (item.id == R.id.menu_item_service_family && this.context instanceof NavigationActivity) {
                    // GO TO FAMILY FRAGMENT
                    ((NavigationActivity) this.context).openFragment("sharing_fragment", "family_fragment");
                    return;
                } else if (item.id == R.id.menu_item_service_disconnect) {
                    // GO TO DISCONNECT FRAGMENT

                    this.disconnectFragment = new DisconnectDialog();
                    this.disconnectFragment.navigator = this;
                    this.disconnectFragment.show(this.getChildFragmentManager(), "disconnect_fragment_dialog");
                } else if (item.id == R.id.menu_item_service_puk) {
                    // GO TO PUK FRAGMENT

                    this.pukFragment = new PukDialogFragment();
                    // With navigator set, the PUK dialog's confirm reaches onEvent under the tag
                    // puk_fragment_dialog.
                    this.pukFragment.navigator = this;
                    this.pukFragment.show(this.getChildFragmentManager(), "puk_fragment_dialog");
                } else if (item.id == R.id.menu_item_service_migration) {
                    // FETCH AVAILABLE MIGRATIONS

                    new Thread(new FetchMigrationsTask(SubscriptionManager.getInstance(), viewModel)).start();
                } else if (item.id == R.id.menu_item_faq) {
                    ((BaseActivity) this.context).navigateTo(FaqActivity.class, false);
                } else if (item.id == R.id.menu_item_service_shops) {
                    // The data is looked up by code again at tap time instead of reusing the item
                    // read in onCreateView.
                    AppUtils.openInfoItem(this.context, this.viewModel, this.viewModel.getDataByCode("ITEM_MENU_SHOPS"));
                } else if (item.id == R.id.menu_item_service_chat) {
                    AppUtils.openInfoItem(this.context, this.viewModel, this.viewModel.getDataByCode("ITEM_MENU_CHAT"));
                } else if (item.id == R.id.menu_item_our_offers) {
                    // GO TO OUR OFFERS SCREEN

                    ((BaseActivity) this.context).navigateTo(CatalogActivity.class, false);
                } else if (item.id == R.id.menu_item_logout) {
                    // Logout starts with a confirmation tagged logout_tag; the actual logout
                    // happens only on the positive answer in onEvent.
                    EventTracker.getInstance(this.context).logEvent("logout");

                    AppUtils.showAlert(
                            this.getChildFragmentManager(),
                            this,
                            false,
                            R.string.alert_title_confirmation,
                            R.string.alert_message_confirm_logout,
                            R.drawable.info,
                            "logout_tag"
                    );
                } else if (item.id == R.id.menu_item_billinfo) {
                    // GO TO BILL INFOS SCREEN

                    ((BaseActivity) this.context).navigateTo(InvoicesActivity.class, false);
                } else if (item.id == R.id.menu_item_languages_ar) {
                    // Each language entry passes its key; changeLanguage does nothing if that
                    // language is already active.
                    this.changeLanguage("ar");
                } else if (item.id == R.id.menu_item_languages_fr) {
                    this.changeLanguage("fr");
                } else if (item.id == R.id.menu_item_languages_en) {
                    this.changeLanguage("en");
                }
            }
        }
	}

    /**
     * Request code for the camera permission, checked in onRequestPermissionsResult. The capture
     * and gallery intents use 100 and 101, which onActivityResult tells apart.
     */
    private static final int CAMERA_RQ_CODE = 30000;
    /**
     * Without the camera permission, it requests it; the grant path calls this method again and
     * then reaches the capture branch. If no activity can handle the capture intent, nothing
     * happens.
     */
    public final void openCamera() {
        if (!AppUtils.hasPermission(this.context, Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_RQ_CODE);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (intent.resolveActivity(this.context.getPackageManager()) != null) {
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Returns early when the current language string contains the key, so a stored "fr" makes a
     * French tap a no-op. Otherwise it saves the key and relaunches NavigationActivity.
     */
    public final void changeLanguage(String langKey) {
        String ln = AppUtils.getLanguage(this.context);

        if (ln.contains(langKey)) {
            return;
        }

        // The preference is saved before the relaunch, so the new activity reads the new language.
        AppUtils.savePreference(this.context, "language_key", langKey);

        HashMap<String, Object> params = new HashMap<>();
        params.put("request_param", "menu_fragment");
        if (this.context instanceof BaseActivity) {
            ((BaseActivity) this.context).navigateWithExtras(NavigationActivity.class, true, params);
        }
    }

    /**
     * Request 101 is the gallery pick and request 100 is the camera capture, both started from
     * onEvent or openCamera. Results with null data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && data != null) {
            // HANDLE DATA FROM GALLERY

            Uri imgUri = data.getData();
            if (imgUri == null) {
                return;
            }

            // Both branches write to the same file in the app-private Images directory, so each
            // new photo overwrites the last one.
            ContextWrapper cw = new ContextWrapper(this.context);

            File dir = cw.getDir("Images", Context.MODE_PRIVATE);
            File image = new File(dir, "UniqueFileName.jpg");
            FileOutputStream fos;

            try {
                fos = new FileOutputStream(image);

                // The picked URI is decoded to a bitmap and re-encoded as a JPEG at quality 100.
                Bitmap bitmap = AppUtils.loadBitmap(this.context, imgUri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // The stored preference is the file's absolute path parsed as a Uri, so it carries no
            // scheme.
            imgUri = Uri.parse(image.getAbsolutePath());
            if (imgUri == null) {
                return;
            }

            AppUtils.savePreference(this.context, "user_photo", imgUri.toString());

            // Row 0 is rebound so that it can show the new user_photo.
            if (this.menuList.getAdapter() != null) {
                this.menuList.getAdapter().notifyItemChanged(0);
            }
        } else if (requestCode == 100 && data != null && data.getExtras() != null) {
            // HANDLE DATA FROM CAMERA

            Bitmap photo = (Bitmap) Objects.requireNonNull(data.getExtras().get("data"));

            ContextWrapper cw = new ContextWrapper(this.context);

            File dir = cw.getDir("Images", Context.MODE_PRIVATE);
            File image = new File(dir, "UniqueFileName.jpg");
            FileOutputStream fos;

            try {
                fos = new FileOutputStream(image);

                photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // Like the gallery branch, it saves the same absolute path under user_photo.
            Uri imgUri = Uri.parse(image.getAbsolutePath());
            if (imgUri == null) {
                return;
            }

            AppUtils.savePreference(this.context, "user_photo", imgUri.toString());

            if (this.menuList.getAdapter() != null) {
                this.menuList.getAdapter().notifyItemChanged(0);
            }
        }
    }

    /**
     * The permission is re-checked with hasPermission instead of reading grantResults. A denial
     * shows a toast and does not ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_RQ_CODE) {
            if (AppUtils.hasPermission(this.context, Manifest.permission.CAMERA)) {
                this.openCamera();
            } else {
                Toast.makeText(this.context, getString(R.string.alert_message_no_permission_camera), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles dialog buttons and picture choices. POSITIVE actions are selected by the tag the
     * dialog was shown with, and NEGATIVE or NEUTRAL only log dismissals.
     */
    @Override
    public void onEvent(EventType eventType, String tagName) {
        if (EventType.CAMERA.equals(eventType)) {
            // OPEN CAMERA
            this.openCamera();

            return;
        } else if (EventType.GALLERY.equals(eventType)) {
            // OPEN GALLERY
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Request 101 must match the gallery branch in onActivityResult.
            startActivityForResult(intent, 101);
        } else if (EventType.POSITIVE.equals(eventType)) {
            // A confirmed logout clears the notification token and passes success_logout as the
            // code, which handleOperationResult turns into navigation to SplashActivity.
            if ("logout_tag".equals(tagName)) {
                Map<String, String> params = new HashMap<>();
                params.put("event", "logout");
                EventTracker.getInstance(this.context).logEventWithParams("send_request", params);

                this.viewModel.updateNotificationToken(null, true, ResultCode.success_logout);
            } else if ("notifications_tag".equals(tagName)) {
                Map<String, String> params = new HashMap<>();
                params.put("event", "notifications");
                params.put("action", "deactivate");
                EventTracker.getInstance(this.context).logEventWithParams("send_request", params);

                // Deactivation uses the same token call with success_notification, which makes
                // handleOperationResult log the new status and rebind row 0.
                this.viewModel.updateNotificationToken(null, true, ResultCode.success_notification);
            } else if ("migration_fragment_dialog".equals(tagName) && this.migrationFragment != null) {
                // The chosen option is stored on the view model before the task starts, because
                // the migration result branches read accountInfo.code from it.
                this.viewModel.accountInfo = this.migrationFragment.getSelectedOption();

                SubscriptionManager.getInstance();
                new Thread(new SetMigrationTask(this.viewModel, this.viewModel.accountInfo.code)).start();
            } else if ("puk_fragment_dialog".equals(tagName) && this.pukFragment != null) {
                // The PUK task receives the destination and PUK code entered in the dialog that
                // onMenuItemClick opened.
                new Thread(new GetPukTask(SubscriptionManager.getInstance(), this.viewModel, this.pukFragment.destination, this.pukFragment.pukCode)).start();
            } else if ("disconnect_fragment_dialog".equals(tagName) && this.disconnectFragment != null) {
                // The selected tab's tag is passed as the operation. The PIN is empty when the
                // dialog has no PIN input.
                String number = this.disconnectFragment.getNumber();
                String operation = this.disconnectFragment.getSelectedTabTag();
                String pwd = "";

                if (this.disconnectFragment.pinInput != null) {
                    pwd = this.disconnectFragment.pinInput.getText().toString();
                }

                SubscriptionManager.getInstance();
                new Thread(new SetConnectTask(viewModel, number, operation, pwd)).start();
            }
        } else if (EventType.NEGATIVE.equals(eventType) || EventType.NEUTRAL.equals(eventType)) {
            // Cancelled confirmations only log a close_item event, and only for the logout and
            // notifications tags; other tags are ignored.
            if ("logout_tag".equals(tagName)) {
                Map<String, String> params = new HashMap<>();
                params.put("event", "logout");
                EventTracker.getInstance(this.context).logEventWithParams("close_item", params);
            } else if ("notifications_tag".equals(tagName)) {
                Map<String, String> params = new HashMap<>();
                params.put("event", "notifications");
                params.put("action", "deactivate");
                EventTracker.getInstance(this.context).logEventWithParams("close_item", params);
            }
        } else {
            // Event types not handled here, such as any other button kind, go to the superclass.
            super.onEvent(eventType, tagName);
        }
    }
}
