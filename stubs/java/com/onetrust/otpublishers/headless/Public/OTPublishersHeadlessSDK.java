// Stand-in for the consent SDK (not served): a plain banner (AlertDialog) with accept and reject,
// shown also where the app opens its privacy preferences. The choice is kept in the app's
// SharedPreferences (file "onetrust_consent") and answers every consent group: accept 1, reject
// 0, no choice yet -1. startSDK downloads nothing and completes with success.
package com.onetrust.otpublishers.headless.Public;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OTPublishersHeadlessSDK {

    private static final String PREFS = "onetrust_consent";
    private static final String KEY_CONSENT = "consent";

    private final Context mContext;
    private final List<OTEventListener> mListeners = new CopyOnWriteArrayList<>();

    public OTPublishersHeadlessSDK(Context context) {
        mContext = context.getApplicationContext();
    }

    public void addEventListener(OTEventListener listener) {
        mListeners.add(listener);
    }

    /**
     * The banner saves its choice when it is made, so no choice is ever pending here.
     */
    public void saveConsent(String interactionType) {
    }

    /**
     * Completes on the main thread with success; nothing is downloaded.
     */
    public void startSDK(String domainURL, String domainId, String languageCode, OTSdkParams otSdkParams, OTCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onSuccess(new OTResponse("OTSuccess", 200, "Consent data is kept on the device")));
    }

    public void showBannerUI(Activity activity, OTConfiguration otConfiguration) {
        new AlertDialog.Builder(activity)
                .setTitle("Tu privacidad")
                .setMessage("Usamos cookies y tecnologías similares para medir la audiencia y mejorar el servicio. Puedes aceptarlas o rechazarlas y cambiar tu elección en Ajustes.")
                .setPositiveButton("Aceptar todo", (dialog, which) -> choose(1))
                .setNegativeButton("Rechazar todo", (dialog, which) -> choose(0))
                .setCancelable(false)
                .show();
        for (OTEventListener listener : mListeners) {
            listener.onShowBanner(new OTUIDisplayReason("Banner shown by the app"));
        }
    }

    /**
     * 1 after accept, 0 after reject, -1 before any choice; the same for every group.
     */
    public int getConsentStatusForGroupId(String customGroupId) {
        return prefs().getInt(KEY_CONSENT, -1);
    }

    private void choose(int consent) {
        prefs().edit().putInt(KEY_CONSENT, consent).apply();
        for (OTEventListener listener : mListeners) {
            if (consent == 1) {
                listener.onBannerClickedAcceptAll();
            } else {
                listener.onBannerClickedRejectAll();
            }
            listener.allSDKViewsDismissed(consent == 1 ? "Banner - Allow All" : "Banner - Reject All");
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
