/*
 * Gson model pairing a list of Categorias with a list of Canales; both start null and stay null
 * when their keys are absent, so callers must check each before iterating.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BuscadorAZ implements Serializable {

    private final static long serialVersionUID = 6213981385210061836L;
    @SerializedName("categorias")
    @Expose
    private List<Categorias> categorias = null;
    @SerializedName("canales")
    @Expose
    private List<Canales> canales = null;

    public List<Canales> getCanales() {
        return canales;
    }

    public List<Categorias> getCategorias() {
        return categorias;
    }

}
