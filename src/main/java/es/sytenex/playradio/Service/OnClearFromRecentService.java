/*
 * Cleans up when the app's task is removed from the recent-apps list: it clears the activity and
 * player references held by the application object, cancels pending video downloads, destroys both
 * audio player binders, cancels every notification and all PRDownloader downloads, then stops
 * itself. Starting it does nothing and it refuses binding, so all its work happens in
 * onTaskRemoved.
 */
package es.sytenex.playradio.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

import com.downloader.PRDownloader;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;

// Borrado de la aplicación del menú de aplicaciones recientes.
public class OnClearFromRecentService extends Service
{
	@Override
	public void onDestroy () { super.onDestroy (); }

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		// START_NOT_STICKY keeps the system from recreating this service after it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved (Intent rootIntent)
	{
		// Each step is skipped when its target is null, while an exception skips every later step,
		// stopSelf included.
		try
		{
			// The instanceof check guards the casts below.
			if (getApplication () != null && getApplication () instanceof RTVEAudioApp)
			{
				((RTVEAudioApp) getApplication ()).setCurrentActivity (null);
				((RTVEAudioApp) getApplication ()).setVodPlayer (null);
				((RTVEAudioApp) getApplication ()).setLivePlayer (null);
		
				VideoDownloadSingleton.getInstance ().cancelAllPendingDownloads ((RTVEAudioApp) getApplication ());
			}
	
			if (MainActivity.getLiveAudioPlayerService () != null && MainActivity.getLiveAudioPlayerService ().getBinder () != null)
				MainActivity.getLiveAudioPlayerService ().getBinder ().destroy ();

			if (MainActivity.getVodAudioPlayerService () != null && MainActivity.getVodAudioPlayerService ().getBinder () != null)
				MainActivity.getVodAudioPlayerService ().getBinder ().destroy (null);
						
			// Cancels every notification this app has posted.
			NotificationManagerCompat.from (OnClearFromRecentService.this).cancelAll ();

			PRDownloader.cancelAll ();
			
			stopSelf ();
		}
		catch (Exception ignore) {}
	}

	@Override
	public IBinder onBind (Intent intent) { return null; }
}
