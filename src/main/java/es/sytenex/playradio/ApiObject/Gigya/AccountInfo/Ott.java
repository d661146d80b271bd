/*
 * Carries the subscription block of the account data: three boolean flags plus the subscription
 * type and expiration date, both kept as raw strings.
 */
package es.sytenex.playradio.ApiObject.Gigya.AccountInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ott {

    /**
     * Missing flags read as false after parsing, because primitive booleans cannot hold null.
     */
    @SerializedName("commercialComm")
    @Expose
    private boolean commercialComm;
    @SerializedName("automaticRenew")
    @Expose
    private boolean automaticRenew;
    @SerializedName("subscriptionType")
    @Expose
    private String subscriptionType;
    /**
     * Taken exactly as sent; nothing here compares it with expirationDate.
     */
    @SerializedName("activeSubscription")
    @Expose
    private boolean activeSubscription;
    /**
     * Kept as the unparsed JSON string, so any date parsing and format handling fall to the code
     * that reads it, which must also allow for null.
     */
    @SerializedName("expirationDate")
    @Expose
    private String expirationDate;

    public boolean isCommercialComm() {
        return commercialComm;
    }

    public void setCommercialComm(boolean commercialComm) {
        this.commercialComm = commercialComm;
    }

    public boolean isAutomaticRenew() {
        return automaticRenew;
    }

    public void setAutomaticRenew(boolean automaticRenew) {
        this.automaticRenew = automaticRenew;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public boolean isActiveSubscription() {
        return activeSubscription;
    }

    public void setActiveSubscription(boolean activeSubscription) {
        this.activeSubscription = activeSubscription;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

}
