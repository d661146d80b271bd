/*
 * Gson model holding two URL strings, "urlContent" and "urlbasestartover"; both start null and
 * stay null when their keys are absent.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Directos implements Serializable {

    private final static long serialVersionUID = 3856927488380517550L;

    @SerializedName("urlContent")
    @Expose
    private String urlContent = null;

    @SerializedName("urlbasestartover")
    @Expose
    private String urlbasestartover = null;

    public String getUrlContent() {
        return urlContent;
    }

    public String getUrlbasestartover() {
        return urlbasestartover;
    }

}
