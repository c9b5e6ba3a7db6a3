/*
 * Records analytics events into the local events database without blocking the calling thread. A
 * process-wide instance comes from getInstance. Each log method builds an EventRecord with a type,
 * an optional code and encoded params, and stamps it with the current time; it then starts a new
 * thread whose task inserts the record.
 */
package app.analytics.tracker;

import android.content.Context;

import app.analytics.tracker.db.EventRecord;

import com.brilerix.clickstream.database.EventsDatabase;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class EventTracker {
    public static EventTracker instance;
    public final EventsDatabase database;

    public EventTracker(final Context context) {
        this.database = EventsDatabase.getInstance(context);
    }

    public static synchronized EventTracker getInstance(final Context context) {
        // Lazy creation is synchronized, and only the first caller's context ever reaches
        // EventsDatabase.getInstance.
        if (instance == null) {
            instance = new EventTracker(context);
        }

        return instance;
    }


    public void logEvent(String type){
        final EventRecord eventRecord= new EventRecord();
        eventRecord.type = type;
        eventRecord.setTime(new Date());

        final Thread thread = new Thread(new InsertSimpleEventTask(this,eventRecord));

        thread.start();
    }

    public void logCodedEventWithParams(String type, String code, Map<String, ?> params) {
        // This removes entries with null values from the caller's own map, so params must be
        // non-null and modifiable.
        params.values().removeAll(Collections.singleton(null));
        final EventRecord eventRecord = new EventRecord();
        eventRecord.type = type;
        eventRecord.code = code;
        eventRecord.encodeItems(params);
        eventRecord.setTime(new Date());
        final Thread thread = new Thread(new InsertParamEventTask(this, eventRecord));
        thread.start();
    }

    public void logEventWithParams(String type, Map<String, ?> params) {
        params.values().removeAll(Collections.singleton(null));
        final EventRecord eventRecord = new EventRecord();
        eventRecord.type = type;
        eventRecord.encodeItems(params);
        eventRecord.setTime(new Date());
        final Thread thread = new Thread(new InsertPlainEventTask(this, eventRecord));
        thread.start();
    }



}
