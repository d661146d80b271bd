package com.conviva.apptracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.WebView;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.conviva.apptracker.configuration.Configuration;
import com.conviva.apptracker.configuration.RemoteConfiguration;
import com.conviva.apptracker.configuration.TrackerConfiguration;
import com.conviva.apptracker.controller.TrackerController;
import com.conviva.apptracker.internal.emitter.Executor;
import com.conviva.apptracker.internal.remoteconfiguration.ConfigurationBundle;
import com.conviva.apptracker.internal.remoteconfiguration.ConfigurationProvider;
import com.conviva.apptracker.internal.remoteconfiguration.ConfigurationState;
import com.conviva.apptracker.internal.remoteconfiguration.FetchedConfigurationBundle;
import com.conviva.apptracker.internal.tracker.Logger;
import com.conviva.apptracker.internal.tracker.ServiceProvider;
import com.conviva.apptracker.internal.tracker.Tracker;
import com.conviva.apptracker.internal.tracker.TrackerWebViewInterface;
import com.conviva.apptracker.internal.utils.DeviceInfoMonitor;
import com.conviva.apptracker.internal.utils.Util;
import com.conviva.apptracker.network.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ConvivaAppAnalytics class initialises the Conviva App Analytics Android SDK.
 */
public class ConvivaAppAnalytics {
    public static final String TAG = "ConvivaAppAnalytics";
    /**
     * Keyed by namespace. In this class every read or write of this map and of
     * defaultServiceProvider holds this map's monitor. New accessors need to do the same.
     */
    private static final Map<String, ServiceProvider> serviceProviderInstances = new HashMap<>();
    private static ConfigurationProvider configurationProvider;
    private static ServiceProvider defaultServiceProvider;
    /**
     * Zero means no fetch has been recorded, and refresh then always requests a fetch. The stored
     * value is restored from shared preferences when a tracker is created.
     */
    private static long lastFetchedRemoteConfigResponseTimestamp = 0;
    /**
     * This is in seconds, not milliseconds. It is replaced by a fetched cacheRefreshInterval and
     * persisted, and it is also the period of the refresh timer.
     */
    private static int cacheIntervalInSec = 1800;
    private static TimerTask remoteConfigTimerTask;
    private static Timer remoteConfigTimer;
    /**
     * Monitor for clientId. getClientId calls setClientId while holding it, which Java's reentrant
     * monitors allow.
     */
    private static Object clientIdObj = new Object();
    private static String clientId = null;
    private static int instanceId = 0;
    /**
     * Starts at -1 so that, with nothing stored, the first getAppAnalyticsEventIndexClidBased call
     * returns 0.
     */
    private static int eventIndexClidBased = -1;
    /**
     * Entries are kept until they are replaced or cleared by cleanup. The synchronized wrapper
     * uses itself as its lock, which the
     * synchronized blocks on this map rely on.
     */
    private static final Map<String, Map<String, Object>> customTagsNamespaceHash =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * Set before a fetch starts and checked first in refresh, so an overlapping refresh call
     * returns without fetching.
     */
    private static final AtomicBoolean isRemoteConfigFetchActive = new AtomicBoolean(false);

    /**
     * Initializes the Tracker settings and stores them in Configuration Provider.
     *
     * @param context   application context
     * @param remoteConfig   configuration for Tracker Namespace
     * @param endpoint   endpoint or url to where all the events are sent
     * @param appId   application identifier
     * @param trackerConfigurations   list of ConfigurationBundle (namespace, endpoint, appId and tracker configuration)
     * @param onComplete   callback receiving the updated namespaces and the configuration state, optional
     */
    private static void setup(final Context context, RemoteConfiguration remoteConfig,
                             String endpoint,
                             String appId,
                             List<ConfigurationBundle> trackerConfigurations,
                             Consumer<Pair<List<String>, ConfigurationState>> onComplete
    ) {
        // Replaces any provider from an earlier setup. Each new namespace created through
        // createTrackerInternal runs setup again with only its own bundle.
        configurationProvider =
                new ConfigurationProvider(remoteConfig, endpoint, appId, trackerConfigurations);
        // useCache false puts 3 in the flag, so this first refresh always reaches
        // retrieveConfiguration.
        ConvivaAppAnalytics.refresh(context, false, onComplete);
    }

