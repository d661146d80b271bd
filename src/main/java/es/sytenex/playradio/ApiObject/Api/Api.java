/*
 * Gson-mapped holder for a paged API result: the JSON keys page, query and recoData fill the three
 * fields, which callers read through getters only.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public  class Api {

    @SerializedName("page")
    @Expose
    private Page page;

    @SerializedName("query")
    @Expose
    private String query;

    @SerializedName("recoData")
    @Expose
    private RecoData recoData;

    public String getQuery() {
        return query;
    }

    public Page getPage() {
        return page;
    }

    public RecoData getRecoData() {
        return recoData;
    }

}
