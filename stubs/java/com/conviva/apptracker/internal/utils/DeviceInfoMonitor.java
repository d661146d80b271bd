// Stand-in for the analytics tracker's device state checks (not served).
package com.conviva.apptracker.internal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

public final class DeviceInfoMonitor {
    private DeviceInfoMonitor() {
    }

    /**
     * True while the screen is off.
     */
    public static boolean inSleepingMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && !powerManager.isInteractive();
    }

    /**
     * True while this app's process is in the foreground or visible.
     */
    public static boolean isVisible(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
