package app.ui.fragments;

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
            owner.pager.setCurrentItem(0, true);
        }
}
