/*
 * Shows the radio channels as a three-column grid with a banner, and turns channel taps and
 * service callbacks into play, pause and detail actions. The channel list, banners and status come
 * from an activity-scoped RadioViewModel, observed for the view's lifecycle. onResume registers
 * the fragment as RadioService's static listener and onDestroy removes it. Playback runs in
 * RadioService, driven by intents with a "play" or "pause" action. The fragment records whether it
 * asked for playback in a private SharedPreferences flag, and onRadioEvent reads that flag to
 * decide whether a tap switches, starts or ignores a channel.
 */
package app.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ResultCode;
import app.event.EventType;
import app.listener.RadioStatusListener;
import app.listener.RadioEventListener;
import app.net.account.AccountViewModel;
import radio.list.RadioChannelAdapter;
import app.screens.RadioViewModel;
import app.service.program.RadioChannel;
import app.ui.dialog.RadioDetailDialogFragment;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.services.radio.RadioService;
import com.brilerix.kossayinfo.R;

import java.util.List;

public class RadioFragment extends BannerFragment implements RadioEventListener, RadioStatusListener {

    public RecyclerView channelsList;
    public RadioChannelAdapter channelsAdapter;

    /**
     * Activity-scoped, so its fetched flag and radioId are also seen by the program dialogs.
     */
    public RadioViewModel viewModel;

    public Observer<ResultCode> stateObserver;
    public Observer<List<RadioChannel>> channelsObserver;

    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    @Override
    public void onRadioEvent(EventType eventType, int idx) {
        // idx must be a valid position in the currently loaded channel list, because every branch
        // reads getRadioChannels().getValue().get(idx).
        if (EventType.RADIO_PLAY.equals(eventType)) {
            // For a different channel, the one playing is paused if the flag says so, then the
            // service's static position and channel move to idx and playback starts; going from 2
            // to 5 while playing logs radio_pause for 2, then radio_change and radio_play for 5.
            if (RadioService.currentPosition != idx) {
                if (getActivity().getSharedPreferences("isPlayingRadio", Context.MODE_PRIVATE).getBoolean("isPlaying", false)) {
                    pauseRadio();
                    // This is logged before currentPosition changes, so the pause event names the
                    // channel being left.
                    AppDelegate.instance.logEvent("radio_pause", String.valueOf(viewModel.getRadioChannels().getValue().get(RadioService.currentPosition).id), viewModel.getRadioChannels().getValue().get(RadioService.currentPosition).title, "RADIO_CHANNEL");
                }
                // Position and channel are updated before startRadio, so they already name the new
                // channel when the play intent is sent.
                RadioService.currentPosition = idx;
                RadioService.currentChannel = viewModel.getRadioChannels().getValue().get(idx);
                String url = viewModel.getRadioChannels().getValue().get(idx).streamUrl;
                startRadio();
                AppDelegate.instance.logEvent("radio_change", String.valueOf(viewModel.getRadioChannels().getValue().get(idx).id), viewModel.getRadioChannels().getValue().get(idx).title, "RADIO_CHANNEL");
                AppDelegate.instance.logEvent("radio_play", String.valueOf(viewModel.getRadioChannels().getValue().get(idx).id), viewModel.getRadioChannels().getValue().get(idx).title, "RADIO_CHANNEL");
                channelsAdapter.notifyDataSetChanged();
            } else {
                // A tap on the channel already selected starts it only when the flag says it is
                // not playing; a tap while playing changes nothing.
                if (!getActivity().getSharedPreferences("isPlayingRadio", Context.MODE_PRIVATE).getBoolean("isPlaying", false)) {
                    String url = viewModel.getRadioChannels().getValue().get(idx).streamUrl;
                    startRadio();
                    AppDelegate.instance.logEvent("radio_play", String.valueOf(viewModel.getRadioChannels().getValue().get(idx).id), viewModel.getRadioChannels().getValue().get(idx).title, "RADIO_CHANNEL");
                    channelsAdapter.notifyDataSetChanged();
                }
            }
        }
        // These are separate ifs, not else-if, but an event type matches at most one of the three
        // blocks.
        if (EventType.RADIO_PAUSE.equals(eventType)) {
            pauseRadio();
            AppDelegate.instance.logEvent("radio_pause", String.valueOf(viewModel.getRadioChannels().getValue().get(idx).id), viewModel.getRadioChannels().getValue().get(idx).title, "RADIO_CHANNEL");
        }
        if (EventType.RADIO_CURRENT_PROGRAM.equals(eventType)) {
            // fetched blocks a second detail dialog until ProgramDialogFragment.onDestroy clears it.
            if (viewModel.fetched) return;
            // The flag is set before the dialog is shown, so a second tap arriving meanwhile
            // returns at the check above.
            viewModel.fetched = true;
            int id = viewModel.getRadioChannels().getValue().get(idx).id;
            // radioId on the shared view model and the channelId argument both carry the chosen
            // channel's id.
            viewModel.radioId = id;
            RadioDetailDialogFragment fragment = new RadioDetailDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("channelId", id);
            fragment.setArguments(bundle);
            fragment.show(getChildFragmentManager(), "radio_fragment");
            AppDelegate.instance.logEvent("radio_detail", String.valueOf(viewModel.getRadioChannels().getValue().get(idx).id), viewModel.getRadioChannels().getValue().get(idx).title, "RADIO_CHANNEL");
        }
    }

