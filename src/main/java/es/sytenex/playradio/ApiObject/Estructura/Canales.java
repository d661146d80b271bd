/*
 * Gson model for one channel, as found in Agrupadores and BuscadorAZ lists: display order, title,
 * logo, content URL and an asset id. orden is a primitive int, so a missing key reads as 0; the
 * string fields stay null.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Canales implements Serializable {


    private final static long serialVersionUID = -7877117231846972564L;
    @SerializedName("orden")
    @Expose
    private int orden;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("urlContent")
    @Expose
    private String urlContent;
    @SerializedName("idAsset")
    @Expose
    private String idAsset;

    public int getOrden() {
        return orden;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrlContent() {
        return urlContent;
    }

    public String getIdAsset() {
        return idAsset;
    }

}
