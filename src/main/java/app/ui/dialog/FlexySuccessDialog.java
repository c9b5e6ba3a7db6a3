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

import app.event.EventType;
import app.model.Transaction;
import app.model.Usage;

import java.util.Objects;

public class FlexySuccessDialog extends BaseSheetDialog implements View.OnClickListener {
    // data
    public Transaction order;
    // view handling
    @Nullable
    @Override
    public View X(@NonNull final LayoutInflater aInflater,
                  @Nullable final ViewGroup aContainer,
                  @Nullable final Bundle aSavedInstanceState)
    {
        final View root = aInflater.inflate(R.layout.dialog_flexy_success, aContainer, false);
        // Any kind other than money is presented with the data wording.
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
        final LinearLayout contact = (LinearLayout) aInflater.inflate(R.layout.item_flexy_contact, contacts, false);
        final TextView phone = contact.findViewById(R.id.contact_txt);
        phone.setText(order.symbol);
        contacts.addView(contact);
        root.findViewById(R.id.send_btn).setOnClickListener(this);
        root.findViewById(R.id.share_btn).setOnClickListener(this);
        root.findViewById(R.id.cancel_btn).setOnClickListener(this);
        final c.b.a.p.p retriever = c.b.a.c_2.c(z());
        // The retriever and host context are checked before building the request so that a
        // detached fragment fails with a clear message.
        Objects.requireNonNull(retriever);
        Objects.requireNonNull(z(),
                "You cannot start a load on a fragment before it is attached or after it is destroyed");
        final c.b.a.j_2 manager;
        // When this check is true the request is bound to the application context instead of the
        // fragment lifecycle.
        if (c.b.a.u.j_2.h()) {
            manager = retriever.b(z().getApplicationContext());
        }
        else {
            if (w() != null) {
                retriever.i.a(w());
            }
            manager = retriever.g(z(), y(), this, S());
        }
        final c.b.a.i_2<Drawable> request = manager.p(R.drawable.anime_success);
        final ImageView anime = root.findViewById(R.id.success_img);
        // The success animation is loaded into the image view asynchronously; the view is returned
        // before it arrives.
        request.F(new c.b.a.s.j.d_2(anime), null, request, c.b.a.u.e_2.a);
        return root;
    }
    // handlers
    @Override
    public void i0() {
        // Setting F precedes the navigator notification, so observers see the dialog already
        // marked finished.
        F = true;
        if (g0 != null) { g0.hide(); }
        // notify the observer for the sent order
        if (navigator != null) {
            navigator.onEvent(EventType.FLEXY_SUCCESS, "success_fragment_dialog");
        }
    }
    // handlers
    @Override
    public void onClick(final View aView) {
        if (aView.getId() == R.id.send_btn && navigator != null) {
            navigator.onEvent(EventType.RESEND, "success_fragment_dialog");
        }
        else if (aView.getId() == R.id.share_btn) {
            b.n.a_2.G0(context, context.getString(R.string.alert_message_share));
            AppDelegate.analytics.logEvent("EVENT_SHARE", "", "", "flexy");
        }
        // Every button dismisses the sheet, including send and share after their action.
        G0();
    }
}
