/*
 * Gson model wrapping the "emisoras" array as a list of Emisoras; the list is null when the key is
 * absent.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NowAndNext implements Serializable {

    private final static long serialVersionUID = -1870243633707710793L;

    @SerializedName("emisoras")
    @Expose
    private List<Emisoras> emisoras;

    public List<Emisoras> getEmisoras() {
        return emisoras;
    }

}
