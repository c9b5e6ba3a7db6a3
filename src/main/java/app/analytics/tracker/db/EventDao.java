/*
 * Storage operations for queued events: read the oldest batch, insert, and delete by id.
 */
package app.analytics.tracker.db;

import java.util.List;

public interface EventDao {
    List<EventRecord> selectOldest(int size);

    void insert(EventRecord... events);

    void deleteByIds(List<Integer> ids);
}
