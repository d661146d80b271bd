/*
 * Pairs a list id with a nested AddItemToListItemBody, written by Gson as "idList" and "item". The
 * nested object carries the item's id and tipology, so both objects must be filled before the
 * outer one is serialized.
 */
package es.sytenex.playradio.ApiObject.Gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddItemToListBody
{

    @SerializedName("idList")
    @Expose
    private String idList;
    @SerializedName("item")
    @Expose
    private AddItemToListItemBody item;

    public String getIdList()
    {
        return idList;
    }

    public void setIdList(String idList)
    {
        this.idList = idList;
    }

    public AddItemToListItemBody getItem()
    {
        return item;
    }

    public void setItem(AddItemToListItemBody item)
    {
        this.item = item;
    }
}
