/*
 * Keeps an ordered list of SectionListener objects and forwards a ScreenType to each one in the
 * order they were added. The list is created on the first addListener call. Null entries are
 * skipped during notification.
 */
package app.remote.jobs;

import app.event.ScreenType;
import app.listener.SectionListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ListenerHolder {
    public List<SectionListener> listeners;

    public void addListener(SectionListener listener) {
        // lazily create listeners collection
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void notifyListeners(ScreenType screen) {
        // count stays 0 while the list was never created, so the loop never reads the null list.
        int count = 0;
        if (listeners != null) {
            count = listeners.size();
        }
        for (int i = 0; i < count; i++) {
            if (listeners.get(i) != null) {
                listeners.get(i).onSection(screen);
            }
        }
    }
}
