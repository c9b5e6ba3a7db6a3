/*
 * Shows the family sharing groups in a pull-to-refresh list and runs add, update, delete, accept
 * and decline actions on them. The adapter reports taps to onAction, which stores the chosen group
 * in selectedConsumer and opens either a SharingDialog or a confirmation dialog. Each dialog's tag
 * comes back through onEvent, which sends the request through SubscriptionManager with an HTTP
 * method and a ResultCode. The view model's status LiveData delivers that code to
 * handleOperationResult, whose success alert is tagged "success_consumer" so that closing it
 * reloads the list. Contact picking runs from onEvent through the permission request and
 * onActivityResult.
 */
package app.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.tracker.EventTracker;
import app.api.ResultCode;
import app.event.ActionType;
import app.event.EventType;
import app.listener.ActionListener;
import app.model.StringList;
import app.model.subscription.ServiceGroup;
import app.model.subscription.ServiceInfo;
import app.remote.jobs.SubscriptionManager;
import app.net.account.AccountViewModel;
import app.screens.PackagesViewModel;
import app.sharing.adapter.SharingAdapter;
import app.ui.dialog.SharingDialog;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.util.HashMap;
import java.util.List;

/**
 * FamilyFragment lists the family sharing groups, where the user can add, update or delete consumers
 * and accept or decline providers.
 */
public class FamilyFragment extends BaseListFragment implements ActionListener, SwipeRefreshLayout.OnRefreshListener {

    // request code of the contact picker
    private static final int REQUEST_CONTACT_PICK = 2;

