/*
 * Success sheet shown for a taken offer. It builds a message naming the offer and its price, with
 * both parts highlighted, and logs a "success" event under the offer's code. It offers share,
 * cancel and, for family offers only, a confirm button. Every button dismisses the sheet, and
 * confirm also sends REDIRECT_FAMILY_SHARE. When a navigator is set, destroying the sheet sends it
 * OFFER_SUCCESS.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.brilerix.internet.AppDelegate;
import com.brilerix.kossayinfo.R;

import app.analytics.tracker.EventTracker;
import app.event.EventType;
import app.model.Offer;
import app.util.text.StyledTypefaceSpan;
import base.util.AppUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

public class OfferSuccessDialog extends BaseSheetDialog implements View.OnClickListener {

	/**
	 * Must be set before the view is created, since onCreateView reads its name, price, category,
	 * code and family flag without a null check.
	 */
	public Offer product;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_offer_success, container, false);
        
        // "#.##" keeps at most two decimals and drops trailing zeros: 10.0 gives "10", 12.5 gives
        // "12.5" and 3.456 gives "3.46".
        DecimalFormat df = new DecimalFormat("#.##");
        String offerDetails = product.name.getText(AppUtils.getLanguage(context));
        String offerPrice = String.format(context.getString(R.string.double_dinar_unit_space), df.format(product.price));
        String offerDescription = String.format(context.getString(R.string.alert_message_offer_congrats), offerDetails, offerPrice);

        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("price", product.price);
        attributes.put("category", product.category.toString());
        // The logged name always uses "fr", whatever language the message above is shown in.
        attributes.put("name", product.name.getText("fr"));

        EventTracker eventTracker = EventTracker.getInstance(context);
        eventTracker.logCodedEventWithParams("success", product.getCode(), attributes);

        // Each span covers the first occurrence of the inserted text, found with indexOf in the
        // formatted message.
        int detailsStart = offerDescription.indexOf(offerDetails);
        int detailsEnd = detailsStart + offerDetails.length();
        int priceStart = offerDescription.indexOf(offerPrice);
        int priceEnd = priceStart + offerPrice.length();

        SpannableString spannable = new SpannableString(offerDescription);

        // Name and price share the theme color but differ in weight: bold for the name, regular
        // for the price.
        int cardMandyColor = AppUtils.getThemeColor(context, R.attr.cardMandyColor);
        spannable.setSpan(new ForegroundColorSpan(cardMandyColor), detailsStart, detailsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyledTypefaceSpan("opensans_bold", ResourcesCompat.getFont(context, R.font.opensans_bold)), detailsStart, detailsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new ForegroundColorSpan(cardMandyColor), priceStart, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyledTypefaceSpan("opensans_regular", ResourcesCompat.getFont(context, R.font.opensans_regular)), priceStart, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView offerDescriptionTxt = view.findViewById(R.id.dialog_offer_description);
        offerDescriptionTxt.setText(spannable, TextView.BufferType.SPANNABLE);

        TextView confirmBtn = view.findViewById(R.id.confirm_btn);
        // Only family offers can go on to family sharing, so other offers hide the confirm button.
        confirmBtn.setVisibility(product.family ? View.VISIBLE: View.GONE);
        view.findViewById(R.id.share_btn).setOnClickListener(this);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);

		return view;
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();

        if (navigator != null) {
            // Sent on each destroy, whichever button closed the sheet, and also when it was closed
            // without a button.
            navigator.onEvent(EventType.OFFER_SUCCESS, "operation_success_fragment");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_btn) {
            AppUtils.shareText(context, context.getString(R.string.alert_message_share));
            AppDelegate.analytics.logEvent("EVENT_SHARE", "", "", "offer");
        } else if (v.getId() == R.id.confirm_btn) {
            if (navigator != null) {
                navigator.onEvent(EventType.REDIRECT_FAMILY_SHARE, "operation_success_fragment");
            }
        }
        // All three buttons reach this call, so cancel needs no branch of its own.
        dismiss();
    }
}
