package app.ui.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.event.EventType;
import app.ui.base.BaseActivity;

import com.brilerix.kossayinfo.R;

/**
 * Bottom sheet that collects a PIN. Submitting from the keyboard's done action or from the confirm
 * button stores non-empty text in pin, hides the keyboard when the context is a BaseActivity and
 * sends PIN_CODE_CONFIRMATION to the navigator. Confirm and cancel both dismiss the sheet
 * afterwards.
 */
public class PinCodeDialogFragment extends BaseSheetDialog implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Stays null until a non-empty entry is submitted, so a null value means nothing was
     * submitted.
     */
    public String pin = null;

    public EditText pinEditText;

    public final boolean submitPin(TextView v) {
        boolean submitted = false;
        // Empty text submits nothing and returns false, so neither pin nor the navigator is
        // touched.
        if (!v.getText().toString().isEmpty()) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).hideKeyboard(v);
            }
            pin = v.getText().toString();
            if (navigator != null) {
                navigator.onEvent(EventType.PIN_CODE_CONFIRMATION, "pin_fragment_dialog");
            }
            submitted = true;
        }
        return submitted;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pin_code, container, false);

        pinEditText = view.findViewById(R.id.pin_edittext);
        pinEditText.setOnEditorActionListener(this);

        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn) {
            // The sheet is dismissed even when the field is empty and nothing was submitted.
            submitPin(pinEditText);
        }
        dismiss();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.pin_edittext && actionId == EditorInfo.IME_ACTION_DONE) {
            // Returning the submit result means the done action counts as handled only when a PIN
            // was actually sent; with an empty field the keyboard keeps its default behavior and
            // the sheet stays open.
            return submitPin(v);
        }
        return false;
    }
}
