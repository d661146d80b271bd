// Stand-in for the analytics vendor's instrumentation helpers (not served).
package com.conviva.instrumentation.tracker;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class Utils {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Utils() {}

    /** A W3C traceparent header value: version 00, random trace and span ids, sampled flag. */
    public static String generateTraceparent(int version, int flags) {
        return String.format("%02x-%s-%s-%02x", version, hex(16), hex(8), flags);
    }

    /** Keeps the attributes named in {@code allowed}, or all of them when it is empty. */
    public static Map<String, Object> collectAttributes(Map<String, Object> attributes, Set<String> allowed) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : attributes.entrySet()) {
            if (allowed.isEmpty() || allowed.contains(e.getKey())) out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
