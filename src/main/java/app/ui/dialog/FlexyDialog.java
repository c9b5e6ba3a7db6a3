/*
 * Runs a bottom sheet where the user picks either a data offer or a credit amount and a
 * destination number, with all selection state held in a UsageViewModel. onCreateView adds one tab
 * per enabled kind (hasData, hasCredit), wires the buttons and the number field, attaches the
 * LiveData observers and, when restoredOrder is set, preselects the matching offer or credit
 * amount and the number. The plus and minus buttons step the selected index of the current tab,
 * and tab changes refresh the unit, value and intro texts. On dismiss, buildOrder turns the
 * current selection into a Transaction. That order is logged as a sent request if confirm was
 * pressed first, and as a close otherwise.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import app.analytics.tracker.EventTracker;
import app.event.EventType;
import app.model.OfferBundle;
import app.model.Offer;
import app.model.StringList;
import app.model.Transaction;
import app.model.Usage;
import app.api.ResultCode;
import app.ui.base.BaseActivity;
import app.usage.UsageViewModel;
import base.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the click, tab and editor-action listener interfaces itself, so every handler shares
 * the fields and view model below.
 */
public class FlexyDialog extends BaseSheetDialog implements
        View.OnClickListener, TabLayout.OnTabSelectedListener, TextView.OnEditorActionListener {
    // components
    public TextView introText;
    public TextView unitText;
    public TextView valueText;
    public EditText numberEdit;
    public TabLayout tabLayout;
    public View phoneContainer;
    public View confirmContainer;
    public View actionsContainer;
    /**
     * Runs parallel to the tab positions: entry i is the string resource id of tab i. With only
     * credit enabled, position 0 maps to display_credit, so handlers must branch on this list and
     * not on raw positions.
     */
    public List<Integer> tabTitles;
    // tasks
    public EventType pendingAction = EventType.NONE;
    /**
     * The "#" pattern prints no fraction digits and rounds half-even, so 149.5 becomes "150" and
     * 2.5 becomes "2".
     */
    public final DecimalFormat amountFormat = new DecimalFormat("#");
    // data
    public UsageViewModel viewModel;
    // args
    public boolean hasData;
    /**
     * Like hasData, this is read only in onCreateView, so it must be set before the view is
     * created. It decides whether the credit tab and its index observer exist.
     */
    public boolean hasCredit;
    /**
     * When non-null at view creation, its kind, amount and number are used to preselect the tab,
     * index and phone.
     */
    public Transaction restoredOrder;
    // listeners
    public Observer<Integer> dataTabObserver;
    public Observer<Integer> creditObserver;
    public Observer<Double> priceObserver;
    public Observer<ResultCode> stateObserver;
    public Observer<StringList> selectionObserver;
    // actions
    public final void addTab(final int aId) {
        // The id is recorded before the tab is added. TabLayout.addTab selects the first tab added
        // and fires onTabSelected, and by then tabTitles already has an entry for that position.
        tabTitles.add(aId);
        final TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(getResources().getString(aId));
        tabLayout.addTab(tab);
    }
    // data processors
    public Transaction buildOrder() {
        // prepare the transaction
        final Transaction order = new Transaction();
        // Stays null for data orders; only the credit branch sets a label.
        order.label = null;
        // Rendered through amountFormat, so a price of 149.5 is stored as "150".
        order.price = amountFormat.format(viewModel.getPriceData().getValue());
        // the destination phone number
        order.sentTo = AppUtils.normalizeNumber(viewModel.msisdn);
        // if the selected tab is the display credit tab
        int selectedIndex = tabLayout.getSelectedTabPosition();
        // Compares the title id because the credit tab sits at position 0 when it is the only tab
        // and at position 1 when data is also offered.
        if (tabTitles.get(selectedIndex) == R.string.display_credit) {
            order.unitType = Usage.UnitType.da;
            order.label = "00000";
            order.reference = "FLEXY";
            order.kind = Transaction.TransactionKind.money;
            // the credit amount
            final int index = viewModel.selectedCreditIndex;
            final String[] options = UsageViewModel.amountOptions;
            // An index outside amountOptions yields an empty amount instead of an exception.
            order.amount = (index  >= 0 && index < options.length) ? options[index] : "";
        }
        else {
            // For data, the amount is the offer's data bundle size without decimals (1024.0
            // becomes "1024"), and the reference is the offer code.
            final Offer product = viewModel.getSelectedFlexy();
            final OfferBundle bundle = product.findBundle(Usage.UsageType.data);
            order.unitType = bundle.usageUnit;
            order.kind = Transaction.TransactionKind.data;
            order.reference = product.getCode();
            order.amount = amountFormat.format(bundle.freeUsageAmount);
        }
        return order;
    }
    /**
     * Selects the tab at a position. When getTabAt returns null for that position, nothing
     * happens.
     */
    public final void selectTab(final int aIndex) {
        if (aIndex < 0 && aIndex >= tabLayout.getTabCount()) {
            return;
        }
        final TabLayout.Tab tab = tabLayout.getTabAt(aIndex);
        if (tab == null) {
            return;
        }
        tab.select();
    }
    /**
     * Fills unit and value from the selected offer's data bundle and blanks both when it has no
     * data bundle. With no offer selected, it returns before touching any text, the intro
     * included.
     */
    public final void showDataInfo() {
        final Offer product = viewModel.getSelectedFlexy();
        if (product == null) {
            return;
        }
        final OfferBundle bundle = product.findBundle(Usage.UsageType.data);
        if (bundle != null) {
            unitText.setText(Usage.UnitType.getDisplayUnit(context, bundle.usageUnit));
            valueText.setText(amountFormat.format(bundle.freeUsageAmount));
        }
        else {
            unitText.setText("");
            valueText.setText("");
        }
        introText.setText(R.string.description_flexy_data_amount);
    }
    /**
     * Shows the dinar unit and the credit amount at selectedCreditIndex. An index outside
     * amountOptions shows an empty value.
     */
    public final void showCreditInfo() {
        unitText.setText(R.string.display_dinar_unit);
        final int index = viewModel.selectedCreditIndex;
        final String[] options = UsageViewModel.amountOptions;
        valueText.setText((index >= 0 && index < options.length) ? options[index] : "");
        introText.setText(R.string.description_flexy_credit_amount);
    }
    // view handling
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater aInflater,
                  @Nullable final ViewGroup aContainer,
                  @Nullable final Bundle aSavedInstanceState) {
        final View root = aInflater.inflate(R.layout.dialog_flexy, aContainer, false);
        unitText = root.findViewById(R.id.flexy_unit_txt);
        introText = root.findViewById(R.id.flexy_intro_txt);
        valueText = root.findViewById(R.id.flexy_value_txt);
        numberEdit = root.findViewById(R.id.number_edittext);
        phoneContainer = root.findViewById(R.id.phone_container);
        // The phone and confirm panels start hidden. The phone button later swaps the actions
        // panel for the phone panel.
        phoneContainer.setVisibility(View.GONE);
        confirmContainer = root.findViewById(R.id.confirm_container);
        confirmContainer.setVisibility(View.GONE);
        actionsContainer = root.findViewById(R.id.actions_container);
        actionsContainer.setVisibility(View.VISIBLE);
        tabLayout = root.findViewById(R.id.pager_tabs);
        tabLayout.setVisibility(View.VISIBLE);
        // register for selection event
        tabLayout.addOnTabSelectedListener(this);
        // Must exist before addTab runs, since each addTab appends to it.
        tabTitles = new ArrayList<>();
        if (hasData) { addTab(R.string.display_data); }
        if (hasCredit) { addTab(R.string.display_credit); }
        // With a single tab there is nothing to switch, so the bar is hidden, while that tab stays
        // selected at position 0.
        if (tabLayout.getTabCount() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
        numberEdit.setOnEditorActionListener(this);
        root.findViewById(R.id.plus_btn).setOnClickListener(this);
        root.findViewById(R.id.minus_btn).setOnClickListener(this);
        root.findViewById(R.id.phone_btn).setOnClickListener(this);
        root.findViewById(R.id.cancel_btn).setOnClickListener(this);
        root.findViewById(R.id.contact_btn).setOnClickListener(this);
        root.findViewById(R.id.confirm_btn).setOnClickListener(this);
        // register observers
        dataTabObserver = new DataTabObserver(this);
        creditObserver = new CreditTabObserver(this);
        priceObserver = new PriceObserver(this, root);
        stateObserver = new ProgressObserver(this);
        selectionObserver = new FlexyContactsObserver(this);
        // register view model and for events
        final ViewModelProvider aModelProvider = new ViewModelProvider(this);
        viewModel = aModelProvider.get(UsageViewModel.class);
        viewModel.init();
        // Observers are tied to the view lifecycle owner, and each is removed explicitly in onDestroy as
        // well.
        viewModel.getPriceData().observe(getViewLifecycleOwner(), priceObserver);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), stateObserver);
        // The product LiveData is created on first use, seeded with the current selection.
        if (viewModel.productData == null) {
            viewModel.productData = new MutableLiveData<>();
            viewModel.productData.setValue(viewModel.selectedProduct);
        }
        viewModel.productData.observe(getViewLifecycleOwner(), selectionObserver);
        // The credit index is observed only when the credit tab exists; the data index below
        // follows the same rule.
        if (hasCredit) {
            viewModel.getCreditIndexData().observe(getViewLifecycleOwner(), creditObserver);
        }
        if (hasData) {
            viewModel.getFlexyIndexData().observe(getViewLifecycleOwner(), dataTabObserver);
        }
        // restore the previous order
        if (restoredOrder != null) {
            // the number to restore depends on the order direction
            String number = restoredOrder.receivedFrom;
            // Outgoing orders restore the number they were sent to; any other direction restores
            // the number they came from.
            if (restoredOrder.direction == Transaction.Direction.out) {
                number = restoredOrder.sentTo;
            }
            // if the selected order is the data
            if (restoredOrder.getKind() == Transaction.TransactionKind.data) {
                final String amount = restoredOrder.getAmount();
                // Loads the offer list on demand, so there is something to match the stored amount
                // against.
                if (viewModel.flexyItems == null) {
                    viewModel.loadFlexyList();
                }
                final List<Offer> products = viewModel.flexyItems;
                final int productCount = products == null ? 0 : products.size();
                // select the selected index if found only
                int selectedIndex = 0;
                // The first product whose data amount equals the stored amount wins; products with
                // no data bundle are skipped, and with no match the index stays 0. A non-numeric
                // amount throws NumberFormatException.
                for (int index = 0; index < productCount; index++) {
                    final Offer product = products.get(index);
                    final OfferBundle bundle = product.findBundle(Usage.UsageType.data);
                    // Uses exact double equality, so "1024" matches a bundle of 1024.0 but not
                    // 1023.9. The amount is re-parsed on every pass.
                    if (bundle != null && bundle.freeUsageAmount == Double.parseDouble(amount)) {
                        selectedIndex = index;
                        break;
                    }
                }
                // select the appropriate flexi index
                viewModel.setFlexyIndex(selectedIndex);
                // select the data tab
                selectTab(0);
            }
            // if th selected order is the credit
            else {
                final String amount = restoredOrder.getAmount();
                final String[] amounts = UsageViewModel.amountOptions;
                int selectedIndex = 0;
                for (int index = 0, count = amounts.length; index < count; ++index) {
                    final String current = amounts[index];
                    // Compares the values as numbers, so a stored "100.0" matches an option "100".
                    // A non-numeric string throws NumberFormatException.
                    if (Double.valueOf(current).equals(Double.valueOf(amount))) {
                        selectedIndex = index;
                        break;
                    }
                }
                // select the appropriate credit index
                viewModel.setCreditIndex(selectedIndex);
                // select the credit tab
                selectTab(1);
            }
            // update the number
            StringList phones = new StringList();
            phones.items = new ArrayList<>();
            phones.add(number);
            // update the view model
            viewModel.setSelectedProduct(phones);
        }
        return root;
    }
    @Override
    public void onDestroy()
    {
        // make sure the view model is
        // cleared from all the observers
        if (viewModel != null) {
            // Removing each observer by reference needs the same instances that onCreateView
            // registered, which are kept in the fields.
            viewModel.getPriceData().removeObserver(priceObserver);
            viewModel.statusLiveData.removeObserver(stateObserver);
            viewModel.productData.removeObserver(selectionObserver);
            viewModel.getFlexyIndexData().removeObserver(dataTabObserver);
            viewModel.getCreditIndexData().removeObserver(creditObserver);
        }
        // Unregisters this dialog from the tab layout before the fragment goes away.
        if (tabLayout != null) { tabLayout.removeOnTabSelectedListener(this); }
        super.onDestroy();
    }
    // button click handler
    @Override
    public void onClick(final View aView) {
        // Read once per click. The data and credit branches below map this position through
        // tabTitles.
        final int currentTab = tabLayout.getSelectedTabPosition();
        if (aView.getId() == R.id.contact_btn) {
            // Contact picking is delegated to the navigator under this dialog's source tag.
            navigator.onEvent(EventType.PICK_CONTACT, "flexy_fragment_dialog");
            return;
        }
        if (aView.getId() == R.id.plus_btn) {
            if (tabTitles.get(currentTab) == R.string.display_data) {
                final int index = viewModel.selectedFlexyIndex;
                // Stops at the last offer: with 5 offers, index 4 counts as last and plus does
                // nothing.
                final boolean lastIndex = index >= viewModel.flexyItems.size() - 1;
                if (!lastIndex) {
                    // Sets the field directly, which the next click reads, and also goes through
                    // setFlexyIndex.
                    viewModel.selectedFlexyIndex = index + 1;
                    viewModel.setFlexyIndex(index + 1);
                }
            }
            else if (tabTitles.get(currentTab) == R.string.display_credit) {
                final int index = viewModel.selectedCreditIndex;
                // With N amount options, the index stops at N - 1.
                if (index < UsageViewModel.amountOptions.length - 1) {
                    viewModel.selectedCreditIndex = index + 1;
                    viewModel.setCreditIndex(index + 1);
                }
            }
            return;
        }
        if (aView.getId() == R.id.minus_btn) {
            if (tabTitles.get(currentTab) == R.string.display_data) {
                final int index = viewModel.selectedFlexyIndex;
                // Minus stops at index 0 on both tabs.
                if (index > 0) {
                    viewModel.selectedFlexyIndex = index - 1;
                    viewModel.setFlexyIndex(index - 1);
                }
            }
            else if (tabTitles.get(currentTab) == R.string.display_credit) {
                final int index = viewModel.selectedCreditIndex;
                if (index > 0) {
                    viewModel.selectedCreditIndex = index - 1;
                    viewModel.setCreditIndex(index - 1);
                }
            }
            return;
        }
        // if the confirm button was clicked
        if (aView.getId() == R.id.confirm_btn) {
            // Recorded so onDismiss logs "send_request" instead of "close_item". It is never reset
            // while the dialog lives.
            pendingAction = EventType.FLEXY_CONFIRMATION;
            if (navigator != null) {
                navigator.onEvent(pendingAction, "flexy_fragment_dialog");
            }
            return;
        }
        // if the phone button was clicked
        if (aView.getId() == R.id.phone_btn) {
            // hide other view
            actionsContainer.setVisibility(View.GONE);
            // show the phone view
            phoneContainer.setVisibility(View.VISIBLE);
            // expands the sheet
            wrapSheet(getView());
            // ask to enter the keyboard
            numberEdit.requestFocus();
            // The keyboard is shown only when the host is a BaseActivity; otherwise the field just
            // takes focus.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showKeyboard(numberEdit);
            }
            return;
        }
        // if the cancel button was clicked
        if (aView.getId() == R.id.cancel_btn) { dismiss(); }
    }
    // handler
    @Override
    public void onDismiss(@NonNull final DialogInterface aDialog) {
        // perform the typical dismiss actions
        super.onDismiss(aDialog);
        // Built at dismiss time from the current tab and view model state, so the logged order
        // reflects the final selection whether or not it was confirmed.
        final Transaction order = buildOrder();
        // define the proper event in case of closing the fragment
        final String event = pendingAction != EventType.FLEXY_CONFIRMATION ? "close_item" : "send_request";
        // prepare all the event extras
        final HashMap<String, String> extras = AppUtils.mapOf("event", "flexy");
        // The amount is logged in its normalized form, and the category is the order kind's name.
        extras.put("price", order.getPrice());
        extras.put("amount", order.getNormalizedAmount());
        extras.put("destination", order.sentTo);
        extras.put("category", order.getKind().toString());
        // track the events
        EventTracker.getInstance(context).logCodedEventWithParams(event, order.reference, extras);
    }
    @Override
    public boolean onEditorAction(TextView aView, int aActionId, KeyEvent aEvent) {
        // Only the Done action on the number field is consumed; anything else returns false so
        // default handling proceeds.
        if (aView.getId() == R.id.number_edittext && (aActionId == EditorInfo.IME_ACTION_DONE)) {
            // An invalid number shows a toast and still returns true, leaving the keyboard up for
            // correction.
            if (!AppUtils.isValidNumber(aView.getText().toString())) {
                final String error = getString(R.string.alert_message_invalid_number);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
            else {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideKeyboard(aView);
                }
                final StringList phones = new StringList();
                // A valid number is converted to international form before it reaches the view
                // model.
                phones.add(AppUtils.toInternational(aView.getText().toString()));
                viewModel.setSelectedProduct(phones);
            }
            return true;
        }
        return false;
    }
    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        // Selection can fire before the view model exists, while tabs are being added in onCreateView.
        if (viewModel == null) { return; }
        // Switching tabs also sets the view model category, "CREDIT" here and "DATA" below,
        // alongside the displayed texts.
        if (tabTitles.get(tab.getPosition()) == R.string.display_credit) {
            showCreditInfo();
            viewModel.setCategory("CREDIT");
            return;
        }
        if (tabTitles.get(tab.getPosition()) == R.string.display_data) {
            showDataInfo();
            viewModel.setCategory("DATA");
        }
    }
    @Override
    public void onTabReselected(final @Nullable TabLayout.Tab tab) { }
    @Override
    public void onTabUnselected(final @Nullable TabLayout.Tab tab) { }
}
