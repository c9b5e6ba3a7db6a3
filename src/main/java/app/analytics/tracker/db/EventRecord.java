/*
 * Holds one queued event as the strings stored in the events table, with helpers that fill in
 * items and time.
 */
package app.analytics.tracker.db;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventRecord {

    public String time;

    public String type;

    public String code;

    public String items;

    public int id;

    public void encodeItems(final Map<String, ?> params) {
        JSONArray array = new JSONArray();

        // Each entry becomes an object with key and value, so {a=1} yields
        // [{"key":"a","value":1}]; an entry whose put throws is skipped.
        for (String key : params.keySet()) {
            try {
                JSONObject object = new JSONObject();

                object.put("key", key);
                object.put("value", params.get(key));
                array.put(object);
            } catch (Exception ignored) {
            }
        }

        this.items = array.toString();
    }

    public void setTime(Date date) {
        Locale locale = new Locale("fr", "DZ");
        String eventTime;

        try {
            // The time is formatted in the default time zone with millisecond precision; if
            // formatting fails, time is stored as an empty string.
            eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", locale).format(date);
        } catch (Exception e) {
            e.printStackTrace();
            eventTime = "";
        }

        this.time = eventTime;
    }

}
