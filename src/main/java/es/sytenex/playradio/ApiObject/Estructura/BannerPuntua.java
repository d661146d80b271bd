/*
 * Gson model for the banner Estructura reads from "bannerPuntua", with a title, body text, button
 * label and separate phone and tablet image URLs. Unlike BannerAccion it carries no target URL.
 * Its active flag is a primitive, so a missing key reads as false; missing strings stay null.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerPuntua implements Serializable {
    private final static long serialVersionUID = 3685092478188214690L;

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

}
