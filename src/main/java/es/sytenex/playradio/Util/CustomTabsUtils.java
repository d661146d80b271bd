package es.sytenex.playradio.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

public class CustomTabsUtils {

    /**
     * Opens url in a Custom Tab of the default browser, or in the browser itself when it has no
     * Custom Tabs support. A null url, or a device with no browser, opens nothing.
     */
    public static void launchCustomTabItem(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .build();
            // Started from a non-activity context the tab needs a task of its own.
            if (!(context instanceof Activity)) {
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (Exception ignored) {
        }
    }
}
