/*
 * Request body whose items list of SparkGetPreviewsBodyItem is set by the caller and written by
 * Gson under items; it is null until setItems runs.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SparkGetPreviewsBody {

    @SerializedName("items")
    private List<SparkGetPreviewsBodyItem> items;

    public List<SparkGetPreviewsBodyItem> getItems() {
        return items;
    }

    public void setItems(List<SparkGetPreviewsBodyItem> items) {
        this.items = items;
    }


}
