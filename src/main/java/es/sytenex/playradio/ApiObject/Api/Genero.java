/*
 * Gson-mapped genre record with three strings read from generoInf, generoInfUid and generoId;
 * there are getters but no setters or constructor, so Gson deserialization fills the fields.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Genero {

    @SerializedName("generoInf")
    @Expose
    private String generoInf;

    @SerializedName("generoInfUid")
    @Expose
    private String generoInfUid;

    @SerializedName("generoId")
    @Expose
    private String generoId;

    public String getGeneroInf() {
        return generoInf;
    }

    public String getGeneroInfUid() {
        return generoInfUid;
    }

    public String getGeneroId() {
        return generoId;
    }
}
