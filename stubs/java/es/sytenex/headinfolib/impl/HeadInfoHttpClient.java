// Stand-in for the maker's header library's HTTP client (not served): plain GETs over okhttp
// with the user-agent interceptor it is given.
package es.sytenex.headinfolib.impl;

import android.content.Context;

import es.sytenex.headinfolib.interceptors.UserAgentInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HeadInfoHttpClient {
    private final OkHttpClient client;

    public HeadInfoHttpClient(Context context, UserAgentInterceptor userAgentInterceptor) {
        client = new OkHttpClient.Builder()
                .addInterceptor(userAgentInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The body of a successful GET; an unsuccessful status throws.
     */
    public String get(String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().string();
        }
    }
}
