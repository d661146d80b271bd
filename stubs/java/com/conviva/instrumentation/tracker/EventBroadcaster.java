// Stand-in for the analytics vendor's event broadcaster (not served): hands each event to the
// listeners registered in this process.
package com.conviva.instrumentation.tracker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventBroadcaster {
    public interface Listener {
        void onEvent(String action, Map<String, Object> attributes);
    }

    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private EventBroadcaster() {}

    public static void register(Listener listener) {
        LISTENERS.add(listener);
    }

    public static void sendBroadCast(String action, Map<String, Object> attributes) {
        for (Listener l : LISTENERS) l.onEvent(action, attributes);
    }
}
