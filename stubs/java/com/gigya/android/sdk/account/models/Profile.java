// Stand-in for the sign-in SDK's account profile (not served): the e-mail the account was
// registered with.
package com.gigya.android.sdk.account.models;

public class Profile {
    private String email;

    public String getEmail() {
        return email;
    }
}
