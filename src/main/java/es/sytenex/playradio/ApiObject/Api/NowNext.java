/*
 * Gson-mapped wrapper whose only field is the emisiones list of Emisiones; it stays null when the
 * JSON lacks that key.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NowNext {

    @SerializedName("emisiones")
    @Expose
    private List<Emisiones> emisiones = null;

    public List<Emisiones> getEmisiones() {
        return emisiones;
    }
}
