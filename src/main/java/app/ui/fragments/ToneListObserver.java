package app.ui.fragments;

import android.view.View;

import app.tones.adapter.ToneAdapter2;

import b.p.q;

import com.brilerix.kossayinfo.R;

import java.util.List;
import java.util.Objects;

/**
 * Puts new tones into RanatiFragment's list and reveals the my-tones container only once data is
 * present.
 */
public final class ToneListObserver implements q {
    public final RanatiFragment fragment;

    public ToneListObserver(RanatiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Object o) {
        RanatiFragment fragment = this.fragment;
        List details = (List) o;
        Objects.requireNonNull(fragment);
        if (details != null && fragment.tonesList.getAdapter() instanceof ToneAdapter2) {
            ((ToneAdapter2) fragment.tonesList.getAdapter()).tones = details;
            fragment.tonesList.getAdapter().a.b();
            // The container is only shown here, never hidden, and is skipped when the view no
            // longer exists.
            if (fragment.H != null) {
                fragment.H.findViewById(R.id.my_tones_container).setVisibility(View.VISIBLE);
            }
        }
    }
}
