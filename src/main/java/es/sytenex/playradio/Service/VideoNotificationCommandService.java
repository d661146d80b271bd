/*
 * Handles play/pause taps from the video notification by calling the listener stored in
 * VideoNotificationSingleton.
 */
package es.sytenex.playradio.Service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import es.sytenex.playradio.Singleton.VideoNotificationSingleton;

public class VideoNotificationCommandService extends IntentService {

    public VideoNotificationCommandService() {
        super("VideoNotificationCommandService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this method on a worker thread, so the toggle is posted to the main
        // looper. A missing listener throws there, and the exception is only printed.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                VideoNotificationSingleton.getInstance().getVideoNotificationListener().permuteNotiticationPlayPause();
            }catch (Exception ignored){
                ignored.printStackTrace();
            }
        });
    }
}
