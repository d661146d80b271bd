// Stand-in for the analytics vendor's network-request settings (not served): plain defaults,
// nothing blocked, no body collection, no extra attributes.
package com.conviva.instrumentation.tracker;

import java.util.Collections;
import java.util.Set;

public final class NetworkRequestConfig {
    public static final Object networkRequestLock = new Object();
    public static boolean RQBCollectionEnabled = false;
    public static boolean RSBCollectionEnabled = false;
    public static Set<String> collectAttr = Collections.emptySet();

    private NetworkRequestConfig() {}

    public static boolean isBlocked(String url) {
        return false;
    }

    public static boolean isAllowedToAddTraceparentHeader(String url) {
        return false;
    }
}
