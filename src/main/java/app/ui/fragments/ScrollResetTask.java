package app.ui.fragments;

/**
 * Scrolls the owner's view back to position zero when run.
 */
public final class ScrollResetTask implements Runnable {
    public final BaseFragment.FragmentCallbacks owner;

    @Override
    public final void run() {
        owner.view.setCurrentItem(0, true);
    }

    public ScrollResetTask(final BaseFragment.FragmentCallbacks owner) {
        this.owner = owner;
    }
}
