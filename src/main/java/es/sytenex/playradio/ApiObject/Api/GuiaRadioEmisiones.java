/*
 * Gson-mapped channel entry in the radio guide: identifiers, name, css, live url and asset
 * strings, plus one Emisiones per weekday from lunes to domingo. GuiaRadio.getItemsDay picks one
 * of the seven day getters by number and follows it into the Programas items; any day field is
 * null when the JSON lacks that key.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GuiaRadioEmisiones {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("idCanal")
    @Expose
    private String idCanal;

    @SerializedName("nombre")
    @Expose
    private String nombre;

    @SerializedName("css")
    @Expose
    private String css;

    @SerializedName("urlDirecto")
    @Expose
    private String urlDirecto;

    @SerializedName("assetDirecto")
    @Expose
    private String assetDirecto;

    /**
     * The seven day fields share the Emisiones type and are reached by GuiaRadio.getItemsDay in
     * order 1 to 7, lunes being 1 and domingo 7.
     */
    @SerializedName("lunes")
    @Expose
    private Emisiones lunes;

    @SerializedName("martes")
    @Expose
    private Emisiones martes;

    @SerializedName("miercoles")
    @Expose
    private Emisiones miercoles;

    @SerializedName("jueves")
    @Expose
    private Emisiones jueves;

    @SerializedName("viernes")
    @Expose
    private Emisiones viernes;

    @SerializedName("sabado")
    @Expose
    private Emisiones sabado;

    @SerializedName("domingo")
    @Expose
    private Emisiones domingo;



    public String getId() {
        return id;
    }

    public String getIdCanal() {
        return idCanal;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCss() {
        return css;
    }

    public String getUrlDirecto() {
        return urlDirecto;
    }

    public String getAssetDirecto() {
        return assetDirecto;
    }

    public Emisiones getLunes() {
        return lunes;
    }

    public Emisiones getMartes() {
        return martes;
    }

    public Emisiones getMiercoles() {
        return miercoles;
    }

    public Emisiones getJueves() {
        return jueves;
    }

    public Emisiones getViernes() {
        return viernes;
    }

    public Emisiones getSabado() {
        return sabado;
    }

    public Emisiones getDomingo() {
        return domingo;
    }

}
