package app.ui.fragments;

/**
 * Base of the list screens (menu, shared packages, replay, service tabs). A host that shows its own
 * loading sheet tells them through onLoadingStarted, so they drop their own progress indicators.
 */
public class BaseListFragment extends BaseFragment {

    public void onLoadingStarted() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.refreshLayout != null && this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        }
    }
}
