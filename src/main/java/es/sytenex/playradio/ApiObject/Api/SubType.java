package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an item's sub-type; only its numeric id is kept (130734 marks a film).
 */
public class SubType {

    @SerializedName("id")
    @Expose
    private int id;

    public int getId() {
        return id;
    }

}
