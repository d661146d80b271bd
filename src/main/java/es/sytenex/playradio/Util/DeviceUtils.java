package es.sytenex.playradio.Util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;
import android.provider.Settings;

import java.io.File;

public class DeviceUtils {

    /**
     * Tablet layouts are used from a smallest screen width of 600 dp, whatever the orientation.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The device's Android ID (per device, user and app signing key). Some devices have none: with
     * canBeNull the caller then gets null and leaves the id out (recommendations, analytics);
     * without it "" is returned, for fields that must carry a value (the history session id).
     */
    public static String getDeviceId(Context context, boolean canBeNull) {
        String deviceId = null;
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (deviceId == null || deviceId.isEmpty()) {
            return canBeNull ? null : "";
        }
        return deviceId;
    }

    /**
     * Free space, in MB, where video downloads are stored: app-specific external storage, or
     * internal storage when there is none (the same choice RTVEAudioApp makes).
     */
    public static long getFreeStorageInMB(Context context) {
        File directory = context.getExternalFilesDir(null);
        if (directory == null) {
            directory = context.getFilesDir();
        }
        StatFs statFs = new StatFs(directory.getPath());
        return statFs.getAvailableBytes() / (1024 * 1024);
    }

    /**
     * RAM the system can still give to apps, in MB (1 MB = 1,048,576 bytes). Callers skip
     * autoplaying previews below 500.
     */
    public static double getAvaliableDeviceRAMInMB(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem / (1024.0 * 1024.0);
    }
}
