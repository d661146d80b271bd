/*
 * Describes one home page module as Gson reads it from JSON, with its order, type, title, links
 * and content URL. The type and URL are worked out each time they are read. When moduleType names
 * one of two special modules, getTipo reports that module name instead of the tipo field.
 * getUrlContent then looks the URL up in the structure returned by
 * EstructuraManager.getEstructura() rather than using the module's own urlContent. That lookup
 * reads shared structure on every call, so if the structure is not yet available the module's own
 * urlContent is returned instead.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Storage.EstructuraManager;

import java.io.Serializable;
import java.util.List;

public class Portada implements Serializable
{

    /**
     * Fixed so that Java serialization of this class does not depend on a computed version id.
     */
    private static final long serialVersionUID = 7715636989690447417L;
    @SerializedName("orden")
    @Expose
    private int orden;
    @SerializedName("tipo")
    @Expose
    private String tipo;
    /**
     * Selects the special handling in getTipo and getUrlContent; any value other than the two
     * checked names leaves tipo and urlContent in charge.
     */
    @SerializedName("moduleType")
    @Expose
    private String moduleType;
    @SerializedName("mostrarSoloEnEmision")
    @Expose
    private boolean mostrarSoloEnEmision;
    @SerializedName("urlContent")
    @Expose
    private String urlContent;
    @SerializedName("noLabels")
    @Expose
    private boolean noLabels;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("links")
    @Expose
    private List<Item> links;

    public int getOrden()
    {
        return orden;
    }

    /**
     * For a now-next module, tipo is hidden here because getUrlContent uses it as the key matched
     * against each station's type. For example, moduleType "moduloNowNextCanal" with tipo "x"
     * reports "moduloNowNextCanal". A null or other moduleType returns tipo.
     */
    public String getTipo()
    {
        if (moduleType != null && moduleType.equals("moduloDirectoRadio"))
        {
            return "moduloDirectoRadio";
        } else if (moduleType != null && moduleType.equals("moduloNowNextCanal"))
        {
            return "moduloNowNextCanal";
        } else
        {
            return tipo;
        }
    }

    /**
     * Changes the key getUrlContent matches for now-next modules, as well as the value getTipo
     * returns for ordinary modules.
     */
    public void setTipo(String pTipo)
    {
        this.tipo = pTipo;
    }

    public boolean getMostrarSoloEnEmision()
    {
        return mostrarSoloEnEmision;
    }

    public String getTitle()
    {
        return title;
    }

    /*Si es un tipo de next and now busca la url en los secciones.nowAndNext.emisoras
    Si es un tipo de directo de radio busca la url en los secciones.directosRadio*/
    public String getUrlContent()
    {
        // The check on tipo and on each step of the chain covers a structure that is not loaded or
        // is only partly filled; any missing link falls through to the module's own urlContent.
        if (moduleType != null && moduleType.equals("moduloNowNextCanal") && tipo != null)
        {
            if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null
                    && EstructuraManager.getEstructura().getAppMode().getSecciones().getNowAndNext() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getNowAndNext().getEmisoras() != null)
            {

                List<Emisoras> emisoras = EstructuraManager.getEstructura().getAppMode().getSecciones().getNowAndNext().getEmisoras();
                for (Emisoras item : emisoras)
                {
                    // The first match in list order wins. Entries with a null type or URL are
                    // skipped, so a later entry with the same type is never reached.
                    if (item.getTipo() != null && item.getUrlContent() != null && item.getTipo().equals(tipo))
                    {
                        return item.getUrlContent();
                    }
                }
            }
        } else if (moduleType != null && moduleType.equals("moduloDirectoRadio"))
        {
            // tipo is not consulted here, so every live radio module gets the same URL. If
            // directosRadio exists but has no URL, null is returned rather than urlContent.
            if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null
                    && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio() != null)
                return EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent();
        }
        // Reached for ordinary modules, for now-next modules with no matching station, and
        // whenever the structure chain is incomplete.
        return urlContent;
    }

    public boolean isNoLabels()
    {
        return noLabels;
    }

    public List<Item> getLinks()
    {
        return links;
    }
}
