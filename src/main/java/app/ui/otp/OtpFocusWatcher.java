/*
 * Moves focus between one-character code fields as the watched text changes. Entering a character
 * moves to the next field, and deleting it moves back to the previous one. The last or first field
 * clears its own focus instead.
 */
package app.ui.otp;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class OtpFocusWatcher implements TextWatcher {
    public final EditText previousField;
    public final EditText nextField;
    public final EditText currentField;

    public OtpFocusWatcher(EditText previous, EditText current, EditText next) {
        previousField = previous;
        nextField = next;
        currentField = current;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only lengths 0 and 1 act; longer text, such as a paste, leaves focus where it is.
        if (s.length() == 1) {
            if (nextField != null) {
                nextField.requestFocus();
            } else if (currentField != null){
                currentField.clearFocus();
            }
        } else if (s.length() == 0) {
            if (previousField != null){
                previousField.requestFocus();
            } else if (currentField != null) {
                currentField.clearFocus();
            }
        }
    }
}
