package app.ui.fragments;

import androidx.viewpager.widget.ViewPager;

/**
 * Advances the banner pager by one page with smooth scrolling, past whatever page is current.
 */
public final class NextPageRunnable implements Runnable {
        public final BannerFragment.AutoScrollTask owner;

        public NextPageRunnable(BannerFragment.AutoScrollTask owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            ViewPager pager = owner.pager;
            // No wrap-around here; moving past the last page depends on the adapter's page count.
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
}
