package es.sytenex.playradio.Service;

import static android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import es.sytenex.playradio.Singleton.VideoNotificationSingleton;

/**
 * Keeps the video playback notification of VideoNotificationSingleton in the foreground, so the
 * player in the background or in PiP is not killed. The singleton starts it once the notification
 * is built and stops it in destroy; the buttons of the notification are handled by
 * VideoNotificationCommandService.
 */
public class VideoNotificationService extends Service
{
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		Notification notification = VideoNotificationSingleton.getInstance ().getVideoNotification ();
		// The singleton may already have been destroyed when a late start arrives.
		if (notification != null)
		{
			// The media-playback type is only passed on API 29+.
			int notificationId = VideoNotificationSingleton.getInstance ().getNotificationId ();
			if (Build.VERSION.SDK_INT >= 29) startForeground (notificationId, notification, FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
			else startForeground (notificationId, notification);
		}
		else stopSelf ();
		// Not recreated after the process is killed: the player is gone too.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy ()
	{
		stopForeground (true);
		super.onDestroy ();
	}

	@Override
	public IBinder onBind (Intent intent) { return null; }
}
