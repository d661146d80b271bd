/*
 * Top of the now-playing response: Gson fills metadata from the "metadata" key, and Metadata in
 * turn yields the Music list.
 */
package es.sytenex.playradio.ApiObject.Api.NowPlaying;

import com.google.gson.annotations.SerializedName;

public class NowPlaying {

    @SerializedName("metadata")
    private Metadata metadata;

    public Metadata getMetadata() {
        return metadata;
    }

}
