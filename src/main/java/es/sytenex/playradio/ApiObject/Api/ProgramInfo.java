/*
 * Gson-mapped description of a programme: title, html page url, channel permalink, age range with
 * its uid, programme type with its id, and an out-of-emission flag. Each field has a matching
 * getter and setter, so code can build or adjust an instance after Gson fills it.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProgramInfo {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("htmlUrl")
    @Expose
    private String htmlUrl;

    @SerializedName("channelPermalink")
    @Expose
    private String channelPermalink;

    /**
     * ageRange and ageRangeUid arrive as separate keys, as do programType and programTypeId;
     * nothing here checks that each pair agrees.
     */
    @SerializedName("ageRangeUid")
    @Expose
    private String ageRangeUid;

    @SerializedName("ageRange")
    @Expose
    private String ageRange;

    @SerializedName("programType")
    @Expose
    private String programType;

    @SerializedName("programTypeId")
    @Expose
    private String programTypeId;

    /**
     * outOfEmission is a primitive boolean, so a missing JSON key leaves it false rather than
     * null.
     */
    @SerializedName("outOfEmission")
    @Expose
    private boolean outOfEmission;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }


    public String getChannelPermalink() {
        return channelPermalink;
    }

    public void setChannelPermalink(String channelPermalink) {
        this.channelPermalink = channelPermalink;
    }


    public String getAgeRangeUid() {
        return ageRangeUid;
    }

    public void setAgeRangeUid(String ageRangeUid) {
        this.ageRangeUid = ageRangeUid;
    }


    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }


    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }


    public String getProgramTypeId() {
        return programTypeId;
    }

    public void setProgramTypeId(String programTypeId) {
        this.programTypeId = programTypeId;
    }


    /**
     * The getter uses the is prefix for the boolean, so bean-style tools see the property as
     * outOfEmission.
     */
    public boolean isOutOfEmission() {
        return outOfEmission;
    }

    public void setOutOfEmission(boolean outOfEmission) {
        this.outOfEmission = outOfEmission;
    }

}
