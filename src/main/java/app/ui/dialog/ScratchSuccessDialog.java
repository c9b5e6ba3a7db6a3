/*
 * Success sheet after a scratch-card recharge, showing a message with the recharged amount
 * highlighted in color and font, plus cancel and share buttons. rechargedAmount must be set before
 * the view is created. Any button click dismisses the sheet, and destruction then reports
 * OFFER_SUCCESS to the navigator.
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

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.event.EventType;
import app.util.text.StyledTypefaceSpan;
import base.util.AppUtils;

import com.brilerix.internet.AppDelegate;
import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;

public class ScratchSuccessDialog extends BaseSheetDialog implements View.OnClickListener {

    public double rechargedAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_offer_success, container, false);

        DecimalFormat format = new DecimalFormat("#.##");

        // "#.##" drops trailing zeros and keeps at most two decimals, so 1000.0 becomes "1000" and
        // 12.5 stays "12.5".
        String amountText = format.format(rechargedAmount);
        String fullMessage = String.format(context.getString(R.string.alert_message_scratch_success), amountText);

        // The span covers the first place the formatted amount appears in the message.
        int startIndex = fullMessage.indexOf(amountText);
        int endIndex = startIndex + amountText.length();

        SpannableString styledLabel = new SpannableString(fullMessage);
        styledLabel.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorMandy)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledLabel.setSpan(new StyledTypefaceSpan("opensans_regular", ResourcesCompat.getFont(context, R.font.opensans_regular)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView messageView = view.findViewById(R.id.dialog_offer_description);
        messageView.setText(styledLabel, TextView.BufferType.SPANNABLE);

        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.share_btn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs however the sheet was closed, shared or cancelled, so the navigator receives
        // OFFER_SUCCESS once the fragment is destroyed.
        if (this.navigator != null) {
            this.navigator.onEvent(EventType.OFFER_SUCCESS, "charge_success_fragment");
        }
    }

    @Override
    public void onClick(View view) {
        // Sharing also logs a share event for the offer; both buttons then fall through to
        // dismiss.
        if (view.getId() == R.id.share_btn) {
            AppUtils.shareText(context, context.getString(R.string.alert_message_share));

            AppDelegate.analytics.logEvent("EVENT_SHARE", "", "", "offer");
        }

        this.dismiss();
    }

}
