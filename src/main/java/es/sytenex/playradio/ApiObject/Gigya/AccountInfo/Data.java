/*
 * Holds the data section of an account-info JSON response as Gson binds it, joining three boolean
 * flags with a nested profile, a list of viewer profiles and a subscription block, each reached
 * through a getter and setter pair.
 */
package es.sytenex.playradio.ApiObject.Gigya.AccountInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    /**
     * Primitive booleans come out false when their key is absent, so false cannot tell a missing
     * key from an explicit false.
     */
    @SerializedName("personalization")
    @Expose
    private boolean personalization;
    @SerializedName("subscribe")
    @Expose
    private boolean subscribe;
    @SerializedName("terms")
    @Expose
    private boolean terms;
    /**
     * getProfile and setProfile read and write this field even though their names differ from its
     * JSON key.
     */
    @SerializedName("gigyaUserProfile")
    @Expose
    private Profile gigyaUserProfile;
    @SerializedName("userProfiles")
    @Expose
    private List<UserProfile> userProfiles = null;
    @SerializedName("ott")
    @Expose
    private Ott ott;

    public boolean isPersonalization() {
        return personalization;
    }

    public void setPersonalization(boolean personalization) {
        this.personalization = personalization;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public boolean isTerms() {
        return terms;
    }

    public void setTerms(boolean terms) {
        this.terms = terms;
    }

    public Profile getProfile() {
        return gigyaUserProfile;
    }

    public void setProfile(Profile gigyaUserProfile) {
        this.gigyaUserProfile = gigyaUserProfile;
    }

    public List<UserProfile> getUserProfiles() {
        return userProfiles;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getUserProfiles.
     */
    public void setUserProfiles(List<UserProfile> userProfiles) {
        this.userProfiles = userProfiles;
    }

    public Ott getOtt() {
        return ott;
    }

    public void setOtt(Ott ott) {
        this.ott = ott;
    }

}
