/*
 * Binds one offer row: its name, price and validity, plus an expandable panel with one inflated
 * view per bundle. Taps are reported as a DETAIL action with the row's group and child indexes.
 * bind must run before a tap, since onClick reads the positions it stores.
 */
package app.offers.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.event.ActionType;
import app.listener.ActionListener;
import app.model.OfferBundle;
import app.model.Offer;
import app.model.Usage;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;

public class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final Context context;
    public final ActionListener listener;
    public int childPosition;
    public int groupPosition;

    public OfferViewHolder(Context context, View itemView, ActionListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        itemView.setOnClickListener(this);

        // Taps on the name and on the rest of the row reach the same onClick.
        if (itemView.findViewById(R.id.package_name) != null) {
            itemView.findViewById(R.id.package_name).setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            this.listener.onAction(groupPosition, childPosition, ActionType.DETAIL);
        }
    }

    public void bind(Offer offer, int groupPosition, int childPosition) {
        this.childPosition = childPosition;
        this.groupPosition = groupPosition;

        // Shows up to two decimals with no trailing zeros: 2.0 shows as "2" and 1.256 as "1.26".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        LayoutInflater inflater = LayoutInflater.from(context);

        TextView titleTxt = itemView.findViewById(R.id.package_name);
        TextView priceTxt = itemView.findViewById(R.id.offer_price);
        TextView validityTxt = itemView.findViewById(R.id.offer_validity);
        LinearLayout containerV = itemView.findViewById(R.id.bundls_layout);

        titleTxt.setText(offer.name.getText(AppUtils.getLanguage(context)));
        priceTxt.setText(String.format(context.getString(R.string.double_dinar_unit_space), decimalFormat.format(offer.price)));

        // The label for the period unit is a format string that receives the validity day count.
        validityTxt.setText(String.format(Offer.PeriodUnit.getValidityLabel(context, offer.periodicUnit), decimalFormat.format(offer.getValidityDays())));

        // offer.child sets the initial open state; the adapter's Boolean payload later toggles
        // this same container.
        containerV.setVisibility(offer.child ? View.VISIBLE : View.GONE);
        // Clearing first is needed because recycled holders would otherwise keep the previous
        // offer's bundle views.
        containerV.removeAllViews();
        int len = offer.bundles.size();
        OfferBundle bundle;
        View bundleV;
        for (int i = 0; i < len; i++) {
            bundle = offer.bundles.get(i);
            // Null bundles and those of usage type none get no view.
            if (bundle == null || Usage.UsageType.none.equals(bundle.usageType)) {
                continue;
            }
            bundleV = inflater.inflate(R.layout.item_offer_bundle_long, containerV, false);
            containerV.addView(bundleV);
            AppCompatImageView iconV = bundleV.findViewById(R.id.bundle_type);
            iconV.setImageResource(bundle.getIconResId());
            ((TextView) bundleV.findViewById(R.id.bundle_comercial_name)).setText(bundle.commercialName.getText(AppUtils.getLanguage(context)));
            // Unlimited bundles leave the quota text as the layout inflates it.
            if (!bundle.unlimited) {
                ((TextView) bundleV.findViewById(R.id.bundle_quota)).setText(bundle.formatAmount(context));
            }
        }

    }
}
