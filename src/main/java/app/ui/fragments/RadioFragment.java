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
import app.listener.Listener;
import app.listener.Tagged;
import app.net.account.AccountViewModel;
import radio.list.RadioChannelAdapter;
import app.screens.RadioViewModel;
import app.service.program.ProgramSlot;
import app.ui.dialog.RadioDetailDialogFragment;

import b.p.q;
import b.p.y;

import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.services.radio.RadioService;
import com.brilerix.kossayinfo.R;

import java.util.List;

/**
 * Radio screen: a grid of channels, play and pause through RadioService, and a current-program
 * dialog.
 */
public class RadioFragment extends BannerFragment implements Tagged, Listener {

    public RecyclerView channelsList;
    public RadioChannelAdapter channelsAdapter;

    public RadioViewModel viewModel;

    public q<ResultCode> statusQuestion;
    public q<List<ProgramSlot>> channels;

    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    @Override
    public void onRadioEvent(EventType eventType, int idx) {
        if (EventType.RADIO_PLAY.equals(eventType)) {
            // Switching channels pauses the playing one first, so pause is logged for the old
            // position before currentPosition changes.
            if (RadioService.currentPosition != idx) {
                // The playing flag comes from shared preferences written by setPlayingState, not
                // from the service itself.
                if (w().getSharedPreferences("isPlayingRadio", Context.MODE_PRIVATE).getBoolean("isPlaying", false)) {
                    pauseRadio();
                    AppDelegate.instance.logEvent("radio_pause", String.valueOf(viewModel.getRadioChannels().d().get(RadioService.currentPosition).id), viewModel.getRadioChannels().d().get(RadioService.currentPosition).title, "RADIO_CHANNEL");
                }
                RadioService.currentPosition = idx;
                RadioService.currentChannel = viewModel.getRadioChannels().d().get(idx);
                String url = viewModel.getRadioChannels().d().get(idx).slug;
                startRadio();
                AppDelegate.instance.logEvent("radio_change", String.valueOf(viewModel.getRadioChannels().d().get(idx).id), viewModel.getRadioChannels().d().get(idx).title, "RADIO_CHANNEL");
                AppDelegate.instance.logEvent("radio_play", String.valueOf(viewModel.getRadioChannels().d().get(idx).id), viewModel.getRadioChannels().d().get(idx).title, "RADIO_CHANNEL");
                channelsAdapter.a.b();
            } else {
                // Tapping the current channel only starts playback when it is stopped; tapping it
                // again while playing does nothing.
                if (!w().getSharedPreferences("isPlayingRadio", Context.MODE_PRIVATE).getBoolean("isPlaying", false)) {
                    String url = viewModel.getRadioChannels().d().get(idx).slug;
                    startRadio();
                    AppDelegate.instance.logEvent("radio_play", String.valueOf(viewModel.getRadioChannels().d().get(idx).id), viewModel.getRadioChannels().d().get(idx).title, "RADIO_CHANNEL");
                    channelsAdapter.a.b();
                }
            }
        }
        if (EventType.RADIO_PAUSE.equals(eventType)) {
            pauseRadio();
            AppDelegate.instance.logEvent("radio_pause", String.valueOf(viewModel.getRadioChannels().d().get(idx).id), viewModel.getRadioChannels().d().get(idx).title, "RADIO_CHANNEL");
        }
        if (EventType.RADIO_CURRENT_PROGRAM.equals(eventType)) {
            // fetched blocks a second detail dialog until ProgramDialogFragment.Y clears it.
            if (viewModel.fetched) return;
            viewModel.fetched = true;
            int id = viewModel.getRadioChannels().d().get(idx).id;
            // radioId is set in the shared view model before the dialog opens so the dialog's
            // observers load this channel.
            viewModel.radioId = id;
            RadioDetailDialogFragment fragment = new RadioDetailDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("channelId", id);
            fragment.u0(bundle);
            fragment.F0(y(), "radio_fragment");
            AppDelegate.instance.logEvent("radio_detail", String.valueOf(viewModel.getRadioChannels().d().get(idx).id), viewModel.getRadioChannels().d().get(idx).title, "RADIO_CHANNEL");
        }
    }

    @Override
    public void onRadioStatus(Object object, String status) {
        // Only "updated" reloads the channels; every status still refreshes the grid to redraw
        // play state.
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
        channelsAdapter.a.b();
    }

    @Override
    public View X(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_radio, viewGroup, false);
        listObserver = programs -> setBannerItems(programs);
        statusQuestion = status -> handleOperationResult(status);
        channels = programs -> {
            if (programs != null && channelsList.getAdapter() instanceof RadioChannelAdapter) {
                channelsAdapter.items = programs;
            }
        };
        // Activity scope shares this view model with the program dialogs.
        viewModel = new y(p0()).a(RadioViewModel.class);
        viewModel.init();
        viewModel.getBanners().e(M(), listObserver);
        viewModel.statusLiveData.e(M(), statusQuestion);
        viewModel.getRadioChannels().e(M(), channels);
        return rootView;
    }

    @Override
    public void Y() {
        if (viewModel != null) {
            viewModel.getBanners().h(listObserver);
            viewModel.statusLiveData.h(statusQuestion);
            viewModel.getRadioChannels().h(channels);
        }
        super.Y();
    }

    @Override
    public void f0() {
        // Registers this fragment for service callbacks on every resume.
        RadioService.listener = this;
        super.f0();
    }

    @Override
    public void j0(View view, Bundle bundle) {
        super.j0(view, bundle);
        channelsList = view.findViewById(R.id.channels_list);
        if (RadioService.isRunning) {
            int s = RadioService.currentPosition;
        } else {
            // With no running service the stored playing flag is reset so the grid does not show a
            // stale playing state.
            setPlayingState(false);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(w(), 3);
        channelsList.setLayoutManager(layoutManager);
        // Starts empty; the channels observer fills the items when the data arrives.
        channelsAdapter = new RadioChannelAdapter(w(), null);
        channelsAdapter.controller = this;
        channelsList.setAdapter(channelsAdapter);

        viewModel.getRadioChannels();
    }

    @Override
    public String getScreenName() {
        return "radio_fragment";
    }

    public final void startRadio() {
        setPlayingState(true);
        Intent intent = new Intent(w(), RadioService.class);
        intent.setAction("play");
        intent.putExtra("from", "radio_fragment");
        w().startService(intent);
    }

    private void pauseRadio() {
        setPlayingState(false);
        Intent intent = new Intent(w(), RadioService.class);
        intent.setAction("pause");
        intent.putExtra("from", "radio_fragment");
        w().startService(intent);
    }

    /**
     * Written with apply, so the change is saved asynchronously while reads in this process
     * already see it.
     */
    public final void setPlayingState(boolean isPlaying) {
        SharedPreferences settings = w().getSharedPreferences("isPlayingRadio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isPlaying", isPlaying);
        editor.apply();
    }
}
