/*
 * Builds a generic confirmation bottom sheet from fields the caller sets beforehand. Resource ids
 * win over plain strings for title, message and neutral text, and singleButton chooses between one
 * neutral button and a positive/negative pair. A click reports POSITIVE, NEGATIVE or NEUTRAL to
 * both the listener and the navigator under tag (or "generic_fragment"). Each is cleared after
 * reporting, so the onDismiss that dismiss() triggers stays silent. A dismissal without a click,
 * such as back or swipe, reports NEUTRAL instead.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brilerix.kossayinfo.R;

import app.event.EventType;
import app.listener.ActionListener;

public class GenericDialog extends BaseSheetDialog implements View.OnClickListener {
    // components
    public String titleText;
    public String messageText;
    public String negativeText;
    public String positiveText;
    public String neutralText;
    /**
     * Used as the event name in every report; null or empty falls back to "generic_fragment".
     */
    public String tag;
    // arguments
    public int titleRes;
    public int imageRes;
    public int messageRes;
    public int neutralRes;
    /**
     * When true only the neutral button shows; otherwise only positive and negative show.
     */
    public boolean singleButton;
    public boolean showIcon;
    /**
     * Receives at most one result, since it is nulled after the first call.
     */
    public ActionListener listener;
    // handlers
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater aInflater,
                  @Nullable final ViewGroup aContainer,
                  @Nullable final Bundle aBundle) {
        View root = aInflater.inflate(R.layout.dialog_generic, aContainer, false);
        // processing the viewgroup
        Button neutralButton = root.findViewById(R.id.neutral_btn);
        Button negativeButton = root.findViewById(R.id.negative_btn);
        Button positiveButton = root.findViewById(R.id.positive_btn);
        TextView title = root.findViewById(R.id.alert_title);
        if (titleRes != 0) {
            title.setText(titleRes);
        }
        else if (titleText != null) {
            title.setText(titleText);
        }
        TextView message = root.findViewById(R.id.alert_message);
        if (messageRes != 0) {
            message.setText(messageRes);
        }
        else if (messageText != null) {
            message.setText(messageText);
        }
        // image
        AppCompatImageView imageWidget = root.findViewById(R.id.alert_img);
        // An image resource makes the image visible with that drawable; zero leaves the layout's
        // visibility alone unless showIcon is set.
        if (imageWidget != null && imageRes != 0) {
            imageWidget.setVisibility(View.VISIBLE);
            imageWidget.setImageResource(imageRes);
        }
        // showIcon shows the icon even without a resource, with the layout's own image.
        if (imageWidget != null && showIcon) {
            imageWidget.setVisibility(View.VISIBLE);
        }
        if (neutralRes != 0) {
            neutralButton.setText(neutralRes);
        }
        else if (neutralText != null) {
            neutralButton.setText(neutralText);
        }
        // Positive and negative labels have no resource-id variant, only these strings.
        if (negativeText != null) {
            negativeButton.setText(negativeText);
        }
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }
        // 1 button config
        if (singleButton) {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            neutralButton.setVisibility(View.VISIBLE);
        }
        else {
            neutralButton.setVisibility(View.GONE);
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
        }
        // All three buttons get the listener even when hidden, so the id checks in onClick decide
        // the reported event.
        neutralButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        return root;
    }
    // buttons handler
    @Override
    public void onClick(final View aView) {
        final String event = ((tag != null) && !tag.isEmpty()) ? tag : "generic_fragment";
        // The listener hears which button closed the dialog, like the navigator.
        if (listener != null) {
            // Any id other than positive or negative counts as NEUTRAL for the listener.
            listener.onResult(event, aView.getId() == R.id.positive_btn ? EventType.POSITIVE
                    : aView.getId() == R.id.negative_btn ? EventType.NEGATIVE : EventType.NEUTRAL);
            listener = null;
        }
        if (aView.getId() == R.id.positive_btn && navigator != null) {
            navigator.onEvent(EventType.POSITIVE, event);
            // Clearing navigator after the first event ensures onDismiss, which dismiss() triggers, does
            // not also report NEUTRAL.
            navigator = null;
        }
        else if (aView.getId() == R.id.negative_btn && navigator != null) {
            navigator.onEvent(EventType.NEGATIVE, event);
            navigator = null;
        }
        else if (aView.getId() == R.id.neutral_btn && navigator != null) {
            navigator.onEvent(EventType.NEUTRAL, event);
            navigator = null;
        }
        // Always dismisses, whether or not anyone was notified.
        dismiss();
    }
    @Override
    public void onDismiss(@NonNull final DialogInterface aDialog) {
        super.onDismiss(aDialog);
        final String event = ((tag != null) && !tag.isEmpty()) ? tag : "generic_fragment";
        // notify the observer that the dialog was closed from outside
        if (navigator != null) {
            // Reached only when no button click has already cleared the navigator.
            navigator.onEvent(EventType.NEUTRAL, event);
            navigator = null;
        }
        if (listener != null) {
            listener.onResult(event, EventType.NEUTRAL);
            listener = null;
        }
    }
}
