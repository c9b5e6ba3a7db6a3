/*
 * Shows a non-cancelable bottom sheet with an optional message and a tinted icon above a ripple
 * progress view. The icon and message can be set before or after the view exists. The setters
 * store the value and, once onCreateView has bound the views, also apply it directly, while
 * onCreateView applies whatever was stored. The ripple animation runs only between onResume and
 * onPause.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilerix.internet.ui.controls.RippleRelativeLayout;
import com.brilerix.kossayinfo.R;

import base.util.AppUtils;

public class LoadingDialog extends BaseSheetDialog {
    /**
     * Drawable resource for the icon; 0 means no icon is applied.
     */
    public int iconRes;
    /**
     * String resource for the message; setMessageRes also resolves it into message.
     */
    public int messageRes;
    public String message;
    public TextView messageView;
    public AppCompatImageView iconView;

    public void setIconRes(int icon_res){
        iconRes = icon_res;
        if (iconView != null && icon_res != 0){
            iconView.setImageResource(icon_res);
            // Tints the icon with the theme's cardBackgroundColor attribute, the same tint
            // onCreateView applies.
            iconView.setColorFilter(AppUtils.getThemeColor(context, R.attr.cardBackgroundColor));
        }
    }

    public void setMessageRes(int message_res){
        messageRes = message_res;
        // Does nothing without a context from getContext(); message_res must be a valid string resource.
        if (getContext() != null) {
            message = getContext().getResources().getString(message_res);
            if (messageView != null && !message.isEmpty()) {
                messageView.setText(message);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // disable back button
        setCancelable(false);
        // setup dialog theme
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        messageView = view.findViewById(R.id.loader_txt);
        iconView = view.findViewById(R.id.loader_image);
        // messageRes is checked first, so a resource set with setMessageRes overrides a plain
        // message string.
        if (messageRes != 0) {
            messageView.setText(messageRes);
        } else if (message != null && !message.isEmpty()) {
            messageView.setText(message);
        }
        if (iconView != null && iconRes != 0){
            iconView.setImageResource(iconRes);
            iconView.setColorFilter(AppUtils.getThemeColor(context, R.attr.cardBackgroundColor));
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView() == null) {
            return;
        }
        // stop the running ripple animation
        RippleRelativeLayout progress = getView().findViewById(R.id.progress);
        // Ending the animator and clearing the flag stops the ripple while the dialog is paused;
        // onResume starts it again.
        if (progress.rippleRunning) {
            progress.rippleAnimator.end();
            progress.rippleRunning = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() == null) {
            return;
        }
        RippleRelativeLayout progress = getView().findViewById(R.id.progress);
        progress.startRipple();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
