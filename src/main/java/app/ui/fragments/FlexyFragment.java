/*
 * Shows the user's flexy transaction history in a swipe-refreshable list and drives the recharge
 * flow through dialogs. onCreateView builds the list, gets FlexyHistoryViewModel and registers
 * observers for status and history, and onResume starts the first load. startFlexyFlow opens
 * FlexyDialog, and its confirmation event stores the built order in selectedFlexy. A money order
 * then asks for a PIN first, and any other kind is submitted at once. handleOperationResult reacts
 * to the submission's ResultCode by logging an analytics event and showing a success dialog or a
 * balance alert. A picked contact is handed to the open FlexyDialog.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import app.model.Transaction;
import app.transaction.list.TransactionAdapter;
import app.ui.dialog.FlexyDialog;
import app.ui.dialog.FlexySuccessDialog;
import app.ui.dialog.PinCodeDialogFragment;
import app.net.account.AccountViewModel;
import app.screens.FlexyHistoryViewModel;

import com.brilerix.kossayinfo.R;

import base.util.AppUtils;

import java.util.HashMap;
import java.util.List;

public class FlexyFragment extends BaseFragment implements ActionListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    public final Transaction.Direction defaultType = Transaction.Direction.none;
    public RecyclerView recyclerView;

    public FlexyHistoryViewModel viewModel;
    public Observer<List<Transaction>> listObserver;
    public Observer<ResultCode> stateObserver;

    /**
     * Order from the last FlexyDialog confirmation; the PIN step writes into its label, and
     * handleOperationResult reads it for analytics and the success dialog.
     */
    public Transaction selectedFlexy;
    public FlexyDialog flexyDialog;
    /**
     * Kept so that PIN_CONFIRMATION can read its pin, and so that a NEUTRAL event after
     * error_pin_code can show the same dialog again.
     */
    public PinCodeDialogFragment pinDialog;

    @Override
    public String getScreenName() {
        return "flexy_fragment";
    }

    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    /**
     * success dismisses the progress dialog, logs a coded event keyed by the order's reference and
     * opens FlexySuccessDialog with this fragment as navigator. error_no_balance logs an error
     * event with the same fields and shows the balance alert. Any other code is left to
     * BaseFragment.
     */
    @Override
    public void handleOperationResult(ResultCode resultCode) {

        if (resultCode == ResultCode.success) {
            if (progressDialog != null) progressDialog.dismiss();

            // A success with no order from this flow only dismisses the progress dialog.
            if (selectedFlexy == null) {
                return;
            }

            // Analytics parameters: the order's price, normalized amount, destination and kind
            // name.
            HashMap<String, Object> options = new HashMap<>();
            options.put("event", "flexy");
            options.put("price", selectedFlexy.getPrice());
            options.put("amount", selectedFlexy.getNormalizedAmount());
            options.put("destination", selectedFlexy.sentTo);
            options.put("category", selectedFlexy.getKind().toString());
            EventTracker.getInstance(context).logCodedEventWithParams("success", selectedFlexy.reference, options);

            FlexySuccessDialog dialog = new FlexySuccessDialog();
            dialog.navigator = this;
            dialog.order = selectedFlexy;
            dialog.show(getChildFragmentManager(), "success_fragment_dialog");

        } else if (resultCode == ResultCode.error_no_balance) {
            if (progressDialog != null) progressDialog.dismiss();

            HashMap<String, Object> options = new HashMap<>();
            options.put("event", "flexy");
            options.put("price", selectedFlexy.getPrice());
            options.put("amount", selectedFlexy.getNormalizedAmount());
            options.put("destination", selectedFlexy.sentTo);
            options.put("category", selectedFlexy.getKind().toString());
            EventTracker.getInstance(context).logCodedEventWithParams("error", ResultCode.error_no_balance.toString(), options);

            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_flexy_balance_error, R.drawable.error_no_money);
        } else {
            super.handleOperationResult(resultCode);
        }
    }

    /**
     * Shows the spinner and asks the view model to reload; new rows arrive through listObserver.
     */
    @Override
    public void onRefresh() {
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
        viewModel.loadFlexyHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flexy, container, false);

        refreshLayout = view.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.transactions_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created with a null list; its rows come from the history LiveData
        // registered below.
        TransactionAdapter adapter = new TransactionAdapter(context, null, defaultType);
        recyclerView.setAdapter(adapter);
        adapter.listener = this;

        listObserver = new FlexyHistoryObserver(this);
        stateObserver = this::handleOperationResult;

        // ViewModelProvider(this) scopes the view model to the fragment, so it outlives view
        // recreation; init still runs on every onCreateView.
        viewModel = new ViewModelProvider(this).get(FlexyHistoryViewModel.class);
        viewModel.init();

        // Tying both observers to the view lifecycle stops delivery once the view is gone;
        // onDestroy also removes them explicitly.
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), stateObserver);
        viewModel.getFlexyHistory().observe(getViewLifecycleOwner(), listObserver);

        view.findViewById(R.id.ask_btn).setOnClickListener(this);
        view.findViewById(R.id.send_btn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        if (viewModel != null) {
            viewModel.statusLiveData.removeObserver(stateObserver);
            viewModel.getFlexyHistory().removeObserver(listObserver);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Check first fetch
        if (viewModel != null && !viewModel.loaded) {
            // loaded lives in the view model, so this automatic load runs once per view model even
            // when the view is recreated. Later loads come from a swipe or FLEXY_SUCCESS.
            viewModel.loaded = true;
            refreshLayout.setRefreshing(true);
            viewModel.loadFlexyHistory();
        }
    }

    /**
     * The permission itself is checked rather than grantResults, and requestCode is not examined,
     * so every permission result takes this path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (AppUtils.hasPermission(context, android.Manifest.permission.READ_CONTACTS)) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 2 is what onActivityResult matches to read the picked contact.
                startActivityForResult(intent, 2);
            } catch (Exception ignore) {
            }
        } else {
            Toast.makeText(context, getString(R.string.alert_message_no_permission_contact), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles dialog and alert events: contact picking, order confirmation, PIN entry, resend,
     * neutral dismissal and success. Anything else goes to BaseFragment.
     */
    @Override
    public void onEvent(EventType action, String value) {

        if (action == EventType.PICK_CONTACT) {
            if (AppUtils.hasPermission(context, android.Manifest.permission.READ_CONTACTS)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 2);
                } catch (Exception ignore) {
                }
            } else {
                // Without the permission a request is made, and the picker is then opened from onRequestPermissionsResult.
                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 1);
            }

        } else if (action == EventType.FLEXY_CONFIRMATION) {

            selectedFlexy = flexyDialog.buildOrder();
            flexyDialog.dismiss();

            // Kinds other than money are submitted right away with the label from the dialog. A
            // money order first opens PinCodeDialogFragment, whose confirmation places the PIN in
            // that label.
            if (!Transaction.TransactionKind.money.equals(selectedFlexy.getKind())) {
                viewModel.submitRecharge(selectedFlexy.reference, selectedFlexy.getKind(), selectedFlexy.sentTo, selectedFlexy.label, selectedFlexy.getAmount());
                return;
            }

            pinDialog = new PinCodeDialogFragment();
            pinDialog.navigator = this;
            pinDialog.show(getChildFragmentManager(), "pin_fragment_dialog");

        } else if (action == EventType.PIN_CODE_CONFIRMATION) {

            // The PIN reaches submitRecharge through the label argument and replaces the dialog's
            // label.
            selectedFlexy.label = pinDialog.pin;
            pinDialog.dismiss();

            viewModel.submitRecharge(selectedFlexy.reference, selectedFlexy.getKind(), selectedFlexy.sentTo, selectedFlexy.label, selectedFlexy.getAmount());

        } else if (action == EventType.RESEND) {

            // Opens a fresh FlexyDialog with no restored order.
            startFlexyFlow(null);

        } else if (action == EventType.NEUTRAL) {

            // Only after a failed PIN (status error_pin_code) is the kept PIN dialog shown again;
            // other neutral events do nothing.
            if (viewModel.statusLiveData.getValue() == ResultCode.error_pin_code) {
                pinDialog.show(getChildFragmentManager(), "pin_fragment_dialog");
            }

        } else if (action == EventType.FLEXY_SUCCESS) {

            if (viewModel != null) {
                if (refreshLayout != null) refreshLayout.setRefreshing(true);
                viewModel.loadFlexyHistory();
            }

        } else {
            super.onEvent(action, value);
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.send_btn) {
            startFlexyFlow(null);
        }
    }

    /**
     * Only Transaction results act; the transaction is handed to FlexyDialog as restoredOrder.
     */
    @Override
    public void onResult(Object source, Object param) {

        if (!(param instanceof Transaction)) {
            return;
        }

        startFlexyFlow((Transaction) param);
    }

    @Override
    public void onAction(int action, int position, ActionType type) {

    }

    /**
     * With neither eligibility, an ineligibility alert is shown instead of the dialog. Otherwise a
     * new FlexyDialog receives both flags and restoredOrder (null for a fresh order) and becomes
     * flexyDialog, which later events and the contact picker read.
     */
    public final void startFlexyFlow(Transaction restoredOrder) {

        boolean hasFlexy = viewModel.isEligiblePurchaseFlexy();
        boolean hasCredit = viewModel.isEligibleFlexyIlliteracy();

        if (!hasFlexy && !hasCredit) {
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_illegibility, R.drawable.error_unknown);

        } else {

            flexyDialog = new FlexyDialog();
            flexyDialog.navigator = this;
            flexyDialog.hasData = hasFlexy;
            flexyDialog.hasCredit = hasCredit;
            flexyDialog.restoredOrder = restoredOrder;
            flexyDialog.show(getChildFragmentManager(), "flexy_fragment_dialog");
        }

    }

    /**
     * Only an OK result for request code 2 is read. The numbers are dropped if getContactNumbers
     * returns null or no FlexyDialog has been opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            StringList contact = AppUtils.getContactNumbers(context, data);
            if (contact != null && flexyDialog != null) {
                flexyDialog.viewModel.setSelectedProduct(contact);
            }
        }
    }
}
