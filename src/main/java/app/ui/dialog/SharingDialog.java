/*
 * Bottom sheet for sharing with a family member. It opens on an actions section, lets the user
 * type a number or ask the navigator to pick a contact, then lists the numbers and thresholds to
 * confirm. State lives in a PackViewModel scoped to this fragment. Its productData feeds
 * NumbersObserver, which draws the number rows and shows the confirm section, and its packsData
 * feeds ThresholdsObserver, which fills the thresholds list. Opening and dismissing each log an
 * event keyed by the sharing info's id, and confirming sends SHARING_CONFIRMATION with the tag.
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

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilerix.kossayinfo.R;

import app.analytics.tracker.EventTracker;
import app.event.EventType;
import app.model.StringList;
import app.model.subscription.ServiceGroup;
import app.model.subscription.UsageEntry;
import app.model.Transaction.TransactionStatus;
import app.model.Usage.UsageType;
import app.consumer.threshold.ThresholdAdapter;
import app.ui.base.BaseActivity;
import app.usage.PackViewModel;
import base.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharingDialog extends BaseSheetDialog implements View.OnClickListener, TextView.OnEditorActionListener {

    public PackViewModel viewModel;
    public EditText numberInput;
    /**
     * Sections the dialog switches between: actions at the start, phone entry after the phone
     * button, and confirm once numbers arrive.
     */
    public View actionsContainer, phoneContainer, confirmContainer;

    public RecyclerView thresholdsList;
    /**
     * Source of the preset number, the usage thresholds and the logged attributes; when it is
     * null, no open or dismiss event is logged and the view model is left unchanged.
     */
    public ServiceGroup sharingInfo;

    public Observer<StringList> numbersObserver;
    public Observer<List<UsageEntry>> thresholdsObserver;
    /**
     * Set to SHARING_CONFIRMATION by the confirm button; onDismiss reads it to choose between
     * "send_request" and "close_item".
     */
    public EventType action = EventType.NONE;
    /**
     * Used as the logged action and as the tag sent with SHARING_CONFIRMATION; show replaces it
     * with mode when mode is set.
     */
    public String tag = "sharing_fragment_dialog";
    /**
     * "add" or "update", set by the caller; it becomes the tag, so it is logged as the action
     * and comes back as the tag of SHARING_CONFIRMATION.
     */
    public String mode;

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        if (mode != null) {
            this.tag = mode;
        }
        // The fragment is added under the caller's tag argument, not this.tag, so mode changes
        // only what is logged and sent.
        super.show(fragmentManager, tag);

        if (sharingInfo == null) {
            return;
        }

        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("action", this.tag);
        // The open event records the free-usage thresholds, while onDismiss records the usage
        // entries.
        attributes.put("thresholds", sharingInfo.getFreeUsagesJson());
        attributes.put("destination", AppUtils.toInternational(sharingInfo.name));

        EventTracker eventTracker = EventTracker.getInstance(context);
        eventTracker.logCodedEventWithParams("family", sharingInfo.id, attributes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_sharing, container, false);

        numberInput = root.findViewById(R.id.number_edittext);
        phoneContainer = root.findViewById(R.id.phone_container);
        actionsContainer = root.findViewById(R.id.actions_container);
        confirmContainer = root.findViewById(R.id.confirm_container);
        thresholdsList = root.findViewById(R.id.dialog_sharing_thresholds);

        // Start state: only the actions section is visible.
        phoneContainer.setVisibility(View.GONE);
        confirmContainer.setVisibility(View.GONE);
        actionsContainer.setVisibility(View.VISIBLE);

        thresholdsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter starts without thresholds; ThresholdsObserver hands them over when packsData
        // delivers.
        RecyclerView.Adapter adapter = new ThresholdAdapter(context, null, TransactionStatus.none, true);
        thresholdsList.setAdapter(adapter);

        numberInput.setOnEditorActionListener(this);
        root.findViewById(R.id.phone_btn).setOnClickListener(this);
        root.findViewById(R.id.cancel_btn).setOnClickListener(this);
        root.findViewById(R.id.contact_btn).setOnClickListener(this);
        root.findViewById(R.id.confirm_btn).setOnClickListener(this);

        numbersObserver = new NumbersObserver(this);
        thresholdsObserver = new ThresholdsObserver(this);
        // Scoped to this fragment, so the view model and its data outlive a recreated view of the
        // same fragment.
        viewModel = new ViewModelProvider(this).get(PackViewModel.class);

        viewModel.init();

        // Hand the sharing info to the view model: preselect its number and fill in the thresholds
        if (sharingInfo != null && !sharingInfo.equals(viewModel.consumer)) {
            // The equality check keeps a recreated view from resetting a consumer that already
            // holds this sharing info, along with any number the user picked since.
            viewModel.consumer = sharingInfo;
            String name = sharingInfo.name;
            if (name != null && !name.isEmpty()) {
                StringList numbers = new StringList();
                numbers.items = new ArrayList<>();
                numbers.add(sharingInfo.name);
                viewModel.setProduct(numbers);
            }

            List<UsageEntry> usages = sharingInfo.usages;
            if (usages != null) {
                int usagesCount = usages.size();
                for (int i = 0; i < usagesCount; i++) {
                    UsageEntry usage = usages.get(i);
                    UsageType type = usages.get(i).type;
                    // Take the value of the free usage of the same type, or 0 when there is none
                    int freeCount = sharingInfo.freeUsages != null ? sharingInfo.freeUsages.size() : 0;
                    double freeValue = 0.0;
                    for (int j = 0; j < freeCount; j++) {
                        if (sharingInfo.freeUsages.get(j).type.equals(type)) {
                            freeValue = sharingInfo.freeUsages.get(j).freeLimit;
                            break;
                        }
                    }
                    // This changes the entries of sharingInfo.usages in place. For example, with
                    // usages of types A and B and one free usage of type B with limit 100, A gets
                    // 0 and B gets 100.
                    usage.limit = freeValue;
                }

                // Only a different list is posted, so an equal list does not redraw the
                // thresholds.
                if (!usages.equals(viewModel.packs)) {
                    viewModel.packs = usages;
                    if (viewModel.packsData == null) {
                        viewModel.packsData = new MutableLiveData<>();
                    }
                    viewModel.packsData.setValue(viewModel.packs);
                }
            }
        }

        // Creating missing live data lets both observers attach; LiveData then hands each its
        // current value once the view lifecycle is started.
        if (viewModel.productData == null) {
            (viewModel.productData = new MutableLiveData<>()).setValue(viewModel.product);
        }
        // Observing with the view lifecycle owner stops deliveries after the view is destroyed.
        viewModel.productData.observe(getViewLifecycleOwner(), numbersObserver);
        if (viewModel.packsData == null) {
            (viewModel.packsData = new MutableLiveData<>()).setValue(viewModel.packs);
        }
        viewModel.packsData.observe(getViewLifecycleOwner(), thresholdsObserver);

        return root;
    }

    @Override
    public void onDestroy() {
        // Fills missing live data as onCreateView does; removing an observer from freshly created
        // live data has no effect.
        if (viewModel != null) {
            if (viewModel.productData == null) {
                (viewModel.productData = new MutableLiveData<>()).setValue(viewModel.product);
            }
            viewModel.productData.removeObserver(numbersObserver);
            if (viewModel.packsData == null) {
                (viewModel.packsData = new MutableLiveData<>()).setValue(viewModel.packs);
            }
            viewModel.packsData.removeObserver(thresholdsObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contact_btn) {
            // Contact picking is left to the navigator, under a fixed tag rather than this.tag.
            navigator.onEvent(EventType.PICK_CONTACT, "sharing_fragment_dialog");
        } else if (v.getId() == R.id.confirm_btn) {
            // The sheet stays open after confirming; action only changes which event onDismiss
            // logs.
            action = EventType.SHARING_CONFIRMATION;
            if (navigator != null)
                navigator.onEvent(EventType.SHARING_CONFIRMATION, tag);
        } else if (v.getId() == R.id.phone_btn) {
            actionsContainer.setVisibility(View.GONE);
            phoneContainer.setVisibility(View.VISIBLE);

            // The visible section changed, so the sheet is re-fitted before the field takes focus
            // and the keyboard opens.
            wrapSheet(getView());
            numberInput.requestFocus();
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showKeyboard(numberInput);
            }
        } else if (v.getId() == R.id.cancel_btn) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // As with the open event, there is nothing to log without sharing info.
        if (sharingInfo == null) {
            return;
        }

        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("action", this.tag);
        attributes.put("event", "family");
        attributes.put("thresholds", sharingInfo.getUsagesJson());
        attributes.put("destination", AppUtils.toInternational(sharingInfo.name));

        // For example, confirm followed by cancel logs "send_request", while cancel alone logs
        // "close_item".
        String eventName = action == EventType.SHARING_CONFIRMATION ? "send_request": "close_item";
        EventTracker.getInstance(context).logCodedEventWithParams(eventName, sharingInfo.id, attributes);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only DONE on the number field is consumed; any other action returns false so the default
        // handling applies.
        boolean isHandled = true;

        int viewId = view.getId();
        if (viewId == R.id.number_edittext && actionId == EditorInfo.IME_ACTION_DONE) {
            String number = view.getText().toString();
            // An invalid number only shows a toast; the text and the keyboard stay for another
            // try.
            if (!AppUtils.isValidNumber(number)) {
                Toast.makeText(context, getString(R.string.alert_message_invalid_number), Toast.LENGTH_LONG).show();
            } else {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideKeyboard(view);
                }
                StringList numbers = new StringList();
                // The typed number goes to the view model in international form, as the only entry
                // of a new list.
                numbers.add(AppUtils.toInternational(number));
                viewModel.setProduct(numbers);
            }
        } else {
            isHandled = false;
        }

        return isHandled;
    }
}
