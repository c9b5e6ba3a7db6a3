package app.screens;

import androidx.lifecycle.LiveData;

import b.p.p;

import app.api.ServiceClient;
import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.InfoItem;
import app.service.program.Program;
import app.service.program.ProgramSlot;
import app.remote.jobs.FetchChannelsTask;
import app.remote.jobs.Session;
import app.remote.jobs.SubscriptionManager;
import app.util.text.DateUtils;
import app.viewmodel.AccountViewModel;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

/**
 * Radio screen data: banners, channels, the station for radioId and today's schedule.
 */
public class RadioViewModel extends AccountViewModel {

    public p<List<InfoItem>> bannersData;
    public p<Program> radioStation;
    public p<List<Program>> radioList;
    public boolean fetched;
    public p<List<ProgramSlot>> radioChannels;

    public int radioId;

    public RadioViewModel() {
        super();
        SubscriptionManager.getInstance().addListener(this);
    }

    @Override
    public void onSection(ScreenType screenType) {
        if (screenType.equals(ScreenType.RADIO_CHANNELS)) {
            // Channels arrive asynchronously from the fetch task, which signals RADIO_CHANNELS
            // when done.
            radioChannels.j(Session.getInstance().items);
        }
    }

    @Override
    public void onCleared() {
        List<SectionListener> listeners = SubscriptionManager.getInstance().listeners;
        if (listeners != null) {
            listeners.remove(this);
        }
    }

    public LiveData<List<InfoItem>> getBanners() {
        if (bannersData == null) {
            bannersData = new p<>();
            bannersData.j(SubscriptionManager.getInstance().getData().getSortedRulesByKey(InfoItem.InfoCategory.image, "RADIO_FRAGMENT"));
        }
        return bannersData;
    }

    public LiveData<List<ProgramSlot>> getRadioChannels() {
        if (radioChannels == null) {
            radioChannels = new p<>();
            Session session = Session.getInstance();
            Objects.requireNonNull(session);
            // The fetch starts only when the holder is first created. The result comes back
            // through onSection.
            new Thread(new FetchChannelsTask(session, this)).start();
        }
        return radioChannels;
    }

    public LiveData<Program> getRadioStation() {
        if (radioStation == null) {
            radioStation = new p<>();
        }
        int radioId = this.radioId;
        p<Program> stationData = radioStation;
        Objects.requireNonNull(ServiceClient.getInstance());
        Program program = null;
        try {
            // get() blocks the calling thread until the task finishes. On failure, program stays
            // null and null is published.
            program = (Program) new ServiceClient.ProgramTask(null).execute(new String[]{String.valueOf(radioId)}).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        stationData.j(program);
        return radioStation;
    }

    public p<List<Program>> getRadioList() {
        if (this.radioList == null) {
            this.radioList = new p<>();
        }
        int radioId = this.radioId;
        p<List<Program>> listData = this.radioList;
        Objects.requireNonNull(ServiceClient.getInstance());
        List<Program> list = null;
        try {
            // The schedule is always requested for the current day, formatted as year-month-day.
            String day = DateUtils.format(new Date(), "yyyy-MM-dd");
            list = (List) new ServiceClient.ScheduleTask(null).execute(new String[]{String.valueOf(radioId), day}).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A failed fetch publishes null, replacing any earlier list.
        listData.j(list);
        return this.radioList;
    }
}
