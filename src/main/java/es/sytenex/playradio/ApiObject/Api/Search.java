/*
 * Gson-mapped search result split into programs, videos and audios, each an Api page; the has
 * methods test for non-empty item lists before callers read them.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Search {

    @SerializedName("programs")
    @Expose
    private Api programs;

    @SerializedName("videos")
    @Expose
    private Api videos;

    @SerializedName("audios")
    @Expose
    private Api audios;

    public Api getPrograms() {
        return programs;
    }

    /**
     * Prefers videos and falls back to audios only when videos is null, even if videos has no
     * items.
     */
    public Api getMultimedias() {
        if (videos == null)
            return audios;
        else
            return videos;
    }

    public boolean hasPrograms () {
        return programs != null && programs.getPage() != null && programs.getPage().getItems() != null && !programs.getPage().getItems().isEmpty();
    }

    /**
     * True when videos or audios has a page with a non-empty items list; && binds tighter than ||,
     * so each side is checked whole.
     */
    public boolean hasMultimedias () {
        return (videos != null && videos.getPage() != null && videos.getPage().getItems() != null && !videos.getPage().getItems().isEmpty()
        ||
        audios != null && audios.getPage() != null && audios.getPage().getItems() != null && !audios.getPage().getItems().isEmpty());
    }

}
