/*
 * Runs on-demand audio playback as a foreground service whose notification and notification id
 * come from VodAudioNotificationSingleton. The static startOrResumeService and stopService send
 * START_SERVICE or STOP_SERVICE intents, guarded by the static isRunning flag so duplicates are
 * not sent, and onStartCommand maps them to startForeground or to stopForeground plus stopSelf.
 * Playback control goes through the binder that onBind creates and getBinder returns.
 */
package es.sytenex.playradio.Service;

import static android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import es.sytenex.playradio.Singleton.VodAudioNotificationSingleton;

public class VodAudioPlayerService extends Service
{
	public static final String START_SERVICE = "StartService";
	public static final String STOP_SERVICE = "StopService";
	
	/**
	 * Static so the static helpers can check it; they write it as well as the lifecycle methods.
	 */
	private static boolean isRunning;

	/**
	 * Null until a client binds; each onBind stores a new binder here.
	 */
	private VodAudioPlayerBinder mBinder = null;

	@Override
	public void onCreate ()
	{
		// startOrResumeService has already set this to true, so it reads false from here until
		// START_SERVICE is handled.
		isRunning = false;
		super.onCreate ();
	}

	@Nullable
	@Override
	public IBinder onBind (Intent intent) { return mBinder = new VodAudioPlayerBinder (this); }

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		try
		{
			if (intent != null && intent.getAction () != null)
			{
				final String action = intent.getAction ();
				// Any other action, STOP_SERVICE included, stops the service, but only while
				// isRunning is true.
				if (action.equals (START_SERVICE))
				{
					startService ();
				}
				else if (isRunning) killService ();
			}
		}
		catch (Exception e) { e.printStackTrace (); }
		// START_STICKY asks the system to recreate the service after it is killed; a null intent
		// then matches no branch above.
		return START_STICKY;
	}

	private void startService ()
	{
		// The media-playback type is only passed on API 29+; older releases start without one.
		if (Build.VERSION.SDK_INT >= 29) startForeground (VodAudioNotificationSingleton.getInstance ().getNotificationId (),
			VodAudioNotificationSingleton.getInstance ().getAudioNotification (), FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
		else startForeground (VodAudioNotificationSingleton.getInstance ().getNotificationId (), VodAudioNotificationSingleton.getInstance ().getAudioNotification ());
		isRunning = true;
	}

	private void killService ()
	{
		try
		{
			stopForeground (true);
			stopSelf ();
			// Clearing the flag lets a later startOrResumeService send a new start request.
			isRunning = false;
		}
		catch (Exception ignore) {}
	}

	@Override
	public void onDestroy ()
	{
		// Also runs when the system destroys the service, so isRunning is cleared on every exit
		// path.
		killService ();
		super.onDestroy ();
	}

	public VodAudioPlayerBinder getBinder () { return mBinder; }

	public static void startOrResumeService (Context context)
	{
		try
		{
			// The flag is set as soon as the request is sent, so a second call before
			// onStartCommand runs sends nothing.
			if (!isRunning)
			{
				Intent intent = new Intent (context, VodAudioPlayerService.class);
				intent.setAction (START_SERVICE);
				ContextCompat.startForegroundService (context, intent);
				isRunning = true;
			}
		}
		catch (Exception ignore) {}
	}

	public static void stopService (Context context)
	{
		try
		{
			if (isRunning)
			{
				Intent intent = new Intent (context, VodAudioPlayerService.class);
				intent.setAction (STOP_SERVICE);
				// Sent as an ordinary start command, which onStartCommand treats as a non-start
				// action.
				context.startService (intent);
			}
		}
		catch (Exception ignore) {}
	}
}