    @Override
    public void onRadioStatus(Object object, String status) {
        // Only "updated" does anything besides the redraw below, by calling getRadioChannels;
        // every status, known or not, ends with the grid redrawn.
        switch (status) {
            case "playing":
                break;
            case "paused":
                break;
            case "preparing":
                break;
            case "updated":
                viewModel.getRadioChannels();
                break;
        }
        channelsAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_radio, viewGroup, false);
        listObserver = programs -> setBannerItems(programs);
        stateObserver = status -> handleOperationResult(status);
        channelsObserver = programs -> {
            // The adapter is set in onViewCreated, and LiveData delivers only once the view
            // lifecycle is started, which comes after that; the type check still skips updates
            // when no RadioChannelAdapter is attached.
            if (programs != null && channelsList.getAdapter() instanceof RadioChannelAdapter) {
                channelsAdapter.items = programs;
                channelsAdapter.notifyDataSetChanged();
            }
        };
        viewModel = new ViewModelProvider(requireActivity()).get(RadioViewModel.class);
        viewModel.init();
        viewModel.getBanners().observe(getViewLifecycleOwner(), listObserver);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), stateObserver);
        viewModel.getRadioChannels().observe(getViewLifecycleOwner(), channelsObserver);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (viewModel != null) {
            viewModel.getBanners().removeObserver(listObserver);
            viewModel.statusLiveData.removeObserver(stateObserver);
            viewModel.getRadioChannels().removeObserver(channelsObserver);
        }
        // The service no longer holds on to this fragment once it is gone.
        if (RadioService.listener == this) {
            RadioService.listener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The fragment registers on every resume, so service callbacks reach this instance again
        // after it returns to the foreground.
        RadioService.listener = this;
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        channelsList = view.findViewById(R.id.channels_list);
        if (RadioService.isRunning) {
            int position = RadioService.currentPosition;
        } else {
            // With the service stopped, the stored flag is reset, so a later tap starts playback
            // instead of being treated as already playing.
            setPlayingState(false);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        channelsList.setLayoutManager(layoutManager);
        channelsAdapter = new RadioChannelAdapter(getActivity(), null);
        channelsAdapter.controller = this;
        channelsList.setAdapter(channelsAdapter);

        viewModel.getRadioChannels();
    }

    @Override
    public String getScreenName() {
        return "radio_fragment";
    }

    public final void startRadio() {
        // The flag is written before the service is asked to play, and apply updates the in-memory
        // preference at once, so the next onRadioEvent already sees playing as true.
        setPlayingState(true);
        Intent intent = new Intent(getActivity(), RadioService.class);
        intent.setAction("play");
        intent.putExtra("from", "radio_fragment");
        getActivity().startService(intent);
    }

    private void pauseRadio() {
        setPlayingState(false);
        Intent intent = new Intent(getActivity(), RadioService.class);
        intent.setAction("pause");
        intent.putExtra("from", "radio_fragment");
        getActivity().startService(intent);
    }

    public final void setPlayingState(boolean isPlaying) {
        // A private preference file holds this one boolean across fragment instances; onRadioEvent
        // reads it back.
        SharedPreferences settings = getActivity().getSharedPreferences("isPlayingRadio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isPlaying", isPlaying);
        editor.apply();
    }
}
