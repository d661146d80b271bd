/*
 * Read-only view of one heartbeat entry in a stats response; Gson fills the fields and only
 * getters exist, so values change only by parsing.
 */
package es.sytenex.playradio.ApiObject.Stats;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Heartbeat {

    /**
     * Kept as a string; callers needing a number must parse it and handle null or non-numeric
     * text.
     */
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("channel")
    @Expose
    private String channel;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("liveOrVod")
    @Expose
    private String liveOrVod;
    @SerializedName("videoOrAudio")
    @Expose
    private String videoOrAudio;
    /**
     * Left as a raw JsonObject tree, so its keys are looked up by name when used rather than bound
     * to fields.
     */
    @SerializedName("metadata")
    @Expose
    private JsonObject metadata;

    public String getChannel() {
        return channel;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getDuration() {
        return duration;
    }

    public String getLiveOrVod() {
        return liveOrVod;
    }

    public String getVideoOrAudio() {
        return videoOrAudio;
    }

    public JsonObject getMetadata() {
        return metadata;
    }
}
