// Stand-in for the analytics tracker's remote configuration provider (not served). There is no
// remote configuration to fetch, so every retrieval answers at once that the configuration is the
// same as the one the trackers were set up with.
package com.conviva.apptracker.internal.remoteconfiguration;

import android.content.Context;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.conviva.apptracker.configuration.RemoteConfiguration;

import java.util.List;

public class ConfigurationProvider {

    public ConfigurationProvider(RemoteConfiguration remoteConfiguration, String endpoint, String appId, List<ConfigurationBundle> defaultBundles) {
    }

    public void retrieveConfiguration(Context context, int flag, Consumer<Pair<FetchedConfigurationBundle, ConfigurationState>> onFetchCallback) {
        onFetchCallback.accept(new Pair<>(null, ConfigurationState.SAME_CONFIG_FETCHED));
    }
}
