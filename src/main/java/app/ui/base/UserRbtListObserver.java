/*
 * Loads each new list of tone groups into the user screen's ToneAdapter, redraws it and scrolls to
 * the selected row. When no row is selected yet but a tone id is remembered, it finds that tone's
 * flat position and stores it in the activity's selection. Later updates then skip the search once
 * a position has been found.
 */
package app.ui.base;

import androidx.lifecycle.Observer;

import app.service.tone.Tone;
import app.service.tone.ToneGroup;
import app.tones.adapter.ToneAdapter;

import com.brilerix.internet.ui.activities.RbtUserActivity;

import java.util.List;

public final class UserRbtListObserver implements Observer<List<ToneGroup>> {
    public final RbtUserActivity activity;

    @Override
    public final void onChanged(List<ToneGroup> list) {
        // A null group list is still handed to the adapter; the search below then counts it as
        // zero groups.
        if (activity.recyclerView != null && activity.recyclerView.getAdapter() instanceof ToneAdapter) {
            ((ToneAdapter) activity.recyclerView.getAdapter()).items = list;
            activity.recyclerView.getAdapter().notifyDataSetChanged();
            if (activity.selection.position < 0) {
                String selectedToneId = activity.selectedToneId;
                if (selectedToneId != null && !selectedToneId.isEmpty()) {
                    ToneAdapter adapter = (ToneAdapter) activity.recyclerView.getAdapter();
                    List<ToneGroup> groups = adapter.items;
                    int groupCount = groups != null ? groups.size() : 0;
                    // Flat list position: each group header is followed by its tones
                    int position = 0;
                    int found = -1;
                    search:
                    for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                        // Counts the group's header row before its tones, and positions begin at
                        // 1. Example: with groups of 2 and 3 tones, header 1 is followed by tones
                        // 2 and 3, header 4 comes next, and the second group's first tone is found
                        // at 5.
                        position++;
                        List<Tone> tones = adapter.items.get(groupIndex).getTones();
                        int toneCount = tones != null ? tones.size() : 0;
                        for (int toneIndex = 0; toneIndex < toneCount; toneIndex++) {
                            position++;
                            if (tones.get(toneIndex).id.equals(selectedToneId)) {
                                found = position;
                                break search;
                            }
                        }
                    }
                    // Stays -1 when no group holds the id, so nothing scrolls and the next update
                    // searches again.
                    activity.selection.position = found;
                }
            }
            int position = activity.selection.position;
            if (position >= 0) {
                activity.recyclerView.smoothScrollToPosition(position);
            }
        }
    }

    public UserRbtListObserver(RbtUserActivity rbtUserActivity) {
        this.activity = rbtUserActivity;
    }
}
