/*
 * Static typed getters and setters over a single app-private preferences file, where each setter
 * commits its own one-key edit.
 */
package es.sytenex.playradio.Storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value store over one SharedPreferences file. init must run once, from the
 * Application, before any other call. Writes are applied asynchronously; reads see them at once.
 */
public class PreferencesManager {

    private static final String PREFERENCES_NAME = "es.sytenex.playradio.preferences";

    /**
     * Null until init runs, and every getter and setter dereferences it, so any earlier call
     * throws a NullPointerException.
     */
    private static SharedPreferences mPreferences;

    public static void init(Context context) {
        // Takes the application context, so keeping the preferences in a static field holds no
        // activity alive.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * defValue is returned only when the key is absent; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        // After removal, the getters return the caller's defValue for this key.
        mPreferences.edit().remove(key).apply();
    }
}
