/*
 * Scans the campaign list by title, ignoring case, and stores the "WALKWIN" campaign as
 * primaryService and the "SCANWIN" campaign as secondaryService on the owner's view model. For a
 * WALKWIN campaign that has tiers, it also sets the progress bar maximum, picks the day or night
 * image, saves the first tier's value in the "StepServicePrefs" preferences, and rebuilds one
 * label per tier in the steps row. A null list or a missing view is ignored.
 */
package app.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import app.model.Campaign;
import app.model.Tier;

import base.util.AppUtils;

import com.brilerix.internet.ui.controls.FontTextView;
import com.brilerix.kossayinfo.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.List;

public final class WalkObserver implements Observer<List<Campaign>> {
    public final DashboardFragment owner;

    @Override
    public final void onChanged(final List<Campaign> list) {
        if (list != null) {
            if (owner.getView() == null) {
                return;
            }
            final LinearLayout linearLayout = owner.getView().findViewById(R.id.walk_steps_container);
            for (Campaign campaign : list) {
                // Titles are uppercased before comparing, so "WalkWin" also matches. A WALKWIN
                // campaign with no tiers is skipped and leaves primaryService unchanged.
                if (campaign.title.toUpperCase().equals("WALKWIN")) {
                    final List<Tier> items = campaign.items;
                    if (items == null || items.size() <= 0) {
                        continue;
                    }
                    owner.viewModel.primaryService = campaign;
                    // Old labels are removed first, so repeated emissions do not stack duplicate
                    // labels in the row.
                    if (linearLayout.getChildCount() > 0) {
                        linearLayout.removeAllViews();
                        linearLayout.invalidate();
                    }
                    final ProgressBar progressBar = (LinearProgressIndicator) owner.getView().findViewById(R.id.walk_indicator);
                    // The bar's maximum is the last tier's maxValue; for example, tiers 2000, 5000
                    // and 10000 give a maximum of 10000.
                    progressBar.setMax(items.get(items.size() - 1).maxValue);
                    ((AppCompatImageView) owner.getView().findViewById(R.id.walk_img))
                            .setImageResource("night".equals(AppUtils.getNightMode(owner.context)) ? R.drawable.walk_night
                            : R.drawable.walk);
                    // The label size shrinks with the tier count through integer division: 4 tiers
                    // give 14sp, and 3 tiers give 18sp (56/3 rounded down).
                    final int textSize = 56 / campaign.items.size();
                    final int minLevelSteps = items.get(0).maxValue;
                    // The first tier's maxValue is written to the private "StepServicePrefs" file
                    // under "minLevelSteps"; apply() saves it asynchronously.
                    SharedPreferences.Editor edit = owner.context.getSharedPreferences("StepServicePrefs", Context.MODE_PRIVATE).edit();
                    edit.putInt("minLevelSteps", minLevelSteps);
                    edit.apply();
                    for (Tier tier : items) {

                        FontTextView textView = new FontTextView(owner.context);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        // A weight of 1 gives each label an equal share of the row, with its text
                        // aligned to the end.
                        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        textView.setGravity(Gravity.END);
                        textView.setText(String.valueOf(tier.maxValue));
                        TypedValue typedValue = new TypedValue();
                        // The color comes from the theme attribute cardSecondTextColor, so the
                        // labels follow the active theme.
                        owner.getActivity().getTheme().resolveAttribute(R.attr.cardSecondTextColor, typedValue, true);
                        textView.setTextColor(ContextCompat.getColor(owner.context, typedValue.resourceId));
                        linearLayout.addView(textView);
                    }
                }
                else {
                    // Campaigns with any title other than WALKWIN or SCANWIN are ignored.
                    if (!campaign.title.toUpperCase().equals("SCANWIN")) {
                        continue;
                    }
                    owner.viewModel.secondaryService = campaign;
                }
            }
        }
    }

    public WalkObserver(final DashboardFragment owner) {
        this.owner = owner;
    }
}
