/*
 * Hands work to task classes, each started on its own new Thread, so every public action returns
 * at once and results arrive through the listener rather than a return value. SubscriberLoadTask
 * and FetchOffersTask receive this instance along with the listener. ServiceRequestTask and
 * InboxToneTask receive only the listener and their arguments. It inherits its SectionListener
 * list from ListenerHolder.
 */
package app.remote.jobs;

import app.api.ResultCode;
import app.api.ResultListener;
import app.model.InfoItem;
import app.model.ProductGroup;
import app.service.tone.ToneCollection;

import base.util.AppUtils;

import com.brilerix.internet.AppDelegate;

import java.util.List;

/**
 * Process-wide holder of cached offers, extras, FAQs and prayer times, which starts background
 * jobs on new threads.
 */
public class ServiceManager extends ListenerHolder {
    public final ToneCollection cache;
    public static ServiceManager instance;
    public List<ProductGroup> offers;
    public List<InfoItem> extras;
    public List<InfoItem> faqs;
    public List<InfoItem> prayerTimes;
    public boolean firstLoad = true;

    public ServiceManager() {
        cache = new ToneCollection();
    }

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static ServiceManager getInstance() {
        if (instance == null)
            instance = new ServiceManager();
        return instance;
    }
    /**
     * Reads the "department_key" preference. The stored Integer is returned, and 0 is returned
     * when the value is absent or of another type, so a stored String "3" gives 0.
     */
    public int getDepartment() {
        Object department = AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "department_key");
        if (department instanceof Integer) return (Integer) department;
        return 0;
    }

    public void loadData(ResultListener listener) {
        // firstLoad turns false as soon as loading is requested, even while SubscriberLoadTask is
        // still running or if it later fails.
        firstLoad = false;
        // DATA LOADING
        new Thread(new SubscriberLoadTask(this, listener)).start();
    }

    /**
     * Each call starts a separate thread, so two orders sent in quick succession can run at the
     * same time.
     */
    public void sendOrder(String id, String fromNumber, String toNumber, String auditionKey, boolean affirmed, ResultCode resultCode, ResultListener listener) {
        new Thread(new ServiceRequestTask(listener, id, fromNumber, toNumber, auditionKey, affirmed, resultCode)).start();
    }

    /**
     * The InboxToneTask constructor takes method before toneId, the reverse of this method's
     * parameter order.
     */
    public void sendAction(String toneId, String method, ResultCode resultCode, ResultListener listener) {
        new Thread(new InboxToneTask(listener, method, toneId, resultCode)).start();
    }

    public void backgroundFetchInternetOffers(ResultListener listener, ProductGroup.Category category) {
        new Thread(new FetchOffersTask(this, listener, category)).start();
    }
}
