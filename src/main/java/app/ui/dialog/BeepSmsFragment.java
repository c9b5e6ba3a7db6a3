/*
 * Runs a bottom-sheet dialog where the user picks a beep-SMS offer type and a target phone number,
 * then confirms. A number comes either from the contact picker, which is reached through a
 * navigator event, or from the edit field, where it is validated, converted and pushed into the
 * view model's productLive, which requestObserver watches for the life of the view. The two radio
 * buttons map to view-model tab 1 or 2. Confirm goes ahead only when the view model's msisdnData
 * holds a value, and otherwise shows a toast.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.event.EventType;
import app.model.StringList;
import app.screens.HomeViewModel;
import app.ui.base.BaseActivity;
import base.util.AppUtils;

public class BeepSmsFragment extends BaseSheetDialog
        implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Starts as NONE and is changed only to BIPSMS_CONFIRMATION, once confirm finds a phone number
     * in msisdnData.
     */
    public EventType currentAction = EventType.NONE;
    public HomeViewModel viewModel;
    public TabLayout tabLayout;
    public RadioButton appelleMoiButton;
    public RadioButton flexiliButton;

    public View actionsContainer;

    public View phoneContainer;
    public EditText numberEditText;

    public View confirmContainer;

    /**
     * Holds one title id, matching the single tab added in onCreateView.
     */
    public List<Integer> tabTitleIds;
    public Observer<StringList> requestObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_bip_sms, container, false);
        tabLayout = root.findViewById(R.id.pager_tabs);
        appelleMoiButton = root.findViewById(R.id.bip_sms_appelle_moi_btn);
        flexiliButton = root.findViewById(R.id.bip_sms_flexili_btn);
        numberEditText = root.findViewById(R.id.number_edittext_bipsms);
        phoneContainer = root.findViewById(R.id.phone_container_bipsms);
        // The sheet opens with only the actions row visible; the phone button reveals the entry
        // row, and nothing shown here makes the confirm container visible.
        phoneContainer.setVisibility(View.GONE);
        actionsContainer = root.findViewById(R.id.actions_container_bipsms);
        actionsContainer.setVisibility(View.VISIBLE);
        confirmContainer = root.findViewById(R.id.confirm_container);
        confirmContainer.setVisibility(View.GONE);
        numberEditText.setOnEditorActionListener(this);
        appelleMoiButton.setOnClickListener(this);
        flexiliButton.setOnClickListener(this);
        root.findViewById(R.id.contact_btn).setOnClickListener(this);
        root.findViewById(R.id.phone_btn).setOnClickListener(this);
        root.findViewById(R.id.confirm_btn).setOnClickListener(this);
        root.findViewById(R.id.cancel_btn).setOnClickListener(this);
        tabTitleIds = new ArrayList<>();
        tabTitleIds.add(R.string.title_beep_sms);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(getResources().getString(R.string.title_beep_sms));
        tabLayout.addTab(tab);
        requestObserver = new ContactsObserver(this);
        // The view model is scoped to this fragment, and init runs on every view creation, before
        // productLive is checked.
        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        viewModel.init();
        // the LiveData is created on first use, seeded with the current value
        if (viewModel.productLive == null) {
            viewModel.productLive = new MutableLiveData<>();
            viewModel.productLive.setValue(viewModel.selectedProduct);
        }
        // Observing with getViewLifecycleOwner() as owner ties the subscription to the view lifecycle, so it is
        // dropped when the view is destroyed.
        viewModel.productLive.observe(getViewLifecycleOwner(), requestObserver);
        // The default matches setOfferType("appel_moi"): the first button is checked and tab 1 is
        // selected.
        appelleMoiButton.setChecked(true);
        viewModel.setSelectedTab(1);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contact_btn) {
            navigator.onEvent(EventType.PICK_CONTACT, "beep_sms_fragment");
            // Choosing a contact closes any open manual-entry row so the two input paths are not
            // shown together.
            if (phoneContainer.getVisibility() == View.VISIBLE) {
                phoneContainer.setVisibility(View.GONE);
            }
            ((BaseActivity) context).hideKeyboard(numberEditText);
        } else if (v.getId() == R.id.confirm_btn) {
            // msisdnData is created on first use and seeded from viewModel.msisdn; if that value
            // is null, the null check below shows the no-number toast instead of confirming.
            if (viewModel.msisdnData == null) {
                viewModel.msisdnData = new MutableLiveData<>();
                viewModel.msisdnData.setValue(viewModel.msisdn);
            }
            if (viewModel.msisdnData.getValue() == null) {
                Toast.makeText(context,
                               context.getString(R.string.alert_message_no_phone_number),
                               Toast.LENGTH_LONG).show();
            } else {
                currentAction = EventType.BIPSMS_CONFIRMATION;
                if (navigator != null) navigator.onEvent(currentAction, "beep_sms_fragment");
            }
        } else if (v.getId() == R.id.phone_btn) {
            // wrapSheet gets the root view only after the entry row becomes visible, so it works
            // on the enlarged content.
            phoneContainer.setVisibility(View.VISIBLE);
            wrapSheet(getView());
            numberEditText.requestFocus();
            if (context instanceof BaseActivity) ((BaseActivity) context).showKeyboard(numberEditText);
        } else if (v.getId() == R.id.bip_sms_appelle_moi_btn) {
            setOfferType("appel_moi");
        } else if (v.getId() == R.id.bip_sms_flexili_btn) {
            setOfferType("flexily");
        } else if (v.getId() == R.id.cancel_btn) {
            dismiss();
        }
    }

    /**
     * Any string other than "flexily" checks the first button, but the tab is 1 only for exactly
     * "appel_moi": "flexily" gives tab 2, and an unknown string checks the first button yet also
     * gives tab 2.
     */
    public final void setOfferType(String offerType) {
        if (offerType.equals("flexily")) {
            appelleMoiButton.setChecked(false);
            flexiliButton.setChecked(true);
        } else {
            appelleMoiButton.setChecked(true);
            flexiliButton.setChecked(false);
        }
        viewModel.setSelectedTab(offerType.equals("appel_moi") ? 1 : 2);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action on the number field is handled; returning false leaves every other
        // action to the default handling.
        if (v.getId() == R.id.number_edittext_bipsms && actionId == EditorInfo.IME_ACTION_DONE) {
            if (!AppUtils.isValidNumber(v.getText().toString())) {
                Toast.makeText(context,
                               getString(R.string.alert_message_no_brilerix_number),
                               Toast.LENGTH_LONG).show();
                // Returning true consumes the action, so the invalid text stays in the field for
                // correction and nothing is stored.
                return true;
            }
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).hideKeyboard(v);
            }
            StringList numbers = new StringList();
            // The number is passed through AppUtils.toInternational before storing, so the list holds the converted form
            // rather than the raw text.
            numbers.add(AppUtils.toInternational(v.getText().toString()));
            setPhoneRequest(numbers);
            return true;
        }
        return false;
    }

    /**
     * The list replaces selectedProduct and is emitted only when it differs from the current one,
     * so an identical request does not notify requestObserver again; productLive is created here
     * if onCreateView has not done it yet.
     */
    public void setPhoneRequest(StringList phonesRequest) {
        if (!phonesRequest.equals(viewModel.selectedProduct)) {
            viewModel.selectedProduct = phonesRequest;
            if (viewModel.productLive == null) {
                viewModel.productLive = new MutableLiveData<>();
            }
            // setValue is LiveData's main-thread setter, so this method must be called on the UI
            // thread.
            viewModel.productLive.setValue(viewModel.selectedProduct);
        }
    }
}
