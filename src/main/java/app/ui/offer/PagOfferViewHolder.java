/*
 * Binds a pag offer row with its name in the app language, a fixed package label and its price in
 * the pag unit format. Clicks report the row view and the bound offer to the callback given when
 * the holder was created.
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
 * Create new PAG offer recycler view holder
 */
public class PagOfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final Context context;
    public final ActionListener callback;

    public Offer offer;

    public PagOfferViewHolder(final Context mContext, View itemView, ActionListener actionListener) {
        super(itemView);

        context = mContext;
        callback = actionListener;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A null callback makes clicks do nothing, and a click before any bind sends a null offer.
        if(null != callback) {
            callback.onResult(itemView, offer);
        }
    }

    public void bindPag(Offer item) {
        offer = item;

        // Keeps at most two decimals and drops trailing zeros, so a price of 5.0 shows as 5.
        DecimalFormat numberFormat = new DecimalFormat("#.##");
        String priceUnit = context.getString(R.string.double_pag_unit);

        TextView name = itemView.findViewById(R.id.pag_offer_name);
        TextView validity = itemView.findViewById(R.id.pag_offer_validity);
        TextView price = itemView.findViewById(R.id.pag_offer_price);

        name.setText(item.name.getText(AppUtils.getLanguage(context)));
        validity.setText(context.getString(R.string.display_package_data));
        price.setText(String.format(priceUnit, numberFormat.format(item.price)));
    }
}
