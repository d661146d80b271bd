/*
 * Gson-mapped set of four social network links read from the capitalised keys Twitter, Facebook,
 * Instagram and Youtube; the SerializedName annotations map them onto the lower-case fields.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RrssApp {

    @SerializedName("Twitter")
    @Expose
    private String twitter;

    @SerializedName("Facebook")
    @Expose
    private String facebook;

    @SerializedName("Instagram")
    @Expose
    private String instagram;

    @SerializedName("Youtube")
    @Expose
    private String youtube;


    public String getTwitter() {
        return twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getYoutube() {
        return youtube;
    }



}