    /**
     * List of sharing groups, with a vertical layout and a SharingAdapter that sends its actions
     * to this fragment.
     */
    public RecyclerView sharesList;
    /**
     * Last sharing dialog opened by onAction; onActivityResult and the SHARING_CONFIRMATION event
     * both reach through it to its view model.
     */
    public SharingDialog sharingDialog;
    /**
     * Observer objects are kept in fields so onDestroyView can pass the same instances to
     * removeObserver.
     */
    public Observer<ResultCode> stateObserver;
    public Observer<List<ServiceInfo>> listObserver;
    /**
     * Group that the current action applies to. onAction sets it before any confirmation dialog is
     * shown, so onEvent and handleOperationResult can read it once the user answers or the server
     * replies.
     */
    public ServiceGroup selectedConsumer;
    /**
     * Also returned by getPresenter as the fragment's AccountViewModel.
     */
    public PackagesViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family, container, false);

        refreshLayout = view.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);

        sharesList = view.findViewById(R.id.shares_list);
        sharesList.setHasFixedSize(true);
        sharesList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter starts with no data; SharesObserver fills it once packagesData emits.
        SharingAdapter adapter = new SharingAdapter(context, null);
        sharesList.setAdapter(adapter);
        adapter.listener = this;

        // Status codes from the view model go straight to handleOperationResult.
        stateObserver = this::handleOperationResult;
        listObserver = new SharesObserver(this);

        // The view model is scoped to this fragment, so it outlives a view rebuild. packagesData
        // stays set in that case and loadList is not run again.
        viewModel = new ViewModelProvider(this).get(PackagesViewModel.class);
        viewModel.init();
        // Both observers are bound to the view lifecycle, so they stop receiving updates once the
        // view is destroyed.
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), stateObserver);
        // Only the first creation of packagesData starts a load; a rebuilt view just observes the
        // data already held.
        if (viewModel.packagesData == null) {
            viewModel.packagesData = new MutableLiveData<>();
            viewModel.loadList();
        }
        viewModel.packagesData.observe(getViewLifecycleOwner(), listObserver);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only a successful contact pick is handled; cancelled results and other request codes are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CONTACT_PICK) {
                StringList contact = AppUtils.getContactNumbers(context, intent);

                // The numbers are dropped when the lookup gives nothing or when no sharing dialog
                // has been opened to receive them.
                if (contact != null && sharingDialog != null) {
                    sharingDialog.viewModel.setContact(contact);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {

        // If packagesData was never created, it is created and loadList is started first, so
        // removeObserver is always called on a non-null LiveData.
        if (viewModel != null) {
            viewModel.statusLiveData.removeObserver(stateObserver);
            if (viewModel.packagesData == null) {
                viewModel.packagesData = new MutableLiveData<>();
                viewModel.loadList();
            }
            viewModel.packagesData.removeObserver(listObserver);
        }

        super.onDestroyView();
    }

    @Override
    public void onResult(Object event, Object data) {

    }

    /**
     * Reached after the READ_CONTACTS request made in onEvent. requestCode and grantResults are
     * not read; the permission is checked again directly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (AppUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {

            try {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Any exception thrown while starting the picker is swallowed, so the user sees no
                // picker and no message.
                startActivityForResult(contactPickerIntent, REQUEST_CONTACT_PICK);

            } catch (Exception e) {
                // ignored
            }

        } else {
            // Shown when the permission is still not granted after the request.
            Toast.makeText(context, getString(R.string.alert_message_no_permission_contact), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (viewModel != null) {
            SubscriptionManager manager = SubscriptionManager.getInstance();

            // Reloads only when the subscription cache has expired or holds no services. In both
            // cases the spinner is turned on until the new status arrives.
            if (manager.expired || manager.cache.services == null || manager.cache.services.size() == 0) {

                viewModel.refresh();

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
            }
        }
    }

    /**
     * Called when swipe to refresh (pull down) action is invoked
     * This in turn will invoke the refresh() method from the view model
     *
     * @see #viewModel
     */
    @Override
    public void onRefresh() {

        // Both calls are skipped when the view model is not yet created, so the pull gesture then
        // has no effect.
        if (viewModel != null) {
            viewModel.refresh();

            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * Called when action is invoked (add, update, delete, validate, decline)
     *
     * @param categoryPos   category position (index) in the adapter
     * @param childPosition child index
     * @param action        action invoked
     */
    @Override
    public void onAction(int categoryPos, int childPosition, ActionType action) {

        // Creates an empty LiveData if needed, so getValue can run; the list is then null and the
        // method returns.
        if (viewModel.packagesData == null) {
            viewModel.packagesData = new MutableLiveData<>();
        }
        List<ServiceInfo> list = viewModel.packagesData.getValue();

        ServiceInfo info = null;
        // categoryPos picks the service from the loaded list. A null list or an out-of-range
        // index, such as -1 or a value equal to the size, ends the method without doing anything.
        if (list != null && categoryPos >= 0 && categoryPos < list.size()) {
            info = list.get(categoryPos);
        }

        if (info == null) {
            return;
        }

        // Adding builds a new group keyed by the service's detail code, with the service balances
        // loaded as usages. No analytics event is logged for this step.
        if (ActionType.ADD == action) {
            selectedConsumer = new ServiceGroup();
            selectedConsumer.id = info.getDetail().getCode();
            selectedConsumer.loadUsages(info.getDetail().getBalances());
            sharingDialog = new SharingDialog();
            sharingDialog.navigator = this;
            sharingDialog.sharingInfo = selectedConsumer;
            sharingDialog.mode = "add";
            sharingDialog.show(getChildFragmentManager(), "sharing_fragment_dialog");

        } else {
            // childPosition is used to index the service's groups without a range check, and the
            // element is cast to ServiceGroup.
            selectedConsumer = (ServiceGroup) info.getGroups().get(childPosition);
            ServiceGroup group = selectedConsumer;

            if (group == null) {
                return;
            }

            // Usages are reloaded from the service's current balances, so the dialogs and the
            // tracked thresholds use the latest values.
            group.loadUsages(info.getDetail().getBalances());

            // Outgoing actions (delete, update) name the group by name; incoming ones (accept,
            // decline) use description. The dialog tags "delete", "accept" and "decline" are the
            // keys onEvent matches on.
            if (ActionType.DELETE == action) {
                trackOutgoingEvent("family", null, "delete",
                        group.id, group.name, group.getFreeUsagesJson());

                AppUtils.showConfirm(getChildFragmentManager(),
                        this,                               // action listener
                        getString(R.string.action_cancel),          // negative button text
                        getString(R.string.action_delete),          // positive button text
                        getString(R.string.alert_title_confirmation),   // title
                        String.format(getString(R.string.alert_message_delete_consumer), AppUtils.formatNumber(group.name)),    // message
                        "delete",                            // tag
                        R.drawable.ic_delete_consumer       // icon to show
                );
            }
            // This chain starts a separate if, so a DELETE action also runs through it but matches
            // none of its branches.
            if (ActionType.UPDATE == action) {
                sharingDialog = new SharingDialog();
                sharingDialog.navigator = this;
                sharingDialog.sharingInfo = group;
                // The mode string comes back as the tag of SHARING_CONFIRMATION and selects POST
                // or PATCH.
                sharingDialog.mode = "update";
                sharingDialog.show(getChildFragmentManager(), "sharing_fragment_dialog");

            } else if (ActionType.VALIDATE == action) {

                trackIncomingEvent("family", null, "accept",
                        group.id, group.description, group.getFreeUsagesJson());

                AppUtils.showConfirm(getChildFragmentManager(),
                        this,                               // action listener
                        getString(R.string.action_cancel),          // negative button text
                        getString(R.string.action_accept),          // positive button text
                        getString(R.string.alert_title_confirmation),   // title text
                        String.format(getString(R.string.alert_message_validate_provider), AppUtils.formatNumber(group.description)), // message text
                        "accept",                          // tag
                        R.drawable.ic_add_consumer  // icon to show
                );

            } else if (ActionType.DECLINE == action) {

                trackIncomingEvent("family", null, "decline",
                        group.id, group.description, group.getFreeUsagesJson());

                AppUtils.showConfirm(getChildFragmentManager(),
                        this,                               // action listener
                        getString(R.string.action_cancel),          // negative button text
                        getString(R.string.action_ok),              // positive button text
                        getString(R.string.alert_title_confirmation),   // title text
                        String.format(getString(R.string.alert_message_decline_provider), AppUtils.formatNumber(group.description)), // message text
                        "decline",                          // tag
                        R.drawable.ic_delete_consumer       // icon to show
                );
            }
        }
    }

    /**
     * Called when event type is triggered by the system
     *
     * @param eventType the event that took place
     * @param tag       string to identify the source of the call
     */
    @Override
    public void onEvent(EventType eventType, String tag) {

        // Every confirmation branch reads selectedConsumer, which onAction set before it showed
        // the dialog. A positive answer logs "send_request" and sends the request; any other
        // answer logs "close_item".
        if ("accept".equals(tag)) {

            if (EventType.POSITIVE.equals(eventType)) {

                trackIncomingEvent("send_request", "family", "accept",
                        selectedConsumer.id, selectedConsumer.description, selectedConsumer.getFreeUsagesJson());

                // Accept is sent as POST with success_validate, the code handleOperationResult
                // matches for the accept alert. Only this call passes true as the last argument.
                SubscriptionManager.getInstance().sendFamilyShareUsage(viewModel, selectedConsumer, "POST", ResultCode.success_validate, true);

            } else {
                trackIncomingEvent("close_item", "family", "accept",
                        selectedConsumer.id, selectedConsumer.description, selectedConsumer.getFreeUsagesJson());
            }

        } else if ("decline".equals(tag)) {

            if (EventType.POSITIVE.equals(eventType)) {
                trackIncomingEvent("send_request", "family", "decline",
                        selectedConsumer.id, selectedConsumer.description, selectedConsumer.getFreeUsagesJson());

                // Decline and delete both use DELETE and differ only in the ResultCode, which
                // decides which success alert is shown.
                SubscriptionManager.getInstance().sendFamilyShareUsage(viewModel, selectedConsumer, "DELETE", ResultCode.success_decline, false);

            } else {
                trackIncomingEvent("close_item", "family", "decline",
                        selectedConsumer.id, selectedConsumer.description, selectedConsumer.getFreeUsagesJson());
            }

        } else if ("delete".equals(tag)) {

            if (EventType.POSITIVE.equals(eventType)) {
                trackOutgoingEvent("send_request", "family", "delete",
                        selectedConsumer.id, selectedConsumer.name, selectedConsumer.getFreeUsagesJson());

                SubscriptionManager.getInstance().sendFamilyShareUsage(viewModel, selectedConsumer, "DELETE", ResultCode.success_delete, false);

            } else {
                trackOutgoingEvent("close_item", "family", "delete",
                        selectedConsumer.id, selectedConsumer.name, selectedConsumer.getFreeUsagesJson());
            }
        }

        // action completed successfully
        else if ("success_consumer".equals(tag) && EventType.NEUTRAL.equals(eventType)) {

            // Closing a success alert from handleOperationResult reloads the list, so the changed
            // group appears.
            if (viewModel != null) {
                viewModel.refresh();

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
            }
        }

        // user wants to choose a contact
        else if ("sharing_fragment_dialog".equals(tag) && EventType.PICK_CONTACT.equals(eventType)) {
            if (AppUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {

                // start contact picker intent
                try {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, REQUEST_CONTACT_PICK);

                } catch (Exception e) {
                    // ignored
                }

            } else {
                // Request code 1 is not checked; the answer arrives in onRequestPermissionsResult,
                // which opens the picker if the permission was granted.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
            }
        }

        // user filled info for sharing and wants to confirm the action (add or update)
        else if (EventType.SHARING_CONFIRMATION.equals(eventType)) {

            // The dialog's view model holds the consumer as the user edited it, and this replaces
            // the group chosen in onAction. handleOperationResult later formats its alert from
            // these values.
            selectedConsumer = sharingDialog.viewModel.consumer;

            // The dialog is dismissed before the request is sent. Tags other than "add" and
            // "update" just close it.
            sharingDialog.dismiss();
            if ("add".equals(tag)) {
                SubscriptionManager.getInstance().sendFamilyShareUsage(viewModel, selectedConsumer, "POST", ResultCode.success_add, false);
            } else if ("update".equals(tag)) {
                SubscriptionManager.getInstance().sendFamilyShareUsage(viewModel, selectedConsumer, "PATCH", ResultCode.success_update, false);
            }
        }
    }


    /**
     * Logs an action on a group this user shares out, with the group's number under "destination".
     * The "event" key appears only when id is non-null: onAction passes null, while the send,
     * close and success steps pass "family". For example, pressing delete logs action=delete with
     * thresholds and destination but no event key.
     */
    public final void trackOutgoingEvent(String eventName, String id, String category, String consumerId,
                                         String consumerName, Object thresholds) {
        // analytics logging
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", category);
        params.put("thresholds", thresholds);

        if (id != null) {
            params.put("event", id);
        }
        // The group name is passed through AppUtils.toInternational before logging.
        params.put("destination", AppUtils.toInternational(consumerName));
        EventTracker.getInstance(context).logCodedEventWithParams(eventName, consumerId, params);
    }

    /**
     * Same as trackOutgoingEvent, but for a provider's group, so the number is logged under
     * "source" instead of "destination".
     */
    public final void trackIncomingEvent(String eventName, String id, String category, String consumerId,
                                         String consumerName, Object thresholds) {
        // analytics logging
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", category);
        params.put("thresholds", thresholds);

        if (id != null) {
            params.put("event", id);
        }
        params.put("source", AppUtils.toInternational(consumerName));
        EventTracker.getInstance(context).logCodedEventWithParams(eventName, consumerId, params);
    }

    @Override
    public String getScreenName() {
        // Fixed screen name for this fragment.
        return "family_fragment";
    }

    /**
     * Called when operation is completed successfully or has failed
     * Usually used in transaction-alike scenarios
     *
     * @param result result code for the operation
     * @see #viewModel
     */
    @Override
    public void handleOperationResult(ResultCode result) {

        // Every success branch first dismisses the progress dialog. It then returns without
        // tracking or an alert if selectedConsumer is null. Otherwise it logs "success" and shows
        // an alert tagged "success_consumer", which onEvent uses to trigger a refresh.
        if (result == ResultCode.success_add) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // tracking event
            if (selectedConsumer == null) {
                return;
            }
            // Add and update log getUsagesJson; delete, accept and decline log getFreeUsagesJson.
            trackOutgoingEvent("success", "family", "add",
                    selectedConsumer.id, selectedConsumer.name, selectedConsumer.getUsagesJson());

            AppUtils.showAlert(getChildFragmentManager(),
                    this,    // action listener
                    getString(R.string.alert_title_confirmation),    // title text
                    String.format(getString(R.string.alert_message_add_consumer_success), AppUtils.formatNumber(selectedConsumer.name)), // message text
                    getString(R.string.action_ok),  // button text
                    "success_consumer",     // tag
                    R.drawable.ic_add_consumer      // icon to show
            );

        } else if (result == ResultCode.success_update) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // tracking event
            if (selectedConsumer == null) {
                return;
            }
            trackOutgoingEvent("success", "family", "update",
                    selectedConsumer.id, selectedConsumer.name, selectedConsumer.getUsagesJson());

            AppUtils.showAlert(getChildFragmentManager(),
                    this,    // action listener
                    getString(R.string.alert_title_confirmation),    // title text
                    String.format(getString(R.string.alert_message_update_consumer_success), AppUtils.formatNumber(selectedConsumer.name)), // message text
                    getString(R.string.action_ok),  // button text
                    "success_consumer",     // tag
                    R.drawable.ic_modify_consumer      // icon to show
            );

        } else if (result == ResultCode.success_delete) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // tracking event
            if (selectedConsumer == null) {
                return;
            }
            trackOutgoingEvent("success", "family", "delete",
                    selectedConsumer.id, selectedConsumer.name, selectedConsumer.getFreeUsagesJson());

            AppUtils.showAlert(getChildFragmentManager(),
                    this,    // action listener
                    getString(R.string.alert_title_confirmation),    // title text
                    String.format(getString(R.string.alert_message_delete_consumer_success), AppUtils.formatNumber(selectedConsumer.name)), // message text
                    getString(R.string.action_ok),  // button text
                    "success_consumer",     // tag
                    R.drawable.ic_delete_consumer      // icon to show
            );

        } else if (result == ResultCode.success_validate) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // tracking event
            if (selectedConsumer == null) {
                return;
            }
            trackIncomingEvent("success", "family", "accept",
                    selectedConsumer.id, selectedConsumer.description, selectedConsumer.getFreeUsagesJson());

            AppUtils.showAlert(getChildFragmentManager(),
                    this,    // action listener
                    getString(R.string.alert_title_confirmation),    // title text
                    String.format(getString(R.string.alert_message_validate_provider_success), AppUtils.formatNumber(selectedConsumer.description)), // message text
                    getString(R.string.action_ok),  // button text
                    "success_consumer",     // tag
                    R.drawable.ic_add_consumer      // icon to show
            );

        } else if (result == ResultCode.success_decline) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // tracking event
            if (selectedConsumer == null) {
                return;
            }
            trackIncomingEvent("success", "family", "decline",
                    selectedConsumer.id, selectedConsumer.description, selectedConsumer.getFreeUsagesJson());

            AppUtils.showAlert(getChildFragmentManager(),
                    this,    // action listener
                    getString(R.string.alert_title_confirmation),    // title text
                    String.format(getString(R.string.alert_message_decline_provider_success), AppUtils.formatNumber(selectedConsumer.description)), // message text
                    getString(R.string.action_ok),  // button text
                    "success_consumer",     // tag
                    R.drawable.ic_delete_consumer   // icon to show
            );

        } else {
            // Non-success codes, and any code this fragment does not handle, go to the base class.
            super.handleOperationResult(result);
        }
    }

    @Override
    public AccountViewModel getPresenter() {
        // This works because PackagesViewModel can be assigned to AccountViewModel; the value is
        // null until onCreateView runs.
        return viewModel;
    }
}
