/*
 * Pairs one stats entry's tracker object, kept as a raw JsonObject, with its parsed Heartbeat;
 * either is null when its key is missing.
 */
package es.sytenex.playradio.ApiObject.Stats;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {


    /**
     * The JSON key is all lowercase while the field is camelCase.
     */
    @SerializedName("usertracker")
    @Expose
    private JsonObject userTracker;

    @SerializedName("heartbeat")
    @Expose
    private Heartbeat heartbeat;

    public Heartbeat getHeartbeat() {
        return heartbeat;
    }

    public JsonObject getUserTracker() {
        return userTracker;
    }
}
