/*
 * Puts each non-null tone list into the RanatiFragment's tone adapter, redraws it, and reveals the
 * my-tones container once data arrives; nothing here hides it again.
 */
package app.ui.fragments;

import android.view.View;

import app.service.tone.Tone;
import app.tones.adapter.ToneListAdapter;

import androidx.lifecycle.Observer;

import com.brilerix.kossayinfo.R;

import java.util.List;

public final class ToneListObserver implements Observer<List<Tone>> {
    public final RanatiFragment fragment;

    public ToneListObserver(RanatiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(List<Tone> tones) {
        if (tones != null && fragment.tonesList.getAdapter() instanceof ToneListAdapter) {
            ((ToneListAdapter) fragment.tonesList.getAdapter()).tones = tones;
            fragment.tonesList.getAdapter().notifyDataSetChanged();
            // While the fragment has no view, the adapter still gets its data but no container is
            // shown.
            if (fragment.getView() != null) {
                fragment.getView().findViewById(R.id.my_tones_container).setVisibility(View.VISIBLE);
            }
        }
    }
}
