/*
 * One history entry for SetHistoricArrayBody, holding dates, cmsId, tipology, progress and
 * mediaStatus under keys of the same names. Only setters exist, so it is filled and then
 * serialized. The dates are plain strings with no format applied here. Unlike the string fields,
 * progress and mediaStatus are primitives that start at 0, so they are always written even when
 * never set.
 */
package es.sytenex.playradio.ApiObject.Gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetHistoricArrayBodyItem
{

    @SerializedName("creationDate")
    @Expose
    private String creationDate = null;
    @SerializedName("updateDate")
    @Expose
    private String updateDate = null;
    @SerializedName("cmsId")
    @Expose
    private String cmsId = null;
    @SerializedName("tipology")
    @Expose
    private String tipology = null;
    @SerializedName("progress")
    @Expose
    private long progress = 0;
    @SerializedName("mediaStatus")
    @Expose
    private int mediaStatus = 0;

    public void setCreationDate(String pCreationDate)
    {
        this.creationDate = pCreationDate;
    }

    public void setUpdateDate(String pUpdateDate)
    {
        this.updateDate = pUpdateDate;
    }

    public void setCmsId(String pCmsId)
    {
        this.cmsId = pCmsId;
    }

    public void setTipology(String pTipology)
    {
        this.tipology = pTipology;
    }

    public void setProgress(long pProgress)
    {
        this.progress = pProgress;
    }

    public void setMediaStatus(int pMediaStatus)
    {
        this.mediaStatus = pMediaStatus;
    }
}
