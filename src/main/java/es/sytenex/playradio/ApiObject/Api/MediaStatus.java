package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Playback status of an item in the user's history. progress is in seconds; the app also fills it
 * from the local progress tables.
 */
public class MediaStatus {

    @SerializedName("progress")
    @Expose
    private float progress;

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

}
