/*
 * Identifies one item by id and tipology under the "id" and "tipology" keys. It is sent nested
 * inside AddItemToListBody under that class's "item" key.
 */
package es.sytenex.playradio.ApiObject.Gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddItemToListItemBody
{

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("tipology")
    @Expose
    private String tipology;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getTipology()
    {
        return tipology;
    }

    public void setTipology(String tipology)
    {
        this.tipology = tipology;
    }
}
