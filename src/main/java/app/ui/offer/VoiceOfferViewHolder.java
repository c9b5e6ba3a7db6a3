/*
 * Binds a voice offer row with its name in the app language, its price, its validity from the
 * period unit and up to three bundle lines. Each bundle line has an icon and either a quota or an
 * unlimited label. Clicks report the row view and the bound offer to the callback given when the
 * holder was created.
 */
package app.ui.offer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;

import app.model.OfferBundle;
import app.model.Offer;
import app.model.Usage;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;

/**
 * Create new voice offer recycler view holder
 */
public class VoiceOfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final Context context;
    public final ActionListener callback;

    public Offer offer;

    public VoiceOfferViewHolder(final Context mContext, View itemView, ActionListener actionListener) {
        super(itemView);

        context = mContext;
        callback = actionListener;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Does nothing without a callback, and before any bind the offer it sends is null.
        if(null != callback) {
            callback.onResult(itemView, offer);
        }
    }

    public void bindVoice(Offer item) {
        offer = item;

        DecimalFormat numberFormat = new DecimalFormat("#.##");

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout container = itemView.findViewById(R.id.bundles_container);

        TextView name = itemView.findViewById(R.id.offer_name);
        TextView price = itemView.findViewById(R.id.offer_price);
        TextView validity = itemView.findViewById(R.id.offer_validity);

        name.setText(item.name.getText(AppUtils.getLanguage(context)));
        price.setText(String.format(context.getString(R.string.double_dinar_unit_space), numberFormat.format(item.price)));
        // The period unit picks a format string whose placeholder takes the validity day count, so
        // 30.0 is printed as 30.
        validity.setText(String.format(Offer.PeriodUnit.getValidityLabel(context, item.periodicUnit), numberFormat.format(item.getValidityDays())));

        // Add bundles
        container.removeAllViews();
        // Keep 3 bundles only
        int max = (item.bundles.size() > 3) ? 3: item.bundles.size();

        // Old bundle views are removed first, so a recycled row shows only this offer's bundles.
        // Only the first three list entries are read, and null or none-usage entries are skipped,
        // so fewer than three lines may appear.
        for (int i = 0; i < max; i++) {
            OfferBundle bundle = item.bundles.get(i);

            if(null != bundle && !Usage.UsageType.none.equals(bundle.usageType)) {
                View bundleView = inflater.inflate(R.layout.item_offer_bundle, container, false);
                container.addView(bundleView);

                AppCompatImageView icon  = bundleView.findViewById(R.id.bundle_type);
                icon.setImageResource(bundle.getIconResId());

                // Unlimited bundles show a fixed label in place of their formatted amount.
                if(!bundle.unlimited) {
                    ((TextView) bundleView.findViewById(R.id.bundle_quota)).setText(bundle.formatAmount(context));
                } else {
                    ((TextView) bundleView.findViewById(R.id.bundle_quota)).setText(R.string.display_unlimited);
                }
            }
        }
    }

}
