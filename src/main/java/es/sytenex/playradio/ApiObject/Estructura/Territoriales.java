package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * URLs of the regional station list and of the provincial station list; null when their keys are
 * missing.
 */
public class Territoriales implements Serializable {

    private final static long serialVersionUID = -2318846402985327155L;

    @SerializedName("emisoras")
    @Expose
    private String emisoras;

    @SerializedName("emisorasProvinciales")
    @Expose
    private String emisorasProvinciales;

    public String getEmisoras() {
        return emisoras;
    }

    public String getEmisorasProvinciales() {
        return emisorasProvinciales;
    }

}
