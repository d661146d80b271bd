package es.sytenex.playradio.Notifications;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Activity.SplashActivity_;
import es.sytenex.playradio.ApiObject.Api.Provinciales;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
import es.sytenex.playradio.Service.LiveAudioPlayerService;
import es.sytenex.playradio.Service.VodAudioPlayerService;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;

import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import st.lowlevel.storo.Storo;

/** Test helper: the user's and the host's part for push messages, links and the screens they open. */
public final class AppRun {
    private AppRun() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user who has already answered the consent banner, seen the tutorial and picked a station. */
    public static void returningUser() {
        PreferencesManager.setBoolean("es.sytenex.playradio.is_ot_showed", true);
        PreferencesManager.setBoolean("es.sytenex.playradio.is_tutorial_showed", true);
        LiveRadioSaveObj saved = new LiveRadioSaveObj();
        saved.setProvincial(new Gson().fromJson("{\"id\":\"sev\",\"i\":\"41\",\"name\":\"Sevilla\",\"idAssetR1\":\"1901\",\"idAssetR5\":\"1951\"}", Provinciales.class));
        saved.setAutoPlaySintoniaId("1712");
        saved.setAutoPlaySintoniaName("Radio Nacional");
        Storo.put("es.sytenex.playradio.live_radio_save_obj_key", saved).execute();
    }

    /**
     * The system's part for the two audio player services: binding either reaches it, as Android
     * would, and the user has granted the notification permission. Call before the main screen starts.
     */
    public static void players() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        bindable(Robolectric.buildService(LiveAudioPlayerService.class));
        bindable(Robolectric.buildService(VodAudioPlayerService.class));
    }

    private static <S extends Service> void bindable(ServiceController<S> c) {
        S s = c.create().get();
        Intent intent = new Intent(app(), s.getClass());
        IBinder binder = s.onBind(intent);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), s.getClass()), binder);
    }

    /** Waits up to {@code ms} of real time for the server to receive a request whose text holds {@code part}. */
    public static boolean asked(String part, long ms) {
        return TestHost.settleUntil(() -> TestHost.server().getPeticiones().stream().anyMatch(p -> p.contains(part)), ms);
    }

    /** Starts the launcher's screen and follows the app to the main screen. */
    public static MainActivity_ launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), SplashActivity_.class);
        return (MainActivity_) follow(start(launcher), MainActivity_.class);
    }

    /**
     * Starts the activity an intent names, as the system would, up to resumed; its window is not
     * drawn (drawing the main screen's window never settles under Robolectric).
     */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app starts, waiting up to 15 s of real time (null when none). */
    public static Intent nextStarted() {
        TestHost.settleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null, 15000);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Follows each started activity from {@code from} until one of class {@code target} runs. */
    public static Activity follow(Activity from, Class<? extends Activity> target) {
        Activity current = from;
        for (int step = 0; step < 6 && !target.isInstance(current); step++) {
            Intent next = nextStarted();
            if (next == null) {
                throw new AssertionError("stopped at " + current.getClass().getSimpleName());
            }
            current = start(next);
        }
        return current;
    }

    /** Delivers a data message to the messaging service as the host does; returns the notification posted, or null. */
    public static Notification deliver(Map<String, String> data) {
        RtveAudioMessagingService service = Robolectric.buildService(RtveAudioMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> before = shadowOf(manager).getAllNotifications();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (!before.contains(n)) return n;
        }
        return null;
    }

    /** The user taps a notification: the activity its content intent names starts. */
    public static Activity tap(Notification notification) {
        return start(shadowOf(notification.contentIntent).getSavedIntent());
    }

    /** Waits until the activity shows a fragment of the given class. */
    public static boolean shows(FragmentActivity activity, Class<? extends Fragment> fragment) {
        return shows(activity, fragment, null, 15000);
    }

    /**
     * Waits up to {@code ms} of real time until the activity shows a fragment of the given class
     * opened for item {@code id} (any item when null).
     */
    public static boolean shows(FragmentActivity activity, Class<? extends Fragment> fragment, String id, long ms) {
        return TestHost.settleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.isInstance(f) && (id == null || f.getArguments() != null && id.equals(f.getArguments().getString("initialItemId")))) return true;
            }
            return false;
        }, ms);
    }
}
