package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one regional station: its id (the live asset id) and its short name n.
 */
public class Emi {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("n")
    @Expose
    private String n;

    public String getId() {
        return id;
    }

    public String getN() {
        return n;
    }

}