    /**
     * Fetches the remote configuration and updates the tracker configurations.
     *
     * @param context   application context
     * @param useCache   whether the cached configuration may be used instead of forcing a fetch
     * @param onComplete   callback receiving the updated namespaces and the configuration state, optional
     */
    public static void refresh(final Context context,
                               boolean useCache,
                               Consumer<Pair<List<String>, ConfigurationState>> onComplete) {
        // Any exception clears the active flag in the catch. The two early returns leave the flag
        // as it was.
        try {
            // Check if an active remote config fetch is in progress or
            // if the configuration provider is null
            if (isRemoteConfigFetchActive.get()) {
                Logger.d(TAG, "refresh failed as remote config fetch is already active");
                return;
            }
            if (configurationProvider == null) {
                Logger.d(TAG, "refresh failed as configurationProvider is null");
                return;
            }
            // Mark that a remote config fetch is active
            isRemoteConfigFetchActive.set(true);
            // set data for refresh interval
            long currTime = System.currentTimeMillis();
            // Milliseconds past the end of the cache interval; a negative value means the interval
            // has not elapsed. Example with 1800 s: a last fetch 1000 s ago gives 1,000,000 -
            // 1,800,000 = -800,000.
            long diff =
                    currTime - lastFetchedRemoteConfigResponseTimestamp - cacheIntervalInSec * 1000L;
            // Bit 4 requests a new fetch, and 3 is set only when useCache is false. A value of 0
            // ends the refresh without fetching.
            int flag = 0;
            if (!useCache) {
                flag = 3;
            }
            // If the last fetched response is not cached
            if (lastFetchedRemoteConfigResponseTimestamp == 0) {
                // Request a new fetch of remote configuration
                flag |= 4;
                // if diff is negative and the refresh interval has not been completed yet
            } else if (diff < 0 &&
                    !(Math.abs(diff) < cacheIntervalInSec * 0.03 * 1000)) {
                // Reached only when the interval is more than 3 percent away from elapsing. With
                // 1800 s the tolerance is 54,000 ms, so a fetch 1760 s ago (diff -40,000) falls to
                // the else branch and fetches. In the earlier example, 800,000 ms becomes a timer
                // delay of 800 s.
                diff = Math.abs(diff);
                if (!useCache) {
                    // Diff is converted to seconds and used,
                    // to set when the timer task would be triggered next
                    int triggerTimeInSec = (int) (diff / 1000L);
                    // If there is no refresh timer scheduled, a new timer is scheduled
                    if (remoteConfigTimerTask == null) {
                        startRemoteConfigTimerTask(context, triggerTimeInSec);
                    }
                }
            } else {
                // Request a new fetch of remote configuration
                flag |= 4;
            }
            // Only possible when useCache is true and the interval has not elapsed, for example on
            // an early timer tick.
            if (flag == 0) {
                // If no flag is set, unmark the active remote config fetch
                if (onComplete != null) {
                    // onComplete receives null here rather than a Pair, so callers have to handle
                    // both.
                    onComplete.accept(null);
                }
                Logger.d(TAG, "refresh failed as the time diff is lesser");
                isRemoteConfigFetchActive.set(false);
                return;
            }
            Logger.d(TAG, "refresh start the fetching of remote config");
            // If a refresh of the remote config is requested, restart the timer task
            if ((flag & 4) == 4) {
                // A fetch restarts the timer so the next tick is a full interval away. Restarting
                // also resets the default tracker's event-sent flag.
                startRemoteConfigTimerTask(context, cacheIntervalInSec);
            } else {
                // With flag 3 and no bit 4, the fetch still goes ahead, but the active flag is
                // cleared now instead of in the callback.
                isRemoteConfigFetchActive.set(false);
            }
            // Fetch the configuration bundle
            configurationProvider.retrieveConfiguration(
                    context,
                    flag,
                    configuration -> {
                        // The callback can run after refresh has returned. When bit 4 was set,
                        // only this callback clears the active flag.
                        FetchedConfigurationBundle fetchedConfigurationBundle = configuration.first;
                        ConfigurationState configState = configuration.second;
                        List<String> createdNamespaces = null;
                        if (fetchedConfigurationBundle != null) {
                            List<ConfigurationBundle> configurationBundles =
                                    fetchedConfigurationBundle.configurationBundle;
                            // If configuration state is FETCHED or FORCE_FETCHED,
                            // update the tracker configurations
                            if (configState == ConfigurationState.FETCHED ||
                                    configState == ConfigurationState.FORCE_FETCHED) {
                                // Only FETCHED and FORCE_FETCHED restart the interval clock and
                                // the timer. SAME_CONFIG_FETCHED only moves the timestamp.
                                lastFetchedRemoteConfigResponseTimestamp = System.currentTimeMillis();
                                storeLastResponseOfRemoteConfigTimeStamp(
                                        context, lastFetchedRemoteConfigResponseTimestamp);
                                // The interval is persisted only when it changes, and before the
                                // timer restart so that the new period is used.
                                if (cacheIntervalInSec != fetchedConfigurationBundle.cacheRefreshInterval) {
                                    cacheIntervalInSec = fetchedConfigurationBundle.cacheRefreshInterval;
                                    storeCacheIntervalInSec(context, cacheIntervalInSec);
                                }
                                // Restarted with the full interval as the delay, since a response
                                // has just arrived.
                                startRemoteConfigTimerTask(context, cacheIntervalInSec);
                            }
                            // Runs for any non-null bundle whatever the state, so bundles with
                            // other states are applied too.
                            createdNamespaces = updateTracker(configurationBundles);
                            if (onComplete != null) {
                                onComplete.accept(new Pair<>(createdNamespaces, configState));
                            }
                        } else if (configState == ConfigurationState.SAME_CONFIG_FETCHED) {
                            // If the same remote config has been fetched, update the last fetched timestamp
                            lastFetchedRemoteConfigResponseTimestamp = System.currentTimeMillis();
                            storeLastResponseOfRemoteConfigTimeStamp(
                                    context, lastFetchedRemoteConfigResponseTimestamp);
                        }
                        // If the configuration state is not DEFAULT, unmark the active remote config fetch
                        if (configState != ConfigurationState.DEFAULT) {
                            isRemoteConfigFetchActive.set(false);
                        }
                    });
        } catch (Exception ex) {
            // Clearing the flag keeps a later refresh from being blocked after a failure before or
            // during retrieveConfiguration.
            isRemoteConfigFetchActive.set(false);
            Logger.e(TAG, "refresh :: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Starts the TimerTask to periodically refresh the remote configuration.
     *
     * @param context Application context.
     * @param triggerTime Delay before the timer start.
     */
    private static void startRemoteConfigTimerTask(final Context context, long triggerTime) {
        // Resetting the event-sent flag first makes each timer interval begin with no event
        // recorded.
        try {
            // Reset the flag indicating if an event was sent within the current refresh interval
            resetIsEventSentInCurrentRefreshInterval();
            // Cancel and remove any existing timer task
            if (remoteConfigTimerTask != null) {
                // The previous task and its Timer are cancelled; every call creates a new Timer.
                remoteConfigTimerTask.cancel();
                remoteConfigTimerTask = null;
            }
            if (remoteConfigTimer != null) {
                remoteConfigTimer.cancel();
                remoteConfigTimer = null;
            }
            // Create a new timer task
            remoteConfigTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The work is handed to the executor rather than run on the Timer thread.
                    Executor.executeSingleThreadExecutor(false, "startRemoteConfigTimerTask.run()", () -> {
                        // && binds tighter than ||. The refresh runs if the device is awake and
                        // visible, or if the default tracker sent an event in this interval. The
                        // tick passes useCache true, so refresh still fetches only once the
                        // interval is due.
                        Tracker defaultTracker = getDefaultTrackerInstance();
                        // Refresh remote config only if device is not in sleeping mode and is visible
                        if (!DeviceInfoMonitor.inSleepingMode(context) &&
                                DeviceInfoMonitor.isVisible(context) ||
                                (defaultTracker != null &&
                                        defaultTracker.getIsEventSentInCurrentRefreshInterval())) {
                            // Reset the flag indicating if an event was sent within the current refresh interval
                            resetIsEventSentInCurrentRefreshInterval();
                            // Refresh remote config
                            ConvivaAppAnalytics.refresh(
                                    context,
                                    true,
                                    configuration -> Logger.d(TAG, "remoteConfigTimerTask refresh success callback"));
                        } else {
                            // Log the reason for not refreshing remote config
                            Logger.d(
                                    TAG, "application is sleeping or not visible: don't fetch the remote config");
                        }
                    });
                }
            };
            // Schedule the timer task
            remoteConfigTimer = new Timer();
            remoteConfigTimer
                    .schedule(remoteConfigTimerTask, triggerTime * 1000L, cacheIntervalInSec * 1000L);
        } catch (Exception ex) {
            // Timer.schedule rejects a negative delay or a period of zero or less. A
            // cacheIntervalInSec of 0 therefore ends here with no task scheduled.
            Logger.e(TAG, "startRemoteConfigTimerTask :: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Store value of lastFetchedRemoteConfigResponseTimestamp in Shared Preferences.
     *
     * @param context Application context.
     * @param receivedAt Time when lastFetchedRemoteConfigResponseTimestamp was received.
     */
    private static void storeLastResponseOfRemoteConfigTimeStamp(final Context context, Long receivedAt) {
        // Get the current thread policy
        StrictMode.ThreadPolicy originalStrictModePolicy = StrictMode.getThreadPolicy();
        // Set the thread policy to permit disk reads and writes
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder(originalStrictModePolicy).permitDiskReads().permitDiskWrites().build());

        // StrictMode is relaxed for the write and restored in finally, so the caller's policy
        // returns even if the write throws. The key must match the one read in
        // fetchConvivaClientIdSchema.
        try {
            // Get the shared preferences object
            SharedPreferences sharedPreferences = context.getSharedPreferences("Conviva", Context.MODE_PRIVATE);
            // Edit the shared preferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Put the long value lastCachedRemoteConfigTimestampKey into the shared preferences
            editor.putLong("lastCachedRemoteConfigTimestamp", receivedAt);
            // Apply the changes to the shared preferences
            editor.apply();
        } catch (Exception ex) {
            Logger.e(TAG, "storeLastFetchedRemoteConfigTimeStamp :: " + ex.getLocalizedMessage());
        } finally {
            // Set the thread policy back to the original policy
            StrictMode.setThreadPolicy(originalStrictModePolicy);
        }
    }

    /**
     * Store value of cacheIntervalInSec in Shared Preferences.
     *
     * @param context Application context.
     * @param interval Time interval in seconds.
     */
    private static void storeCacheIntervalInSec(final Context context, int interval) {
        // Get the current thread policy
        StrictMode.ThreadPolicy originalStrictModePolicy = StrictMode.getThreadPolicy();
        // Set the thread policy to permit disk reads and writes
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder(originalStrictModePolicy).permitDiskReads().permitDiskWrites().build());

        // Same pattern as for the timestamp. The key must match the getInt read in
        // fetchConvivaClientIdSchema, whose default is also 1800.
        try {
            // Get the shared preferences object
            SharedPreferences sharedPreferences = context.getSharedPreferences("Conviva", Context.MODE_PRIVATE);
            // Edit the shared preferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Put the cache interval value into the shared preferences
            editor.putInt("cacheIntervalInSec", interval);
            // Apply the changes to the shared preferences
            editor.apply();
        } catch (Exception ex) {
            Logger.e(TAG, "storeCacheIntervalInSec :: " + ex.getLocalizedMessage());
        } finally {
            // Set the thread policy back to the original policy
            StrictMode.setThreadPolicy(originalStrictModePolicy);
        }
    }

    /**
     * Creates and returns a tracker for default namespace
     *
     * @param context application context
     * @param endpoint endpoint or url to where all the events are sent
     * @param appId application identifier
     * @return the created tracker controller
     */
    public static TrackerController createTracker(final Context context, String endpoint, String appId) {
        // "CAT" is the namespace used by every overload without a namespace argument.
        return createTrackerWithNamespace(context, "CAT", endpoint, appId);
    }

    /**
     * Creates and returns a tracker for a specific namespace
     *
     * @param context application context
     * @param namespace  Tracker namespace
     * @param endpoint endpoint or url to where all the events are sent
     * @param appId  application identifier
     * @return the created tracker controller
     */
    public static TrackerController createTracker(
            final Context context, String namespace, String endpoint, String appId) {
        return createTrackerWithNamespace(context, namespace, endpoint, appId);
    }

    /**
     * Creates and returns a tracker for default namespace with Configuration
     *
     * @param context   application context
     * @param endpoint   endpoint or url to where all the events are sent
     * @param appId   application identifier
     * @param configurations   configurations for Tracker Namespace
     * @return the created tracker controller
     */
    public static TrackerController createTracker(
            final Context context, String endpoint, String appId, Configuration... configurations) {
        return createTrackerWithNamespace(
                context, "CAT", endpoint, appId, configurations);
    }

    /**
     * Creates and returns a tracker for a specific namespace with Configuration
     *
     * @param context   application context
     * @param namespace   Tracker namespace
     * @param endpoint   endpoint or url to where all the events are sent
     * @param appId   application identifier
     * @param configurations   configurations for Tracker Namespace
     * @return the created tracker controller
     */
    public static TrackerController createTracker(
            final Context context,
            String namespace,
            String endpoint,
            String appId,
            Configuration... configurations) {
        return createTrackerWithNamespace(context, namespace, endpoint, appId, configurations);
    }

    /**
     * Creates and returns a tracker for a specific namespace
     *
     * @param context   application context
     * @param namespace   Tracker namespace
     * @param endpoint   endpoint or url to where all the events are sent
     * @param appId   application identifier
     * @return the created tracker controller
     */
    private static TrackerController createTrackerWithNamespace(
            final Context context, String namespace, String endpoint, String appId) {
        // With no explicit configurations, a TrackerConfiguration built from appId is the only
        // configuration.
        TrackerConfiguration trackerConfiguration = new TrackerConfiguration(appId);
        return createDefaultTracker(context, namespace, endpoint, appId, trackerConfiguration);
    }

    /**
     * Creates and returns a tracker for a specific namespace with Configuration
     *
     * @param context   application context
     * @param namespace   Tracker namespace
     * @param endpoint   endpoint or url to where all the events are sent
     * @param appId   application identifier
     * @param configurations   Tracker configuration
     * @return the created tracker controller
     */
    private static TrackerController createTrackerWithNamespace(
            final Context context,
            String namespace,
            String endpoint,
            String appId,
            Configuration... configurations) {
        return createDefaultTracker(context, namespace, endpoint, appId, configurations);
    }

    /**
     * Get the current default tracker.
     *
     * @return Default tracker
     */
    public static TrackerController getDefaultTracker() {
        // Returns null until a tracker is registered, and again after the default tracker is
        // removed.
        synchronized (serviceProviderInstances) {
            if (defaultServiceProvider == null) {
                return null;
            }
            return defaultServiceProvider.getTrackerController();
        }
    }

    /**
     * Get the tracker from the cached tracker instances using namespace.
     *
     * @param namespace namespace with which tracker need to be returned
     * @return the cached tracker controller
     */
    public static TrackerController getTracker(String namespace) {
        synchronized (serviceProviderInstances) {
            ServiceProvider serviceProvider = serviceProviderInstances.get(namespace);
            if (serviceProvider == null) {
                return null;
            }
            return serviceProvider.getTrackerController();
        }
    }

    /**
     * Set the tracker controller.
     *
     * @param trackerController Tracker controller to be set as default
     * @return true if successfully set as default
     */
    public static boolean setTrackerAsDefault(TrackerController trackerController) {
        // Only a namespace that is already registered can become the default. Otherwise the
        // default stays unchanged and false is returned.
        synchronized (serviceProviderInstances) {
            ServiceProvider serviceProvider =
                    serviceProviderInstances.get(trackerController.getNamespace());
            boolean result = false;
            if (serviceProvider != null) {
                defaultServiceProvider = serviceProvider;
                result = true;
            }
            return result;
        }
    }

    /**
     * Removes a tracker from the cached Tracker instances.
     *
     * @param trackerController Tracker controller to be removed
     * @return true if successfully removed
     */
    public static boolean removeTracker(TrackerController trackerController) {
        boolean result = false;
        synchronized (serviceProviderInstances) {
            try {
                // A null trackerController fails here, is caught, and returns false.
                String namespace = trackerController.getNamespace();
                Logger.d(TAG, "Remove Tracker invoked for namespace = " + namespace);
                ServiceProvider serviceProvider = serviceProviderInstances.get(namespace);
                if (serviceProvider == null) {
                    return false;
                }
                // The provider is shut down before it leaves the map. Removing the default leaves
                // no default, and no other tracker is promoted.
                serviceProvider.shutdown();
                serviceProviderInstances.remove(namespace);
                if (serviceProvider == defaultServiceProvider) {
                    defaultServiceProvider = null;
                }
                result = true;
            } catch (Exception ex) {
                Logger.e(TAG, "Exception caught in removeTracker : " + ex.getLocalizedMessage());
            }
            return result;
        }
    }

    /**
     * Removes all tracker from the cached Tracker instances.
     */
    public static void removeAllTrackers() {
        try {
            synchronized (serviceProviderInstances) {
                // Cleared first so that no default points at a provider being shut down.
                defaultServiceProvider = null;
                for (ServiceProvider serviceProvider : serviceProviderInstances.values()) {
                    serviceProvider.shutdown();
                }
                serviceProviderInstances.clear();
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Exception caught in removeAllTrackers : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Get the set of the tracker namespaces which has been created and are being linked.
     *
     * @return Set of namespaces for the SnowplowController
     */
    public static Set<String> getInstancedTrackerNamespaces() {
        synchronized (serviceProviderInstances) {
            // This is a copy of the map's keys, so later tracker changes do not alter it.
            return new HashSet<>(serviceProviderInstances.keySet());
        }
    }

    /**
     * Adds a subscription for JS web events.
     *
     * @param webView The webView to add the interface to.
     */
    static void subscribeToWebViewEvents(WebView webView) {
        TrackerWebViewInterface trackerInterface = new TrackerWebViewInterface();
        // Page scripts reach the interface under exactly this name.
        webView.addJavascriptInterface(trackerInterface, "SnowplowWebInterface");
    }

    /**
     * Creates a new Tracker instance with namespace, collector endpoint, application ID and
     * configurations.
     *
     * @param namespace Tracker namespace
     * @param endpoint collector endpoint for the new SnowplowController(Tracker)
     * @param appId The application ID
     * @param configurations configurations for new Tracker
     * @return The new TrackerController instance
     */
    private static TrackerController createTrackerInternal(
            final Context context,
            String namespace,
            String endpoint,
            String appId,
            Configuration... configurations) {
        // Only quick work happens under this lock. setup runs later on the executor, so the
        // returned controller exists before any remote configuration is applied.
        synchronized (serviceProviderInstances) {
            ServiceProvider serviceProvider = serviceProviderInstances.get(namespace);
            if (serviceProvider == null) {
                Logger.d(TAG, "Tracker creation initiated with namespace =" + namespace);
                // Inside the task, the stored client id, timestamp and interval are loaded before
                // setup, so the first refresh sees them.
                Executor.executeSingleThreadExecutor(
                        "createDefaultTracker",
                        () -> {
                            fetchConvivaClientIdSchema(context);
                            setup(
                                    context,
                                    new RemoteConfiguration("default", HttpMethod.GET),
                                    endpoint,
                                    appId,
                                    Collections.singletonList(
                                            new ConfigurationBundle(namespace, endpoint, appId, configurations)),
                                    configuration ->
                                            Logger.d(
                                                    TAG, "Created namespaces: default " + configuration));
                        });
                // Registered synchronously so that getTracker and updateTracker find this
                // namespace even before setup completes.
                serviceProvider = new ServiceProvider(
                        context.getApplicationContext(),
                        namespace,
                        endpoint,
                        appId,
                        Arrays.asList(configurations));
                registerInstance(serviceProvider);
            } else {
                // An existing namespace keeps its original endpoint, appId and configurations; the
                // arguments of this call are ignored.
                Logger.d(TAG, "Existing tracker with namespace =" + namespace);
            }
            return serviceProvider.getTrackerController();
        }
    }

    /**
     * Update an existing tracker with new app configuration
     * and if no config is provided then that tracker is dropped.
     *
     * @param configurationBundles Latest configuration for the tracker
     */
    private static List<String> updateTracker(
            List<ConfigurationBundle> configurationBundles) {
        // Only namespaces that are already registered are updated and returned. A bundle with no
        // networkConfiguration removes its tracker and is not listed. removeTracker re-enters this
        // monitor, which the reentrant lock allows.
        synchronized (serviceProviderInstances) {
            List<String> activeTrackers = new ArrayList<>();
            for (ConfigurationBundle configurationBundle : configurationBundles) {
                if (configurationBundle.networkConfiguration == null) {
                    TrackerController trackerController = getTracker(configurationBundle.namespace);
                    if (trackerController != null) {
                        removeTracker(trackerController);
                    }
                } else {
                    ServiceProvider serviceProvider =
                            serviceProviderInstances.get(configurationBundle.namespace);
                    if (serviceProvider != null) {
                        serviceProvider.update(configurationBundle.getConfigurations());
                        activeTrackers.add(configurationBundle.namespace);
                    }
                }
            }
            return activeTrackers;
        }
    }

    private static TrackerController createDefaultTracker(
            final Context context,
            String namespace,
            String endpoint,
            String appId,
            Configuration... configurations) {
        return createTrackerInternal(context, namespace, endpoint, appId, configurations);
    }

    /**
     * Register the singleton instance of this Tracker with the ConvivaAppAnalytics class in a
     * thread-safe
     * manner.
     *
     * @param instance The Tracker instance to register
     * @return Whether an existing instance was replaced for the same namespace
     */
    private static boolean registerInstance(ServiceProvider instance) {
        synchronized (serviceProviderInstances) {
            // The first provider registered becomes the default. Later ones only replace the entry
            // with the same namespace.
            final boolean updated = serviceProviderInstances.put(instance.getNamespace(), instance) != null;
            if (defaultServiceProvider == null) {
                defaultServiceProvider = instance;
            }
            return updated;
        }
    }

    /**
     * Runs on the executor when a tracker is created. It fills in the client id, restores the
     * stored event index, refresh timestamp and cache interval, and writes a fresh instance id
     * into sdkConfig.
     */
    private static void fetchConvivaClientIdSchema(Context context) {
        // Get the current StrictMode thread policy
        StrictMode.ThreadPolicy originalStrictModePolicy = StrictMode.getThreadPolicy();
        // Set the StrictMode thread policy to permit disk reads and writes
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder(originalStrictModePolicy).permitDiskReads().permitDiskWrites().build());
        // getClientId runs before sdkConfig is read. apply() updates the in-memory preferences at
        // once, so any clId it writes is read back and kept when sdkConfig is rewritten. A stored
        // eventIndex that is not an Integer is ignored, and the counter keeps its value.
        try {
            // Get the SharedPreferences for the application
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("Conviva", Context.MODE_PRIVATE);
            // Get the SharedPreferences editor
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Get the client ID
            getClientId(context);
            // Initialize the sdkConfigJson map
            Map<String, Object> sdkConfigJson = new HashMap<>();
            // Check if the SDK config exists
            if (sharedPreferences.contains("sdkConfig")) {
                // Get the SDK config string
                String sdkConfigJsonString =
                        sharedPreferences.getString("sdkConfig", null);
                // Check if the SDK config string is not null
                if (sdkConfigJsonString != null) {
                    // Parse the SDK config string to a JSON object
                    JSONObject sdkConfigJsonObject = new JSONObject(sdkConfigJsonString);
                    // Parse the JSON object to a map
                    sdkConfigJson = Util.jsonToMap(sdkConfigJsonObject);
                    // Check if the map contains the event index
                    if (sdkConfigJson.containsKey("eventIndex")) {
                        // Get the event index from the map
                        Object eventIndexObj = sdkConfigJson.get("eventIndex");
                        // Check if the event index object is an integer
                        if (eventIndexObj instanceof Integer) {
                            // Set the event index clid based
                            eventIndexClidBased = (Integer) eventIndexObj;
                        }
                    }
                }
            }
            // Get the last cached remote config timestamp
            lastFetchedRemoteConfigResponseTimestamp =
                    sharedPreferences.getLong("lastCachedRemoteConfigTimestamp", 0L);
            // Get the cache interval in seconds
            cacheIntervalInSec =
                    sharedPreferences.getInt("cacheIntervalInSec", 1800);
            // Generate the instance ID
            instanceId = Util.generateInstanceId();
            // Put the instance ID in the map
            sdkConfigJson.put("iId", instanceId);
            // Put the map in the SharedPreferences editor
            editor.putString("sdkConfig", new JSONObject(sdkConfigJson).toString());
            // Apply the changes to the SharedPreferences
            editor.apply();
            // Delete legacy SharedPreferences
            deleteLegacySharedPreferences(context);
        } catch (JSONException ex) {
            // Only JSON parse failures are caught here; StrictMode is restored either way.
            Logger.e(TAG, "Exception caught in fetchConvivaClientIdSchema :: " + ex.getLocalizedMessage());
        } finally {
            // Set the StrictMode thread policy back to the original policy
            StrictMode.setThreadPolicy(originalStrictModePolicy);
        }
    }

    /**
     * From Android N the platform delete call is used. Earlier versions delete the XML file in the
     * shared_prefs folder beside the files directory.
     */
    private static void deleteLegacySharedPreferences(Context context) {
        // Get the legacy shared preferences
        SharedPreferences legacySharedPreferences = context.getSharedPreferences("snowplow_session_vars_CAT", Context.MODE_PRIVATE);
        // If the legacy shared preferences exist
        if (legacySharedPreferences != null) {
            // If the Android version is N or later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Delete the legacy shared preferences
                context.deleteSharedPreferences("snowplow_session_vars_CAT");
            } else {
                // Get the path of the legacy shared preferences file
                File prefsFile = new File(context.getFilesDir().getParent() + "/shared_prefs/snowplow_session_vars_CAT.xml");
                // If the legacy shared preferences file exists
                if (prefsFile.exists()) {
                    // Delete the legacy shared preferences file
                    prefsFile.delete();
                }
            }
        }
    }

    /**
     * Get the client id.
     *
     * @return  Returns client id if created earlier or create client id
     */
    public static String getClientId(Context context) {
        // Synchronize on the client id object
        synchronized (clientIdObj) {
            // Lookup order is the in-memory value, then clId in sdkConfig, then a newly generated
            // id persisted through setClientId. A non-empty in-memory value is returned without
            // touching storage.
            try {
                // If the client id is not null and its length is greater than 0
                if (clientId != null && clientId.length() > 0) {
                    // Return the client id
                    return clientId;
                }
                // Get the shared preferences
                SharedPreferences sharedPreferences = context.getSharedPreferences("Conviva", Context.MODE_PRIVATE);
                // If the shared preferences contain the sdk config
                if (sharedPreferences.contains("sdkConfig")) {
                    // Get the sdk config string from the shared preferences
                    String sdkConfigString = sharedPreferences.getString("sdkConfig", null);
                    // If the sdk config string is not null
                    if (sdkConfigString != null) {
                        // Create a new JSONObject from the sdk config string
                        JSONObject sdkConfigJson = new JSONObject(sdkConfigString);
                        // Create a new Map from the sdk config JSONObject
                        Map<String, Object> sdkConfigMap = Util.jsonToMap(sdkConfigJson);
                        // If the sdk config map contains the client id
                        if (sdkConfigMap.containsKey("clId")) {
                            // Set the client id to the value in the sdk config map
                            clientId = (String) sdkConfigMap.get("clId");
                            // Return the client id
                            return clientId;
                        }
                    }
                }
                // Generate a new client id
                clientId = Util.generateClientId();
                // Set the client id in the shared preferences
                setClientId(context, clientId);
            } catch (JSONException ex) {
                // Log an error
                Logger.e(TAG, "exception caught in getClientId :: " + ex.getLocalizedMessage());
            }
            // Return the client id
            return clientId;
        }
    }

    /**
     * Set the client id.
     *
     * @param context   application context.
     * @param  id Client id that need to be set for the current session log
     * @return  Return value true if set successfully else false
     */
    public static boolean setClientId(Context context, String id) {
        synchronized (clientIdObj) {
            // Get the current StrictMode thread policy
            StrictMode.ThreadPolicy originalStrictModePolicy = StrictMode.getThreadPolicy();
            // Set the StrictMode thread policy to permit disk reads and writes
            StrictMode.setThreadPolicy(
                    new StrictMode.ThreadPolicy.Builder(originalStrictModePolicy).permitDiskReads().permitDiskWrites().build());
            // A null id fails at isEmpty, lands in the outer catch, and returns false. Keys
            // already in sdkConfig, such as iId and eventIndex, are kept when clId is added.
            try {
                // Check if the id is empty
                if (id.isEmpty()) {
                    Logger.e(TAG, "client id is empty in setClientId");
                    return false;
                }
                try {
                    // Split the id into an array of strings
                    String[] parts = id.split("\\.");
                    // Check if the id is 3 dot separated
                    if (parts.length != 4) {
                        Logger.e(TAG, "client id is not 3 dot separated in setClientId");
                        return false;
                    }
                    // Parse each part of the id as a long
                    for (String part : parts) {
                        // Parsed only to validate; the values are not kept.
                        Long.parseLong(part);
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "setClientId API has failed due to " + ex.getLocalizedMessage());
                    return false;
                }
                // Set the client id
                clientId = id;
                // Get the shared preferences
                SharedPreferences sharedPreferences = context.getSharedPreferences("Conviva", Context.MODE_PRIVATE);
                // Initialize a new map for the sdk config
                Map<String, Object> sdkConfigJson = new HashMap<>();
                // If the shared preferences contain the sdk config
                if (sharedPreferences.contains("sdkConfig")) {
                    // Get the sdk config string from the shared preferences
                    String sdkConfigJsonString = sharedPreferences.getString("sdkConfig", null);
                    // Parse the sdk config string into a JSONObject
                    JSONObject sdkConfigJsonObject = new JSONObject(sdkConfigJsonString);
                    // Convert the JSONObject to a map
                    sdkConfigJson = Util.jsonToMap(sdkConfigJsonObject);
                }
                // Put the client id into the sdk config map
                sdkConfigJson.put("clId", id);
                // Edit the shared preferences
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Put the sdk config map into the shared preferences
                editor.putString("sdkConfig", new JSONObject(sdkConfigJson).toString());
                // Apply the changes to the shared preferences
                editor.apply();
                // Return true if the client id is set successfully
                return true;
            } catch (Exception ex) {
                Logger.e(TAG, "Error in generating client id in setClientId" + ex.getLocalizedMessage());
            } finally {
                // Set the StrictMode thread policy back to the original policy
                StrictMode.setThreadPolicy(originalStrictModePolicy);
            }
        }
        // Reached only after an exception in the outer try.
        return false;
    }

    /**
     * Get the instance id.
     *
     * @return instance id
     */
    public static int getInstanceId() {
        return instanceId;
    }

    /**
     * Get the event index for App Analytics.
     *
     * @return event index
     */
    public static int getAppAnalyticsEventIndexClidBased(Context context) {
        // Check if the event index is greater than or equal to the maximum integer value.
        if (eventIndexClidBased >= Integer.MAX_VALUE) {
            // Reset the event index to 0.
            eventIndexClidBased = 0;
        } else {
            // Incremented before persisting. At Integer.MAX_VALUE it wraps to 0 rather than
            // overflowing to a negative value.
            eventIndexClidBased += 1;
        }
        // Get the current thread policy.
        StrictMode.ThreadPolicy originalStrictModePolicy = StrictMode.getThreadPolicy();
        // Set the thread policy to permit disk reads and writes.
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder(originalStrictModePolicy).permitDiskReads().permitDiskWrites().build());
        // Uses commit(), which writes synchronously, unlike the apply() calls elsewhere. If
        // sdkConfig is absent, the new index is returned but not stored.
        try {
            // Get the shared preferences for the Conviva app analytics.
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("Conviva", Context.MODE_PRIVATE);
            // Get the SDK config from the shared preferences.
            String sdkConfigJsonString =
                    sharedPreferences.getString("sdkConfig", null);
            // Check if the SDK config is not null.
            if (sdkConfigJsonString != null) {
                // Parse the SDK config into a JSON object.
                JSONObject sdkConfigJsonObject = new JSONObject(sdkConfigJsonString);
                // Convert the JSON object to a map.
                Map<String, Object> sdkConfigJson = Util.jsonToMap(sdkConfigJsonObject);
                // Put the event index into the SDK config map.
                sdkConfigJson.put("eventIndex", (Object) eventIndexClidBased);
                // Edit the shared preferences.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Put the SDK config map into the shared preferences.
                editor.putString("sdkConfig", new JSONObject(sdkConfigJson).toString());
                // Commit the changes to the shared preferences.
                editor.commit();
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Exception caught in getAppAnalyticsEventIndexClidBased :: " + ex.getLocalizedMessage());
        } finally {
            // Set the thread policy back to the original policy.
            StrictMode.setThreadPolicy(originalStrictModePolicy);
        }
        // Return the event index.
        return eventIndexClidBased;
    }

    /**
     * Set the custom tags.
     *
     * @param namespace namespace for the trackers
     *                  Tags are attached on the tracker level.
     * @param tags custom tags
     */
    public static void setAppAnalyticsCustomTags(String namespace, Map<String, Object> tags) {
        synchronized (customTagsNamespaceHash) {
            customTagsNamespaceHash.put(namespace, Util.clone(tags));
        }
    }

    /**
     * Get the custom tags for the tracker.
     *
     * @param namespace namespace for the trackers.
     * @return custom tags
     */
    public static Map<String, Object> getAppAnalyticsCustomTags(String namespace) {
        // Holding the map's own monitor makes the check and the insert a single step. The stored
        // map itself is returned, not a copy, so a caller's changes are seen by later calls.
        synchronized (customTagsNamespaceHash) {
            // If the map does not contain the namespace, add it.
            if (!customTagsNamespaceHash.containsKey(namespace)) {
                customTagsNamespaceHash.put(namespace, new HashMap<>());
            }
            // Return the custom tags.
            return customTagsNamespaceHash.get(namespace);
        }
    }

    private static ServiceProvider getServiceProvider(String namespace) {
        synchronized (serviceProviderInstances) {
            return serviceProviderInstances.get(namespace);
        }
    }

    /**
     * Get the default tracker instance.
     *
     * @return default tracker instance
     */
    private static Tracker getDefaultTrackerInstance() {
        synchronized (serviceProviderInstances) {
            return defaultServiceProvider != null ? defaultServiceProvider.getTracker() : null;
        }
    }

    /**
     * Reset the flag indicating if an event was sent in the current refresh interval.
     */
    private static void resetIsEventSentInCurrentRefreshInterval() {
        // Failures are only logged, so timer setup and ticks carry on.
        try {
            Tracker tracker = getDefaultTrackerInstance();
            if (tracker != null) {
                tracker.updateIsEventSentInCurrentRefreshInterval(false);
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Exception caught in resetIsEventSentInCurrentRefreshInterval : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Clean the cached data and existing timer.
     */
    public static void cleanup() {
        try {
            synchronized (serviceProviderInstances) {
                Logger.d(TAG, "Conviva Cleanup invoked");
                // Clearing configurationProvider makes later refresh calls return early until a
                // tracker creation runs setup again. The client id, instance id and stored refresh
                // timestamp are kept.
                isRemoteConfigFetchActive.set(false);
                configurationProvider = null;
                customTagsNamespaceHash.clear();
                if (remoteConfigTimerTask != null) {
                    remoteConfigTimerTask.cancel();
                    remoteConfigTimerTask = null;
                }
                if (remoteConfigTimer != null) {
                    remoteConfigTimer.cancel();
                    remoteConfigTimer = null;
                }
                removeAllTrackers();
                // With a timeout of 0, the fetcher executor is shut down without waiting.
                shutdown(0);
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Exception caught in cleanup : " + ex.getLocalizedMessage());
        }
    }

    /**
     * shutdown the remote config fetcher executor.
     *
     * @param terminatorTimeout how much timeout needs to be given for the task(s) to be completed or else force the executor to be terminated
     */
    private static boolean shutdown(long terminatorTimeout) {
        // Returns true without waiting when the timeout is 0 or no executor is returned. Otherwise
        // it returns whether termination finished in time, or false if the wait is interrupted.
        try {
            Logger.d(TAG, "Shutting down Remote Config Refresh");
            ExecutorService remoteConfigFetcherExecutor = Executor.shutdownRemoteConfigFetcherExecutor();
            // 0 sec for terminatorTimeout indicates no need to wait for the task to complete to shutdown
            if (remoteConfigFetcherExecutor != null && terminatorTimeout > 0) {
                boolean terminated = remoteConfigFetcherExecutor.awaitTermination(terminatorTimeout, TimeUnit.SECONDS);
                Logger.d(TAG, "remoteConfigFetcherExecutor is terminated: " + terminated);
                return terminated;
            }
            return true;
        } catch (InterruptedException interruptedException) {
            Logger.e(TAG, "remoteConfigFetcherExecutor termination is interrupted: " + interruptedException.getMessage());
        }
        return false;
    }
}
