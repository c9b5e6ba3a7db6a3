/*
 * Renders the latest PlanInfo onto the DashboardFragment that owns this observer: the balance
 * text, the phone number and the horizontal bonus strip. A null PlanInfo is treated as an empty
 * plan, with zero balance, type other, a blank number and nothing pending. It also writes
 * planType, redirectToInvoices and mgmPending back onto the owner, so other dashboard code that
 * reads those fields sees the values from the most recent emission. Nothing happens while the
 * fragment has no view.
 */
package app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.cards.CardAdapter;
import app.model.InfoItem;
import app.model.InfoSmartComparator;
import app.model.PlanInfo;
import app.model.UserData;
import app.remote.jobs.SubscriptionManager;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CreditObserver implements Observer<PlanInfo> {
    /**
     * Fragment whose view, context and state fields this observer reads and overwrites.
     */
    public final DashboardFragment owner;

    @Override
    public final void onChanged(final PlanInfo planInfo) {
        final DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // LiveData can still deliver after the view is gone; without this check, every
        // findViewById below would be called on null.
        if (owner.getView() != null) {
            int level;
            if (planInfo != null) {
                level = planInfo.balance;
            }
            else {
                level = 0;
            }
            ((TextView)owner.getView().findViewById(R.id.credit_txt)).setText(String.format(owner.context.getString(R.string.double_dinar_unit_space), decimalFormat.format(level)));
            PlanInfo.PlanType planType;
            if (planInfo != null) {
                planType = planInfo.getType();
            }
            else {
                planType = PlanInfo.PlanType.other;
            }
            owner.planType = planType;
            final View creditContainer = owner.getView().findViewById(R.id.credit_container);
            // Postpaid plans hide the balance with INVISIBLE rather than GONE, so the layout keeps
            // its space, and they flag the owner to send taps to invoices instead.
            if (PlanInfo.PlanType.postpaid.equals(planType)) {
                owner.redirectToInvoices = true;
                creditContainer.setVisibility(View.INVISIBLE);
            }
            else {
                owner.redirectToInvoices = false;
                creditContainer.setVisibility(View.VISIBLE);
            }
            String label;
            if (planInfo != null) {
                label = planInfo.getMsisdn();
            }
            else {
                label = "";
            }
            ((TextView)owner.getView().findViewById(R.id.phone_txt)).setText(AppUtils.formatNumber(label));
            // A null plan counts as not pending, so both conditions are needed.
            owner.mgmPending = (planInfo != null && planInfo.mgmPending);
            // Retrieve dashboard bonuses ...
            List<String> bonusCodes = new ArrayList<>();
            // Whitelist of rule codes that count as dashboard bonuses. A rule is kept only if its
            // code is listed here and its category is service; for example, a service rule with
            // code "SCANWIN" is kept and one with any other code is dropped.
            bonusCodes.add("MGM");
            bonusCodes.add("BIPSMS");
            bonusCodes.add("WALKWINV2");
            bonusCodes.add("SCANWIN");
            UserData userData = SubscriptionManager.getInstance().getData();
            // Replacing null here writes the empty list into the shared UserData, so later readers
            // also get a list instead of null.
            if (userData.rules == null) {
                userData.rules = new ArrayList<>();
            }
            List<InfoItem> bonuses = new ArrayList<>();
            int size = userData.rules.size();
            for (int i = 0; i < size; i++) {
                if (InfoItem.InfoCategory.service.equals(userData.rules.get(i).category) && bonusCodes.contains(userData.rules.get(i).code)) {
                    bonuses.add(userData.rules.get(i));
                }
            }
            Collections.sort(bonuses, InfoSmartComparator.INSTANCE);
            // An empty result becomes null, so the single check below covers both "nothing
            // matched" and "matches exist".
            if (bonuses.size() <= 0) {
                bonuses = null;
            }
            // Check if we found bonus(es) to display
            if (bonuses != null && !owner.mgmPending) {
                final RecyclerView bonusList = owner.getView().findViewById(R.id.bonus_container);
                bonusList.setHasFixedSize(false);
                bonusList.setNestedScrollingEnabled(false);
                bonusList.setLayoutManager(new LinearLayoutManager(owner.context, LinearLayoutManager.HORIZONTAL, false));
                bonusList.setVisibility(View.VISIBLE);
                // The item layout and the drawable array are handed to CardAdapter, which decides
                // how entries map to cards.
                final CardAdapter adapter = new CardAdapter(owner.context, R.layout.item_bonus, new int[] { R.drawable.bipsms, R.drawable.walk, R.drawable.qrcode, R.drawable.groupe_add });

                // The adapter receives the list already sorted by InfoSmartComparator, and taps on
                // cards go to the owning fragment.
                adapter.items = bonuses;
                adapter.listener = (owner);
                bonusList.setAdapter(adapter);
            } else {
                owner.getView().findViewById(R.id.bonus_container).setVisibility(View.GONE);
            }
        }
    }

    public CreditObserver(final DashboardFragment owner) {
        this.owner = owner;
    }
}
