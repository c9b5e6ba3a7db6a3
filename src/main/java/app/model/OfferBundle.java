/*
 * Holds one bundle of an offer, as filled by Offer.fromJson, and turns it into display values: an
 * icon resource chosen by usage type and traffic type, and an amount string scaled to its unit.
 */
package app.model;

import android.content.Context;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;

public class OfferBundle {

    public int displayOrder;
    public LocalizedText commercialName;
    public double freeUsageAmount;
    public boolean unlimited;
    public Usage.UsageType usageType;
    public Usage.UnitType usageUnit;
    public Usage.CallScope trafficType;

    /**
     * Returns 0 when no icon applies; voice picks the international icon only for the
     * international traffic type, and a null usageType throws from the switch.
     */
    public int getIconResId() {
        switch (this.usageType)  {
            case voice:
                if (Usage.CallScope.international.equals(trafficType)) {
                    return R.drawable.ic_call_inter_gray;
                }
                return R.drawable.ic_call_gray;
            case sms:
                return R.drawable.ic_sms_gray;
            case data:
                return R.drawable.ic_data_gray;
            case credit:
                return R.drawable.ic_credit_gray;
            default:
                // the usage type declared next to credit shares its icon
                int ordinal = this.usageType.ordinal();
                if (ordinal == 4 || ordinal == 5) {
                    return R.drawable.ic_credit_gray;
                }
                return 0;
        }
    }

    /**
     * The unit string serves as the format pattern, with the rounded number as its argument; units
     * without a case, none included, keep the no-unit string and a divisor of 1.
     */
    public String formatAmount(Context context) {
        double amount = 0d;
        int denominator = 1;
        String unitName = context.getString(R.string.double_no_unit);
        DecimalFormat df = new DecimalFormat("#.##");

        switch (usageUnit) {
            case tb:
                denominator = 1048576;
                unitName = context.getString(R.string.double_tera_unit);
                break;
            case gb:
                denominator = 1024;
                unitName = context.getString(R.string.double_gega_unit);
                break;
            case mb:
                denominator = 1;
                unitName = context.getString(R.string.double_mega_unit);
                break;
            case da:
                denominator = 1;
                unitName = context.getString(R.string.double_dinar_unit);
                break;
            case pieces:
                denominator = 1;
                unitName = context.getString(R.string.double_sms_unit);
                break;
            case minutes:
                denominator = 1;
                unitName = context.getString(R.string.double_minute_unit);
                break;
        }
        // E.g. gb with 1536 gives 1.5 and then "1.5", and tb with 2097152 gives "2"; "#.##" keeps
        // at most two decimals, so 100.456 mb shows "100.46", using the default locale's decimal
        // separator.
        amount = freeUsageAmount / denominator;
        String formattedValue = df.format(amount);

        return String.format(unitName, formattedValue);
    }
}
