/*
 * Gson model holding an integer type id and a program reference string; a missing "typeId" reads
 * as 0, which callers cannot tell apart from a real 0.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Especial implements Serializable {
    private final static long serialVersionUID = -8935112463085821942L;

    @SerializedName("typeId")
    @Expose
    private int typeId;

    @SerializedName("programRefid")
    @Expose
    private String programRefid;


    public String getProgramRefid() {
        return programRefid;
    }

    public int getTypeId() {
        return typeId;
    }

}
