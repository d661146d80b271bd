// Stand-in for the analytics tracker's per-namespace configuration (not served). A bundle with no
// network configuration (collector endpoint) drops its tracker in the in-tree code.
package com.conviva.apptracker.internal.remoteconfiguration;

import com.conviva.apptracker.configuration.Configuration;

import java.util.Arrays;
import java.util.List;

public class ConfigurationBundle {
    public final String namespace;
    public final String networkConfiguration;
    private final List<Configuration> configurations;

    public ConfigurationBundle(String namespace, String endpoint, String appId, Configuration... configurations) {
        this.namespace = namespace;
        this.networkConfiguration = endpoint;
        this.configurations = Arrays.asList(configurations);
    }

    public List<Configuration> getConfigurations() {
        return configurations;
    }
}
