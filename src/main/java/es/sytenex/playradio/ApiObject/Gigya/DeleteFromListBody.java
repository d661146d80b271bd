/*
 * Holds a list id, a cmsId and a tipology under the "idList", "cmsId" and "tipology" keys. Only
 * setters exist, so the object is filled and then handed to Gson; any field not set stays null.
 */
package es.sytenex.playradio.ApiObject.Gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteFromListBody
{

    @SerializedName("idList")
    @Expose
    private String idList;

    @SerializedName("cmsId")
    @Expose
    private String cmsId;

    @SerializedName("tipology")
    @Expose
    private String tipology;

    public void setIdList(String pIdList)
    {
        this.idList = pIdList;
    }

    public void setCmsId(String pCmsId)
    {
        this.cmsId = pCmsId;
    }

    public void setTipology(String pTipology)
    {
        this.tipology = pTipology;
    }
}
