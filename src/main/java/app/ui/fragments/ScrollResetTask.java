/*
 * Runnable that smoothly scrolls the holder's pager back to its first page when run.
 */
package app.ui.fragments;

public final class ScrollResetTask implements Runnable {
    public final BaseFragment.PagerHolder owner;

    @Override
    public final void run() {
        owner.pager.setCurrentItem(0, true);
    }

    public ScrollResetTask(final BaseFragment.PagerHolder owner) {
        this.owner = owner;
    }
}
