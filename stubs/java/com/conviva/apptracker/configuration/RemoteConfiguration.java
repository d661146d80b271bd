// Stand-in for the analytics tracker's remote configuration address (not served). The in-tree
// ConfigurationFetcher may rewrite the endpoint.
package com.conviva.apptracker.configuration;

import com.conviva.apptracker.network.HttpMethod;

public class RemoteConfiguration implements Configuration {
    public String endpoint;
    public final HttpMethod method;

    public RemoteConfiguration(String endpoint, HttpMethod method) {
        this.endpoint = endpoint;
        this.method = method;
    }
}
