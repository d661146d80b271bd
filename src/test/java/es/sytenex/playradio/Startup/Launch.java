package es.sytenex.playradio.Startup;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import es.sytenex.playradio.Activity.SplashActivity_;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Service.LiveAudioPlayerService;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import st.lowlevel.storo.Storo;

/** The launcher's and the user's part for the start-up tests. */
final class Launch {
    private Launch() {}

    /** Starts the splash as the launcher does (the local server running). */
    static Activity splash() {
        TestHost.server();
        // frames at the display's pace, so endless animations (the cast intro) don't spin the looper
        ShadowChoreographer.setPaused(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity_.class);
        return Robolectric.buildActivity(SplashActivity_.class, launcher).setup().get();
    }

    /** Waits for the consent banner and accepts it. */
    static void acceptConsent() {
        if (!TestHost.settleUntil(() -> showingDialog() != null, 15000)) throw new AssertionError("no consent banner");
        ((AlertDialog) showingDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The next activity {@code from} starts, within 30 s; null if none. */
    static Intent started(Activity from) {
        TestHost.settleUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, 30000);
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** Creates and shows the activity the intent names, as the system does. */
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Follows {@code from} to the activity it starts; fails if it starts none. */
    static Activity next(Activity from) throws Exception {
        Intent intent = started(from);
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        return open(intent);
    }

    /** Home rows shown by the main screen once they loaded (0 if none within 30 s). */
    static int homeRows(Activity main) {
        TestHost.settleUntil(() -> rows(main) > 0, 30000);
        TestHost.settle(1000);
        return rows(main);
    }

    private static int rows(Activity main) {
        RecyclerView recycler = main.findViewById(R.id.recycler);
        return recycler != null && recycler.getAdapter() != null ? recycler.getAdapter().getItemCount() : 0;
    }

    /** A user who passed the first run: consent given, tutorial seen, the station saved. */
    static void returningUser(String station) {
        PreferencesManager.setBoolean("es.sytenex.playradio.is_ot_showed", true);
        PreferencesManager.setBoolean("es.sytenex.playradio.is_tutorial_showed", true);
        LiveRadioSaveObj saved = new LiveRadioSaveObj();
        saved.setAutoPlaySintoniaId(station);
        saved.setAutoPlaySintoniaName(station);
        Storo.put("es.sytenex.playradio.live_radio_save_obj_key", saved).execute();
    }

    /** The host's part for the main screen's audio: the system binds the live audio service; the user allows notifications. */
    static void audioHost() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent intent = new Intent(app, LiveAudioPlayerService.class);
        LiveAudioPlayerService service = Robolectric.buildService(LiveAudioPlayerService.class, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, LiveAudioPlayerService.class), service.onBind(intent));
    }

    /** The shown view with this text, or null. */
    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts the screen shows. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The structure of the server's data, to change for one test. */
    static JsonObject estructura() {
        return JsonParser.parseString(TestHost.server().getEstructuraDatos()).getAsJsonObject();
    }

    static void serve(JsonObject estructura) {
        TestHost.server().setEstructura(estructura == null ? null : estructura.toString());
    }

    static void serveData() {
        TestHost.server().setEstructura(TestHost.server().getEstructuraDatos());
    }
}
