package es.sytenex.playradio.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaPluginCallback;
import com.gigya.android.sdk.account.models.GigyaAccount;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.PlayerLauncherUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The video tests' part of the host: the main screen as the splash leaves it, sign-in, and following started screens. */
public final class VideoHost {
    private VideoHost() {}

    /** Launches an on-demand video as a video row does, opens the player it starts and waits until it plays. */
    public static VodPlayer_ play(MainActivity_ main, String videoId) throws Exception {
        PlayerLauncherUtils.prepareToLaunchVodVideo(main, videoId);
        Intent intent = nextStarted(10000);
        assertNotNull(intent);
        assertEquals(VodPlayer_.class.getName(), intent.getComponent().getClassName());
        VodPlayer_ player = open(intent, VodPlayer_.class);
        assertTrue(ready(player, VodPlayer.class, url -> true));
        return player;
    }

    /** Whether the player (a VodPlayer or LivePlayer) reaches READY on a stream whose URL passes the check, within 20 s. */
    public static boolean ready(Activity player, Class<?> declaring, Predicate<String> url) {
        return TestHost.settleUntil(() -> {
            try {
                ExoPlayer exo = field(player, declaring, "mPlayer");
                return exo != null && exo.getPlaybackState() == Player.STATE_READY && url.test(field(player, declaring, "mLastVideoUrl"));
            } catch (Exception e) {
                return false;
            }
        }, 20000);
    }

    /** Loads the structure as the splash does (off the main thread) and opens the main screen. */
    public static MainActivity_ main() throws Exception {
        try {
            TestHost.server();
        } catch (IllegalStateException alreadyListening) {
            // a test with its own shadows runs in another sandbox of this JVM, whose server already answers
        }
        if (Boolean.getBoolean("video.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Estructura estructura = offMain(Calls::getEstructura);
        EstructuraManager.setEstructura(estructura);
        // frames at a display's pace, as the clock moves (the main screen keeps asking for frames)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestHost.settle(1000);
        next();
        return main;
    }

    public static <T> T offMain(Callable<T> call) throws Exception {
        Future<T> f = Executors.newSingleThreadExecutor().submit(call);
        return f.get();
    }

    /** Registers and signs in through the sign-in screen-set, as a user does, on the resumed activity. */
    public static void signIn(String email) {
        Gigya.getInstance().showScreenSet("Default-RegistrationLogin", true, null, new GigyaPluginCallback<GigyaAccount>() {});
        TestHost.settle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.content).findViewWithTag("email")).setText(email);
        ((EditText) dialog.findViewById(android.R.id.content).findViewWithTag("password")).setText("clave-1234");
        dialog.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        TestHost.settle(200);
    }

    /** The next activity started anywhere in the app, waiting up to realMs for it. */
    public static Intent nextStarted(long realMs) {
        Intent[] next = new Intent[1];
        TestHost.settleUntil(() -> (next[0] = next()) != null, realMs);
        return next[0];
    }

    public static Intent next() {
        Application app = RuntimeEnvironment.getApplication();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Connects the main screen's cast button to the stand-in device, as the user does. */
    public static void connectCast(MainActivity_ main) {
        if (!main.isCastConnected()) toggleCast(main);
    }

    /** Ends the cast session (it outlives the activity), as the user does from the same button. */
    public static void disconnectCast(MainActivity_ main) {
        if (main.isCastConnected()) toggleCast(main);
    }

    private static void toggleCast(MainActivity_ main) {
        main.mCastView.performClick();
        TestHost.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestHost.settle(300);
    }

    /** Whether a view of the dialog shows the text. */
    public static boolean shows(Dialog dialog, CharSequence text) {
        return shows(dialog.getWindow().getDecorView(), text);
    }

    private static boolean shows(android.view.View view, CharSequence text) {
        if (view instanceof android.widget.TextView && text.toString().contentEquals(((android.widget.TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, Class<?> declaring, String name) throws Exception {
        Field f = declaring.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
