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

/**
 * Rebuilds the contact rows of BeepSmsFragment when a new number list arrives, then switches the
 * sheet to its confirm state.
 */
public final class ContactsObserver implements Observer {
    public final BeepSmsFragment fragment;

    public ContactsObserver(BeepSmsFragment beepSmsFragment) {
        this.fragment = beepSmsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        BeepSmsFragment beepSmsFragment = this.fragment;
        StringList stringList = (StringList) obj;
        // Does nothing before the fragment has a view or when the list is null; a null items list
        // gives zero rows but still switches the panels.
        if (beepSmsFragment.getView() != null && stringList != null) {
            LayoutInflater from = LayoutInflater.from(beepSmsFragment.context);
            LinearLayout linearLayout = (LinearLayout) beepSmsFragment.getView().findViewById(R.id.number_container_bipsms);
            linearLayout.removeAllViews();
            int size = stringList.items != null ? stringList.items.size() : 0;
            for (int i = 0; i < size; i++) {
                LinearLayout linearLayout2 = (LinearLayout) from.inflate(R.layout.item_flexy_contact, linearLayout, false);
                // The click listeners find rows by this tag, so it must match the literal they
                // compare against.
                linearLayout2.setTag("contact_view");
                linearLayout.addView(linearLayout2);
                String str = stringList.items.get(i);
                ((TextView) linearLayout2.findViewById(R.id.contact_txt)).setText(AppUtils.formatNumber(str));
                // The first number is preselected.
                if (i == 0) {
                    beepSmsFragment.viewModel.setMsisdn(str);
                    ((AppCompatImageView) linearLayout2.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_selected);
                } else {
                    ((AppCompatImageView) linearLayout2.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_unselected);
                }
                linearLayout2.setOnClickListener(new BipContactClickListener(beepSmsFragment, linearLayout, str, linearLayout2));
            }
            beepSmsFragment.tabLayout.setVisibility(View.GONE);
            beepSmsFragment.phoneContainer.setVisibility(View.GONE);
            beepSmsFragment.actionsContainer.setVisibility(View.GONE);
            beepSmsFragment.confirmContainer.setVisibility(View.VISIBLE);
            // Run after the panels change visibility so the sheet fits its new content.
            beepSmsFragment.wrapSheet(beepSmsFragment.getView());
        }
    }
}
