/*
 * Wraps the "music" array of now-playing data as a list of Music entries, null when the key is
 * absent.
 */
package es.sytenex.playradio.ApiObject.Api.NowPlaying;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Metadata {

    @SerializedName("music")
    private List<Music> musicList;

    public List<Music> getMusicList() {
        return musicList;
    }

}
