package es.sytenex.playradio.Fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.TestHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import st.lowlevel.storo.Storo;

/** Opens the main screen as the splash does after a sync: structure loaded from the server and kept. */
public final class MainScreen {
    private MainScreen() {}

    /** The two audio services the main screen binds (the host creates them, as the system would). */
    public static es.sytenex.playradio.Service.LiveAudioPlayerService live;
    public static es.sytenex.playradio.Service.VodAudioPlayerService vod;

    private static <S extends android.app.Service> S bindable(android.app.Application app, Class<S> type) {
        S s = Robolectric.buildService(type).create().get();
        android.content.Intent intent = new android.content.Intent(app, type);
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new android.content.ComponentName(app, type), s.onBind(intent));
        return s;
    }

    public static MainActivity_ open() {
        return open(MainActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).goToDownloadsAtInit(false).get());
    }

    public static MainActivity_ open(android.content.Intent intent) {
        TestHost.server();
        // the host's part: a device has an Android ID (Robolectric leaves it unset)
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // the system starts the app's declared providers, Firebase's among them
        if (com.google.firebase.FirebaseApp.getApps(app).isEmpty()) Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "es.sytenex.playradio.firebaseinitprovider");
        live = bindable(app, es.sytenex.playradio.Service.LiveAudioPlayerService.class);
        vod = bindable(app, es.sytenex.playradio.Service.VodAudioPlayerService.class);
        Estructura estructura = Calls.getEstructura();
        EstructuraManager.setEstructura(estructura);
        es.sytenex.playradio.Storage.PreferencesManager.setString("es.sytenex.playradio.device_locale", Calls.getLocale().getLocale());
        Storo.put("es.sytenex.playradio.estructura", estructura).execute();
        // frames follow the clock, as on a device (an endless animation would otherwise spin the idle loop)
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        TestHost.settle(1500);
        return c.get();
    }

    /** The fragment on top of the main screen's stack, once it is of the given type. */
    public static <T extends Fragment> T top(MainActivity_ a, Class<T> type) {
        TestHost.settleUntil(() -> current(a, type) != null, 10000);
        return current(a, type);
    }

    private static <T extends Fragment> T current(MainActivity_ a, Class<T> type) {
        List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        for (int i = fs.size() - 1; i >= 0; i--) if (type.isInstance(fs.get(i)) && fs.get(i).isAdded()) return type.cast(fs.get(i));
        return null;
    }

    /** Clicks a main-screen view by id. */
    public static void click(MainActivity_ a, int id) {
        a.findViewById(id).performClick();
        TestHost.settle(500);
    }

    /** The first view under root whose tag is of the given type and passes the test. */
    public static <T> View tagged(View root, Class<T> type, Predicate<T> p) {
        for (View v : find(root, v -> type.isInstance(v.getTag()) && p.test(type.cast(v.getTag())))) return v;
        return null;
    }

    public static List<View> find(View root, Predicate<View> p) {
        List<View> out = new ArrayList<>();
        collect(root, p, out);
        return out;
    }

    private static void collect(View v, Predicate<View> p, List<View> out) {
        if (p.test(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), p, out);
    }

    /** Texts shown (visible) under root. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : find(root, v -> v instanceof TextView && v.isShown())) out.add(((TextView) v).getText().toString());
        return out;
    }

    public static boolean shows(View root, String text) {
        for (String t : texts(root)) if (t.contains(text)) return true;
        return false;
    }

    public static int count(RecyclerView r) {
        return r.getAdapter() == null ? -1 : r.getAdapter().getItemCount();
    }

    /** Lays out a recycler tall enough to bind every row. */
    public static void layoutAll(RecyclerView r, int height) {
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, height);
    }

    public static void shot(Activity a, String name) {
        try {
            View root = a.getWindow().getDecorView();
            if (root.getWidth() == 0) return;
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception ignored) {
        }
    }
}
