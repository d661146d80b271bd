/*
 * Reads profile settings from JSON. Three of them arrive as strings and are exposed as booleans,
 * while default_lang and subtitles are returned as received.
 */
package es.sytenex.playradio.ApiObject.Gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GigyaUserProfile
{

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

    /**
     * True only for the exact, case-sensitive text "enabled"; null, "disabled", "Enabled" or any
     * other value gives false. getDownloadsLang and getTrailerReproduction apply the same rule.
     */
    public boolean getContReproduction()
    {
        return contReproduction != null && contReproduction.equals("enabled");
    }

    public String getDefaultLang()
    {
        return defaultLang;
    }

    public boolean getDownloadsLang()
    {
        return downloadsLang != null && downloadsLang.equals("enabled");
    }

    public String getSubtitles()
    {
        return subtitles;
    }

    public boolean getTrailerReproduction()
    {
        return trailerReproduction != null && trailerReproduction.equals("enabled");
    }
}
