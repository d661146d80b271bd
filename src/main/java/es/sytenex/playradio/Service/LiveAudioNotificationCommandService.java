/*
 * Toggles play and pause on the live audio player's binder, reached through MainActivity's static
 * accessor, each time an intent arrives; the intent's contents are never read.
 */
package es.sytenex.playradio.Service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import es.sytenex.playradio.Activity.MainActivity;

public class LiveAudioNotificationCommandService extends IntentService
{
    public LiveAudioNotificationCommandService()
    {
        super ("LiveAudioNotificationCommandService");
    }

    @Override
    protected void onHandleIntent (@Nullable Intent intent)
    {
        // onHandleIntent runs on the IntentService worker thread, so the toggle is posted to the
        // main looper and runs on the main thread.
        Handler handler = new Handler (Looper.getMainLooper ());
        handler.post (()->{
            try
            {
                // The service or its binder may be null, since the binder exists only after
                // onBind; the command is then dropped, and any exception is swallowed.
                if (MainActivity.getLiveAudioPlayerService () != null && MainActivity.getLiveAudioPlayerService ().getBinder () != null)
                    MainActivity.getLiveAudioPlayerService ().getBinder ().permutePlayPause ();
            }
            catch (Exception ignore) {}
        });
    }
}
