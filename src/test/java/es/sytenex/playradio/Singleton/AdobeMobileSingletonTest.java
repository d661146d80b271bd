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

/** Adobe screen views from the screens the app opens, gated by the structure's stats flag. */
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

    @Test
    public void signedInUserIdGoesWithScreenViewsOnlyWithConsent() {
        TestHost.server();
        AppRun.returningUser();
        com.adobe.mobile.Config.setDebugLogging(true);
        MainActivity_ main = AppRun.launch();
        TestHost.settle(500);
        // the user signs up through the sign-in stand-in's form, then refuses consent
        es.sytenex.playradio.Util.GigyaUtils.showScreenSet(main, "Default-RegistrationLogin", null, () -> { });
        TestHost.settle(500);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.getWindow().getDecorView().findViewWithTag("email")).setText("oyente@example.com");
        ((android.widget.EditText) d.getWindow().getDecorView().findViewWithTag("password")).setText("secreto1");
        d.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        TestHost.settle(1000);
        String uid = es.sytenex.playradio.Storage.PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null);
        assertTrue(uid != null);
        consent(main, android.app.AlertDialog.BUTTON_NEGATIVE);
        MainScreen.click(main, R.id.search);
        assertTrue(String.valueOf(queued()), TestHost.settleUntil(() -> queued().stream().anyMatch(h -> h.contains("screenName=Buscador")), 10000));
        for (String h : queued()) assertFalse(h, h.contains("screenName=Buscador") && (!h.contains("tipoUsuario=logado") || h.contains("IDUsuario")));

        // accepted: the next screen view (the menu) carries the user id
        consent(main, android.app.AlertDialog.BUTTON_POSITIVE);
        MainScreen.click(main, R.id.menu);
        assertTrue(String.valueOf(queued()), TestHost.settleUntil(() -> queued().stream().anyMatch(h -> h.contains("screenName=Menu") && h.contains("IDUsuario=" + uid)), 10000));
    }

    /** The user answers the consent banner (the consent stand-in's) with one of its buttons. */
    private static void consent(MainActivity_ main, int button) {
        new com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK(main).showBannerUI(main, null);
        TestHost.settle(200);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestHost.settle(200);
    }
}
