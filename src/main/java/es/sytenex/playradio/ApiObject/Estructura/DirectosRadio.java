/*
 * Gson model holding one "urlContent" string, null when the key is absent; Serializable with a
 * fixed serialVersionUID.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DirectosRadio implements Serializable {

    private final static long serialVersionUID = -2697414706238595829L;

    @SerializedName("urlContent")
    @Expose
    private String urlContent = null;

    public String getUrlContent() {
        return urlContent;
    }

}
