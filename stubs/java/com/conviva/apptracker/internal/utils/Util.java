// Stand-in for the analytics tracker's helpers (not served), used by the in-tree
// ConvivaAppAnalytics.
package com.conviva.apptracker.internal.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Util {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Util() {
    }

    /**
     * Nested objects become nested maps; other values are kept as org.json gives them.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? jsonToMap((JSONObject) value) : value);
        }
        return map;
    }

    /**
     * Four dot-separated non-negative numbers, the form ConvivaAppAnalytics.setClientId accepts.
     */
    public static String generateClientId() {
        return RANDOM.nextInt(Integer.MAX_VALUE) + "." + RANDOM.nextInt(Integer.MAX_VALUE) + "."
                + RANDOM.nextInt(Integer.MAX_VALUE) + "." + RANDOM.nextInt(Integer.MAX_VALUE);
    }

    public static int generateInstanceId() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    public static Map<String, Object> clone(Map<String, Object> map) {
        return new HashMap<>(map);
    }
}
