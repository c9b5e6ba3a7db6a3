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

/**
 * Pages ads as fragments and exposes each page's CardView through CardProvider. getCount is 0
 * while ads is null.
 */
public class AdPagerAdapter extends FragmentStatePagerAdapter implements CardProvider {
   public List<InfoItem> ads = null;
   public final float aspectRatio;
   public List<AdFragment> fragments;
   public final FragmentManager fragmentManager;
   public ActionListener listener;

   public AdPagerAdapter(FragmentManager fragmentManager, float aspectRatio, List<InfoItem> items) {
      super(fragmentManager, 1);
      this.fragmentManager = fragmentManager;
      this.aspectRatio = aspectRatio;
      this.ads = items;
      int count = this.getCount();
      this.fragments = new ArrayList();

      for(int index = 0; index < count; ++index) {
         this.fragments.add(new AdFragment());
      }

   }

   @Override
   public CardView getCardAt(int position) {
      // Positions at or past the count give null. The card stays null until that fragment has
      // inflated its view.
      return position >= this.getCount() ? null : ((AdFragment)this.fragments.get(position)).cardView;
   }

   @Override
   public float getElevation() {
      // The aspect ratio given to the constructor is reported as the card height.
      return this.aspectRatio;
   }

   @Override
   public int getCount() {
      List list = this.ads;
      int size;
      if (list != null) {
         size = list.size();
      } else {
         size = 0;
      }

      return size;
   }

   @Override
   public Fragment getItem(int position) {
      List list = this.ads;
      int size;
      if (list != null) {
         size = list.size();
      } else {
         size = 0;
      }

      list = this.ads;
      InfoItem item;
      // A position outside ads yields a fragment with no ad. That fragment loads no image and
      // ignores clicks.
      if (list != null && position < size) {
         item = (InfoItem)list.get(position);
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
      return -2;
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      // Records the instance that is actually attached, so getCardAt returns its card. set needs
      // position to be below the size of fragments.
      Object item = super.instantiateItem(container, position);
      this.fragments.set(position, (AdFragment)item);
      List list = this.ads;
      int size;
      if (list != null) {
         size = list.size();
      } else {
         size = 0;
      }

      list = this.ads;
      AdFragment fragment = (AdFragment)item;
      if (list != null && position < size) {
         fragment.ad = (InfoItem)list.get(position);
      }

      // Reloads the image only when the fragment already has a view, so a reused fragment shows
      // the ad for its current position.
      if (fragment.getView() != null) {
         fragment.loadAdImage(fragment.getView());
      }

      return item;
   }
}
