package es.sytenex.playradio.Player;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.api.GigyaApiResponse;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test code only: the signed-in account's info as an account with an active subscription would
 * have it (the sign-in stand-in itself always answers "no subscription"). Everything else goes to
 * the stand-in.
 */
@Implements(Gigya.class)
public class SubscribedAccount {
    /** The signature timestamp the account info carries. */
    static String signatureTimestamp = "1700000000";

    @RealObject
    private Gigya real;

    @Implementation
    public void send(String api, Map<String, Object> params, GigyaCallback<GigyaApiResponse> callback) {
        if ("accounts.getAccountInfo".equals(api) && real.isLoggedIn()) {
            String info = "{\"UID\":\"sub-uid\",\"UIDSignature\":\"sub-signature\",\"signatureTimestamp\":\"" + signatureTimestamp
                    + "\",\"data\":{\"ott\":{\"activeSubscription\":true,\"subscriptionType\":\"monthly\"}}}";
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new GigyaApiResponse(info)));
        } else {
            reflector(GigyaReflector.class, real).send(api, params, callback);
        }
    }

    @ForType(Gigya.class)
    interface GigyaReflector {
        @Direct
        void send(String api, Map<String, Object> params, GigyaCallback<GigyaApiResponse> callback);
    }
}
