/*
 * Pushes each emitted list of shared services into FamilyFragment's sharing adapter and redraws
 * it. The list is passed through as received, and an adapter of any other type is left untouched.
 */
package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.model.subscription.ServiceInfo;
import app.sharing.adapter.SharingAdapter;

import java.util.List;

public final class SharesObserver implements Observer<List<ServiceInfo>> {
    public final FamilyFragment owner;

    @Override
    public final void onChanged(final List<ServiceInfo> services) {
        if (owner.sharesList.getAdapter() instanceof SharingAdapter) {
            ((SharingAdapter) owner.sharesList.getAdapter()).offers = services;
            owner.sharesList.getAdapter().notifyDataSetChanged();
        }
    }

    public SharesObserver(final FamilyFragment owner) {
        this.owner = owner;
    }
}
