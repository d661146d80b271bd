package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Paging block of an API response. Unlike the stats page, the counters are numbers; a missing key
 * reads as 0.
 */
public class Page {

    @SerializedName("total")
    @Expose
    private int total;

    @SerializedName("totalPages")
    @Expose
    private int totalPages;

    /**
     * Stays null, not empty, when the items key is missing.
     */
    @SerializedName("items")
    @Expose
    private List<Item> items = null;

    public List<Item> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalPages() {
        return totalPages;
    }

}
