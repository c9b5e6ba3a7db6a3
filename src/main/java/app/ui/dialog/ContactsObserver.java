/*
 * Rebuilds the beep SMS fragment's list of numbers each time the observed StringList changes. It
 * clears the number container and inflates one tagged row per number, preselects the first number
 * in the view model, and attaches a BipContactClickListener to each row so taps move the
 * selection. After that it hides the tab, phone and action sections, shows the confirm section and
 * asks the fragment to wrap its sheet around the new content.
 */
package app.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;

import app.model.StringList;
import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

public final class ContactsObserver implements Observer<StringList> {
    public final BeepSmsFragment fragment;

    public ContactsObserver(BeepSmsFragment beepSmsFragment) {
        this.fragment = beepSmsFragment;
    }

    @Override
    public final void onChanged(StringList numbers) {
        // A detached fragment view or a null list ends the update without touching anything.
        if (fragment.getView() != null && numbers != null) {
            LayoutInflater inflater = LayoutInflater.from(fragment.context);
            LinearLayout container = fragment.getView().findViewById(R.id.number_container_bipsms);
            // Clearing first stops rows from an earlier emission from piling up under the new
            // ones.
            container.removeAllViews();
            // A list whose items are null counts as empty: no rows are built, but the sections
            // below are still switched to the confirm state.
            int size = numbers.items != null ? numbers.items.size() : 0;
            for (int i = 0; i < size; i++) {
                LinearLayout row = (LinearLayout) inflater.inflate(R.layout.item_flexy_contact, container, false);
                row.setTag("contact_view");
                container.addView(row);
                String number = numbers.items.get(i);
                ((TextView) row.findViewById(R.id.contact_txt)).setText(AppUtils.formatNumber(number));
                // The first number is preselected.
                if (i == 0) {
                    fragment.viewModel.setMsisdn(number);
                    ((AppCompatImageView) row.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_selected);
                } else {
                    ((AppCompatImageView) row.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_unselected);
                }
                // Every listener shares the same container, so a tap can reset the images of all
                // the sibling rows.
                row.setOnClickListener(new BipContactClickListener(fragment, container, number, row));
            }
            fragment.tabLayout.setVisibility(View.GONE);
            fragment.phoneContainer.setVisibility(View.GONE);
            fragment.actionsContainer.setVisibility(View.GONE);
            fragment.confirmContainer.setVisibility(View.VISIBLE);
            // Called last, after the visibility changes, so the sheet is sized to the confirm
            // layout.
            fragment.wrapSheet(fragment.getView());
        }
    }
}
