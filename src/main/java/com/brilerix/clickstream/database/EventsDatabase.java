/*
 * Holds the single Room database of the click-stream events, configured by hand: getInstance
 * builds a DatabaseConfiguration and calls init, which obtains the open helper from
 * createOpenHelper. That helper creates the one events table on first open and, on each open,
 * hands the connection to Room and starts the invalidation tracker. eventDao lazily wraps this
 * database in an EventDaoImpl, and clearAllTables empties the table and compacts the file.
 */
package com.brilerix.clickstream.database;

import android.content.Context;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import app.analytics.tracker.db.EventDao;
import app.analytics.tracker.db.EventDaoImpl;

/**
 * Room database of the click-stream events (table events, see EventRecord and EventDaoImpl). With
 * no annotation processor there is no generated EventsDatabase_Impl for Room.databaseBuilder to
 * load, so this class holds what it would hold and getInstance configures it the way the builder
 * does.
 */
public class EventsDatabase extends RoomDatabase {
    public static final String NAME = "clickstream_events.db";

    public static EventsDatabase instance;

    private volatile EventDao eventDao;

    /**
     * One shared database per process; the queries run on the callers' worker threads.
     */
    public static synchronized EventsDatabase getInstance(Context context) {
        // Guarded by the class lock, so concurrent first callers share one database; queries and
        // transactions run on the IO thread executor, with TRUNCATE journal mode.
        if (instance == null) {
            DatabaseConfiguration configuration = new DatabaseConfiguration(context.getApplicationContext(), NAME,
                    new FrameworkSQLiteOpenHelperFactory(), new RoomDatabase.MigrationContainer(), null, false,
                    RoomDatabase.JournalMode.TRUNCATE, ArchTaskExecutor.getIOThreadExecutor(),
                    ArchTaskExecutor.getIOThreadExecutor(), false, true, false, null);
            EventsDatabase database = new EventsDatabase();
            database.init(configuration);
            // Assigned only after init returns, so if init throws, instance stays null and the
            // next call tries again.
            instance = database;
        }
        return instance;
    }

    public EventDao eventDao() {
        // Double-checked locking on the volatile field creates at most one EventDaoImpl per
        // database without locking on later calls.
        if (eventDao == null) {
            synchronized (this) {
                if (eventDao == null) {
                    eventDao = new EventDaoImpl(this);
                }
            }
        }
        return eventDao;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 with no migrations: createAllTables runs when the file is first created and
        // onOpen on every open.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // AUTOINCREMENT keeps SQLite from reusing ids, even after clearAllTables deletes
                // every row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_time` TEXT, `event_type` TEXT, `event_code` TEXT, `event_items` TEXT)");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `events`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Without this step Room has no connection to track and observers of events are
                // never notified.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "8f3c0b7e2a6d4e51b9c1f0a2d3e4b5c6");
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only events is tracked; a new table must be added here and in both createAllTables and
        // dropAllTables.
        return new InvalidationTracker(this, "events");
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // endTransaction sits in finally, so a failed DELETE rolls back and releases the
            // transaction.
            beginTransaction();
            db.execSQL("DELETE FROM `events`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }
}
