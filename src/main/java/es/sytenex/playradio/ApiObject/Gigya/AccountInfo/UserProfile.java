/*
 * One element of the profile list held by Data, binding nine string keys from the JSON, among them
 * a name, id, avatar and several language and playback settings, each with a getter and setter.
 */
package es.sytenex.playradio.ApiObject.Gigya.AccountInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Snake_case JSON keys map to camelCase fields through SerializedName, so the key strings, not
     * the field names, must match the response.
     */
    @SerializedName("cont_reproduction")
    @Expose
    private String contReproduction;
    /**
     * Settings like this one are strings, not booleans, so a value such as "true" is kept as text
     * and callers must compare it themselves.
     */
    @SerializedName("trailer_reproduction")
    @Expose
    private String trailerReproduction;
    @SerializedName("subtitles")
    @Expose
    private String subtitles;
    @SerializedName("default_lang")
    @Expose
    private String defaultLang;
    /**
     * Held as a string: a JSON number under this key is read into its text form, and ids should be
     * compared with equals.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("downloads_lang")
    @Expose
    private String downloadsLang;
    /**
     * Any key left out of the response leaves its field null, since Gson sets only the keys it
     * finds.
     */
    @SerializedName("target")
    @Expose
    private String target;

    public String getContReproduction() {
        return contReproduction;
    }

    public void setContReproduction(String contReproduction) {
        this.contReproduction = contReproduction;
    }

    public String getTrailerReproduction() {
        return trailerReproduction;
    }

    public void setTrailerReproduction(String trailerReproduction) {
        this.trailerReproduction = trailerReproduction;
    }

    public String getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(String subtitles) {
        this.subtitles = subtitles;
    }

    public String getDefaultLang() {
        return defaultLang;
    }

    public void setDefaultLang(String defaultLang) {
        this.defaultLang = defaultLang;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDownloadsLang() {
        return downloadsLang;
    }

    public void setDownloadsLang(String downloadsLang) {
        this.downloadsLang = downloadsLang;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

}
