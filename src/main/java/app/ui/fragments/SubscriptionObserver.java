package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.model.PlanInfo;
import app.ui.menu.MenuAdapter;

public final class SubscriptionObserver implements Observer {
    public final MenuFragment fragment;

    public SubscriptionObserver(MenuFragment menuFragment) {
        this.fragment = menuFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        MenuFragment menuFragment = this.fragment;
        PlanInfo planInfo = (PlanInfo) obj;
        // Only position 0 is refreshed, since the account shows in that row; a null plan is passed
        // on unchanged.
        if (menuFragment.menuList.getAdapter() instanceof MenuAdapter) {
            ((MenuAdapter) menuFragment.menuList.getAdapter()).account = planInfo;
            menuFragment.menuList.getAdapter().notifyItemChanged(0);
        }
    }
}
