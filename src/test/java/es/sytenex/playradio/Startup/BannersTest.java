/*
 * Switches on all four banner flags in the served structure and checks that a returning user sees
 * them in order. The information banner comes from the splash, and its button leads to the main
 * screen. The main screen then starts the action banner, whose button opens the banner's URL in a
 * custom tab. Next the rate-the-app counter is spent, and finally the other-app banner sends the
 * user to the store page of the configured package.
 */
package es.sytenex.playradio.Startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import es.sytenex.playradio.Activity.BannerAccionActivity_;
import es.sytenex.playradio.Activity.BannerAppActivity_;
import es.sytenex.playradio.Activity.BannerInformacionActivity_;
import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The structure's banners, in the order the start shows them. */
@RunWith(RobolectricTestRunner.class)
public class BannersTest {

    /**
     * Restores the unmodified data structure on the server after each test, so banner flags
     * switched on here don't reach any test that runs later.
     */
    @After
    public void serveTheDataStructure() {
        Launch.serveData();
    }

    /**
     * The other-app flag sits under radio.secciones, unlike the three top-level banner objects.
     */
    private static JsonObject withBanners() {
        JsonObject estructura = Launch.estructura();
        estructura.getAsJsonObject("bannerInformacion").addProperty("active", true);
        estructura.getAsJsonObject("bannerAccion").addProperty("active", true);
        estructura.getAsJsonObject("bannerPuntua").addProperty("active", true);
        estructura.getAsJsonObject("radio").getAsJsonObject("secciones").getAsJsonObject("bannerApps").addProperty("active", true);
        return estructura;
    }

    @Test
    public void activeBannersShowInformationThenActionRatingAndOtherApp() throws Exception {
        JsonObject estructura = withBanners();
        // Served before the splash starts, so its first structure request already gets the
        // banners.
        Launch.serve(estructura);
        // The saved station lets the start skip the station picker and go to the banners.
        Launch.returningUser("1712");
        // launch counts at which the main screen asks (the information banner's way on skips the splash's counting)
        PreferencesManager.setString("es.sytenex.playradio.banner_package", "es.sytenex.otraapp");
        PreferencesManager.setInt("es.sytenex.playradio.times_app_is_open", 3);
        PreferencesManager.setInt("es.sytenex.playradio.app_execution_successful", 5);

        Activity splash = Launch.splash();
        Activity info = Launch.next(splash);
        assertTrue(info instanceof BannerInformacionActivity_);
        assertTrue(Launch.texts(info.getWindow().getDecorView()).contains(estructura.getAsJsonObject("bannerInformacion").get("text").getAsString()));
        info.findViewById(R.id.button).performClick();
        Activity main = Launch.next(info);
        assertTrue(main instanceof MainActivity_);

        // action banner: its button opens the link in a custom tab
        Activity accion = Launch.next(main);
        assertTrue(accion instanceof BannerAccionActivity_);
        accion.findViewById(R.id.button).performClick();
        // The banner's button starts the browser intent from the banner activity itself, so it is
        // read from that activity's queue.
        Intent tab = Shadows.shadowOf(accion).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(estructura.getAsJsonObject("bannerAccion").get("url").getAsString(), tab.getDataString());
        // The session extra marks the intent as built by CustomTabsIntent rather than a plain
        // browser intent.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // rate-the-app: asked once, then the counter is spent
        TestHost.settleUntil(() -> PreferencesManager.getInt("es.sytenex.playradio.app_execution_successful", 1) < 0, 10000);
        // -9999999 is the value a spent counter holds, so rating is not asked again.
        assertEquals(-9999999, PreferencesManager.getInt("es.sytenex.playradio.app_execution_successful", 1));

        // other-app banner: the app is not installed, so its store page opens
        Activity app = Launch.next(main);
        assertTrue(app instanceof BannerAppActivity_);
        app.findViewById(R.id.image).performClick();
        // The store URI is built from the banner_package saved above.
        assertEquals("market://details?id=es.sytenex.otraapp", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
    }
}
