/*
 * Gson model for the action banner that Estructura reads from "bannerAccion": a title, body text,
 * button label and target URL, plus separate image URLs for phone and tablet layouts. The active
 * flag is a primitive boolean, so a missing "active" key reads as false rather than null, while
 * missing string keys leave their fields null.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerAccion implements Serializable {

    private final static long serialVersionUID = 5966851431468012796L;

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

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("textButton")
    @Expose
    private String textButton;

    @SerializedName("url")
    @Expose
    private String url;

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

    public String getText() {
        return text;
    }

    public String getTextButton() {
        return textButton;
    }

    public String getUrl() {
        return url;
    }

}
