/*
 * Fetches a remote configuration JSON over HTTP and hands it, wrapped with the customer key and
 * app name, to a callback. getInstance builds one shared instance, and its constructor may replace
 * a placeholder endpoint with a path built from the customer key. remoteConfigFetchExecutor runs
 * the fetch on a background executor, with up to three attempts separated by growing waits. A
 * static flag stops a second run from starting while one is active. reset always releases the
 * flag, and on failure the callback receives null.
 */
package com.conviva.apptracker.internal.remoteconfiguration;

import android.content.Context;
import android.net.TrafficStats;
import android.net.Uri;

import androidx.core.util.Consumer;

import com.conviva.apptracker.configuration.RemoteConfiguration;
import com.conviva.apptracker.internal.emitter.Executor;
import com.conviva.apptracker.internal.tracker.Logger;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationFetcher {
    /**
     * Static, so it guards runs across every instance; claimed by compareAndSet when a run starts
     * and cleared only in reset.
     */
    private static final AtomicBoolean isFetchingActive = new AtomicBoolean(false);

    private static ConfigurationFetcher sInstance;
    private final String TAG = ConfigurationFetcher.class.getSimpleName();
    private final RemoteConfiguration remoteConfiguration;
    private final Consumer<FetchedConfigurationBundle> onFetchCallback;
    private final String customerKey;
    private final String appName;
    private final int MAX_RETRIES = 3;
    /**
     * Base wait in milliseconds, multiplied by the attempt index before each retry.
     */
    private final long EXPONENTIAL_BACKOFF = 5000;
    private final static String SENSOR_NAME = "android";
    private final static String REMOTE_CONFIG_FILE_NAME = "remote_config.json";
    private final static String REMOTE_CONFIG_S3_BUCKET_DOMAIN = "https://rc.conviva.com";

    private ConfigurationFetcher(Context context, RemoteConfiguration remoteConfiguration, String customerKey, String appName, Consumer<FetchedConfigurationBundle> onFetchCallback) {
        this.remoteConfiguration = remoteConfiguration;
        this.customerKey = customerKey;
        this.appName = appName;
        this.onFetchCallback = onFetchCallback;
        try {
            URI uri = new URI(remoteConfiguration.endpoint);
            String domain = uri.getHost();
            // A host equal to "default" marks the endpoint as a placeholder; the field is
            // overwritten on the passed configuration object itself, so the caller's object sees
            // the new URL.
            if ("default".equals(domain)) {
                remoteConfiguration.endpoint = createRemoteConfigPathForSensorCustomerKeyVersion();
            }

        } catch (Exception exception) {
            // A malformed endpoint is only logged and left unchanged.
            Logger.e(TAG, "Exception caught in ConfigurationFetcher :: " + exception.getLocalizedMessage());
        }
    }

    private String createRemoteConfigPathForSensorCustomerKeyVersion() {
        // Joins the fixed domain, sensor name, customer key, a fixed path segment and the file
        // name with slashes.
        return REMOTE_CONFIG_S3_BUCKET_DOMAIN + "/" + SENSOR_NAME + "/" + customerKey + "/" + "0.9.6" + "/" + REMOTE_CONFIG_FILE_NAME;
    }

    /**
     * Only the first call's arguments build the instance; later calls return it and ignore theirs.
     */
    public static ConfigurationFetcher getInstance(Context context, RemoteConfiguration remoteConfiguration, String customerKey, String appName, Consumer<FetchedConfigurationBundle> onFetchCallback) {
        if (sInstance == null) {
            sInstance = new ConfigurationFetcher(context, remoteConfiguration, customerKey, appName, onFetchCallback);
        }
        return sInstance;
    }

    /**
     * Retry http fetch three times, waiting a growing multiple of 5 seconds before each retry
     */
    public void remoteConfigFetchExecutor(Context context) {
        // The check and the claim happen in one atomic step, so a caller arriving during an active
        // run returns at once without queuing another fetch.
        if (isFetchingActive.compareAndSet(false, true)) {
            Logger.d(TAG, "remoteConfigFetchExecutor started as isFetchingActive = " + isFetchingActive.get());
        } else {
            Logger.d(TAG, "remoteConfigFetchExecutor ignored as isFetchingActive = " + isFetchingActive.get());
            return;
        }

        Executor.executeRemoteConfigFetcherExecutor("remoteConfigFetchExecutor",
                () -> {
                    boolean fetchResolved = false;
                    // Three attempts in all: attempt 0 runs at once, attempt 1 waits 1 × 5000 =
                    // 5000 ms and attempt 2 waits 2 × 5000 = 10000 ms before requesting.
                    for (int retry = 0; retry < MAX_RETRIES; retry++) {
                        try {
                            // Remaining attempts are skipped if the flag has been cleared in the
                            // meantime.
                            if (isFetchingActive.get()) {
                                if (retry > 0) {
                                    synchronized (isFetchingActive) {
                                        // wait needs the monitor of the same object, hence the
                                        // synchronized block; it returns after the timeout unless
                                        // the object is notified.
                                        isFetchingActive.wait(retry * EXPONENTIAL_BACKOFF);
                                    }
                                }

                                Logger.d(TAG, "performRequest for endpoint: " + remoteConfiguration.endpoint);
                                final JSONObject response = performRequest(context, remoteConfiguration.endpoint);
                                // A null response, from a non-success status or a missing body,
                                // falls through so the loop tries again.
                                if (response != null) {
                                    try {
                                        resolveRequest(context, response, onFetchCallback);
                                        fetchResolved = true;
                                        break;
                                    } catch (Exception e) {
                                        // A callback failure ends the loop without retrying and
                                        // leaves fetchResolved false, so reset reports failure.
                                        Logger.e(TAG, "resolveRequest :: " + e.getLocalizedMessage());
                                        break;
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Network and JSON parse errors are logged and the next attempt
                            // follows.
                            Logger.e(TAG, "performRequest ::  " + e.getLocalizedMessage());
                        }
                    }
                    // Reached after success, a callback failure or three failed attempts, so the
                    // flag is released in each case.
                    reset(fetchResolved);
                }, error -> reset(false)
        );
    }

    /**
     * Http call to get the response for updated configuration
     */
    private JSONObject performRequest(Context context, String endpoint) throws JSONException, IOException {
        // Stays null unless the status is successful and a body exists, which the caller treats as
        // a failed attempt.
        JSONObject response = null;
        try {
            java.util.logging.Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.FINE);
            String requestUrl = Uri.parse(endpoint).buildUpon().build().toString();

            // A new client is built per call, with 30-second connect and read timeouts.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request httpRequest = new Request.Builder().url(requestUrl).get().build();
            Response httpResponse;
            ResponseBody responseBody = null;

            // Tags this thread's network traffic for Android's traffic accounting; the finally
            // block clears the tag even when the call throws.
            TrafficStats.setThreadStatsTag(/*THREAD_ID*/ 4096);
            httpResponse = httpClient.newCall(httpRequest).execute();
            responseBody = httpResponse.body();

            if (httpResponse.isSuccessful() && responseBody != null) {
                String data = responseBody.string();
                // Throws JSONException if the body is not a JSON object, and that exception
                // reaches the retry loop.
                response = new JSONObject(data);
            }

            if (responseBody != null) {
                Logger.d(TAG, "performRequest closing body");
                responseBody.close();
            }
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
        return response;
    }

    private void resolveRequest(Context context, JSONObject response, Consumer<FetchedConfigurationBundle> onFetchCallback) throws JSONException {
        // Runs on the fetch executor thread; an exception thrown by the callback propagates to the
        // caller.
        onFetchCallback.accept(new FetchedConfigurationBundle(customerKey, appName, response));
    }

    /**
     * To reset the fetching status
     */
    private void reset(boolean fetchSucceeded) {
        if (!fetchSucceeded) {
            // Passing null tells the callback's consumer that no configuration arrived.
            onFetchCallback.accept(null);
        }
        // Cleared last, so a new run can't start before the failure callback has returned.
        isFetchingActive.set(false);
    }
}
