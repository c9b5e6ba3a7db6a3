/*
 * Runs a scheduled Android job that uploads stored analytics events in batches. onStartJob starts
 * an UploadTask thread, which calls buildPayload. That method turns up to 50 lowest-id events plus
 * device build fields into one JSON object and collects their ids, which the task then uses to
 * delete exactly the rows it sent.
 */
package app.analytics.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.ArrayMap;

import app.analytics.tracker.db.EventRecord;

import com.brilerix.clickstream.database.EventsDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning true tells the scheduler the job is still running on another thread, so
        // UploadTask must call jobFinished when it is done.
        new Thread(new UploadTask(this, params)).start();

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to reschedule the job if it is stopped before
        // finishing.
        return true;
    }

    public final UploadPayload buildPayload(EventsDatabase database) throws JSONException {
        UploadPayload result = new UploadPayload();
        List<EventRecord> records = database.eventDao().selectOldest(50);

        // device data
        result.json.put("board", Build.BOARD);
        result.json.put("brand", Build.BRAND);
        result.json.put("display", Build.DISPLAY);
        result.json.put("hardware", Build.HARDWARE);
        result.json.put("manufacturer", Build.MANUFACTURER);
        result.json.put("model", Build.MODEL);
        result.json.put("release", Build.VERSION.RELEASE);
        result.json.put("sdkInt", Build.VERSION.SDK_INT);

        ArrayMap<String, JSONArray> eventMap = new ArrayMap<>();

        for (EventRecord record : records) {
            JSONArray eventArray;
            JSONObject object = new JSONObject();

            object.put("time", record.time);
            object.put("code", record.code);
            if (record.items != null) {
                // items holds the JSON array text written by EventRecord.encodeItems; text that
                // does not parse throws JSONException out of this method.
                object.put("items", new JSONArray(record.items));
            }

            // Records are grouped by type: records of types A, B, A become two entries, A with two
            // params objects and B with one.
            eventArray = eventMap.get(record.type);

            if (eventArray == null) {
                eventArray = new JSONArray();
            }

            eventArray.put(object);

            eventMap.put(record.type, eventArray);
            result.ids.add(record.id);
        }

        JSONArray eventsArray = new JSONArray();

        for (String type : eventMap.keySet()) {
            JSONObject event = new JSONObject();

            event.put("type", type);
            event.put("params", eventMap.get(type));
            eventsArray.put(event);
        }

        result.json.put("events", eventsArray);

        return result;
    }

    public static class UploadPayload {
        public List<Integer> ids = new ArrayList();
        public JSONObject json = new JSONObject();
    }
}
