/*
 * Feeds offer cards to a ViewPager and exposes the live cards to the page transformer. getItem
 * creates a fragment for an offer. instantiateItem records the fragment the pager actually uses
 * into the fragments list and rebinds it, and getCardAt reads that list. Only the current fragment
 * is resumed.
 */
package app.ui.bundles.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.model.Offer;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that also serves cards to the transformer; the constructor creates one fragment
 * slot per given offer, and none when offers is null.
 */
public class ConsultationPagerAdapter extends FragmentStatePagerAdapter implements CardProvider {
    public List<Offer> offers = null;
    /**
     * Indexed by position; entries start as unattached placeholders whose cardView is null, so
     * getCardAt returns null for pages not yet instantiated.
     */
    public List<ConsultationFragment> fragments;
    public final float elevation;
    public final FragmentManager fragmentManager;

    public ConsultationPagerAdapter(FragmentManager fragmentManager, float elevation, List<Offer> offers) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.fragmentManager = fragmentManager;
        this.elevation = elevation;
        this.offers = offers;

        fragments = new ArrayList<>();

        for (int index = 0; index < getCount(); index++) {
            fragments.add(new ConsultationFragment());
        }
    }

    @Override
    public int getCount() {
        return offers != null ? offers.size() : 0;
    }

    /**
     * A position past the list yields a fragment with no offer, which then binds nothing.
     */
    @Override
    public Fragment getItem(int index) {
        int count = getCount();
        Offer product = null;

        if (offers != null && index < count) {
            product = offers.get(index);
        }

        ConsultationFragment fragment = new ConsultationFragment();
        fragment.offer = product;

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every page be treated as changed on refresh.
        return POSITION_NONE;
    }

    @Override
    public float getElevation() {
        return elevation;
    }

    @Override
    public CardView getCardAt(int position) {
        // Positions past the end give null, which the transformer's null checks skip.
        if (position >= getCount()) {
            return null;
        }

        return fragments.get(position).cardView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return an existing fragment for the position instead of calling getItem, so
        // the offer is set again here and any view already created is rebound.
        Object object = super.instantiateItem(container, position);

        ConsultationFragment fragment = (ConsultationFragment) object;
        fragments.set(position, fragment);

        int count = getCount();

        if (offers != null && position < count) {
            fragment.offer = offers.get(position);
        }

        View rootView = fragment.getView();
        if (rootView != null) {
            fragment.bindView(rootView, fragment.getLayoutInflater());
        }

        return object;
    }
}
