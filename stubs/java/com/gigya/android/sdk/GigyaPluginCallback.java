// Stand-in for the sign-in SDK's screen-set callback (not served). The screen reports its outcome
// (onLogin, onError or onCanceled) and then always onHide with the reason it closed:
// "finished", "error" or "canceled".
package com.gigya.android.sdk;

import com.gigya.android.sdk.network.GigyaError;

public abstract class GigyaPluginCallback<A> {
    public void onLogin(A accountObj) {
    }

    public void onError(GigyaError error) {
    }

    public void onCanceled() {
    }

    public void onHide(String reason) {
    }
}
