/*
 * Lazily builds one process-wide OkHttp client with 7-second connect, read and write timeouts,
 * wraps it with the Conviva OkHttp instrumentation, and caches it in a static field for Retrofit
 * instances to share.
 */
package es.sytenex.playradio.Network;

import com.conviva.instrumentation.tracker.OkHttp3Instrumentation;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClient {
    private static OkHttpClient OK_HTTP_CLIENT;

    private static void buildHttpClient() {
        if (OK_HTTP_CLIENT == null)
            try {
                OK_HTTP_CLIENT = OkHttp3Instrumentation.instrumentOkHttpClient(new OkHttpClient().newBuilder()
                        .connectTimeout(7L, TimeUnit.SECONDS)
                        .readTimeout(7L, TimeUnit.SECONDS)
                        .writeTimeout(7L, TimeUnit.SECONDS)
                        .build());
            } catch (Exception ignored) {
            }
    }

    public static OkHttpClient getRetrofitHttpClient() {
        buildHttpClient();
        return OK_HTTP_CLIENT;
    }
}
