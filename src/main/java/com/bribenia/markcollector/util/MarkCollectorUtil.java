package com.bribenia.markcollector.util;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bribenia.markcollector.data.DataStore;
import com.bribenia.markcollector.model.ActiveTag;

import java.util.HashMap;

/**
 * Static device and data helpers that read through DataStore's context. Most catch any exception
 * and return a fallback ("", {0, 0}, false or null) instead of throwing.
 */
public class MarkCollectorUtil {

    /**
     * Get device's carrier operator name
     * @return String with the name of the carrier operator name
     */
    public static String getDeviceCarrier() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) DataStore.getInstance().getmContext().getSystemService(Context.TELEPHONY_SERVICE);
            return (telephonyManager != null) ? telephonyManager.getNetworkOperatorName() : "";
        } catch (Exception e) {
            e.printStackTrace ();
            return "";
        }
    }

    /**
     * Get the device's resolution
     * @return int array with [0] the shorter side, [1] the longer side
     */
    public static int[] getDeviceResolution() {
        try {
            int[] resolution = new int[2];
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) DataStore.getInstance().getmContext().getSystemService(Context.WINDOW_SERVICE);

            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                int mWidth = displayMetrics.widthPixels;
                int mHeight = displayMetrics.heightPixels;

                // Result is independent of orientation: 1080x2340 and 2340x1080 both give [1080,
                // 2340]. If no WindowManager is available, the array stays {0, 0}.
                if (mWidth >= mHeight) {
                    resolution[0] = mHeight;
                    resolution[1] = mWidth;
                } else {
                    resolution[0] = mWidth;
                    resolution[1] = mHeight;
                }
            }

            return resolution;
        } catch (Exception e) {
            e.printStackTrace ();
            return new int[]{0, 0};
        }
    }

    /**
     * Get the device's OS
     * @return The OS version of that device
     */
    public static String getDeviceOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Get the device's model
     * @return String with the device's model
     */
    public static String getDeviceModel() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Case-sensitive prefix test that avoids repeating the manufacturer. For example,
            // manufacturer "abc" with model "X1" gives "Abc X1", and model "abc X1" gives "Abc
            // X1".
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        } catch (Exception e) {
            e.printStackTrace ();
            return "";
        }
    }

    /**
     * Upper-cases the first letter after each whitespace run and leaves the other characters as
     * they are. Leading non-letters keep the flag set, so "1ab cd" becomes "1Ab Cd". Null or empty
     * input is returned unchanged.
     */
    private static String capitalize(String s) {
        try {
            if (TextUtils.isEmpty(s)) {
                return s;
            }
            char[] arr = s.toCharArray();
            boolean capitalizeNext = true;
            String phrase = "";
            for (char c : arr) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase += Character.toUpperCase(c);
                    capitalizeNext = false;
                    continue;
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase += c;
            }
            return phrase;
        } catch (Exception e) {
            e.printStackTrace ();
            return s;
        }

    }

    /**
     * Method to check if there's an active network connection
     *
     * @return true if there's internet connection, false if not!
     */
    public static boolean checkHasNetworkConnection() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) DataStore.getInstance().getmContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = null;
            if (connectivityManager != null) {
                netinfo = connectivityManager.getActiveNetworkInfo();
            }
            // A connection still being established counts as connected.
            return netinfo != null && netinfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace ();
            return false;
        }
    }

    /**
     * Get the last known location from the best available provider
     *
     * @return Location with the coordinates
     * @throws SecurityException
     */
    public static Location getLocation() throws SecurityException {
        try {
            String best;
            Criteria criteria = new Criteria();
            LocationManager locationManager = (LocationManager) DataStore.getInstance ().getmContext().getSystemService(Context.LOCATION_SERVICE);
            // Passing false lets a disabled provider be chosen. The last known location can then
            // be null. Any exception, including a SecurityException from missing location
            // permission, is caught here and yields null.
            best = locationManager.getBestProvider(criteria, false);
            return (best != null) ? locationManager.getLastKnownLocation(best) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get Device Orientation
     *
     * @return "portrait" if the device is in vertical mode or "landscape" if is in horizontal mode
     */
    public static String getDeviceOrientation() throws SecurityException {
        try {
            // Any orientation other than landscape, including undefined, reports "portrait". "not
            // available" appears only when reading the configuration throws.
            if (DataStore.getInstance().getmContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return "landscape";
            } else {
                return "portrait";
            }
        } catch (Exception e) {
            e.printStackTrace ();
            return "not available";
        }
    }

    /**
     * Get the device's Android ID.
     * @return Unique device id
     */
    public static String getUniqueDeviceId(){
        try {
            return Settings.Secure.getString(DataStore.getInstance().getmContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception E) {
            E.printStackTrace ();
            return "";
        }
    }

    /**
     * Method to get the uniqueSessionId to collect data
     *
     * @param affiliateId affiliate id, the device id is used when empty
     * @return affiliateId/deviceId-PID-millis
     */
    public static String getUniqueSessionId(String affiliateId) {
        try {
            // A null or empty affiliate id falls back to the Android ID.
            if (affiliateId == null || affiliateId.isEmpty()) {
                affiliateId = getUniqueDeviceId();
            }
            // Format is id-pid-millis, e.g. "abc-1234-1700000000000".
            return affiliateId + "-" + Process.myPid() + "-" + System.currentTimeMillis();
        } catch (Exception E) {
            E.printStackTrace ();
            return "";
        }
    }

    /**
     * Method to get the content id from the collected data.
     *
     * @param activeTag     MARK structure
     * @param mcdAnalytics  collected data
     * @return For "Player" events the assetInstanceId, productID or pageInstanceID, otherwise the pageInstanceID; empty if not found
     */
    public static String buildCid(ActiveTag activeTag, HashMap<String, Object> mcdAnalytics) {

        // Lookup order for Player events is rtveAsset.assetInstanceId, then
        // digitalData.product.productInfo.productID, then digitalData.pageInstanceID, then "".
        // This method catches nothing, so a nested value that is not a HashMap, or a leaf that is
        // not a String, throws ClassCastException to the caller.
        if(activeTag.getEvent().getEventType().equals("Player")){
            return (mcdAnalytics.containsKey("rtveAsset") && ((HashMap)mcdAnalytics.get("rtveAsset")).containsKey("assetInstanceId")) ? (String) ((HashMap)mcdAnalytics.get("rtveAsset")).get("assetInstanceId") :
                    (mcdAnalytics.containsKey("digitalData") && ((HashMap)mcdAnalytics.get("digitalData")).containsKey("product")
                            && ((HashMap)((HashMap)mcdAnalytics.get("digitalData")).get("product")).containsKey("productInfo")
                            && ((HashMap)((HashMap)((HashMap)mcdAnalytics.get("digitalData")).get("product")).get("productInfo")).containsKey("productID")) ?
                            (String) ((HashMap)((HashMap)((HashMap)mcdAnalytics.get("digitalData")).get("product")).get("productInfo")).get("productID") :
                            (mcdAnalytics.containsKey("digitalData") && ((HashMap)mcdAnalytics.get("digitalData")).containsKey("pageInstanceID"))?
                                    (String) ((HashMap)mcdAnalytics.get("digitalData")).get("pageInstanceID") : "";
        }else{
            return(mcdAnalytics.containsKey("digitalData") && ((HashMap)mcdAnalytics.get("digitalData")).containsKey("pageInstanceID"))?
                    (String) ((HashMap)mcdAnalytics.get("digitalData")).get("pageInstanceID") : "";
        }
    }

    /**
     * Method to verify if the input is an array of topics or string and return it as an array
     * @param topics Topics
     * @return Topics split
     */
    public static String[] castTopicsToArray(Object topics){
        // An existing String[] is returned as the same array. Null and other types give an empty
        // array.
        if(topics instanceof String[]){
            return (String[]) topics;
        }else if(topics instanceof String){
            // All whitespace is removed before splitting on '|': "news | sport" becomes ["news",
            // "sport"]. Trailing empty entries are dropped, so "a|" gives ["a"].
            return ((String) topics).replaceAll("\\s+","").split("\\|");
        }else{
            return new String[]{};
        }


    }

}
