/*
 * Gson model for a titled page built from the Portada rows in its "rows" key; rows is null when
 * absent, and the class is not Serializable.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomPortada {
    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("rows")
    @Expose
    private List<Portada> rows;

    public List<Portada> getRows() {
        return rows;
    }

    public String getTitle() {
        return title;
    }

}
