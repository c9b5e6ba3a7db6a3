/*
 * Dialog that shows the details of one radio channel in two tabs, the current program and the list
 * of the day's programs, which a ViewPager hosts and a TabLayout labels. onCreateDialog reads the
 * channel id from the arguments and calls dismiss when it is absent, onCreateView inflates the
 * layout on a transparent window, and onViewCreated builds the pager adapter and links the tabs to
 * it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.tabs.pager.TabItem;
import app.tabs.pager.TabPagerAdapter;
import app.ui.fragments.ProgramDialogFragment;
import app.ui.fragments.ProgramsDayDialogFragment;

import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

public class RadioDetailDialogFragment extends DialogFragment {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Holds -1 when the arguments carry no channelId.
     */
    public int channelId;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments must not be null here, so the dialog needs an arguments bundle; a missing
        // key falls back to -1.
        channelId = getArguments().getInt("channelId", -1);
        if (channelId == -1) {
            dismiss();
        }
        // A dialog is still returned after dismiss, because this method must always return one.
        return new Dialog(requireContext(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout to use as dialog
        final View v = inflater.inflate(R.layout.dialog_radio_detail, container, false);
        // The window background is cleared so that only the inflated layout's own background
        // shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tabLayout = view.findViewById(R.id.tablayout);
        viewPager = view.findViewById(R.id.viewpager);
        // getChildFragmentManager() gives this fragment's child manager, so the tab fragments belong to the dialog.
        TabPagerAdapter fragmentTabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        // The adapter keeps the insertion order, so the current-program tab comes first and the
        // program list second.
        fragmentTabPagerAdapter.addItem(new TabItem(ProgramDialogFragment.class, "radio_current_fragment", getResources().getString(R.string.display_radio_current_program)));
        fragmentTabPagerAdapter.addItem(new TabItem(ProgramsDayDialogFragment.class, "radio_program_fragment", getResources().getString(R.string.display_radio_list_programs)));

        viewPager.setAdapter(fragmentTabPagerAdapter);

        // Linking the TabLayout to the ViewPager creates one tab per adapter page, titled from the
        // TabItem labels, and keeps the tab selection and the page in sync.
        tabLayout.setupWithViewPager(viewPager);
    }
}
