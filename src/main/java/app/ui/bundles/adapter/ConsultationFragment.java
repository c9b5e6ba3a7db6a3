/*
 * Shows one offer as a card: a title, up to four bundle icons laid around a circular progress
 * view, and a second circular indicator for the offer's validity, shown either as time left or as
 * an end date. bindView builds the icons and wires the clicks. selectBundle fills the bundle
 * progress and texts for the chosen icon, while showTimeOption and showDateOption fill the
 * validity texts. The fields initialText and remainingText hold the validity text views, and
 * bindView must set them before either of those two methods runs. The bundle texts are looked up
 * afresh in selectBundle.
 */
package app.ui.bundles.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.model.Offer;
import app.model.Usage;

import base.util.AppUtils;

import app.util.text.DateUtils;

import com.brilerix.internet.ui.controls.CircleTextView;
import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConsultationFragment extends Fragment implements View.OnClickListener
{
    /**
     * Set in onAttach and used for labels and language lookups, so binding needs the fragment to
     * be attached.
     */
    public Context context;
    /**
     * Assigned by the pager adapter; while it is null, bindView does nothing.
     */
    public Offer offer;
    /**
     * Bundle progress view, read in the layout callback to size the icon circle.
     */
    public View progressView;
    public TextView initialText;
    public TextView remainingText;
    /**
     * Position in bundleViewIds of the selected icon, advanced by taps on the progress view.
     */
    public int selectedIndex;
    /**
     * Generated ids of the icons added by the latest bindView, in balance order; used to tell
     * icons from other children and to remove them on rebind.
     */
    public List<Integer> bundleViewIds = new ArrayList<>();
    /**
     * Root card, also read by the adapter to drive the pager's scale and elevation effects.
     */
    public CardView cardView;

    /**
     * Marks the icon with the given id as selected and every other icon as unselected, then fills
     * the bundle progress and texts from the balance whose index is stored in the icon's tag.
     */
    public final void selectBundle(Integer viewId)
    {
        ConstraintLayout bundlesContainer = cardView.findViewById(R.id.bundles_container);
        int count = bundlesContainer.getChildCount();

        for (int index = 0; index < count; index++) {
            View view = bundlesContainer.getChildAt(index);

            // Only generated icons count; other children of the container are left untouched.
            if (!bundleViewIds.contains(view.getId())) {
                continue;
            }

            if (viewId == view.getId()) {
                selectedIndex = bundleViewIds.indexOf(view.getId());
                view.setSelected(true);

                // A tag outside the balances list leaves the icon selected but the texts
                // unchanged.
                if (!(view.getTag() instanceof Integer) ||
                    ((Integer) view.getTag() < 0) ||
                    ((Integer) view.getTag() >= offer.getBalances().size())) {
                    continue;
                }

                Usage usage = offer.getBalances().get((Integer) view.getTag());

                DecimalFormat df = new DecimalFormat("#.##");
                String unitLabel = Usage.UnitType.getLongLabel(context, usage.unit);
                String typeLabel = Usage.UsageType.describe(context, usage.type);

                TextView initialText = cardView.findViewById(R.id.item_consultation_bundle_initial);
                TextView remainingText = cardView.findViewById(R.id.item_consultation_bundle_remaining);
                CircleTextView progressView = cardView.findViewById(R.id.item_consultation_bundle_progress);

                // For paid usage the progress max is usage.value and the progress is usage.cost,
                // both truncated to int.
                if (!usage.free) {
                    progressView.setMax((int) usage.value);
                    progressView.setProgress((int) usage.cost);

                    double current = usage.value;
                    double remaining = usage.cost;

                    // Data amounts shrink by 1024 for gb and by 1024 squared for tb, so 5120 with
                    // unit gb shows as 5; other units show as stored.
                    if (usage.type == Usage.UsageType.data) {
                        if (Usage.UnitType.tb.equals(usage.unit)) {
                            current /= (1024 * 1024);
                            remaining /= (1024 * 1024);
                        } else if (Usage.UnitType.gb.equals(usage.unit)) {
                            current /= 1024;
                            remaining /= 1024;
                        }
                    }

                    // unitLabel serves as a format pattern that receives the number, formatted
                    // with up to two decimals.
                    initialText.setText(String.format(unitLabel, df.format(current)));
                    remainingText.setText(String.format(unitLabel, df.format(remaining)));
                } else {
                    // Unlimited usage shows a full ring and the unlimited text; the second line
                    // prefers the usage's own label, then the brand name for on-net calls, then
                    // the usage type.
                    progressView.setMax(100);
                    progressView.setProgress(100);

                    initialText.setText(context.getString(R.string.display_unlimited));

                    if (usage.label != null) {
                        remainingText.setText(usage.label.getText(AppUtils.getLanguage(context)));
                    } else if (Usage.CallScope.onnet.equals(usage.scope)) {
                        remainingText.setText(context.getString(R.string.brilerix_name));
                    } else {
                        remainingText.setText(typeLabel);
                    }
                }
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * Shows the remaining validity in hours or days against the offer's validity days, and marks
     * the time button as selected.
     */
    public final void showTimeOption(View view, Offer offer)
    {
        if (view == null || offer == null) {
            return;
        }

        CircleTextView progressBar = view.findViewById(R.id.item_consultation_time);
        String label = Offer.PeriodUnit.getValidityLabel(context, offer.periodicUnit);
        Date expiryDate = offer.expiryAt;
        Date now = new Date();
        long duration = 0;
        Offer.PeriodUnit unit = offer.periodicUnit;

        // Without an expiry date, duration stays 0, except for bill-period offers, which run until
        // the last day of the current month at the current time of day.
        if (expiryDate != null || Offer.PeriodUnit.bill_period.equals(unit)) {
            if (expiryDate == null && Offer.PeriodUnit.bill_period.equals(unit)) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                expiryDate = calendar.getTime();
            }

            duration = expiryDate.getTime() - now.getTime();

            if (unit == Offer.PeriodUnit.hours) {
                try {
                    // Milliseconds are rounded to the nearest hour or day: 36 hours left reads 36
                    // for hourly offers and 2 for the others, since 1.5 days rounds up.
                    duration = Math.round(duration / (1000 * 60 * 60f));
                } catch (Exception e) {
                    duration = TimeUnit.HOURS.convert(duration, TimeUnit.MILLISECONDS);
                }
            } else {
                try {
                    duration = Math.round(duration / (1000 * 60 * 60 * 24f));
                } catch (Exception e) {
                    duration = TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS);
                }
            }
        }

        int actual = (int) duration;

        // The max is the validity in days for both units, including when the progress counts
        // hours.
        progressBar.setMax(offer.getValidityDays());
        progressBar.setProgress(actual);

        // label is a format pattern that takes the integer count.
        remainingText.setText(String.format(label, actual));
        initialText.setText(String.format(label, offer.getValidityDays()));

        view.findViewById(R.id.time_btn).setSelected(true);
        view.findViewById(R.id.date_btn).setSelected(false);
    }

    /**
     * Shows the offer's end date as dd/MM/yyyy HH:mm after an until label and marks the date
     * button as selected; bill-period offers show 00:00 on the last day of the current month.
     */
    public final void showDateOption(View view, Offer offer)
    {
        if (view == null || offer == null) {
            return;
        }

        remainingText.setText(getString(R.string.display_until));
        if (!Offer.PeriodUnit.bill_period.equals(offer.periodicUnit)) {
            initialText.setText(DateUtils.formatDate(offer.expiryAt, "dd/MM/yyyy HH:mm"));
        } else {
            String expiryString = "";
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                expiryString = DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy HH:mm");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            initialText.setText(expiryString);
        }

        view.findViewById(R.id.date_btn).setSelected(true);
        view.findViewById(R.id.time_btn).setSelected(false);
    }

    public ConsultationFragment()
    {
        super();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.item_offer_consultation, container, false);

        cardView = rootView.findViewById(R.id.cardView);
        // Max elevation is four times the resting one, so the transformer's raise to four times
        // the base elevation stays within the card's maximum.
        cardView.setMaxCardElevation(cardView.getCardElevation() * 4);

        bindView(rootView, inflater);

        return rootView;
    }

    /**
     * Fills the card for the current offer; the adapter calls it again to rebind an existing view,
     * so it first removes the icons created earlier.
     */
    public final void bindView(final View view, LayoutInflater inflater)
    {
        if (this.offer == null) {
            return;
        }

        TextView titleText = view.findViewById(R.id.item_consultation_title);
        titleText.setText(offer.name.getText(AppUtils.getLanguage(context)));

        final ConstraintLayout bundlesContainer = view.findViewById(R.id.bundles_container);
        // At most four balances get icons; any further balances are not shown.
        int count = Math.min(offer.getBalances() != null ? offer.getBalances().size() : 0, 4);

        // Bundle icons are placed on a circle; the angles are mirrored for Arabic
        int factor = -23;
        // Example: for indices 0 to 3 the angles are 315, 292, 269 and 246 degrees; for Arabic
        // they become -315 + 23i + 360, that is 45, 68, 91 and 114.
        int start = 315;
        int delta = 0;

        String lang = AppUtils.getLanguage(context);
        if (lang.contains("ar") || lang.contains("AR")) {
            factor = 23;
            start = -315;
            delta = 360;
        }

        // Icons from an earlier bind are removed by their stored ids, so rebinding does not stack
        // duplicates.
        int oldCount = bundleViewIds != null ? bundleViewIds.size() : 0;
        for (int index = 0; index < oldCount; index++) {
            View oldView = bundlesContainer.findViewById(bundleViewIds.get(index));
            if (oldView != null) {
                bundlesContainer.removeView(oldView);
            }
        }

        bundleViewIds = new ArrayList<>();

        for (int index = 0; index < count; index++) {
            final Usage usage = offer.getBalances().get(index);

            ImageView bundleView = (ImageView) inflater.inflate(R.layout.item_bundle_icon, bundlesContainer, false);
            bundlesContainer.addView(bundleView);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bundleView.getLayoutParams();
            layoutParams.circleAngle = start + (index * factor) + delta;
            bundleView.setLayoutParams(layoutParams);

            // Each icon gets a fresh id because several are inflated from the same layout; the id
            // list keeps their order.
            bundleView.setId(View.generateViewId());
            bundleViewIds.add(bundleView.getId());

            // The icon is chosen by the usage type
            switch (usage.type) {
                case sms:
                    if (usage.free) {
                        bundleView.setImageResource(R.drawable.ic_sms_unlimited_icon_selector);
                    } else {
                        bundleView.setImageResource(R.drawable.ic_sms_icon_selector);
                    }
                    break;

                case data:
                    bundleView.setImageResource(R.drawable.ic_data_icon_selector);
                    break;

                case money:
                case credit:
                    bundleView.setImageResource(R.drawable.ic_mobile_icon_selector);
                    break;

                case voice:
                    if (usage.free) {
                        bundleView.setImageResource(R.drawable.ic_call_unlimited_icon_selector);
                    } else if (usage.scope == Usage.CallScope.international) {
                        bundleView.setImageResource(R.drawable.ic_call_inter_icon_selector);
                    } else {
                        bundleView.setImageResource(R.drawable.ic_call_nat_icon_selector);
                    }
                    break;
            }

            // The tag holds the balance index that selectBundle reads back.
            bundleView.setTag(index);

            // The first icon starts selected, which fills the bundle progress and texts.
            if (index == 0) {
                selectedIndex = index;
                selectBundle(bundleView.getId());
            }

            bundleView.setOnClickListener(this);
        }

        progressView = view.findViewById(R.id.item_consultation_bundle_progress);

        // The radius needs the progress view's measured width, so it is set after layout; the
        // listener removes itself so that it runs once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int size = progressView.getWidth();
                // The icons and the two buttons sit half the progress width plus 12dp from the
                // circle centre; for example, 200px wide at 2x density gives 100 + 24 = 124px.
                int margin = (int) (size / 2 + AppUtils.dpToPx(context, 12));
                int childrenCount = bundlesContainer.getChildCount();

                for (int index = 0; index < childrenCount; index++) {
                    View childView = bundlesContainer.getChildAt(index);

                    if (bundleViewIds.contains(childView.getId())) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) childView.getLayoutParams();
                        layoutParams.circleRadius = margin;
                        childView.setLayoutParams(layoutParams);
                    }
                }

                View timeBtn = view.findViewById(R.id.time_btn);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) timeBtn.getLayoutParams();
                layoutParams.circleRadius = margin;
                timeBtn.setLayoutParams(layoutParams);

                View dateBtn = view.findViewById(R.id.date_btn);
                layoutParams = (ConstraintLayout.LayoutParams) dateBtn.getLayoutParams();
                layoutParams.circleRadius = margin;
                dateBtn.setLayoutParams(layoutParams);
            }
        });

        // These must be assigned before showTimeOption, which writes to them.
        initialText = view.findViewById(R.id.item_consultation_time_initial);
        remainingText = view.findViewById(R.id.item_consultation_time_remaining);

        // The validity indicator starts in time mode.
        showTimeOption(view, offer);

        progressView.setOnClickListener(this);
        view.findViewById(R.id.time_btn).setOnClickListener(this);
        view.findViewById(R.id.date_btn).setOnClickListener(this);
        view.findViewById(R.id.item_consultation_time).setOnClickListener(this);
    }

    /**
     * Routes taps: the progress view cycles through bundles, the time circle toggles between time
     * and date views, an icon selects its bundle, and the two buttons pick their mode.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.item_consultation_bundle_progress) {
            if (bundleViewIds == null || bundleViewIds.size() == 0) {
                return;
            }

            // With three bundles, taps move the selection to 0, 1, 2, then back to 0.
            selectedIndex++;
            if (selectedIndex >= bundleViewIds.size()) {
                selectedIndex = 0;
            }

            selectBundle(bundleViewIds.get(selectedIndex));
        } else if (v.getId() == R.id.item_consultation_time) {
            // The current mode is read from the time button's selected state; with no view, the
            // else branch runs and showTimeOption returns early.
            if (getView() != null && getView().findViewById(R.id.time_btn).isSelected()) {
                showDateOption(getView(), offer);
            } else {
                showTimeOption(getView(), offer);
            }
        } else if (bundleViewIds.contains(v.getId())) {
            selectBundle(v.getId());
        } else if (v.getId() == R.id.time_btn) {
            showTimeOption(getView(), offer);
        } else if (v.getId() == R.id.date_btn) {
            showDateOption(getView(), offer);
        }
    }
}
