/*
 * Holds the home section's content URL and an addParams flag, both filled by Gson from JSON; when
 * their keys are missing, urlContent stays null and addParams stays false.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SeccionesPortada implements Serializable {

    private static final long serialVersionUID = -9214494802917231009L;
    @SerializedName("urlContent")
    @Expose
    private String urlContent = null;
    @SerializedName("addParams")
    @Expose
    private boolean addParams;

    public String getUrlContent() {
        return urlContent;
    }

    public boolean isAddParams() {
        return addParams;
    }
}
