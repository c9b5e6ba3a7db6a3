/*
 * Shows an offer in a bottom sheet: a title taken from its medium description or its name, and one
 * row per shown bundle with its quota and commercial name. When the fragment is destroyed, a
 * preference keyed by the offer code is saved. Confirm sends a CONFIRMATION event, and both
 * buttons close the sheet.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilerix.kossayinfo.R;

import app.event.EventType;
import app.model.OfferBundle;
import app.model.Offer;
import app.model.ProductGroup;
import app.model.Usage;
import base.util.AppUtils;

public class BonusDialogFragment extends BaseSheetDialog implements View.OnClickListener {

    /**
     * Must be set before onCreateView runs, because it is read there without a null check.
     */
    public Offer offer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_bonus, container, false);
        final String lang = AppUtils.getLanguage(context);

        final TextView nameView = root.findViewById(R.id.dialog_bonus_name);
        if (offer.mediumDescription != null) nameView.setText(offer.mediumDescription.getText(lang));
        else nameView.setText(offer.name.getText(lang));

        // Stays 0, so no rows are added, when getBalances() is null or the offer's category is
        // data; otherwise every entry of bundles is visited.
        int bundlesSize = 0;
        if (offer.getBalances() != null && !ProductGroup.Category.data.equals(offer.category)) {
            bundlesSize = offer.bundles.size();
        }
        LinearLayout bundlesView = root.findViewById(R.id.bundles_container);
        OfferBundle bundle;
        for (int i = 0; i < bundlesSize; i++) {
            bundle = offer.bundles.get(i);
            // Null bundles and those whose usage type is none get no row.
            if (bundle == null || Usage.UsageType.none.equals(bundle.usageType)) continue;
            View rowView = inflater.inflate(R.layout.item_dialog_offer_bundle, bundlesView, false);
            bundlesView.addView(rowView);
            TextView quotaView = rowView.findViewById(R.id.bundle_quota);
            // Unlimited bundles show a fixed label instead of a formatted amount.
            if (!bundle.unlimited) quotaView.setText(bundle.formatAmount(context));
            else quotaView.setText(R.string.display_unlimited);
            TextView descriptionView = rowView.findViewById(R.id.bundle_description);
            descriptionView.setText(bundle.commercialName.getText(lang));
        }

        root.findViewById(R.id.cancel_btn).setOnClickListener(this);
        root.findViewById(R.id.confirm_btn).setOnClickListener(this);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs however the sheet was closed, through either button or otherwise, storing 1 under
        // the offer's code.
        AppUtils.savePreference(context, offer.getCode(), 1);
    }

    @Override
    public void onClick(View v) {
        // The event is sent only if a navigator is attached, but dismiss runs for both buttons
        // regardless.
        if (v.getId() == R.id.confirm_btn && navigator != null) {
            navigator.onEvent(EventType.CONFIRMATION, "bonus_confirmation_fragment");
        }
        dismiss();
    }
}
