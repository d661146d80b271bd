/*
 * Root Gson model of the app's structure response, gathering version and refresh numbers, feature
 * flags, logo URLs, stats, banner models and the app layout. Gson fills each field from the JSON
 * key named in its @SerializedName, and the getters hand these back unchanged, so callers move
 * from here into AppMode, Stats and the Banner classes. Primitive ints and booleans fall back to 0
 * and false when a key is absent, while object fields fall back to null.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Estructura implements Serializable {


    private final static long serialVersionUID = 5683935019240987972L;

    /**
     * version, refresh, segment and segmentc read 0 when their keys are missing, so a 0 here can
     * mean the key was absent.
     */
    @SerializedName("version")
    @Expose
    private int version;

    @SerializedName("refresh")
    @Expose
    private int refresh;

    @SerializedName("segment")
    @Expose
    private int segment;

    @SerializedName("segmentc")
    @Expose
    private int segmentc;

    /**
     * Mapped from the "radio" key, but read through getAppMode rather than a getter named after
     * the key.
     */
    @SerializedName("radio")
    @Expose
    private AppMode radio;

    @SerializedName("digitalVOD")
    @Expose
    private boolean digitalVOD;

    /**
     * The JSON key is spelled "digitaLIVE" with a single L before LIVE; the annotation must keep
     * that exact spelling for Gson to match it.
     */
    @SerializedName("digitaLIVE")
    @Expose
    private boolean digitaLIVE;

    @SerializedName("subsaux")
    @Expose
    private boolean subsaux;

    @SerializedName("login")
    @Expose
    private boolean login;

    @SerializedName("urlLogoArteLite")
    @Expose
    private String urlLogoArteLite;

    @SerializedName("stats")
    @Expose
    private Stats stats;

    @SerializedName("expirationTime")
    @Expose
    private int expirationTime;

    @SerializedName("banner")
    @Expose
    private Banner banner;

    @SerializedName("bannerPuntua")
    @Expose
    private BannerPuntua bannerPuntua;

    @SerializedName("bannerAccion")
    @Expose
    private BannerAccion bannerAccion;

    @SerializedName("bannerInformacion")
    @Expose
    private BannerInformacion bannerInformacion;

    @SerializedName("fechaModificacion")
    @Expose
    private String fechaModificacion;

    @SerializedName("urlLogo")
    @Expose
    private String urlLogo;

    @SerializedName("apiAux")
    @Expose
    private boolean apiAux;

    @SerializedName("aodTranscription")
    @Expose
    private boolean aodTranscription;

    @SerializedName("enableListenFromStart")
    @Expose
    private boolean enableListenFromStart;

    @SerializedName("aodMp3")
    @Expose
    private  boolean aodMp3;

    public int getVersion() {
        return version;
    }

    public int getRefresh() {
        return refresh;
    }

    public int getSegment() {
        return segment;
    }

    public int getSegmentc() {
        return segmentc;
    }

    public boolean isDigitalVOD() {
        return digitalVOD;
    }

    public boolean isDigitaLIVE() {
        return digitaLIVE;
    }

    public boolean isSubsaux() {
        return subsaux;
    }

    public boolean isLogin() {
        return login;
    }

    public String getUrlLogoArteLite() {
        return urlLogoArteLite;
    }

    public Stats getStats() {
        return stats;
    }

    /**
     * Returns the layout parsed from "radio"; null if that key is absent.
     */
    public AppMode getAppMode() {
        return radio;
    }

    public Banner getBanner() {
        return banner;
    }

    public BannerPuntua getBannerPuntua() {
        return bannerPuntua;
    }

    public BannerAccion getBannerAccion() {
        return bannerAccion;
    }

    public BannerInformacion getBannerInformacion() {
        return bannerInformacion;
    }

    public boolean isApiAux() {
        return apiAux;
    }

    public boolean isAodTranscription() {
        return aodTranscription;
    }

    public boolean isEnableListenFromStart() {
        return enableListenFromStart;
    }

    public boolean isAodMp3() {
        return aodMp3;
    }
}
