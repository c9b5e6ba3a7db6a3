/*
 * Observer that ignores the posted index and calls showDataInfo only when the FlexyDialog's
 * selected tab is the display_data one.
 */
package app.ui.dialog;

import androidx.lifecycle.Observer;

import com.brilerix.kossayinfo.R;

public final class DataTabObserver implements Observer<Integer> {

    public final FlexyDialog fragment;

    public DataTabObserver(FlexyDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Integer index) {
        // tabTitles maps a tab position to the string resource id of its title.
        int selectedTab = fragment.tabTitles.get(
                fragment.tabLayout.getSelectedTabPosition()
        );

        if (selectedTab == R.string.display_data) {
            fragment.showDataInfo();
        }
    }
}
