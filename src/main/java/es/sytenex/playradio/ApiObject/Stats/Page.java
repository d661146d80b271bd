/*
 * One page of a paged stats response: paging counters plus the list of Item entries, read only
 * through getters after Gson parsing.
 */
package es.sytenex.playradio.ApiObject.Stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Page {
    /**
     * Every paging value is a string, so arithmetic such as offset plus size needs parsing first;
     * a JSON number here is kept as its text.
     */
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("size")
    @Expose
    private String size;
    @SerializedName("offset")
    @Expose
    private String offset;
    @SerializedName("total")
    @Expose
    private String total;
    @SerializedName("totalPages")
    @Expose
    private String totalPages;
    @SerializedName("numElements")
    @Expose
    private String numElements;
    @SerializedName("items")
    @Expose
    private List<Item> items = null;

    public List<Item> getItems() {
        return items;
    }

    public String getNumber() {
        return number;
    }

    public String getSize() {
        return size;
    }

    public String getOffset() {
        return offset;
    }

    public String getTotal() {
        return total;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public String getNumElements() {
        return numElements;
    }

}
