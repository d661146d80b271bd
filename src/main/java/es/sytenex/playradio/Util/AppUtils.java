package es.sytenex.playradio.Util;

import android.app.Activity;

import es.sytenex.playradio.Activity.MainActivity;

public class AppUtils {

    /**
     * Leaves the app: the live and on-demand audio players are stopped, as when the task is swiped
     * out of recents, and every activity of the task is finished. The process stays alive, so a
     * caller can start the splash screen right after this call to restart the app.
     */
    public static void exitApp(Activity activity) {
        try {
            if (MainActivity.getLiveAudioPlayerService() != null && MainActivity.getLiveAudioPlayerService().getBinder() != null)
                MainActivity.getLiveAudioPlayerService().getBinder().destroy();

            if (MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null)
                MainActivity.getVodAudioPlayerService().getBinder().destroy(null);
        } catch (Exception ignored) {
        }

        activity.finishAffinity();
    }
}
