/*
 * Gson model for the information banner that Estructura reads from "bannerInformacion": a title,
 * body text and button label, plus two flags, active and enableAccess. Both flags are primitive
 * booleans, so an absent key reads as false rather than null; absent strings stay null.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerInformacion implements Serializable {

    private final static long serialVersionUID = 7094005384741847488L;

    @SerializedName("active")
    @Expose
    private boolean active;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("textButton")
    @Expose
    private String textButton;

    @SerializedName("enableAccess")
    @Expose
    private boolean enableAccess;

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnableAccess() {
        return enableAccess;
    }

    public String getText() {
        return text;
    }

    public String getTextButton() {
        return textButton;
    }

}
