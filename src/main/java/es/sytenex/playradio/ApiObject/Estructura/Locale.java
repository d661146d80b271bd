/*
 * Gson model for a single "locale" string; it declares no serialVersionUID, so the JVM derives one
 * from the class shape and any change to its members alters it.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Locale implements Serializable {

    @SerializedName("locale")
    @Expose
    private String locale;

    public String getLocale() {
        return locale;
    }

}
