// Stand-in for the sign-in SDK's API response (not served): the JSON the local account answers
// with.
package com.gigya.android.sdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GigyaApiResponse {
    private final String json;

    public GigyaApiResponse(String json) {
        this.json = json;
    }

    public String asJson() {
        return json;
    }

    /**
     * Null when the response has no such key.
     */
    public <V> V getField(String key, Class<V> clazz) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        return object.has(key) ? new Gson().fromJson(object.get(key), clazz) : null;
    }
}
