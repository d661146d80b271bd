package es.sytenex.playradio.Service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part for the audio tests: the structure the splash loads, the system's binding and
 * starting of the two audio services, and the user's grant of the notification permission.
 */
final class AudioHost {
    LiveAudioPlayerService live;
    VodAudioPlayerService vod;
    MainActivity_ main;
    ActivityController<MainActivity_> controller;

    /** Loads the structure as the splash does and makes the services bindable, as Android would. */
    static AudioHost prepare() {
        TestHost.server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The user has seen the cast button's one-time overlay before (its pulse never ends here).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("googlecast-introOverlayShown", true).commit();
        EstructuraManager.setEstructura(Calls.getEstructura());
        AudioHost h = new AudioHost();
        h.live = bindable(app, Robolectric.buildService(LiveAudioPlayerService.class));
        h.vod = bindable(app, Robolectric.buildService(VodAudioPlayerService.class));
        return h;
    }

    private static <S extends Service> S bindable(Application app, ServiceController<S> c) {
        S s = c.create().get();
        Intent intent = new Intent(app, s.getClass());
        IBinder binder = s.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, s.getClass()), binder);
        return s;
    }

    /** Starts the main screen as the splash does; its afterViews binds both services. */
    AudioHost startMain() {
        controller = Robolectric.buildActivity(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class)).setup();
        main = controller.get();
        TestHost.settle(500);
        return this;
    }

    /** Hands the services every start intent the app sent, as Android would; returns their actions. */
    List<String> deliverStarts() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> actions = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String cls = i.getComponent() != null ? i.getComponent().getClassName() : "";
            if (cls.equals(LiveAudioPlayerService.class.getName())) live.onStartCommand(i, 0, 1);
            else if (cls.equals(VodAudioPlayerService.class.getName())) vod.onStartCommand(i, 0, 1);
            else continue;
            actions.add(i.getComponent().getShortClassName() + ":" + i.getAction());
        }
        return actions;
    }

    /** The latest dialog's shown texts, after a tap on the one reading {@code tap} (null: no tap). */
    static List<String> dialog(String tap) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (d == null || !d.isShowing()) return texts;
        android.view.View target = null;
        java.util.ArrayDeque<android.view.View> q = new java.util.ArrayDeque<>();
        q.add(d.getWindow().getDecorView());
        while (!q.isEmpty()) {
            android.view.View v = q.poll();
            if (v instanceof android.widget.TextView) {
                String t = ((android.widget.TextView) v).getText().toString();
                texts.add(t);
                if (t.equalsIgnoreCase(tap)) target = v;
            }
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) q.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        if (target != null) target.performClick();
        return texts;
    }

    /** The user signs up through the app's sign-in screen (the sign-in stand-in's form). */
    void signUp(String email) {
        es.sytenex.playradio.Util.GigyaUtils.showScreenSet(main, "Default-RegistrationLogin", null, () -> { });
        TestHost.settle(500);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.getWindow().getDecorView().findViewWithTag("email")).setText(email);
        ((android.widget.EditText) d.getWindow().getDecorView().findViewWithTag("password")).setText("secreto1");
        d.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        TestHost.settle(1000);
    }

    /**
     * The callback of a service's media session, which a controller's transport controls reach
     * (Robolectric's media session service does not hand controller commands on, so tests call
     * it as the session would). {@code owner}'s field {@code field} holds the session.
     */
    static android.support.v4.media.session.MediaSessionCompat.Callback sessionCallback(Object owner, String field) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            java.lang.reflect.Field impl = android.support.v4.media.session.MediaSessionCompat.class.getDeclaredField("mImpl");
            impl.setAccessible(true);
            Object i = impl.get(f.get(owner));
            java.lang.reflect.Method m = i.getClass().getMethod("getCallback");
            m.setAccessible(true);
            return (android.support.v4.media.session.MediaSessionCompat.Callback) m.invoke(i);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Requests the server received whose text holds {@code part}. */
    static List<String> requests(String part) {
        List<String> r = new ArrayList<>();
        for (String p : TestHost.server().getPeticiones()) if (p.contains(part)) r.add(p);
        return r;
    }
}
