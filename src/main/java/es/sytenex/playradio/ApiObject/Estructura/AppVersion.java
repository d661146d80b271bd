/*
 * Gson model holding the Android version string and its notes, each null when absent; unlike most
 * neighbouring models, it is not Serializable.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersion {

    @SerializedName("android")
    @Expose
    private String android;

    @SerializedName("notesAndroid")
    @Expose
    private String notesAndroid;

    public String getAndroid() {
        return android;
    }

    public String getNotesAndroid() {
        return notesAndroid;
    }

}
