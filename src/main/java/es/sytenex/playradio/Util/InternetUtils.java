package es.sytenex.playradio.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import es.sytenex.playradio.R;

public class InternetUtils {

    /**
     * True when the device has an active, connected network of any type.
     */
    public static boolean checkInternet(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Same as checkInternet, and when there is no connection a toast tells the user so.
     */
    public static boolean checkInternetWithErrorToast(Context context) {
        boolean connected = checkInternet(context);
        if (!connected && context != null) {
            Toast.makeText(context, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
        }
        return connected;
    }

    /**
     * True when the active network is mobile data (so playback may cost the user data); false on
     * Wi-Fi, ethernet or with no connection.
     */
    public static boolean checkInternetWithMobileData(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }
}
