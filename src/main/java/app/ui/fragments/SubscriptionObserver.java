/*
 * Stores each new plan info, null included, as the account of the menu list's MenuAdapter and
 * redraws only the item at position 0.
 */
package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.model.PlanInfo;
import app.ui.menu.MenuAdapter;

public final class SubscriptionObserver implements Observer<PlanInfo> {
    public final MenuFragment fragment;

    public SubscriptionObserver(MenuFragment menuFragment) {
        this.fragment = menuFragment;
    }

    @Override
    public final void onChanged(PlanInfo planInfo) {
        if (fragment.menuList.getAdapter() instanceof MenuAdapter) {
            ((MenuAdapter) fragment.menuList.getAdapter()).account = planInfo;
            fragment.menuList.getAdapter().notifyItemChanged(0);
        }
    }
}
