package app.analytics.tracker.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Hand-written DAO over the events table; column order in the insert binding is id, time, type,
 * code, items.
 */
@SuppressWarnings("unchecked")
public final class EventDaoImpl implements EventDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<EventRecord> insertionAdapter;


    public EventDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<EventRecord>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `events` (`id`,`event_time`,`event_type`,`event_code`,`event_items`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement statement, EventRecord p) {
                // Index 1 is id; the other four string columns bind SQL NULL when the field is
                // null.
                statement.bindLong(1, p.id);
                if (p.time == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, p.time);
                }

                if (p.type == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, p.type);
                }

                if (p.code == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, p.code);
                }

                if (p.items == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, p.items);
                }

            }
        };

    }

    public List<EventRecord> selectOldest(final int n) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM events ORDER BY id LIMIT ?", 1);
        // Binds the LIMIT value; a negative n means no limit in SQLite.
        query.bindLong(1, n);
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = this.database.query(query, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "event_time");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "event_type");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "event_code");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "event_items");
            final ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                final EventRecord eventRecord = new EventRecord();
                eventRecord.id = cursor.getInt(columnIndexOrThrow);
                String string;
                if (cursor.isNull(columnIndexOrThrow2)) {
                    string = null;
                } else {
                    string = cursor.getString(columnIndexOrThrow2);
                }
                eventRecord.time = string;
                String string2;
                if (cursor.isNull(columnIndexOrThrow3)) {
                    string2 = null;
                } else {
                    string2 = cursor.getString(columnIndexOrThrow3);
                }
                eventRecord.type = string2;
                String string3;
                if (cursor.isNull(columnIndexOrThrow4)) {
                    string3 = null;
                } else {
                    string3 = cursor.getString(columnIndexOrThrow4);
                }
                eventRecord.code = string3;
                String string4;
                if (cursor.isNull(columnIndexOrThrow5)) {
                    string4 = null;
                } else {
                    string4 = cursor.getString(columnIndexOrThrow5);
                }
                eventRecord.items = string4;
                list.add(eventRecord);
            }
            // Empty list when the table is empty; never null.
            return list;
        } finally {
            cursor.close();
            // Returns the query object to the shared pool, so it must not be used after this.
            query.release();
        }
    }

    public void insert(final EventRecord... array) {
        this.database.assertNotSuspendingTransaction();
        // The insert runs inside a transaction that commits only if every record binds and
        // inserts.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(array);
            // Marks the transaction successful; without it the end call rolls everything back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Builds one placeholder per id, e.g. three ids give "IN (?,?,?)". An empty list produces "IN
     * ()", which SQLite accepts and which matches nothing.
     */
    public void deleteByIds(final List<Integer> list) {
        this.database.assertNotSuspendingTransaction();
        final StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("DELETE FROM events WHERE id IN (");
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            sqlBuilder.append("?");
            if (i < size - 1) {
                sqlBuilder.append(",");
            }
        }
        sqlBuilder.append(")");
        final String string = sqlBuilder.toString();
        final RoomDatabase database = this.database;
        final SupportSQLiteStatement statement = database.compileStatement(string);

        int i = 1;
        for (final Integer value : list) {
            // Null ids bind SQL NULL, which matches no row.
            if (value == null) {
                statement.bindNull(i);
            } else {
                statement.bindLong(i, value.intValue());
            }
            ++i;
        }

        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            // Commits the delete; an exception in the statement leaves it rolled back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
