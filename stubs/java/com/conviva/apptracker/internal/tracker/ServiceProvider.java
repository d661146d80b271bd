// Stand-in for the analytics tracker's per-namespace holder (not served): one tracker and its
// controller. The tracker sends nothing, so there is no configuration for it to apply.
package com.conviva.apptracker.internal.tracker;

import android.content.Context;

import com.conviva.apptracker.configuration.Configuration;
import com.conviva.apptracker.controller.TrackerController;

import java.util.List;

public class ServiceProvider {
    private final String namespace;
    private final Tracker tracker = new Tracker();
    private final TrackerController trackerController;

    public ServiceProvider(Context context, String namespace, String endpoint, String appId, List<Configuration> configurations) {
        this.namespace = namespace;
        this.trackerController = new TrackerController(namespace);
    }

    public String getNamespace() {
        return namespace;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public TrackerController getTrackerController() {
        return trackerController;
    }

    public void update(List<Configuration> configurations) {
    }

    public void shutdown() {
        tracker.updateIsEventSentInCurrentRefreshInterval(false);
    }
}
