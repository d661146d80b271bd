package es.sytenex.playradio.Util;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GPlayServicesUtils {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * True when Google Play services is installed and up to date. Otherwise false, after showing
     * Google's dialog to install, update or enable it when the user can fix the problem; an
     * unfixable device gets no dialog. Closing the dialog finishes the activity, so the splash
     * does not stay stuck.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Dialog dialog = apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                if (dialog != null) {
                    dialog.setOnCancelListener(d -> activity.finish());
                    dialog.show();
                }
            }
            return false;
        }
        return true;
    }
}
