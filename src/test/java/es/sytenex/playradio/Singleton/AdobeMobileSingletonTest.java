package es.sytenex.playradio.Singleton;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Fragment.MainScreen;
import es.sytenex.playradio.Fragment.SearchFragment;
import es.sytenex.playradio.Notifications.AppRun;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Job 36: Adobe screen views from the screens the app opens, gated by the structure's stats flag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AdobeMobileSingletonTest {

    /** The hits the Adobe library queued, decoded, as its debug log tells. */
    public static List<String> queued() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")) {
            if (item.msg.contains("Analytics - Request Queued")) hits.add(URLDecoder.decode(item.msg, StandardCharsets.UTF_8));
        }
        return hits;
    }

    /** Sets one of the loaded structure's stats flags, as a structure that switches it would. */
    public static void statsFlag(String name, boolean on) {
        try {
            java.lang.reflect.Field f = es.sytenex.playradio.ApiObject.Estructura.Stats.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(es.sytenex.playradio.Storage.EstructuraManager.getEstructura().getStats(), on);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void homeScreenViewIsTrackedUntilTheStatsFlagIsOff() {
        TestHost.server();
        AppRun.returningUser();
        com.adobe.mobile.Config.setDebugLogging(true);
        MainActivity_ main = AppRun.launch();
        // the application started the app tracker (in-tree code over the tracker stand-ins)
        assertTrue(ShadowLog.getLogsForTag("ConvivaAppAnalytics").stream().anyMatch(l -> l.msg.contains("Tracker creation initiated with namespace =CAT")));
        assertTrue(String.valueOf(queued()), TestHost.settleUntil(() -> queued().stream().anyMatch(h ->
                h.contains("pageName=ACME:APP:Portada RTVE Audio_PlayAPP") && h.contains("screenName=Portada RTVE Audio")
                        && h.contains("appVersion=2.4.1") && h.contains("tipoUsuario=no logado")), 20000));

        // the structure switches Adobe off: opening the search screen tracks nothing
        statsFlag("adobe", false);
        MainScreen.click(main, R.id.search);
        MainScreen.top(main, SearchFragment.class);
        TestHost.settle(1500);
        assertFalse(String.valueOf(queued()), queued().stream().anyMatch(h -> h.contains("Buscador")));
    }
}
