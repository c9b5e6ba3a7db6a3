/*
 * Rebuilds the FlexyDialog contact list from an observed list of numbers, one row per number, with
 * the first row marked selected and its number passed to setMsisdn on the view model. Each row
 * gets a FlexyContactClickListener holding the container, its number and the row, so a tap can
 * reset the other rows. After the rows are built, the tab bar, phone and action sections are
 * hidden and the confirm section is shown.
 */
package app.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;

import com.brilerix.kossayinfo.R;

import app.model.StringList;
import base.util.AppUtils;

/**
 * Same flow as NumbersObserver, but for FlexyDialog: the selected number goes through setNumber
 * and the tab bar is hidden too.
 */
public final class FlexyContactsObserver implements Observer<StringList> {

    public final FlexyDialog fragment;

    public FlexyContactsObserver(FlexyDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(StringList numbers) {
        // Updates that arrive without a view or with no list are ignored.
        if (fragment.getView() == null) {
            return;
        }

        if (numbers == null) {
            return;
        }

        final LayoutInflater inflater = LayoutInflater.from(fragment.context);
        final LinearLayout container = fragment.getView().findViewById(R.id.number_container);
        // Clearing first keeps repeated updates from stacking rows; a null or empty items list
        // leaves no rows but still switches to the confirm section.
        container.removeAllViews();

        int numbersCount = numbers.items != null ? numbers.items.size(): 0;
        for(int i = 0; i < numbersCount; i++) {
            final LinearLayout selectedView = (LinearLayout) inflater.inflate(R.layout.item_flexy_contact, container, false);
            // This tag marks contact rows, so a selection pass can pick them out of the container.
            selectedView.setTag("contact_view");
            container.addView(selectedView);
            final String currentNumber = numbers.items.get(i);
            ((TextView)selectedView.findViewById(R.id.contact_txt)).setText(AppUtils.formatNumber(currentNumber));
            // The first number starts selected.
            if (i == 0) {
                fragment.viewModel.setMsisdn(currentNumber);
                ((AppCompatImageView)selectedView.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_selected);
            } else {
                ((AppCompatImageView)selectedView.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_unselected);
            }
            selectedView.setOnClickListener(new FlexyContactClickListener(fragment, container, currentNumber, selectedView));
        }

        fragment.tabLayout.setVisibility(View.GONE);
        fragment.phoneContainer.setVisibility(View.GONE);
        fragment.actionsContainer.setVisibility(View.GONE);
        fragment.confirmContainer.setVisibility(View.VISIBLE);
        // Runs last, after every row and visibility change is in place.
        fragment.wrapSheet(fragment.getView());
    }
}
