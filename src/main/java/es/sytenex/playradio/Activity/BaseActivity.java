/*
 * Provides shared behaviour for the app's activities. On creation it locks orientation to
 * landscape on tablets and portrait elsewhere, except for the two player screens, and registers
 * itself with the application object as the current activity, refreshing that on each resume. It
 * keeps one progress dialog fragment that callers toggle with showIndeterminateProgressDialog, and
 * it exposes the cast helper that subclasses assign. It also wraps the notification permission
 * request so that a stored listener is called back once the outcome is known, either at once or
 * later from onRequestPermissionsResult.
 */
package es.sytenex.playradio.Activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.cast.framework.IntroductoryOverlay;

import es.sytenex.playradio.Dialog.ProgressDialogFragment;
import es.sytenex.playradio.Listener.NotificationPermissionListener;
import es.sytenex.playradio.Player.LivePlayer;
import es.sytenex.playradio.Player.VodPlayer;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.Util.DeviceUtils;

import pl.droidsonroids.casty.Casty;

public class BaseActivity extends AppCompatActivity {

    /**
     * Request code that ties the POST_NOTIFICATIONS request to its result callback; results with
     * other codes still reach the listener in onRequestPermissionsResult.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1001;

    /**
     * Left null here for subclasses to assign; isCastConnected treats null as not connected.
     */
    protected Casty mCasty;
    protected IntroductoryOverlay mIntroductoryOverlay;

    /**
     * Listener from the latest checkNotificationPermission call; a later call replaces it, so only
     * the most recent caller is notified when the system dialog returns.
     */
    private NotificationPermissionListener mLastNotificationPermissionListener;

    private RTVEAudioApp mApp;

    private ProgressDialogFragment mProgressDialog;
    /**
     * Tracks whether a show was requested, because isAdded can still be false right after show()
     * until the fragment transaction runs; checking both stops a second show or a missed dismiss.
     */
    private boolean isProgressDialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The player screens are skipped so they can choose their own orientation.
            if (!(this instanceof VodPlayer) && !(this instanceof LivePlayer)) {
                if (DeviceUtils.isTablet(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cast without a check, so the application class must be RTVEAudioApp.
        mApp = (RTVEAudioApp) getApplicationContext();
        mApp.setCurrentActivity(this);
    }

    @Override
    public void onResume() {
        // mApp is set in onCreate; the null check covers a resume without it.
        if (mApp != null) {
            mApp.setCurrentActivity(this);
        }

        super.onResume();
    }


    /**
     * Creates the dialog lazily once and reuses it. show=true only shows when neither the flag nor
     * isAdded says it is up; show=false dismisses when either says it is up. Calls after the
     * activity is destroyed do nothing, and any exception resets the flag to false so the next
     * show can proceed.
     */
    public void showIndeterminateProgressDialog(boolean show) {

        try {

            if (!isDestroyed()) {

                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialogFragment.newInstance(this);
                }

                if (show && !isProgressDialogShowing && !mProgressDialog.isAdded()) {
                    isProgressDialogShowing = true;
                    mProgressDialog.show(getSupportFragmentManager(),  ProgressDialogFragment.TAG);
                } else if (!show && (isProgressDialogShowing || mProgressDialog.isAdded())) {
                    isProgressDialogShowing = false;
                    mProgressDialog.dismiss();
                }

            }
        } catch (Exception e) {
            isProgressDialogShowing = false;
            e.printStackTrace();
        }
    }

    public boolean isCastConnected() {

        return mCasty != null && mCasty.isConnected();
    }

    public Casty getCasty() {
        return mCasty;
    }

    public RTVEAudioApp getApp() {
        return mApp;
    }

    public void checkNotificationPermission(NotificationPermissionListener listener) {

        try {
            this.mLastNotificationPermissionListener = listener;

            // Below API 33 notifications need no runtime permission, so the caller goes straight
            // on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                    // Requesting permission if not granted
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
                } else {
                    // Call listener immediately if permission is already granted
                    mLastNotificationPermissionListener.onResult();
                }
            } else {
                // For versions below Android 13, directly call listener onResult()
                mLastNotificationPermissionListener.onResult();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        try {

            if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    mLastNotificationPermissionListener.onResult();
                } else {
                    // Permission denied
                    mLastNotificationPermissionListener.onResult();
                }
            } else {
                // Other request codes also notify the listener
                mLastNotificationPermissionListener.onResult();
            }

        } catch (Exception e) {

            // On an error the stored listener is still called, when there is one, so a caller
            // waiting on it continues.
            if (this.mLastNotificationPermissionListener != null) {
                this.mLastNotificationPermissionListener.onResult();
            }
        }
        
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
