// Stand-in for the analytics tracker's remote configuration outcome (not served).
package com.conviva.apptracker.internal.remoteconfiguration;

public enum ConfigurationState {
    DEFAULT,
    FETCHED,
    FORCE_FETCHED,
    SAME_CONFIG_FETCHED
}
