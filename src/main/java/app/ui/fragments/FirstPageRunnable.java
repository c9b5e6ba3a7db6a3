package app.ui.fragments;

import androidx.viewpager.widget.ViewPager;

/**
 * Brings the banner pager back to its first page with smooth scrolling, once it has reached the
 * last one.
 */
public final class FirstPageRunnable implements Runnable {
        public final BannerFragment.AutoScrollTask owner;

        public FirstPageRunnable(BannerFragment.AutoScrollTask owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            ViewPager pager = owner.pager;
            pager.setCurrentItem(0, true);
        }
}
