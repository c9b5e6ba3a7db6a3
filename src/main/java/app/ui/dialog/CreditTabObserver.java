/*
 * Shows the credit information in FlexyDialog when the observed integer changes, but only while
 * the selected tab's title resource is display_credit. The emitted index value is not read.
 */
package app.ui.dialog;

import androidx.lifecycle.Observer;

import com.brilerix.kossayinfo.R;

public final class CreditTabObserver implements Observer<Integer> {
    public final FlexyDialog dialog;

    public CreditTabObserver(FlexyDialog flexyDialog) {
        this.dialog = flexyDialog;
    }

    @Override
    public final void onChanged(Integer index) {
        if (this.dialog.tabTitles.get(this.dialog.tabLayout.getSelectedTabPosition()) == R.string.display_credit) {
            this.dialog.showCreditInfo();
        }
    }
}
