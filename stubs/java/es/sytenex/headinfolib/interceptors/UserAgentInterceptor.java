// Stand-in for the maker's header library's user-agent interceptor (not served): puts the
// device's HTTP user agent on every request of the client it is added to.
package es.sytenex.headinfolib.interceptors;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    private final String userAgent = System.getProperty("http.agent", "Android " + Build.VERSION.RELEASE);

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
