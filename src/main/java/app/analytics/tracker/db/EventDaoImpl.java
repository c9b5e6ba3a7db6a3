/*
 * Implements EventDao by hand over a Room database, using the events table with columns id,
 * event_time, event_type, event_code and event_items. Inserts go through a Room insertion adapter
 * whose SQL and bindings are set up in the constructor. Reads map cursor rows back into
 * EventRecord fields and keep NULL columns as null, while deletes build an IN list sized to the
 * given ids. Each write runs inside a transaction, and each method first asserts that it is not
 * inside a suspending transaction.
 */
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

@SuppressWarnings("unchecked")
public final class EventDaoImpl implements EventDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<EventRecord> insertionAdapter;


    public EventDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<EventRecord>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0, the value in a fresh EventRecord, into NULL, so the
                // database can assign the key itself instead of storing 0.
                return "INSERT OR ABORT INTO `events` (`id`,`event_time`,`event_type`,`event_code`,`event_items`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement statement, EventRecord record) {
                // Parameter indexes are 1-based and follow the column order in the INSERT.
                statement.bindLong(1, record.id);
                if (record.time == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, record.time);
                }

                if (record.type == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, record.type);
                }

                if (record.code == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, record.code);
                }

                if (record.items == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, record.items);
                }

            }
        };

    }

    public List<EventRecord> selectOldest(final int n) {
        // Ascending id order returns the lowest ids first, and LIMIT caps the batch size, which is
        // 50 when the upload job calls it.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM events ORDER BY id LIMIT ?", 1);
        query.bindLong(1, n);
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = this.database.query(query, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int timeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "event_time");
            final int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "event_type");
            final int codeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "event_code");
            final int itemsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "event_items");
            // The list is presized to the cursor's row count so it does not have to grow.
            final ArrayList records = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                final EventRecord eventRecord = new EventRecord();
                eventRecord.id = cursor.getInt(idColumn);
                String time;
                // Each string column is checked for NULL first, so missing values stay null
                // instead of being read as strings.
                if (cursor.isNull(timeColumn)) {
                    time = null;
                } else {
                    time = cursor.getString(timeColumn);
                }
                eventRecord.time = time;
                String type;
                if (cursor.isNull(typeColumn)) {
                    type = null;
                } else {
                    type = cursor.getString(typeColumn);
                }
                eventRecord.type = type;
                String code;
                if (cursor.isNull(codeColumn)) {
                    code = null;
                } else {
                    code = cursor.getString(codeColumn);
                }
                eventRecord.code = code;
                String items;
                if (cursor.isNull(itemsColumn)) {
                    items = null;
                } else {
                    items = cursor.getString(itemsColumn);
                }
                eventRecord.items = items;
                records.add(eventRecord);
            }
            return records;
        } finally {
            // Closing the cursor and releasing the pooled query happen in finally, so they run
            // even if a column lookup throws.
            cursor.close();
            query.release();
        }
    }

    public void insert(final EventRecord... events) {
        this.database.assertNotSuspendingTransaction();
        // All records from one call share one transaction: with INSERT OR ABORT a failing row
        // throws before setTransactionSuccessful, so endTransaction rolls back the whole call.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(events);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public void deleteByIds(final List<Integer> ids) {
        this.database.assertNotSuspendingTransaction();
        final StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("DELETE FROM events WHERE id IN (");
        final int size = ids.size();
        // One placeholder is added per id, so three ids give IN (?,?,?); the upload job only calls
        // this with a non-empty list.
        for (int i = 0; i < size; i++) {
            sqlBuilder.append("?");
            if (i < size - 1) {
                sqlBuilder.append(",");
            }
        }
        sqlBuilder.append(")");
        final String sql = sqlBuilder.toString();
        final SupportSQLiteStatement statement = this.database.compileStatement(sql);

        int i = 1;
        // Binding starts at index 1 to match the first placeholder; a null id binds NULL, which
        // matches no row under IN.
        for (final Integer value : ids) {
            if (value == null) {
                statement.bindNull(i);
            } else {
                statement.bindLong(i, value.intValue());
            }
            ++i;
        }

        // The transaction wraps only the execution, because the statement is compiled and bound
        // before it starts.
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
