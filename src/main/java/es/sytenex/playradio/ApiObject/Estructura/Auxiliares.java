/*
 * Gson model parsing a single "mdandroid" string, Serializable with a fixed serialVersionUID so
 * the stream identifier does not change when the class is recompiled.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Auxiliares implements Serializable {

    private final static long serialVersionUID = -280527880444155220L;

    @SerializedName("mdandroid")
    @Expose
    private String mdandroid;

    public String getMdandroid() {
        return null;
    }

}
