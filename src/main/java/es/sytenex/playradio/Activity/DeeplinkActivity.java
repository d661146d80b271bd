/*
 * Receives a link opened from outside the app, sorts it into one of four content types by the path
 * prefix it contains, and hands it on. After a one-second delay it forwards the link to
 * MainActivity when that is the application's current activity, otherwise it starts the splash
 * screen with the link and type, and then closes itself. A missing link or any failure shows an
 * error toast and closes the screen. afterViews is the entry point, run once the layout is set.
 */
package es.sytenex.playradio.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.marcoscg.materialtoast.MaterialToast;

import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.Util.DeviceUtils;

public class DeeplinkActivity extends AppCompatActivity {

    /**
     * Type codes passed to MainActivity.checkDeeplink and to the splash screen; -1 marks a link
     * that matches none of the prefixes.
     */
    public static final int DEEPLINK_TYPE_PROGRAM = 1;
    public static final int DEEPLINK_TYPE_VIDEO = 2;
    public static final int DEEPLINK_TYPE_AUDIO = 3;
    public static final int DEEPLINK_TYPE_LIVE = 4;

    public void afterViews() {

        try {
            if (DeviceUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {
        }

        try {

            Intent intent = getIntent();

            if (intent != null && intent.getData() != null) {

                String deeplinkString = intent.getData().toString();
                int type;

                // Uses contains rather than startsWith, so the prefix may appear anywhere in the
                // link; the checks run in order and the first match wins.
                if (deeplinkString.contains("https://play.sytenex.es/pr/")) {

                    type = DEEPLINK_TYPE_PROGRAM;
                } else if (deeplinkString.contains("https://play.sytenex.es/v/")) {

                    type = DEEPLINK_TYPE_VIDEO;
                } else if (deeplinkString.contains("https://play.sytenex.es/a/")) {

                    type = DEEPLINK_TYPE_AUDIO;
                } else if (deeplinkString.contains("https://play.sytenex.es/d/")) {

                    type = DEEPLINK_TYPE_LIVE;
                } else {

                    // A link with no known prefix is still passed on, leaving the receiver to deal
                    // with type -1.
                    type = -1;
                }

                manageDeeplink(deeplinkString, type);
            } else {

                showErrorMessageAndExitScreen();
            }
        } catch (Exception e) {

            showErrorMessageAndExitScreen();
        }
    }

    /**
     * Passes the deeplink to the running MainActivity, or opens the splash screen with it.
     */
    private void manageDeeplink(String deeplink, int deeplinkType) {

        // The current-activity check runs one second later on the main thread, not at once.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            try {

                // Each test guards the next: the application class, a registered current activity,
                // and that it is a MainActivity; failing any of them takes the splash path.
                if (getApplication() != null &&
                        getApplication() instanceof RTVEAudioApp &&
                        ((RTVEAudioApp) getApplication()).getCurrentActivity() != null &&
                        ((RTVEAudioApp) getApplication()).getCurrentActivity() instanceof MainActivity) {
                    ((MainActivity) ((RTVEAudioApp) getApplication()).getCurrentActivity()).checkDeeplink(deeplink, deeplinkType);
                } else {
                    SplashActivity_.intent(this).deeplinkData(deeplink).deeplinkType(deeplinkType).start();
                }

                // Finishing in both branches keeps this screen off the back stack.
                finish();
            } catch (Exception e) {

                showErrorMessageAndExitScreen();
            }
        }, 1000);
    }

    /**
     * Still finishes when building or showing the toast throws, so the user is not left on this
     * screen.
     */
    private void showErrorMessageAndExitScreen() {

        try {

            MaterialToast.makeText(this,
                    R.string.error_deeplink,
                    Toast.LENGTH_LONG).setBackgroundColor(Color.parseColor("#E2E2E2")).
                    show();

            finish();
        } catch (Exception e) {

            finish();
        }
    }
}
