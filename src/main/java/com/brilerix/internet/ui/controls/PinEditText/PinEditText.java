package com.brilerix.internet.ui.controls.PinEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.listener.OnPinBackListener;

/**
 * One digit field of a code typed over several fields. With a back listener set, delete on the
 * empty field moves focus to the previous field; OtpFocusWatcher cannot, as an empty field's text
 * no longer changes.
 */
public class PinEditText extends AppCompatEditText {
    private OnPinBackListener onEditBackListener;

    public PinEditText(Context context) {
        super(context);
    }

    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set on every field but the first, which has no previous field.
     */
    public void setOnEditBackListener(OnPinBackListener listener) {
        onEditBackListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && onEditBackListener != null && length() == 0) {
            // The previous field is the one before this in focus order.
            View previous = focusSearch(View.FOCUS_BACKWARD);
            if (previous != null) {
                previous.requestFocus();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
