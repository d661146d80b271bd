/*
 * Handles a tap on a push notification by reporting the opening to the backend and forwarding the
 * notification's fields into the app before closing. afterViews fixes the orientation, starts the
 * report on a one-off background thread, and then reads the title, message, source, type and image
 * extras. When MainActivity is the app's current activity, the fields go straight to its
 * checkNotification. Otherwise the splash screen is started with them as extras.
 */
package es.sytenex.playradio.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.Util.DeviceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Intent extra keys under which the notification fields arrive.
     */
    public static final String NOTIFICATION_ID = "es.sytenex.playradio.notification_id";
    public static final String NOTIFICATION_BACKEND_SEND_DATE = "es.sytenex.playradio.notification_backend_send_date";
    public static final String NOTIFICATION_TITLE_KEY = "es.sytenex.playradio.notification_title_key";
    public static final String NOTIFICATION_MESSAGE_KEY = "es.sytenex.playradio.notification_message_key";
    public static final String NOTIFICATION_SOURCE_KEY = "es.sytenex.playradio.notification_source_key";
    public static final String NOTIFICATION_TYPE_KEY = "es.sytenex.playradio.notification_type_key";
    public static final String NOTIFICATION_IMAGE_KEY = "es.sytenex.playradio.notification_image_key";

    protected void afterViews() {
        try {
            if (DeviceUtils.isTablet(this)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception exception) {
        }
        sendOpeningNotification();
        manageNotification();
    }

    private void sendOpeningNotification() {
        // A new single-thread executor per call; shutdown right after submission still lets the
        // queued report run, and then the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Calls.notificationsOpenings(getApplicationContext(),
                        getIntent().getStringExtra(NOTIFICATION_ID),
                        getIntent().getStringExtra(NOTIFICATION_BACKEND_SEND_DATE));
            } catch (Exception e) {
                // Failures are wrapped with a fixed prefix and recorded as non-fatal, so the
                // notification is still forwarded.
                Exception nonFatal = new Exception("Error Notifications Openings: " + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(nonFatal);
            }
        });
        executor.shutdown();
    }

    private void manageNotification() {
        try {
            // A missing intent or bundle forwards nothing.
            if (getIntent() != null && getIntent().getExtras() != null) {
                String title = getIntent().getStringExtra(NOTIFICATION_TITLE_KEY);
                String message = getIntent().getStringExtra(NOTIFICATION_MESSAGE_KEY);
                String source = getIntent().getStringExtra(NOTIFICATION_SOURCE_KEY);
                String type = getIntent().getStringExtra(NOTIFICATION_TYPE_KEY);
                String image = getIntent().getStringExtra(NOTIFICATION_IMAGE_KEY);
                // Both source and type are needed to forward; title, message and image may be
                // null.
                if (source != null && type != null) {
                    if (getApplication() != null && getApplication() instanceof RTVEAudioApp
                            && ((RTVEAudioApp) getApplication()).getCurrentActivity() instanceof MainActivity) {
                        ((MainActivity) ((RTVEAudioApp) getApplication()).getCurrentActivity()).checkNotification(title, message, source, type, image);
                    } else {
                        // The splash screen receives all five fields as extras through its intent
                        // builder.
                        Intent intent = SplashActivity_.intent(this).notificationTitle(title).notificationMessage(message)
                                .notificationSource(source).notificationType(type).notificationImage(image).get();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
            // This is reached whether or not anything was forwarded. An exception before it is
            // recorded and the screen finishes in the catch.
            finish();
        } catch (Exception e) {
            // Any exception is recorded before the screen closes.
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }

}
