/*
 * Bottom sheet that collects a phone number and a PUK code. show logs a puk event. submitPuk
 * checks the number and a non-empty PUK, keeps the code and the number in international form in
 * fields, sets pendingAction to POSITIVE, tells the navigator and then dismisses. onDismiss hides
 * the keyboard and logs send_request or close_item with the destination. Invalid input only shows
 * a toast and keeps the sheet open.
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

import com.google.android.material.tabs.TabLayout;

import app.analytics.tracker.EventTracker;
import app.event.EventType;
import app.ui.base.BaseActivity;
import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.util.HashMap;

public class PukDialogFragment extends BaseSheetDialog implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Both stay empty until a valid submission, so they should be read after the POSITIVE event.
     */
    public String pukCode = "";
    public String destination = "";
    /**
     * Set to POSITIVE just before the navigator is told, so the later dismiss is logged as
     * send_request.
     */
    public EventType pendingAction = EventType.NONE;

    public EditText numberEditText;
    public EditText pukEditText;

    public TabLayout tabs;

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        EventTracker.getInstance(context).logEvent("puk");
    }

    public final void submitPuk() {
        // The number is checked first, so an invalid number triggers the invalid-number toast even
        // when the PUK field is also empty.
        if (!AppUtils.isValidNumber(numberEditText.getText().toString())) {
            Toast.makeText(context, getString(R.string.alert_message_invalid_number), Toast.LENGTH_LONG).show();
        } else if (!pukEditText.getText().toString().isEmpty() ) {
            pukCode = pukEditText.getText().toString();
            // The stored destination is the international form of the number the user typed.
            destination = AppUtils.toInternational(numberEditText.getText().toString());
            pendingAction = EventType.POSITIVE;
            if (navigator != null) {
                navigator.onEvent(EventType.POSITIVE, "puk_fragment_dialog");
            }
            // The sheet is dismissed only after a valid submission; both error branches keep it
            // open so the user can correct the input.
            dismiss();
        } else {
            Toast.makeText(context, getString(R.string.alert_message_empty_fields), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_puk, container, false);

        numberEditText = view.findViewById(R.id.number_edittext);
        pukEditText = view.findViewById(R.id.pin2_edittext);

        // The tab strip is made visible and given a single PUK tab, which serves here as a titled
        // header.
        tabs = view.findViewById(R.id.pager_tabs);

        tabs.setVisibility(View.VISIBLE);

        TabLayout.Tab tab = tabs.newTab();
        tab.setText(getResources().getString(R.string.display_puk));
        tabs.addTab(tab);

        numberEditText.setOnEditorActionListener(this);
        pukEditText.setOnEditorActionListener(this);

        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Any button other than confirm closes the sheet without validating the fields.
        if (v.getId() == R.id.confirm_btn) {
            submitPuk();
        } else {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideCurrentKeyboard();
        }

        // The destination stays empty in the logged parameters when the sheet closes without a
        // valid submission.
        HashMap params = AppUtils.mapOf("event", "puk");
        params.put("destination", this.destination);

        String action;
        if (pendingAction == EventType.POSITIVE) {
            action = "send_request";
        } else {
            action = "close_item";
        }

        EventTracker.getInstance(context).logEventWithParams(action, params);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action on the PUK field submits; the same action on the number field
        // returns false, so the keyboard handles it.
        if (v.getId() == R.id.pin2_edittext && actionId == EditorInfo.IME_ACTION_DONE) {
            submitPuk();
            return true;
        }

        return false;
    }
}
