/*
 * Shows a bottom sheet describing one offer and logs analytics events across its life. show logs
 * select_item. onCreateView fills the sheet through bindOffer with the localized name, the price
 * line and one row per usable bundle. A confirm tap records CONFIRMATION in pendingAction and
 * forwards the event to the navigator. Every button dismisses the sheet, and onDismiss reads
 * pendingAction to log either purchase or close_item. Set offer before show, because both logging
 * and binding skip work when it is null.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.analytics.tracker.EventTracker;
import app.event.EventType;
import app.model.OfferBundle;
import app.model.Offer;
import app.model.ProductGroup;
import app.model.Usage;
import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;
import java.util.HashMap;

public class OfferDialogFragment extends BaseSheetDialog implements View.OnClickListener {

    /**
     * Stays NONE unless confirm is tapped with a navigator present; onDismiss reads it to choose
     * between the purchase and close_item events.
     */
    public EventType pendingAction = EventType.NONE;

    /**
     * Must be set before show and onCreateView run; while it is null the sheet stays unbound and
     * no event is logged.
     */
    public Offer offer;

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        if (offer != null) {
            logOfferEvent("select_item", offer);
        }
    }

    /**
     * Requires offer to be non-null; onCreateView calls this only after checking that.
     */
    public final void bindOffer(View view) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View row;

        String lang = AppUtils.getLanguage(context);
        // Prints at most two decimals and drops trailing zeros, for example 12.5 as 12.5, 10.0 as
        // 10 and 3.456 as 3.46.
        DecimalFormat dfmt = new DecimalFormat("#.##");

        TextView offerName = view.findViewById(R.id.dialog_offer_name);
        // The medium description is preferred when present, and the plain name is the fallback.
        if (offer.mediumDescription != null) {
            offerName.setText(offer.mediumDescription.getText(lang));
        } else {
            offerName.setText(offer.name.getText(lang));
        }
        String validity = Offer.PeriodUnit.getValidityLabel(context, offer.periodicUnit);
        TextView offerPrice = view.findViewById(R.id.dialog_offer_price);
        // Offers of type pag show the price alone; every other type also shows the validity, which
        // comes from the period-unit label filled in with the validity days.
        if (Offer.ProductType.pag.equals(offer.getType())) {
            String price = String.format(context.getString(R.string.double_dinar_unit_space), dfmt.format(offer.price));
            String priceTxt = String.format(context.getString(R.string.display_price_validity_pag), price);
            offerPrice.setText(priceTxt);
        } else {
            String price = String.format(context.getString(R.string.double_dinar_unit_space), dfmt.format(offer.price));
            String priceTxt = String.format(context.getString(R.string.display_price_validity), price, String.format(validity, dfmt.format(offer.getValidityDays())));
            offerPrice.setText(priceTxt);
        }


        int bundlesCount = 0;
        // Offers in the data category, or with null balances, show no bundle rows, because the
        // count stays zero.
        if (offer.getBalances() != null && !ProductGroup.Category.data.equals(offer.category)) {
            bundlesCount = offer.bundles.size();
        }

        LinearLayout bundleItemsContainer = view.findViewById(R.id.bundles_container);
        bundleItemsContainer.removeAllViews();
        int nonEmptyBundles = 0;
        for (int i = 0; i < bundlesCount; i++) {
            OfferBundle bundle = offer.bundles.get(i);
            // Null bundles and bundles whose usage type is none get no row and do not advance
            // nonEmptyBundles.
            if (bundle == null || Usage.UsageType.none.equals(bundle.usageType)) {
                continue;
            }
            // Only the first bundle that gets a row uses the bold layout, even when it is not at
            // index zero, for example when index zero has usage type none.
            if (nonEmptyBundles == 0) {
                row = inflater.inflate(R.layout.item_dialog_offer_bundle_bold,
                        bundleItemsContainer, false);
            } else {
                row = inflater.inflate(R.layout.item_dialog_offer_bundle,
                        bundleItemsContainer, false);
            }
            bundleItemsContainer.addView(row);
            nonEmptyBundles++;

            TextView quota = row.findViewById(R.id.bundle_quota);
            TextView bundle_description = row.findViewById(R.id.bundle_description);
            if (!bundle.unlimited) {
                quota.setText(bundle.formatAmount(context));
            } else {
                quota.setText(R.string.display_unlimited);
            }

            bundle_description.setText(bundle.commercialName.getText(lang));

        }

        // The confirm button is shown only when the illegible flag is set; otherwise only cancel
        // is available.
        if(offer.illegible){
            view.findViewById(R.id.confirm_btn).setVisibility(View.VISIBLE);
        }else {
            view.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
        }

        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);
    }

    public final void logOfferEvent(String action, Offer offer) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("price", offer.price);
        attributes.put("category", offer.category.toString());
        // The logged name is always taken in the fr language, whatever language the screen shows.
        attributes.put("name", offer.name.getText("fr"));
        EventTracker.getInstance(context).logCodedEventWithParams(action, offer.getCode(), attributes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_offer, container, false);
        // Without an offer the bare layout is returned and no listener is attached to the buttons.
        if (offer == null) {
            return view;
        }

        bindOffer(view);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Cancel, or confirm without a navigator, leaves pendingAction at NONE, so the dismiss is
        // logged as close_item.
        if (v.getId() == R.id.confirm_btn && navigator != null) {
            pendingAction = EventType.CONFIRMATION;
            navigator.onEvent(pendingAction, "");
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (offer == null) {
            return;
        }
        if (pendingAction == EventType.CONFIRMATION) {
            logOfferEvent("purchase", offer);
        } else {
            logOfferEvent("close_item", offer);
        }
    }
}
