package app.analytics.tracker.db;

import android.database.Cursor;

import b.u.e_2;
import b.u.i_2;
import b.u.k;
import b.w.a.f_2;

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
    public final i_2 database;

    public final e_2<EventRecord> insertionAdapter;


    public EventDaoImpl(final i_2 database) {
        this.database = database;
        this.insertionAdapter = new e_2<EventRecord>(database) {
            public void a(f_2 statement, EventRecord p) {
                // Index 1 is id; the other four string columns bind SQL NULL when the field is
                // null.
                statement.S(1, p.id);
                if (p.time == null) {
                    statement.x(2);
                } else {
                    statement.o(2, p.time);
                }

                if (p.type == null) {
                    statement.x(3);
                } else {
                    statement.o(3, p.type);
                }

                if (p.code == null) {
                    statement.x(4);
                } else {
                    statement.o(4, p.code);
                }

                if (p.items == null) {
                    statement.x(5);
                } else {
                    statement.o(5, p.items);
                }

            }
        };

    }

    public List<EventRecord> selectOldest(final int n) {
        // Shared pool of reusable query objects keyed by argument capacity; access must hold its
        // lock.
        final TreeMap<Integer, k> queryPool = k.l;
        k query;
        // reuse a pooled query object when one is free, else create a new one
        acquire:
        {
            synchronized (queryPool) {
                // Takes any pooled query that fits at least one argument, removing it so no other
                // thread uses it.
                final Map.Entry<Integer, k> entry = queryPool.ceilingEntry(1);
                if (entry != null) {
                    queryPool.remove(entry.getKey());
                    query = entry.getValue();
                    query.d = "SELECT * FROM events ORDER BY id LIMIT ?";
                    query.k = 1;
                    break acquire;
                }
            }
            query = new k(1);
            query.d = "SELECT * FROM events ORDER BY id LIMIT ?";
            query.k = 1;
        }
        // Binds the LIMIT value; a negative n means no limit in SQLite.
        query.S(1, n);
        this.database.b();
        final Cursor cursor = this.database.j(query, null);
        try {
            int columnIndexOrThrow = b.n.a_2.G(cursor, "id");
            final int columnIndexOrThrow2 = b.n.a_2.G(cursor, "event_time");
            final int columnIndexOrThrow3 = b.n.a_2.G(cursor, "event_type");
            final int columnIndexOrThrow4 = b.n.a_2.G(cursor, "event_code");
            final int columnIndexOrThrow5 = b.n.a_2.G(cursor, "event_items");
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
            query.q();
        }
    }

    public void insert(final EventRecord... array) {
        this.database.b();
        // The insert runs inside a transaction that commits only if every record binds and
        // inserts.
        this.database.a();
        this.database.g();
        try {
            this.insertionAdapter.d(array);
            // Marks the transaction successful; without it the end call rolls everything back.
            this.database.c_4.c0().T();
        } finally {
            this.database.h();
        }
    }

    /**
     * Builds one placeholder per id, e.g. three ids give "IN (?,?,?)". An empty list produces "IN
     * ()", which SQLite accepts and which matches nothing.
     */
    public void deleteByIds(final List<Integer> list) {
        this.database.b();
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
        final i_2 database = this.database;
        database.a();
        database.b();
        final f_2 statement = database.c_4
                .c0()
                .t(string);

        int i = 1;
        for (final Integer value : list) {
            // Null ids bind SQL NULL, which matches no row.
            if (value == null) {
                statement.x(i);
            } else {
                statement.S(i, value.intValue());
            }
            ++i;
        }

        database.a();
        database.g();
        try {
            statement.r();
            // Commits the delete; an exception in the statement leaves it rolled back.
            this.database.c_4.c0().T();
        } finally {
            this.database.h();
        }
    }
}
