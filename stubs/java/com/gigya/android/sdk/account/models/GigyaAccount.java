// Stand-in for the sign-in SDK's account model (not served): the signed-in local account, read
// with Gson from the same JSON as accounts.getAccountInfo.
package com.gigya.android.sdk.account.models;

import com.google.gson.annotations.SerializedName;

public class GigyaAccount {
    @SerializedName("UID")
    private String uid;
    private Profile profile;

    public String getUID() {
        return uid;
    }

    public Profile getProfile() {
        return profile;
    }
}
