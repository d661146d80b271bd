/*
 * Mirrors the keys of GigyaUserProfile for writing. The three boolean setters store "enabled" or
 * "disabled", the reverse of how GigyaUserProfile reads them, and the language and subtitle
 * strings are stored as given.
 */
package es.sytenex.playradio.ApiObject.Gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModifyProfileBody
{

    /**
     * Every field stays null until its setter runs. Gson leaves null fields out by default, so a
     * setting that is never set is not sent at all, and a caller can send only the settings it
     * changes.
     */
    @SerializedName("cont_reproduction")
    @Expose
    private String contReproduction = null;
    @SerializedName("default_lang")
    @Expose
    private String defaultLang = null;
    @SerializedName("downloads_lang")
    @Expose
    private String downloadsLang = null;
    @SerializedName("subtitles")
    @Expose
    private String subtitles = null;
    @SerializedName("trailer_reproduction")
    @Expose
    private String trailerReproduction = null;

    public void setContReproduction(boolean pContReproduction)
    {
        this.contReproduction = pContReproduction ? "enabled" : "disabled";
    }

    public void setDefaultLang(String pDefaultLang)
    {
        this.defaultLang = pDefaultLang;
    }

    public void setDownloadsLang(boolean pDownloadsLang)
    {
        this.downloadsLang = pDownloadsLang ? "enabled" : "disabled";
    }

    public void setSubtitles(String pSubtitles)
    {
        this.subtitles = pSubtitles;
    }

    public void setTrailerReproduction(boolean pTrailerReproduction)
    {
        this.trailerReproduction = pTrailerReproduction ? "enabled" : "disabled";
    }
}
