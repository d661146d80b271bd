package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one preview clip: the clip path and the CDNs that serve it.
 */
public class SparkGetPreviewsResponseItem {

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("cdns")
    @Expose
    private List<SparkGetPreviewsResponseItemCdn> cdns;

    public String getUrl() {
        return url;
    }

    public List<SparkGetPreviewsResponseItemCdn> getCdns() {
        return cdns;
    }

}
