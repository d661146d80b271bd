/*
 * Test helpers for the page and account tests. host starts the test server and makes frames follow
 * the looper's clock. main adds what a device and the splash would supply: an Android ID, the
 * notification permission, bound audio services, and the structure and locale read from the
 * server. It then starts MainActivity_, so main runs before the other helpers. until, top and
 * count read screen state, fillSignIn and press drive whichever dialog is latest in ShadowDialog,
 * and text and shot capture what the user sees.
 */
package es.sytenex.playradio.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import st.lowlevel.storo.Storo;

/** Test side of the programme pages and account tests: the app started up to its main screen, the sign-in form, screenshots. */
public final class PagesHost {
    private PagesHost() {}

    /** The two audio services the main screen binds (the host creates them, as the system would). */
    private static <S extends android.app.Service> void bindable(android.app.Application app, Class<S> type) {
        // Creates the service and registers its binder for an intent to that class, so the app's
        // bindService on it gets this instance.
        S s = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app, type);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new android.content.ComponentName(app, type), s.onBind(intent));
    }

    /** The host's part: the local server, and frames run as the looper's clock moves (not all at once while idling). */
    public static void host() {
        // Pausing the choreographer with a 16 ms frame delay makes frames run as the clock moves,
        // so an endless animation cannot keep the idle loop busy.
        TestHost.server();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
    }

    /** The main screen as the splash opens it after its sync (structure loaded from the server and kept). */
    public static MainActivity main() {
        host();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Robolectric leaves the Android ID unset, so one is supplied for the app to read.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        bindable(app, es.sytenex.playradio.Service.LiveAudioPlayerService.class);
        bindable(app, es.sytenex.playradio.Service.VodAudioPlayerService.class);
        Estructura estructura = null;
        // Up to three tries. If all three return null, null is what gets stored.
        for (int i = 0; i < 3 && estructura == null; i++) estructura = Calls.getEstructura();
        EstructuraManager.setEstructura(estructura);
        // The locale comes from the server and is kept where the main screen reads it.
        PreferencesManager.setString("es.sytenex.playradio.device_locale", Calls.getLocale().getLocale());
        Storo.put("es.sytenex.playradio.estructura", estructura).execute();
        // The intent asks the main screen not to open downloads at start.
        MainActivity main = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(app).goToDownloadsAtInit(false).get()).setup().get();
        TestHost.settle(1500);
        return main;
    }

    /**
     * Waits up to 15 s. Callers wrap it in assertTrue, so its result is their pass condition.
     */
    public static boolean until(BooleanSupplier cond) {
        return TestHost.settleUntil(cond, 15000);
    }

    /**
     * Scans the whole fragment list and keeps the last match, so the most recently listed fragment
     * of the type wins. It does not wait, does not check isAdded, and gives null when none match.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T top(FragmentActivity a, Class<T> type) {
        T found = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = (T) f;
        }
        return found;
    }

    public static int count(RecyclerView r) {
        // Gives 0 when there is no adapter, so no adapter and an empty list look the same.
        return r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    /** Fills the sign-in stand-in's form and presses "Entrar" (or "Crear cuenta"). */
    public static void fillSignIn(String email, String password, boolean register) {
        // Waits until the latest dialog is a showing AlertDialog whose content has a field tagged
        // email.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.content).findViewWithTag("email") != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        View root = d.findViewById(android.R.id.content);
        ((EditText) root.findViewWithTag("email")).setText(email);
        ((EditText) root.findViewWithTag("password")).setText(password);
        // register true presses the neutral button, which creates an account, and false presses
        // the positive button, which signs in.
        d.getButton(register ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.settle(1000);
    }

    /** Presses the button with this text on the latest dialog (a confirmation sheet). */
    public static void press(String label) {
        // Only the latest dialog is searched, so the confirmation must be the most recent one
        // shown.
        Dialog d = ShadowDialog.getLatestDialog();
        View b = find(d.getWindow().getDecorView(), label);
        // A missing label fails the test with that label, rather than failing later with a null
        // click.
        if (b == null) throw new AssertionError("no button " + label);
        b.performClick();
        TestHost.settle(500);
    }

    /**
     * Depth-first, returning the first Button whose text equals the label exactly.
     */
    private static View find(View v, String label) {
        if (v instanceof android.widget.Button && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Text of every TextView under v, for asserting what the user sees. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden views are skipped with their whole subtree. Two visible TextViews reading A and B
        // give "A\nB\n".
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    public static void shot(Activity activity, String name) {
        try {
            View root = activity.getWindow().getDecorView();
            // A window that has not been laid out has width 0, and then no file is written.
            if (root.getWidth() == 0) return;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The image is written as target/screens/<name>.png. Any failure while drawing or
            // writing is ignored, so a screenshot never fails a test.
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception ignored) {
        }
    }
}
