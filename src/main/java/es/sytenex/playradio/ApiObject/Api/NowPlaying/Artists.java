/*
 * Gson model for one artist entry; Music holds a list of these, each giving just the JSON "name"
 * value.
 */
package es.sytenex.playradio.ApiObject.Api.NowPlaying;

import com.google.gson.annotations.SerializedName;

public class Artists {

    @SerializedName ("name")
    private String name;

    public String getName() {
        return name;
    }
}
