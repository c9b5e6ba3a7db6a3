/*
 * Runs a two-step bottom sheet for choosing a product to migrate to and then confirming it. Step 1
 * lists product names through a ChoiceAdapter. Picking one calls onAction, which stores the index
 * and shows that product's description. Confirm moves from step 1 to step 2; at step 2 it sets a
 * positive result, notifies navigator and dismisses. Cancel steps back or dismisses. show and
 * onDismiss log analytics events tagged with source.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.tracker.EventTracker;
import app.event.EventType;
import app.listener.ActionListener;
import app.model.LocalizedText;
import app.model.Product;
import app.ui.choice.ChoiceAdapter;
import app.event.ActionType;
import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MigrationDialog extends BaseSheetDialog implements View.OnClickListener, ActionListener {
    /**
     * 1 while choosing, 2 while confirming; onClick changes it together with showStep.
     */
    public int step;
    public String source;
    /**
     * Index into options of the chosen product, -1 until onAction reports a selection.
     */
    public int selectedIndex = -1;
    public List<Product> options;
    public AppCompatButton confirmButton;
    public TextView introText, descText;
    /**
     * Stays NONE unless the user confirms at step 2; onDismiss reads it to choose which event to
     * log.
     */
    public EventType result = EventType.NONE;
    public RecyclerView migrationsList;

    @Override
    public void show(FragmentManager manager, String tag){
        super.show(manager, tag);
        // Log the migration event with its source
        HashMap<String, Object> logs = new HashMap<>();
        logs.put("source", source);
        EventTracker.getInstance(context).logEventWithParams("migration", logs);
    }

    /**
     * selectedIndex must be a valid index whenever options is non-null; the calls here come only
     * after a selection.
     */
    public Product getSelectedOption() {
        if (options != null) {
            return options.get(selectedIndex);
        }
        return null;
    }

    /**
     * Step 1 shows the list with a Continue label. Any other value hides the list, shows the
     * description and uses the Confirm label and the confirmation intro.
     */
    public final void showStep(final int step) {
        migrationsList.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        descText.setVisibility(step == 1 ? View.GONE : View.VISIBLE);
        confirmButton.setText(step == 1 ? R.string.action_continue : R.string.action_confirm);
        introText.setText(step == 1 ? R.string.description_migration_intro : R.string.display_migration_confirmation);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_migration, container, false);
        confirmButton = view.findViewById(R.id.confirm_btn);
        introText = view.findViewById(R.id.migration_intro_txt);
        descText = view.findViewById(R.id.migration_desc_txt);

        migrationsList = view.findViewById(R.id.migrations_list);
        migrationsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Show items
        final int count = options != null ? options.size() : 0;

        List<String> plans = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // One name per option, in order and in the current app language, so list row i maps to
            // options index i.
            plans.add(options.get(i).getName().getText(AppUtils.getLanguage(context)));
        }

        ChoiceAdapter adapter = new ChoiceAdapter(context, plans, selectedIndex);
        adapter.listener = this;
        migrationsList.setAdapter(adapter);
        // start at the first step
        this.step = 1;
        // add listeners
        confirmButton.setOnClickListener(this);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm_btn){
            // Confirm is ignored until a product is selected; at step 1 it only advances to the
            // confirmation step.
            if (selectedIndex >= 0){
                if (step == 1) {
                    step = 2;
                    showStep(step);
                    return;
                }
                result = EventType.POSITIVE;
                if (navigator != null) {
                    navigator.onEvent(result, "migration_fragment_dialog");
                }
                dismiss();
            }
        } else if (view.getId() == R.id.cancel_btn){
            // From step 2, cancel only returns to the list and keeps the selection.
            if (step == 1) {
                // close the dialog
                dismiss();
                return;
            }
            step = 1;
            showStep(step);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A confirmed choice logs send_request with the product code as destination; any other
        // dismissal logs close_item.
        if (EventType.POSITIVE.equals(result)) {
            Product product = getSelectedOption();
            if (product == null) {
                return;
            }
            HashMap<String, Object> logs = new HashMap<>();
            logs.put("source", source);
            logs.put("event", "migration");
            logs.put("destination", product.code);
            EventTracker.getInstance(context).logEventWithParams("send_request", logs);
        } else {
            // Log the close event with its source
            HashMap<String, Object> logs = new HashMap<>();
            logs.put("source", source);
            logs.put("event", "migration");
            EventTracker.getInstance(context).logEventWithParams("close_item", logs);
        }
    }

    @Override
    public void onResult(Object object, Object sender) {
        // NOT IMPLEMENTED
    }

    @Override
    public void onAction(int id, int index, ActionType action) {
        // The index is written to both the dialog and the adapter before the refresh, so the
        // highlighted row matches selectedIndex.
        if (ActionType.SELECT.equals(action) && migrationsList.getAdapter() instanceof ChoiceAdapter) {
            selectedIndex = index;
            ((ChoiceAdapter) migrationsList.getAdapter()).selectedIndex = index;
            migrationsList.getAdapter().notifyDataSetChanged();
            Product product = getSelectedOption();
            if (product != null) {
                // A product without a description falls back to a new LocalizedText.
                descText.setText((product.description != null ? product.description : new LocalizedText()).getText(AppUtils.getLanguage(context)));
            }
        }
    }

}
