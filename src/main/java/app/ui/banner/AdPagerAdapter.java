/*
 * Supplies a pager with one AdFragment per ad and exposes each page's card through CardProvider.
 * The fragments list starts with placeholder fragments, one per ad present at construction.
 * instantiateItem replaces each slot with the fragment actually shown, so getCardAt returns a real
 * card only after that page has been built and its view created. getItemPosition returns
 * POSITION_NONE, which makes the pager rebuild every page on a data change.
 */
package app.ui.banner;

import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.listener.ActionListener;
import app.model.InfoItem;
import app.ui.bundles.adapter.CardProvider;

import java.util.ArrayList;
import java.util.List;

public class AdPagerAdapter extends FragmentStatePagerAdapter implements CardProvider {
   public List<InfoItem> ads = null;
   public final float aspectRatio;
   public List<AdFragment> fragments;
   public final FragmentManager fragmentManager;
   public ActionListener listener;

   public AdPagerAdapter(FragmentManager fragmentManager, float aspectRatio, List<InfoItem> items) {
      super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
      this.fragmentManager = fragmentManager;
      this.aspectRatio = aspectRatio;
      this.ads = items;
      int count = this.getCount();
      this.fragments = new ArrayList<>();

      for(int index = 0; index < count; ++index) {
         this.fragments.add(new AdFragment());
      }

   }

   @Override
   public CardView getCardAt(int position) {
      return position >= this.getCount() ? null : this.fragments.get(position).cardView;
   }

   @Override
   public float getElevation() {
      return this.aspectRatio;
   }

   @Override
   public int getCount() {
      int size;
      if (ads != null) {
         size = ads.size();
      } else {
         size = 0;
      }

      return size;
   }

   /**
    * Builds a fresh fragment on each call; a position beyond the list gives a fragment with a null
    * ad, which shows no image and ignores taps.
    */
   @Override
   public Fragment getItem(int position) {
      int size;
      if (ads != null) {
         size = ads.size();
      } else {
         size = 0;
      }

      InfoItem item;
      if (ads != null && position < size) {
         item = ads.get(position);
      } else {
         item = null;
      }

      AdFragment fragment = new AdFragment();
      fragment.ad = item;
      fragment.listener = this.listener;
      return fragment;
   }

   @Override
   public int getItemPosition(Object object) {
      return POSITION_NONE;
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      // The parent may return a fragment restored from saved state rather than one from getItem,
      // so the ad is reassigned and, if its view already exists, the image is reloaded.
      Object item = super.instantiateItem(container, position);
      this.fragments.set(position, (AdFragment)item);
      int size;
      if (ads != null) {
         size = ads.size();
      } else {
         size = 0;
      }

      AdFragment fragment = (AdFragment)item;
      if (ads != null && position < size) {
         fragment.ad = ads.get(position);
      }

      if (fragment.getView() != null) {
         fragment.loadAdImage(fragment.getView());
      }

      return item;
   }
}
