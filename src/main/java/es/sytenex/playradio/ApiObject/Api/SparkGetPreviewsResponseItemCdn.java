package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a CDN serving a preview clip.
 */
public class SparkGetPreviewsResponseItemCdn {

    @SerializedName("hostname")
    @Expose
    private String hostname;

    public String getHostname() {
        return hostname;
    }

}
