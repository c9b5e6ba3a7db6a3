/*
 * Backs the radio screen with four holders. Banners are read once from the subscription data, and
 * channels are fetched by FetchChannelsTask on a new thread. The current station and today's
 * schedule are requested anew through ServiceClient tasks on every getter call, for radioId. The
 * view model registers with the subscription manager and reposts the session's channel items on
 * each RADIO_CHANNELS event.
 */
package app.screens;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.api.ServiceClient;
import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.InfoItem;
import app.service.program.Program;
import app.service.program.RadioChannel;
import app.remote.jobs.FetchChannelsTask;
import app.remote.jobs.Session;
import app.remote.jobs.SubscriptionManager;
import app.util.text.DateUtils;
import app.net.account.AccountViewModel;

import java.util.Date;
import java.util.List;

public class RadioViewModel extends AccountViewModel {

    public MutableLiveData<List<InfoItem>> bannersData;
    public MutableLiveData<Program> radioStation;
    public MutableLiveData<List<Program>> radioList;
    public boolean fetched;
    public MutableLiveData<List<RadioChannel>> radioChannels;

    /**
     * getRadioStation and getRadioList read this at call time, so it must be set before either is
     * called; a later change affects only the next call.
     */
    public int radioId;

    public RadioViewModel() {
        super();
        SubscriptionManager.getInstance().addListener(this);
    }

    @Override
    public void onSection(ScreenType screenType) {
        // The posted items come from Session, not from the subscription data.
        if (screenType.equals(ScreenType.RADIO_CHANNELS)) {
            radioChannels.postValue(Session.getInstance().items);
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
            bannersData = new MutableLiveData<>();
            bannersData.setValue(SubscriptionManager.getInstance().getData().getSortedRulesByKey(InfoItem.InfoCategory.image, "RADIO_FRAGMENT"));
        }
        return bannersData;
    }

    /**
     * Only the first call creates the holder and starts the fetch on its own thread, passing the
     * session and this view model. Later calls return the same holder without fetching again.
     */
    public LiveData<List<RadioChannel>> getRadioChannels() {
        if (radioChannels == null) {
            radioChannels = new MutableLiveData<>();
            Session session = Session.getInstance();
            new Thread(new FetchChannelsTask(session, this)).start();
        }
        return radioChannels;
    }

    public LiveData<Program> getRadioStation() {
        if (radioStation == null) {
            radioStation = new MutableLiveData<>();
        }
        // radioId and the holder are copied to locals so that the anonymous task can capture them.
        // Changing radioId after this call does not alter the request already sent.
        int radioId = this.radioId;
        MutableLiveData<Program> stationData = radioStation;
        // The task runs in the background and publishes the station when it finishes, so the
        // calling thread does not wait. On failure null is published.
        new ServiceClient.ChannelTask(null) {
            @Override
            public void onPostExecute(Program program) {
                stationData.setValue(program);
            }
        }.execute(new String[]{String.valueOf(radioId)});
        return radioStation;
    }

    /**
     * Each call sends a new request, even when the holder already exists.
     */
    public MutableLiveData<List<Program>> getRadioList() {
        if (this.radioList == null) {
            this.radioList = new MutableLiveData<>();
        }
        int radioId = this.radioId;
        MutableLiveData<List<Program>> listData = this.radioList;
        // The schedule is always requested for the current day, formatted as year-month-day. As
        // for the station, the list is published when the task finishes; a failed fetch publishes
        // null, replacing any earlier list.
        String day = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        // The task receives the channel id and then the day string, in that order.
        new ServiceClient.ProgramGridTask(null) {
            @Override
            public void onPostExecute(List<Program> list) {
                listData.setValue(list);
            }
        }.execute(new String[]{String.valueOf(radioId), day});
        return this.radioList;
    }
}
