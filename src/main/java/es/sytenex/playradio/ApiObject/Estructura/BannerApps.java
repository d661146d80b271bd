/*
 * Gson model for a banner promoting an app, with the same title, active flag and phone and tablet
 * image URLs as the other banners, plus an "appAndroid" string. A missing "active" key leaves
 * active false, and missing string keys leave their fields null.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerApps implements Serializable {
    private final static long serialVersionUID = 5686637995688560619L;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("active")
    @Expose
    private boolean active;

    @SerializedName("imagemobile")
    @Expose
    private String imagemobile;

    @SerializedName("imagetablet")
    @Expose
    private String imagetablet;

    @SerializedName("appAndroid")
    @Expose
    private String appAndroid;

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public String getImagemobile() {
        return imagemobile;
    }

    public String getImagetablet() {
        return imagetablet;
    }

    public String getAppAndroid() {
        return appAndroid;
    }

}
