/*
 * Describes one app layout, which Estructura reads from its "radio" key: a Portada list, a list of
 * MenuBloque and a Secciones object. Each field starts null and stays null when its key is absent,
 * so callers must check the lists before iterating them.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppMode implements Serializable {

    private final static long serialVersionUID = -2792986501631642928L;

    @SerializedName("portada")
    @Expose
    private List<Portada> portada = null;
    @SerializedName("menuBloques")
    @Expose
    private List<MenuBloque> menuBloques = null;
    @SerializedName("secciones")
    @Expose
    private Secciones secciones;

    public List<Portada> getPortada() {
        return portada;
    }

    public List<MenuBloque> getMenuBloques() {
        return menuBloques;
    }

    public Secciones getSecciones() {
        return secciones;
    }

}
