/*
 * Runnable started by EventTracker.logEventWithParams; it inserts the one prepared record through
 * the DAO on its own thread, away from the caller's thread.
 */
package app.analytics.tracker;

import app.analytics.tracker.db.EventRecord;

public final class InsertPlainEventTask implements Runnable {
    public final EventTracker tracker;
    public final EventRecord event;

    public InsertPlainEventTask(final EventTracker tracker, final EventRecord event) {
        this.tracker = tracker;
        this.event = event;
    }

    @Override
    public final void run() {
        this.tracker.database.eventDao().insert(this.event);
    }
}
