/*
 * Gson model for one album in now-playing data; only its JSON "name" value is read.
 */
package es.sytenex.playradio.ApiObject.Api.NowPlaying;

import com.google.gson.annotations.SerializedName;

public class Album {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
