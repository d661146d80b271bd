// Stand-in for the analytics tracker's tracker (not served). It sends no events, so the
// "event sent in this refresh interval" flag is only what the in-tree code sets.
package com.conviva.apptracker.internal.tracker;

public class Tracker {
    private volatile boolean isEventSentInCurrentRefreshInterval;

    public boolean getIsEventSentInCurrentRefreshInterval() {
        return isEventSentInCurrentRefreshInterval;
    }

    public void updateIsEventSentInCurrentRefreshInterval(boolean sent) {
        isEventSentInCurrentRefreshInterval = sent;
    }
}
