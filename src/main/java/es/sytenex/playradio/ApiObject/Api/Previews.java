/*
 * Gson-mapped holder of a single string read from the vertical key, exposed through one getter.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Previews {

    @SerializedName("vertical")
    @Expose
    private String vertical;


    public String getVertical() {
        return vertical;
    }


}
