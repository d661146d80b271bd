package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one regional group of stations: the community name c, its stations and its main
 * program. Keys missing from the JSON leave their fields null.
 */
public class Territoriales {

    @SerializedName("c")
    @Expose
    private String c;

    @SerializedName("emi")
    @Expose
    private List<Emi> emi;

    @SerializedName("idMainProgram")
    @Expose
    private String idMainProgram;

    @SerializedName("titleMainProgram")
    @Expose
    private String titleMainProgram;

    public String getC() {
        return c;
    }

    public List<Emi> getEmi() {
        return emi;
    }

    public String getIdMainProgram() {
        return idMainProgram;
    }

    public String getTitleMainProgram() {
        return titleMainProgram;
    }

}
