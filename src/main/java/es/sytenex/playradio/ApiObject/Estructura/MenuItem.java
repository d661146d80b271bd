/*
 * Gson model for one menu entry, which can nest further MenuItem entries through its own
 * "menuItems" list to form a tree of any depth. Besides display data it carries routing strings
 * (tipo, urlContent, per-platform app ids) and flags. Unlike most models here it has setters for
 * resaltado, tipo and title, so code holding a parsed item can change these after Gson fills them,
 * and every holder of the same instance sees the change.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MenuItem implements Serializable {

    private final static long serialVersionUID = -4257159148507905291L;

    @SerializedName("orden")
    @Expose
    private int orden;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("logo")
    @Expose
    private String logo;

    @SerializedName("resaltado")
    @Expose
    private boolean resaltado;

    @SerializedName("decorado")
    @Expose
    private boolean decorado;

    @SerializedName("tipo")
    @Expose
    private String tipo;

    @SerializedName("pais")
    @Expose
    private String pais;

    /**
     * Parsed as a string, not a boolean, so callers compare its text.
     */
    @SerializedName("mostrarlogado")
    @Expose
    private String mostrarlogado;

    /**
     * Null for an entry whose JSON has no "menuItems" key; a walk over the tree must stop on null
     * as well as on an empty list.
     */
    @SerializedName("menuItems")
    @Expose
    private List<MenuItem> menuItems = null;

    @SerializedName("urlContent")
    @Expose
    private String urlContent;

    @SerializedName("addParams")
    @Expose
    private boolean addParams;

    @SerializedName("appIOS")
    @Expose
    private String appIOS;

    @SerializedName("appAndroid")
    @Expose
    private String appAndroid;

    @SerializedName("so")
    @Expose
    private String so;

    /**
     * Boxed Boolean with three states: true, false, or null when the key is absent; unboxing a
     * null in a boolean context throws NullPointerException.
     */
    @SerializedName("subscriptor")
    @Expose
    private Boolean subscriptor;

    public int getOrden() {
        return orden;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isResaltado() {
        return resaltado;
    }

    public void setResaltado(boolean resaltado) {
        this.resaltado = resaltado;
    }

    public boolean isDecorado() {
        return decorado;
    }

    public String getMostrarlogado() {
        return mostrarlogado;
    }

    public String getTipo() {
        return tipo;
    }
    public void setTipo(String nuevo) {
        this.tipo = nuevo;
    }

    public String getPais() {
        return pais;
    }

    public String getUrlContent() {
        return urlContent;
    }

    public boolean isAddParams() {
        return addParams;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public String getAppIOS() {
        return appIOS;
    }

    public String getAppAndroid() {
        return appAndroid;
    }

    public String getSo() {
        return so;
    }

    public Boolean isSubscriptor() {
        return subscriptor;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
