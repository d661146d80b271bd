// Stand-in for the analytics vendor's URLConnection instrumentation (not served): hands the
// connection and stream on unchanged.
package com.conviva.instrumentation.tracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class UrlConnectionInstrumentation {
    private UrlConnectionInstrumentation() {}

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return instrument(url.openConnection()).getInputStream();
    }
}
