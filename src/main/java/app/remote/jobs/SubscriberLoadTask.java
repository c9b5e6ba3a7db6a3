/*
 * Loads the subscriber profile with its subscriptions, inbox tones and presented tones, plus the
 * available service groups when none are cached. It updates the plan balance in
 * SubscriptionManager and collects downloaded and presented tones into a fresh ToneService. It
 * then appends non-empty service groups to manager.cache, links the tones to the cache and
 * notifies the subscriber and services screens. Exceptions are printed and swallowed, and
 * listener.onFinished is called in every case.
 */
package app.remote.jobs;

import app.api.ResultListener;
import app.api.ServiceClient;
import app.event.ScreenType;
import app.model.UserData;
import app.service.tone.Tone;
import app.service.tone.ToneGroup;
import app.service.tone.ToneService;

import base.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubscriberLoadTask implements Runnable {
    public final ServiceManager manager;
    public final ResultListener listener;

    public SubscriberLoadTask(final ServiceManager manager, final ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            List<String> includes = new ArrayList<>();
            includes.add("rbt-subscriptions");
            includes.add("rbt-inbox-tones");
            includes.add("rbt-present-tones");
            // available services are only requested while none are cached
            if (manager.cache == null || (manager.cache != null && !(manager.cache.groups != null && manager.cache.groups.size() > 0))) {
                includes.add("rbt-available-services");
            }
            final ServiceClient service = ServiceClient.getInstance();
            JSONObject profileObj = service.fetchWithIncludes(includes, 30000);
            if (profileObj != null) {
                // Each level is checked with hasValueOfType, so a missing data or attributes
                // object, or a balance that is not an integer, skips the balance update instead of
                // throwing.
                JSONObject dataObj = AppUtils.hasValueOfType(profileObj, "data", JSONObject.class) ? profileObj.getJSONObject("data") : null;
                if (dataObj != null) {
                    JSONObject attrObj = (AppUtils.hasValueOfType(dataObj, "attributes", JSONObject.class)) ? dataObj.getJSONObject("attributes") : null;
                    if (attrObj != null && (AppUtils.hasValueOfType(attrObj, "balance", Integer.class))) {
                        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
                        int balance = attrObj.getInt("balance");
                        UserData userData = subscriptionManager.data;
                        // The balance is written, and the subscriber info screen notified, only
                        // when the manager already holds user data.
                        if (userData != null) {
                            userData.getPlan().balance = balance;
                            subscriptionManager.notifyListeners(ScreenType.SUBSCRIBER_INFO);
                        }
                    }
                }
                ToneService toneService = new ToneService();
                // A missing included array is treated as empty, so only the linking and the
                // notifications run.
                JSONArray array = AppUtils.hasValueOfType(profileObj, "included", JSONArray.class) ? 
                        profileObj.getJSONArray("included") : new JSONArray();
                int count = (array != null ? array.length() : 0);
                for (int i = 0; i < count; i++) {
                    JSONObject item = array.getJSONObject(i);
                    // The four type checks are independent ifs, so each included item is tested
                    // against every type.
                    if (AppUtils.hasValueOfType(item, "type", String.class) && "rbt-subscriptions".equals(item.getString("type"))) {
                        JSONObject attr = item.getJSONObject("attributes");
                        ToneService subscription = ToneService.parse(attr);
                        toneService.copyFrom(subscription);
                    }
                    if (AppUtils.hasValueOfType(item, "type", String.class) && "rbt-tone".equals(item.getString("type"))) {
                        // Inbox tones go under download and presented tones under presented, with
                        // different flags passed to parseTone.
                        toneService.addTone("download", Tone.parseTone(item.getString("id"), item.getJSONObject("attributes"), true, false));
                    }
                    if (AppUtils.hasValueOfType(item, "type", String.class) && "rbt-present-tone".equals(item.getString("type"))) {
                        toneService.addTone("presented", Tone.parseTone(item.getString("id"), item.getJSONObject("attributes"), false, false));
                    }
                    if (AppUtils.hasValueOfType(item, "type", String.class) && "rbt-available-services".equals(item.getString("type"))) {
                        JSONObject json = item.getJSONObject("attributes");
                        ToneGroup category = ToneGroup.parseGroup(json, item.getString("id"), false, true);
                        if (manager.cache.groups == null) {
                            manager.cache.groups = new ArrayList<>();
                        }
                        // Groups without tones are not added to the cache.
                        if (category.getTones() != null && category.getTones().size() > 0) {
                            manager.cache.groups.add(category);
                        }
                    }
                }
                // Runs after the loop so that the cache is linked against the complete
                // ToneService.
                manager.cache.linkTones(toneService);
                manager.notifyListeners(ScreenType.RANATI_SUBSCRIBER);
                manager.notifyListeners(ScreenType.RANATI_SERVICES);
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
        // Sits after the try, so it also runs when the request or the parsing fails.
        listener.onFinished();
    }
}
