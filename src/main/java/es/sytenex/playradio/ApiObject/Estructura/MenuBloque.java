/*
 * Gson model for one titled block of menu entries inside the menuBloques list of AppMode. Its
 * MenuItem list starts null and stays null when the key is absent, and a missing orden reads as 0.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MenuBloque implements Serializable{

    private final static long serialVersionUID = 6973463979679318706L;

    @SerializedName("orden")
    @Expose
    private int orden;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("menuItems")
    @Expose
    private List<MenuItem> menuItems = null;

    public int getOrden() {
        return orden;
    }

    public String getTitle() {
        return title;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

}
