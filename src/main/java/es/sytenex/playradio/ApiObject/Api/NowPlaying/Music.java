/*
 * Gson model for one track in now-playing data, linking its album, title, artist list and image
 * URL; NowPlaying reaches it through the list in Metadata. A key absent from the JSON leaves its
 * field null.
 */
package es.sytenex.playradio.ApiObject.Api.NowPlaying;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Music {

    @SerializedName("album")
    private Album album;

    @SerializedName("title")
    private String title;

    @SerializedName("artists")
    private List<Artists> artists;

    /**
     * The JSON key is spelled "URLimagen" in mixed case, and the annotation must match it exactly
     * for Gson to fill this field.
     */
    @SerializedName("URLimagen")
    private String urlImagen;

    public Album getAlbum() {
        return album;
    }

    public String getTitle() {
        return title;
    }

    public List<Artists> getArtists() {
        return artists;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

}
