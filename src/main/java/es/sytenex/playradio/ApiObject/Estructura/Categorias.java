/*
 * Gson model for one category with an order, title and content URL; a missing "orden" reads as 0
 * and missing strings stay null.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Categorias implements Serializable {

    private final static long serialVersionUID = 2033193775631430863L;

    @SerializedName("orden")
    @Expose
    private int orden;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("urlContent")
    @Expose
    private String urlContent;

    public int getOrden() {
        return orden;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlContent() {
        return urlContent;
    }

}
