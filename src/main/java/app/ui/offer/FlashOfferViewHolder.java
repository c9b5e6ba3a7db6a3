/*
 * Binds a flash-sale offer row with its name, a struck-through old price, a new price or a free
 * label, up to three bundle lines and a countdown to the offer's end. The countdown is a
 * CountDownTimer held in a field. bindFlash replaces it, detaching the row cancels and clears it,
 * and attaching the row again rebuilds it. Clicks report the row view and the bound offer to the
 * callback given when the holder was created.
 */
package app.ui.offer;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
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

import app.util.text.DateUtils;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Create new flash offer recycler view holder
 */
public class FlashOfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnAttachStateChangeListener {

    public final Context context;
    public final ActionListener callback;

    public CountDownTimer countDownTimer;
    public Offer offer;

    public FlashOfferViewHolder(final Context mContext, View itemView, ActionListener actionListener) {
        super(itemView);

        context = mContext;
        callback = actionListener;

        itemView.setOnClickListener(this);
        itemView.addOnAttachStateChangeListener(this);
        // Apply strike through
        TextView oldPrice = this.itemView.findViewById(R.id.flash_old_price);
        // The flag is added once here, so it stays in place across every later bind of this
        // recycled row.
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void onClick(View view) {
        if(null != callback) {
            callback.onResult(itemView, offer);
        }
    }

    /**
     * The countdown runs only while the row is in a window: it stops when the row or the screen
     * goes, and starts again from the offer when the row comes back without a new bind.
     */
    @Override
    public void onViewAttachedToWindow(View view) {
        if (null == countDownTimer && null != offer) {
            bindFlash(offer);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Setting the field to null is what tells onViewAttachedToWindow to restart the countdown.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void bindFlash(Offer item) {
        offer = item;

        DecimalFormat numberFormat = new DecimalFormat("#.##");

        LayoutInflater inflater = LayoutInflater.from(context);

        TextView name = itemView.findViewById(R.id.flash_name);
        TextView price = itemView.findViewById(R.id.flash_new_price);
        TextView oldPrice = itemView.findViewById(R.id.flash_old_price);

        LinearLayout container = itemView.findViewById(R.id.bundles_container);

        name.setText(item.name.getText(AppUtils.getLanguage(context)));
        // discountPrice goes into the struck-through old-price view, and a value of zero or less
        // leaves that view blank.
        if(item.discountPrice > 0D) {
            oldPrice.setText(String.format(context.getString(R.string.double_dinar_unit_space), numberFormat.format(item.discountPrice)));
        } else {
            oldPrice.setText("");
        }

        // Any product type other than free shows its price, while free shows a label instead.
        if(!Offer.ProductType.free.equals(item.getType())) {
            price.setText(String.format(context.getString(R.string.double_dinar_unit_space), numberFormat.format(item.price)));
        } else {
            price.setText(R.string.display_free);
        }

        // Add bundles
        container.removeAllViews();
        // Keep 3 bundles only
        int max = (item.bundles.size() > 3) ? 3: item.bundles.size();

        // Only the first three list entries are read, and null entries or ones with usage type
        // none are skipped without reading further. Bundles [a, null, c, d] therefore show only a
        // and c.
        for (int i = 0; i < max; i++) {
            OfferBundle bundle = item.bundles.get(i);

            if(null != bundle && !Usage.UsageType.none.equals(bundle.usageType)) {
                View bundleView = inflater.inflate(R.layout.item_offer_bundle, container, false);
                container.addView(bundleView);

                AppCompatImageView icon  = bundleView.findViewById(R.id.bundle_type);
                icon.setImageResource(bundle.getIconResId());

                if(!bundle.unlimited) {
                    ((TextView) bundleView.findViewById(R.id.bundle_quota)).setText(bundle.formatAmount(context));
                } else {
                    ((TextView) bundleView.findViewById(R.id.bundle_quota)).setText(R.string.display_unlimited);
                }
            }
        }

        // Any timer from an earlier bind is cancelled before a new one starts, so two timers never
        // write to this row's countdown views at once.
        if(null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // The span between validTo and now sets the total run. If it is zero or less, the timer
        // finishes at once and shows zeros.
        long left = DateUtils.diffMillis(item.validTo, new Date());

        countDownTimer = new CountDownTimer(left, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                DecimalFormat countFormatter = new DecimalFormat("00");

                // Each conversion covers the whole remaining time, so the larger unit is
                // subtracted out below. For 90061000 ms this gives days 1, hours 25 - 24 = 1,
                // minutes 1501 - 1500 = 1 and seconds 90061 - 90060 = 1.
                long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                long mins = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                long secs = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                ((TextView) itemView.findViewById(R.id.flash_days)).setText(countFormatter.format(days));
                ((TextView) itemView.findViewById(R.id.flash_hours)).setText(countFormatter.format(hours - TimeUnit.DAYS.toHours(days)));
                ((TextView) itemView.findViewById(R.id.flash_mins)).setText(countFormatter.format(mins - TimeUnit.HOURS.toMinutes(hours)));
                ((TextView) itemView.findViewById(R.id.flash_secs)).setText(countFormatter.format(secs - TimeUnit.MINUTES.toSeconds(mins)));
            }

            // Writes a plain 0 in each field, unlike the two-digit 00 pattern used while the timer
            // is ticking.
            @Override
            public void onFinish() {
                ((TextView) itemView.findViewById(R.id.flash_days)).setText(String.valueOf(0));
                ((TextView) itemView.findViewById(R.id.flash_hours)).setText(String.valueOf(0));
                ((TextView) itemView.findViewById(R.id.flash_mins)).setText(String.valueOf(0));
                ((TextView) itemView.findViewById(R.id.flash_secs)).setText(String.valueOf(0));
            }
        };
        countDownTimer.start();
    }
}
