/*
 * Holds one program id that Gson writes under the "program" key; it has only a setter, so the id
 * must be set before serializing or the field stays null.
 */
package es.sytenex.playradio.ApiObject.Gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddFavoriteBody
{

    @SerializedName("program")
    @Expose
    private String idProgram;

    public void setIdProgram(String pIdProgram)
    {
        this.idProgram = pIdProgram;
    }
}
