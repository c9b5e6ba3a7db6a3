/*
 * Rebuilds the SharingDialog's number list each time the view model's product list changes. Each
 * number gets one inflated row with a ContactClickListener, and the first row is preselected and
 * written to the consumer name. It then switches the dialog to its confirm section and re-fits the
 * sheet with wrapSheet.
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

public final class NumbersObserver implements Observer<StringList> {

    public final SharingDialog fragment;

    public NumbersObserver(SharingDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(StringList numbers) {
        // A change can arrive while the fragment has no view; nothing is drawn then.
        if (fragment.getView() == null) {
            return;
        }

        if (numbers == null) {
            return;
        }

        final LayoutInflater inflater = LayoutInflater.from(fragment.context);
        final LinearLayout container = fragment.getView().findViewById(R.id.number_container);
        // Each change carries the whole list, so the old rows are cleared first to keep them from
        // piling up.
        container.removeAllViews();

        // A list whose items are null counts as empty: the container stays cleared, but the
        // confirm section is still shown.
        int numbersCount = numbers.items != null ? numbers.items.size(): 0;
        for(int i = 0; i < numbersCount; i++) {
            final LinearLayout selectedView = (LinearLayout) inflater.inflate(R.layout.item_flexy_contact, container, false);
            // The tag lets ContactClickListener find these rows among the container's children
            // when it resets their icons.
            selectedView.setTag("contact_view");
            container.addView(selectedView);
            final String currentNumber = numbers.items.get(i);
            ((TextView)selectedView.findViewById(R.id.contact_txt)).setText(AppUtils.formatNumber(currentNumber));
            if (i == 0) {
                // The first number becomes the consumer's name, so confirming without a tap uses it.
                fragment.viewModel.consumer.name = currentNumber;
                ((AppCompatImageView)selectedView.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_selected);
            } else {
                ((AppCompatImageView)selectedView.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_unselected);
            }
            selectedView.setOnClickListener(new ContactClickListener(fragment, container, currentNumber, selectedView));
        }

        // With the entry and action sections hidden, only the confirm section is left; wrapSheet
        // then sizes the sheet to it.
        fragment.phoneContainer.setVisibility(View.GONE);
        fragment.actionsContainer.setVisibility(View.GONE);
        fragment.confirmContainer.setVisibility(View.VISIBLE);
        fragment.wrapSheet(fragment.getView());
    }
}
