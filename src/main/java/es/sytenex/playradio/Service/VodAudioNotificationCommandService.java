/*
 * Toggles play and pause on the on-demand audio player's binder, reached through MainActivity's
 * static accessor, whenever an intent arrives; the intent itself is not read.
 */
package es.sytenex.playradio.Service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import es.sytenex.playradio.Activity.MainActivity;

public class VodAudioNotificationCommandService extends IntentService
{
    public VodAudioNotificationCommandService()
    {
        super ("VodAudioNotificationCommandService");
    }

    @Override
    protected void onHandleIntent (@Nullable Intent intent)
    {
        // The IntentService handles intents on a worker thread, so the toggle is posted to run on
        // the main thread.
        Handler handler = new Handler (Looper.getMainLooper ());
        handler.post (()->{
            try
            {
                // Nothing happens while the service or its binder is null, and any exception is
                // swallowed.
                if (MainActivity.getVodAudioPlayerService () != null && MainActivity.getVodAudioPlayerService ().getBinder () != null)
                    MainActivity.getVodAudioPlayerService ().getBinder ().permutePlayPause ();
            }
            catch (Exception ignore) {}
        });
    }
}
