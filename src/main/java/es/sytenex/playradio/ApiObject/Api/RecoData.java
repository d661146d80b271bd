/*
 * Gson-mapped recommendation query data: the _id key maps to id, plus dataset, queryItem,
 * queryCriteria and querySize, all strings read through getters only.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecoData {


    @SerializedName("_id")
    @Expose
    private String id;

    @SerializedName("dataset")
    @Expose
    private String dataset;

    @SerializedName("queryItem")
    @Expose
    private String queryItem;

    @SerializedName("queryCriteria")
    @Expose
    private String queryCriteria;

    /**
     * querySize is kept as a String, so callers must parse it themselves before using it as a
     * number.
     */
    @SerializedName("querySize")
    @Expose
    private String querySize;

    public String getId() {
        return id;
    }

    public String getDataset() {
        return dataset;
    }

    public String getQueryItem() {
        return queryItem;
    }

    public String getQueryCriteria() {
        return queryCriteria;
    }

    public String getQuerySize() {
        return querySize;
    }

}
