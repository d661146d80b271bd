/*
 * Gson-mapped broadcast entry with a name, a live asset string and a nested Programas whose items
 * list holds the scheduled Item objects; GuiaRadioEmisiones keeps one per weekday.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Emisiones {

    @SerializedName("programas")
    @Expose
    private Programas programas;

    @SerializedName("assetDirecto")
    @Expose
    private String assetDirecto;

    @SerializedName("nombre")
    @Expose
    private String nombre;


    public String getNombre() {
        return this.nombre;
    }

    public String getAssetDirecto(){
        return assetDirecto;
    }

    public Programas getProgramas() {
        return programas;
    }


}
