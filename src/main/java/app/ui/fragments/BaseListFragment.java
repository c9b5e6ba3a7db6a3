package app.ui.fragments;

import android.app.ProgressDialog;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Base of the list screens (menu, shared packages, replay, service tabs). A host that shows its own
 * loading sheet tells them through onLoadingStarted, so they drop their own progress indicators.
 */
public class BaseListFragment extends BaseFragment {

    public void onLoadingStarted() {
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
