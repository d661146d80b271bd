package es.sytenex.playradio.Startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;

import es.sytenex.playradio.Activity.BannerInformacionActivity_;
import es.sytenex.playradio.Activity.LiveRadioSelectActivity_;
import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Activity.SplashActivity_;
import es.sytenex.playradio.Activity.TutorialActivity_;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import st.lowlevel.storo.Storo;

/** The rules the start rests on: first-run flags, launch counters, the banner's flags, the saved station. */
@RunWith(RobolectricTestRunner.class)
public class StartupRulesTest {

    @After
    public void serveTheDataStructure() {
        Launch.serveData();
    }

    @Test
    public void consentOnceAndTutorialAgainOnEveryFifthLoggedOutLaunch() throws Exception {
        Launch.returningUser("1712");
        PreferencesManager.setInt("es.sytenex.playradio.times_app_open_logout_mode", 3);
        Activity splash = Launch.splash();
        // the consent was given before: no banner, straight on (4th logged-out launch)
        assertTrue(Launch.next(splash) instanceof MainActivity_);
        assertNull(Launch.showingDialog());
        assertEquals(4, PreferencesManager.getInt("es.sytenex.playradio.times_app_open_logout_mode", 0));
        // the 5th shows the tutorial again
        assertTrue(Launch.next(Launch.splash()) instanceof TutorialActivity_);
        assertEquals(5, PreferencesManager.getInt("es.sytenex.playradio.times_app_open_logout_mode", 0));
    }

    @Test
    public void informationBannerWithoutAccessSendsBackToTheSplash() throws Exception {
        JsonObject estructura = Launch.estructura();
        estructura.getAsJsonObject("bannerInformacion").addProperty("active", true);
        estructura.getAsJsonObject("bannerInformacion").addProperty("enableAccess", false);
        Launch.serve(estructura);
        Launch.returningUser("1712");
        Activity info = Launch.next(Launch.splash());
        assertTrue(info instanceof BannerInformacionActivity_);
        info.findViewById(R.id.button).performClick();
        assertTrue(Launch.next(info) instanceof SplashActivity_);
    }

    @Test
    public void stationFromSettingsShowsTheSavedOneAndReturns() throws Exception {
        Launch.returningUser("1716");
        // the settings are reached from the main screen, after a start has loaded the structure
        assertTrue(Launch.next(Launch.splash()) instanceof MainActivity_);
        Activity select = Launch.open(LiveRadioSelectActivity_.intent(RuntimeEnvironment.getApplication()).navigateFromConfig(true).get());
        assertTrue("finishing " + select.isFinishing() + ", rne " + select.findViewById(R.id.rne).isActivated(),
                TestHost.settleUntil(() -> select.findViewById(R.id.radio5).isActivated(), 20000));
        assertFalse(select.findViewById(R.id.rne).isActivated());
        assertEquals(View.VISIBLE, select.findViewById(R.id.closeClickArea).getVisibility());
        select.findViewById(R.id.radio3).performClick();
        select.findViewById(R.id.continue_txt).performClick();
        assertTrue(TestHost.settleUntil(select::isFinishing, 10000));
        assertNull(Shadows.shadowOf(select).getNextStartedActivity());
        assertEquals("1714", Storo.get("es.sytenex.playradio.live_radio_save_obj_key", LiveRadioSaveObj.class).execute().getAutoPlaySintoniaId());
    }

    @Test
    public void noRegionalListFromTheServerTellsTheUserAndCloses() throws Exception {
        JsonObject estructura = Launch.estructura();
        estructura.getAsJsonObject("radio").getAsJsonObject("secciones").getAsJsonObject("territoriales")
                .addProperty("emisorasProvinciales", "http://api.radio.example/api/territoriales/ninguna.json");
        Launch.serve(estructura);
        PreferencesManager.setBoolean("es.sytenex.playradio.is_ot_showed", true);
        PreferencesManager.setBoolean("es.sytenex.playradio.is_tutorial_showed", true);
        Activity select = Launch.next(Launch.splash());
        assertTrue(select instanceof LiveRadioSelectActivity_);
        // the list is read on a background thread; the error is posted, the screen finishes at once
        assertTrue(TestHost.settleUntil(() -> select.isFinishing() && ShadowToast.getLatestToast() != null, 10000));
        assertEquals(select.getString(R.string.choose_local_live_radio_error), ((android.widget.TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
