/*
 * Click listener that forwards the current text of the amount field to the callback as an unparsed
 * string with no view, so the receiver gets empty or non-numeric input exactly as typed.
 */
package app.ui.invoice;

import android.view.View;
import android.widget.EditText;

import app.listener.ActionListener;

/**
 * Create a free amount payment button listener
 */
public final class PayFreeAmountListener implements View.OnClickListener {

    public final ActionListener callback;
    public final EditText amountInput;

    @Override
    public final void onClick(View view) {
        callback.onResult(null, amountInput.getText().toString());
    }

    public PayFreeAmountListener(ActionListener actionCallback, EditText input) {
        callback = actionCallback;
        amountInput = input;
    }

}
