// Stand-in for the analytics tracker's fetched remote configuration (not served): the refresh
// interval in seconds ("cacheRefreshInterval", 1800 when absent). The stand-in reads no tracker
// bundles from it, so the list is empty.
package com.conviva.apptracker.internal.remoteconfiguration;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FetchedConfigurationBundle {
    public final List<ConfigurationBundle> configurationBundle = new ArrayList<>();
    public final int cacheRefreshInterval;

    public FetchedConfigurationBundle(String customerKey, String appName, JSONObject response) {
        this.cacheRefreshInterval = response.optInt("cacheRefreshInterval", 1800);
    }
}
