/*
 * Binds the verified and unverified address lists of a JSON emails object; each list stays null
 * when its key is absent.
 */
package es.sytenex.playradio.ApiObject.Gigya.AccountInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Emails {

    @SerializedName("verified")
    @Expose
    private List<String> verified = null;
    /**
     * Elements are typed Object, so each holds whatever Java type Gson picks for the JSON value,
     * not always a String.
     */
    @SerializedName("unverified")
    @Expose
    private List<Object> unverified = null;

    public List<String> getVerified() {
        return verified;
    }

    public void setVerified(List<String> verified) {
        this.verified = verified;
    }

    public List<Object> getUnverified() {
        return unverified;
    }

    public void setUnverified(List<Object> unverified) {
        this.unverified = unverified;
    }

}
