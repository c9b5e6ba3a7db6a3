/*
 * Shows the outcome of a sent order in a bottom sheet, reading only the order field, which must be
 * set before the view is created. The intro text depends on whether the order is money or data,
 * followed by the unit, amount and one contact row holding the destination number, plus an
 * animated success image loaded with Glide. Send reports RESEND to the navigator and share opens a
 * share sheet and logs an event. Every click then dismisses, and each onStop reports FLEXY_SUCCESS
 * to the navigator.
 */
package app.ui.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilerix.internet.AppDelegate;
import com.brilerix.kossayinfo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import app.event.EventType;
import app.model.Transaction;
import app.model.Usage;
import base.util.AppUtils;

import java.util.Objects;

public class FlexySuccessDialog extends BaseSheetDialog implements View.OnClickListener {
    // data
    public Transaction order;
    // view handling
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater aInflater,
                  @Nullable final ViewGroup aContainer,
                  @Nullable final Bundle aSavedInstanceState)
    {
        final View root = aInflater.inflate(R.layout.dialog_flexy_success, aContainer, false);
        // Money orders get the credit wording; every other kind gets the data wording.
        if (order.getKind() == Transaction.TransactionKind.money) {
            final TextView intro = root.findViewById(R.id.amount_desc_txt);
            intro.setText(R.string.description_flexy_credit_amount_send);
        }
        else {
            final TextView intro = root.findViewById(R.id.amount_desc_txt);
            intro.setText(R.string.description_flexy_data_amount_send);
        }
        final TextView type = root.findViewById(R.id.type_txt);
        type.setText(Usage.UnitType.getDisplayUnit(context, order.unitType));
        final TextView amount = root.findViewById(R.id.amount_txt);
        amount.setText(order.getAmount());
        final LinearLayout contacts = root.findViewById(R.id.contact_container);
        // Inflated against the container for its layout params but not attached, so it is added
        // explicitly just below.
        final LinearLayout contact = (LinearLayout) aInflater.inflate(R.layout.item_flexy_contact, contacts, false);
        final TextView phone = contact.findViewById(R.id.contact_txt);
        phone.setText(order.sentTo);
        contacts.addView(contact);
        root.findViewById(R.id.send_btn).setOnClickListener(this);
        root.findViewById(R.id.share_btn).setOnClickListener(this);
        root.findViewById(R.id.cancel_btn).setOnClickListener(this);
        final ImageView anime = root.findViewById(R.id.success_img);
        // Glide is bound to this fragment, so the load follows the dialog's lifecycle.
        Glide.with(this).load(R.drawable.anime_success).into(new DrawableImageViewTarget(anime));
        return root;
    }
    // handlers
    @Override
    public void onStop() {
        // super.onStop() precedes the navigator notification, so observers see the dialog already
        // marked finished.
        super.onStop();
        // notify the observer for the sent order
        if (navigator != null) {
            // onStop runs whenever the fragment stops, so this also fires if the app is
            // backgrounded while the sheet is showing.
            navigator.onEvent(EventType.FLEXY_SUCCESS, "success_fragment_dialog");
        }
    }
    // handlers
    @Override
    public void onClick(final View aView) {
        // Resend needs a navigator. Share works without one, and cancel has no branch of its own.
        if (aView.getId() == R.id.send_btn && navigator != null) {
            navigator.onEvent(EventType.RESEND, "success_fragment_dialog");
        }
        else if (aView.getId() == R.id.share_btn) {
            AppUtils.shareText(context, context.getString(R.string.alert_message_share));
            AppDelegate.analytics.logEvent("EVENT_SHARE", "", "", "flexy");
        }
        // Reached by every button, so each click closes the sheet after its action.
        dismiss();
    }
}
