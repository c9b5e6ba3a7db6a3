/*
 * Each run moves the owning AutoScrollTask's pager forward one page, with smooth scrolling, from
 * whatever page is current.
 */
package app.ui.fragments;

public final class NextPageRunnable implements Runnable {
        public final BannerFragment.AutoScrollTask owner;

        public NextPageRunnable(BannerFragment.AutoScrollTask owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            owner.pager.setCurrentItem(owner.pager.getCurrentItem() + 1, true);
        }
}
