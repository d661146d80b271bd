/*
 * Top of a channel grid: a list of Agrupadores, each holding its own Canales list. The list starts
 * null and stays null when the key is absent.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Parrilla implements Serializable {

    private final static long serialVersionUID = 8805847643896260352L;

    @SerializedName("agrupadores")
    @Expose
    private List<Agrupadores> agrupadores = null;

    public List<Agrupadores> getAgrupadores() {
        return agrupadores;
    }

}
