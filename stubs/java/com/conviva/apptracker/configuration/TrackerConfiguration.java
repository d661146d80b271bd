// Stand-in for the analytics tracker's tracker configuration (not served): the app id.
package com.conviva.apptracker.configuration;

public class TrackerConfiguration implements Configuration {
    public final String appId;

    public TrackerConfiguration(String appId) {
        this.appId = appId;
    }
}
