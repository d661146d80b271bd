/*
 * Gson model for one entry of the list NowAndNext parses from "emisoras": a type string and a
 * content URL, both null when their keys are absent.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Emisoras implements Serializable {

    private final static long serialVersionUID = 6817837043992521899L;

    @SerializedName("tipo")
    @Expose
    private String tipo;

    @SerializedName("urlContent")
    @Expose
    private String urlContent;

    public String getTipo() {
        return tipo;
    }

    public String getUrlContent() {
        return urlContent;
    }

}
