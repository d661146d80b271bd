/*
 * Holds the sections block of the app structure as Gson maps it from JSON: one object per section,
 * plus string lists for showDateEmision and adsEnabled. Any key missing from the JSON leaves its
 * field null, and no getter substitutes a default, so callers must null-check each one.
 * Portada.getUrlContent walks into nowAndNext and directosRadio here to resolve module URLs.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Secciones implements Serializable {

    /**
     * Fixed so that Java serialization of this class does not depend on a computed version id.
     */
    private static final long serialVersionUID = -5425497572193126474L;
    @SerializedName("especiales")
    @Expose
    private List<Especial> especiales;
    @SerializedName("showDateEmision")
    @Expose
    private List<String> showDateEmision;
    @SerializedName("territoriales")
    @Expose
    private Territoriales territoriales;
    @SerializedName("bannerApps")
    @Expose
    private BannerApps bannerApps;
    @SerializedName("directos")
    @Expose
    private Directos directos;
    @SerializedName("auxiliares")
    @Expose
    private Auxiliares auxiliares;
    @SerializedName("buscadorAZ")
    @Expose
    private BuscadorAZ buscadorAZ;
    @SerializedName("parrilla")
    @Expose
    private Parrilla parrilla;
    @SerializedName("portada")
    @Expose
    private SeccionesPortada portada;
    /**
     * Its emisoras list is searched by Portada for now-next modules, matching each station's type
     * against the module's tipo.
     */
    @SerializedName("nowAndNext")
    @Expose
    private NowAndNext nowAndNext;
    @SerializedName("buscador")
    @Expose
    private Buscador buscador;
    /**
     * Supplies the one content URL that Portada returns for every live radio module, whatever that
     * module's tipo.
     */
    @SerializedName("directosRadio")
    @Expose
    private DirectosRadio directosRadio;
    @SerializedName("adsEnabled")
    @Expose
    private List<String> adsEnabled;

    public SeccionesPortada getPortada() {
        return portada;
    }

    public Auxiliares getAuxiliares() {
        return auxiliares;
    }

    public BuscadorAZ getBuscadorAZ() {
        return buscadorAZ;
    }

    public Directos getDirectos() {
        return directos;
    }

    public DirectosRadio getDirectosRadio() {
        return directosRadio;
    }

    public Parrilla getParrilla() {
        return parrilla;
    }

    public NowAndNext getNowAndNext() {
        return nowAndNext;
    }

    public Buscador getBuscador() {
        return buscador;
    }

    public Territoriales getTerritoriales() {
        return territoriales;
    }

    /**
     * Lists are returned as held, not copied, so a change made by one caller is seen by every
     * other reader of this object.
     */
    public List<Especial> getEspeciales() {
        return especiales;
    }

    public List<String> getShowDateEmision() {
        return showDateEmision;
    }

    public BannerApps getBannerApps() {
        return bannerApps;
    }

    public List<String> getAdsEnabled() {
        return adsEnabled;
    }
}
