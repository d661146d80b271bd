/*
 * Gson model for search settings: a content URL, a predefined search URL, and a
 * "tituloLomasBuscado" title with its matching URL. All four are strings that stay null when their
 * keys are absent, and the getters return them unchanged.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Buscador implements Serializable {

    private final static long serialVersionUID = -6940665124566057154L;

    @SerializedName("urlContent")
    @Expose
    private String urlContent;
    @SerializedName("tituloLomasBuscado")
    @Expose
    private String tituloLomasBuscado;
    @SerializedName("urlBuscadorPredef")
    @Expose
    private String urlBuscadorPredef;
    @SerializedName("urlLomasBuscado")
    @Expose
    private String urlLomasBuscado;

    public String getUrlContent() {
        return urlContent;
    }

    public String getTituloLomasBuscado() {
        return tituloLomasBuscado;
    }

    public String getUrlBuscadorPredef() {
        return urlBuscadorPredef;
    }

    public String getUrlLomasBuscado() {
        return urlLomasBuscado;
    }

}
