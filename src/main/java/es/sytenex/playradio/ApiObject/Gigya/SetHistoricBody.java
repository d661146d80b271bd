/*
 * Carries one playback update: cmsId, tipology, progress, duration, a paidContent flag and a
 * sessionId, each under a JSON key of the same name. Getters and setters pass values through
 * without checks, so nothing here keeps progress within duration or requires either value to be
 * positive. Fields that are never set give 0, false or null.
 */
package es.sytenex.playradio.ApiObject.Gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetHistoricBody
{

    @SerializedName("cmsId")
    @Expose
    private String cmsId;
    @SerializedName("tipology")
    @Expose
    private String tipology;
    /**
     * No unit is fixed or converted here, so progress and duration are only comparable if the
     * caller sets both in the same unit.
     */
    @SerializedName("progress")
    @Expose
    private long progress;
    @SerializedName("duration")
    @Expose
    private long duration;
    @SerializedName("paidContent")
    @Expose
    private boolean paidContent;
    @SerializedName("sessionId")
    @Expose
    private String sessionId;

    public long getProgress()
    {
        return progress;
    }

    public void setProgress(long pProgress)
    {
        this.progress = pProgress;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long pDuration)
    {
        this.duration = pDuration;
    }

    public String getCmsId()
    {
        return cmsId;
    }

    public void setCmsId(String pCmsId)
    {
        this.cmsId = pCmsId;
    }

    public String getTipology()
    {
        return tipology;
    }

    public void setTipology(String pTipology)
    {
        this.tipology = pTipology;
    }

    public boolean isPaidContent()
    {
        return paidContent;
    }

    public void setPaidContent(boolean pPaidContent)
    {
        this.paidContent = pPaidContent;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }
}
