/*
 * Fetches service entries and sorts them by category into the ServiceManager's prayerTimes and
 * extras lists. It notifies EXTRA_PRAYERS for each prayer entry and EXTRA_RECIPE once after the
 * loop. Any exception ends processing silently, and the listener's onFinished runs in every case.
 */
package app.remote.jobs;

import app.api.ApiClient;
import app.api.ResultListener;
import app.event.ScreenType;
import app.model.InfoItem;
import base.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable that loads extra content, splitting prayer entries into prayerTimes and everything
 * else into extras.
 */
public final class FetchExtrasTask implements Runnable {
    public final ServiceManager owner;
    public final ResultListener callback;

    @Override
    public final void run() {
        try {
            JSONObject response = ApiClient.getInstance().getServices(30000);
            // Both lists are reset only after getServices returns. A failed request leaves the
            // previous lists, while a later parse error leaves them empty or partly filled.
            owner.prayerTimes = new ArrayList();
            owner.extras = new ArrayList();
            JSONArray array = response.getJSONArray("response");

            for (int i = 0, arrayLength = array.length(); i < arrayLength; ++i) {
                JSONObject json = array.getJSONObject(i);
                InfoItem.InfoCategory defaultValue = InfoItem.InfoCategory.scoop;
                InfoItem.InfoCategory cat;
                // A missing, non-string or unrecognised category falls back to scoop, so valueOf
                // only receives a name that isCategory accepted.
                if (AppUtils.hasValueOfType(json, "category", String.class) && InfoItem.InfoCategory.isCategory(json.getString("category"))) {
                    cat = InfoItem.InfoCategory.valueOf(json.getString("category"));
                } else {
                    cat = defaultValue;
                }

                if (InfoItem.InfoCategory.prayer.equals(cat)) {
                    // Each prayer entry replaces the prayerTimes list, so with several only the
                    // last one is kept.
                    owner.prayerTimes = InfoItem.parseCategory(array.getJSONObject(i));
                    // Prayer listeners are notified once per prayer entry, before later entries
                    // are processed.
                    owner.notifyListeners(ScreenType.EXTRA_PRAYERS);
                } else {
                    // only these categories keep their own type, everything else is shown as a scoop
                    if (!cat.equals(InfoItem.InfoCategory.recipe) && !cat.equals(InfoItem.InfoCategory.boukalat) && !cat.equals(InfoItem.InfoCategory.quote) && !cat.equals(InfoItem.InfoCategory.joke)) {
                        cat = defaultValue;
                    }

                    // Example: a "joke" entry keeps its type, while any other category outside the
                    // four listed is built as a scoop item.
                    InfoItem item = InfoItem.fromJson(cat, array.getJSONObject(i));
                    if (owner.extras == null) {
                        owner.extras = new ArrayList();
                    }

                    owner.extras.add(item);
                }
            }

            // Sent once after the whole loop, and skipped if any entry threw.
            owner.notifyListeners(ScreenType.EXTRA_RECIPE);
        } catch (Exception ignored) {
        }

        // Runs after success and after a swallowed exception alike.
        callback.onFinished();
    }

    public FetchExtrasTask(ServiceManager serviceManager, ResultListener resultListener) {
        this.owner = serviceManager;
        this.callback = resultListener;
    }
}
