package es.sytenex.playradio.ApiObject.Stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Root of a stats response; page is null when its key is missing.
 */
public class Stats {

    @SerializedName("page")
    @Expose
    private Page page;

    public Page getPage() {
        return page;
    }

}
