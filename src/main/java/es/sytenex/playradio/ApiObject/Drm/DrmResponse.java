/*
 * Gson model for a DRM response carrying a token and a Widevine license URL, each null when its
 * key is absent.
 */
package es.sytenex.playradio.ApiObject.Drm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DrmResponse {

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("widevineURL")
    @Expose
    private String widevineURL;

    public String getToken() {
        return token;
    }

    public String getWidevineURL() {
        return widevineURL;
    }

}
