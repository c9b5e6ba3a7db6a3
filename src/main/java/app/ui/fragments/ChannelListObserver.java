/*
 * Pushes each non-empty channel list from an observed LiveData into the holder fragment's
 * RadioChannelAdapter and redraws the whole list; a null or empty list leaves the adapter's
 * current items in place.
 */
package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.service.program.RadioChannel;

import radio.list.RadioChannelAdapter;

import java.util.List;

public final class ChannelListObserver implements Observer<List<RadioChannel>> {

    public final RadioFragment holder;

    public ChannelListObserver(RadioFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void onChanged(List<RadioChannel> list) {
        if (list != null && list.size() > 0) {
            RadioChannelAdapter adapter = holder.channelsAdapter;
            adapter.items = list;
            adapter.notifyDataSetChanged();
        }
    }
}
