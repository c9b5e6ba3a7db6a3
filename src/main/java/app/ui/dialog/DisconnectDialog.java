/*
 * Shows a bottom sheet with "connect" and "disconnect" tabs, a number field and a PIN field, and
 * sends the chosen action to the navigator once both fields pass checks. submit is the only path
 * that sets result to POSITIVE and fires the navigator event. onDismiss then logs an analytics
 * event carrying the selected tab tag and the normalized number, named by whether the request was
 * sent. show logs a separate event when the sheet opens.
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
import androidx.fragment.app.FragmentManager;

import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import app.analytics.tracker.EventTracker;
import app.event.EventType;
import app.ui.base.BaseActivity;
import base.util.AppUtils;

public class DisconnectDialog extends BaseSheetDialog
        implements View.OnClickListener, TextView.OnEditorActionListener {

    public EditText pinInput;
    public EditText numberInput;
    public TabLayout tabs;
    /**
     * Stays NONE unless submit succeeds, which decides between "send_request" and "close_item" in
     * onDismiss.
     */
    public EventType result = EventType.NONE;

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        // The opening event is logged after super.show has scheduled the sheet.
        EventTracker.getInstance(context).logEvent("sim_status");
    }

    /**
     * Needs tabs assigned, so it is only usable after onCreateView has found the tab layout;
     * requireContext throws if the fragment is detached.
     */
    public final void addTab(String tag, int titleId) {
        TabLayout.Tab tab = tabs.newTab();
        tab.setTag(tag);
        tab.setText(requireContext().getString(titleId));
        // Only the first tab added is selected. Because "connect" is added first, it is the
        // default action.
        tabs.addTab(tab, tabs.getTabCount() == 0);
    }

    @Nullable
    public String getSelectedTabTag() {
        // With no selection, getSelectedTabPosition returns -1, getTabAt then returns null, and
        // the method returns null.
        TabLayout.Tab tab = tabs.getTabAt(tabs.getSelectedTabPosition());
        return tab != null ? String.valueOf(tab.getTag()) : null;
    }

    public String getNumber() {
        // Returns an empty string if the view was never created, so onDismiss can still log a
        // destination.
        return numberInput != null ? AppUtils.normalizeNumber(numberInput.getText().toString()) : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_disconnect, container, false);

        pinInput = view.findViewById(R.id.pin2_edittext);
        numberInput = view.findViewById(R.id.number_edittext);
        tabs = view.findViewById(R.id.pager_tabs);
        tabs.setVisibility(View.VISIBLE);

        addTab("connect", R.string.display_connect);
        addTab("disconnect", R.string.display_diconnect);

        pinInput.setOnEditorActionListener(this);
        // The number field gets the listener too, but onEditorAction returns false for it, so only
        // the PIN field's Done action submits.
        numberInput.setOnEditorActionListener(this);

        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm_btn) {
            submit();
        } else {
            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        HashMap<String, Object> params = new HashMap<>();
        params.put("action", getSelectedTabTag());
        params.put("destination", getNumber());
        params.put("event", "sim_status");

        // A successful submit logs "send_request"; any other dismissal logs "close_item".
        String event = result == EventType.POSITIVE ? "send_request" : "close_item";
        EventTracker.getInstance(context).logEventWithParams(event, params);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (view.getId() == R.id.pin2_edittext) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideKeyboard(view);
                }
                submit();
                return true;
            }
        }
        return false;
    }

    public final void submit() {
        String number = numberInput.getText().toString();
        // The number is checked before the PIN. For example, a valid number with an empty PIN
        // shows the empty-fields toast and keeps the sheet open.
        if (!AppUtils.isValidNumber(number)) {
            Toast.makeText(context, getString(R.string.alert_message_invalid_number), Toast.LENGTH_LONG).show();
        } else if (!pinInput.getText().toString().isEmpty()) {
            // result is set before the navigator call and dismiss so that onDismiss logs
            // "send_request".
            result = EventType.POSITIVE;
            if (navigator != null) {
                navigator.onEvent(result, "disconnect_fragment_dialog");
            }
            dismiss();
        } else {
            Toast.makeText(context, getString(R.string.alert_message_empty_fields), Toast.LENGTH_LONG).show();
        }
    }
}
