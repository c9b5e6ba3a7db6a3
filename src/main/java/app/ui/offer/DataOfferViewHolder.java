/*
 * Binds a data offer row with its short description in the app language, its validity and its
 * price. Clicks report the row view and the bound offer to the callback given when the holder was
 * created.
 */
package app.ui.offer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;

import app.model.Offer;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;

/**
 * Create new data offer recycler view holder
 */
public class DataOfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final Context context;
    public final ActionListener callback;

    public Offer offer;

    public DataOfferViewHolder(final Context mContext, View itemView, ActionListener actionListener) {
        super(itemView);

        context = mContext;
        callback = actionListener;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A null callback makes the click do nothing, and a click before the first bind sends a
        // null offer.
        if(null != callback) {
            callback.onResult(itemView, offer);
        }
    }

    public void bindOffer(Offer item) {
        offer = item;

        // Drops trailing zeros and keeps at most two decimals, so 30.0 shows as 30 and 1.5 as 1.5.
        DecimalFormat numberFormat = new DecimalFormat("#.##");
        String priceUnit = context.getString(R.string.double_dinar_unit_space);
        // The label is a format string chosen from the offer's period unit, and the validity day
        // count fills its placeholder.
        String validityUnit = Offer.PeriodUnit.getValidityLabel(context, item.periodicUnit);

        TextView name = itemView.findViewById(R.id.data_offer_quota);
        TextView validity = itemView.findViewById(R.id.data_offer_validity);
        TextView price = itemView.findViewById(R.id.data_offer_price);

        name.setText(item.shortDescription.getText(AppUtils.getLanguage(context)));
        validity.setText(String.format(validityUnit, numberFormat.format(item.getValidityDays())));
        price.setText(String.format(priceUnit, numberFormat.format(item.price)));
    }
}
