/*
 * Base class for player services. It records, per service, which Player event names have an active
 * tag in the data store, and it gives every trigger a default body that only logs a verbose
 * message. MediaPlayerService calls attachAllActiveTagEvents from its constructor and overrides
 * the triggers it supports; the ones it leaves alone, such as the ad triggers, keep this logging
 * default.
 */
package com.bribenia.markcollector.service;

import android.util.Log;

import com.bribenia.markcollector.model.ActiveTag;
import com.bribenia.markcollector.task.MarkAsyncTask;

import java.util.HashMap;

public class PlayerService extends Service {
    private String TAG = "PlayerService";
    /**
     * Holds true for each recognised event name that has a tag. A name with no tag is absent
     * rather than false, so readers must null-check, as disposeEventTrigger does.
     */
    private HashMap<String, Boolean> activeTagEvents = new HashMap<String, Boolean>();

    /**
     * Looks only at tags whose event type is "Player", and ignores event names outside the switch.
     * Repeated calls only add entries and never remove them.
     */
    public void attachAllActiveTagEvents() {
        for (ActiveTag activeTag : getDataStore().getActiveTags()) {
            if ("Player".equals(activeTag.getEvent().getEventType())) {
                switch (activeTag.getEvent().getEventName()) {
                    case "Media Load Start":
                        activeTagEvents.put("Media Load Start", true);
                        break;
                    case "Media Load End":
                        activeTagEvents.put("Media Load End", true);
                        break;
                    case "Media Start":
                        activeTagEvents.put("Media Start", true);
                        break;
                    case "Media Finish":
                        activeTagEvents.put("Media Finish", true);
                        break;
                    case "Media Pause":
                        activeTagEvents.put("Media Pause", true);
                        break;
                    case "Media Play":
                        activeTagEvents.put("Media Play", true);
                        break;
                    case "Media Dispose":
                        activeTagEvents.put("Media Dispose", true);
                        break;
                    case "Media Buffer Change":
                        activeTagEvents.put("Media Buffer Change", true);
                        break;
                    case "Media Error":
                        activeTagEvents.put("Media Error", true);
                        break;
                    case "Media Heartbeat":
                        activeTagEvents.put("Media Heartbeat", true);
                        break;

                    case "Media Seek":
                        activeTagEvents.put("Media Seek", true);
                        break;
                    case "Media Ad Start":
                        activeTagEvents.put("Media Ad Start", true);
                        break;
                    case "Media Ad Click":
                        activeTagEvents.put("Media Ad Click", true);
                        break;
                    case "Media Ad Skip":
                        activeTagEvents.put("Media Ad Skip", true);
                        break;
                    case "Media Ad End":
                        activeTagEvents.put("Media Ad End", true);
                        break;
                }
            }
        }
    }

    /**
     * Returns the live map, not a copy, so callers see and can change this service's flags.
     */
    public HashMap<String, Boolean> getActiveTagEvents() { return activeTagEvents; }

    /**
     * Attaches an active tag event to the player listener named by className.
     */
    public void attachActiveTagEvent(ActiveTag activeTag, String className, String eventType, MarkAsyncTask.OnMarkListener callback) {
        // The default stores nothing, so the tag is never recorded unless a subclass overrides
        // this method.
        Log.v(TAG, "Method not implemented");
    };

    public void loadStartEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    public void loadEndEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    public void startEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    public void finishEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    public void playEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    public void pauseEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    public void seekingEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    public void adStartEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    public void adClickEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    public void adSkipEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    public void adEndEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    public void bufferChangeEventTrigger() { Log.v(TAG, "Method not implemented"); }

    public void errorEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    public void disposeEventTrigger() {
        Log.v(TAG, "Method not implemented");
    }

    /**
     * Declares CloneNotSupportedException for overrides that clone tags; an override may drop the
     * clause, as MediaPlayerService's does.
     */
    public void isAliveEventTrigger() throws CloneNotSupportedException {
        Log.v(TAG, "Method not implemented");
    }
}
