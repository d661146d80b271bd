/*
 * One titled group of Canales inside a Parrilla grid, parsed by Gson; a missing "orden" reads as 0
 * and a missing "canales" leaves the list null. It is Serializable with a fixed serialVersionUID,
 * and Canales is Serializable too.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Agrupadores implements Serializable {


    private final static long serialVersionUID = 648539461224317259L;

    @SerializedName("orden")
    @Expose
    private int orden;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("canales")
    @Expose
    private List<Canales> canales = null;


    public int getOrden() {
        return orden;
    }

    public String getTitle() {
        return title;
    }

    public List<Canales> getCanales() {
        return canales;
    }

}
