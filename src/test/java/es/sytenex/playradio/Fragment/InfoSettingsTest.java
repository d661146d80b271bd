/*
 * Tests the Info and Configuration screens reached through MainActivity_: the version label, six
 * settings switches saved to PreferencesManager and read back by a reopened screen, the privacy
 * consent dialog, and the sleep timer. The timer test starts live audio and later an episode,
 * picks five minutes on the wheel and advances the main looper's clock with ShadowLooper. It reads
 * the remaining time from the config_temp preference and the players from MainScreen's live and
 * vod binders.
 */
package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.PlayerLauncherUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Info and Settings: toggles saved and read back, sleep timer, privacy centre. */
@RunWith(RobolectricTestRunner.class)
public class InfoSettingsTest {

    @Test
    public void infoShowsVersionAndSettingsTogglesAreSavedAndReadBack() {
        MainActivity_ main = MainScreen.open();
        main.goInfoFragment("Información");
        InfoFragment info = MainScreen.top(main, InfoFragment.class);
        assertTrue(info.mVersion.getText().toString().contains("2.4.1"));

        main.goConfigFragment("Configuración");
        ConfigFragment config = MainScreen.top(main, ConfigFragment.class);
        TestHost.settle(300);
        // Notifications start on, so one click turns it off, and each switch is clicked once. Each
        // getBoolean default is the opposite of the expected value, so a key that was never saved
        // fails its check.
        assertTrue(config.mNotificationsCheck.isChecked());
        config.mNotificationsCheck.performClick();
        config.mDataMobileCheck.performClick();
        config.mReduceDataConsumptionCheck.performClick();
        config.mAutomaticPlayCheck.performClick();
        config.mPlayAudioBackgroundCheck.performClick();
        config.mDownloadVoVideos.performClick();
        TestHost.settle(300);
        assertFalse(PreferencesManager.getBoolean("es.sytenex.playradio.config_notifications", true));
        assertFalse(PreferencesManager.getBoolean("es.sytenex.playradio.config_mobile_data", true));
        assertTrue(PreferencesManager.getBoolean("es.sytenex.playradio.key_reduce_data_consumption", false));
        assertFalse(PreferencesManager.getBoolean("es.sytenex.playradio.config_automatic_play", true));
        assertFalse(PreferencesManager.getBoolean("es.sytenex.playradio.config_play_audio_background", true));
        assertFalse(PreferencesManager.getBoolean("es.sytenex.playradio.config_download_vo_videos", true));

        // the screen opened again reads the saved values
        main.onBackPressed();
        TestHost.settle(500);
        main.goConfigFragment("Configuración");
        ConfigFragment again = MainScreen.top(main, ConfigFragment.class);
        TestHost.settle(300);
        assertFalse(again.mNotificationsCheck.isChecked() || again.mDataMobileCheck.isChecked() || again.mAutomaticPlayCheck.isChecked());
        assertTrue(again.mReduceDataConsumptionCheck.isChecked());

        // privacy centre: the consent banner
        again.getView().findViewById(R.id.privacy_preference).performClick();
        TestHost.settle(500);
        // getLatestDialog returns the last dialog shown, so the check relies on the click having
        // opened the consent dialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof AlertDialog && consent.isShowing());
        ((AlertDialog) consent).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void sleepTimerCountsDownAndStopsTheAudio() {
        MainActivity_ main = MainScreen.open();
        // a live station playing
        Api stations = Calls.getApi(EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent());
        Item station = stations.getPage().getItems().get(0);
        PlayerLauncherUtils.launchLiveAudio(main, station, false, false);
        TestHost.settleUntil(() -> MainScreen.live.getBinder().getLive() != null, 10000);
        assertNotNull(MainScreen.live.getBinder().getLive());

        main.goConfigFragment("Configuración");
        ConfigFragment config = MainScreen.top(main, ConfigFragment.class);
        config.getView().findViewById(R.id.temporizator_layout).performClick();
        TestHost.settle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.config_fragment_temporizator_include).getVisibility());
        ((WheelPicker) main.findViewById(R.id.config_fragment_temp_minute_picker)).setSelectedItemPosition(1); // 5 minutes
        main.findViewById(R.id.config_fragment_temp_accept).performClick();
        // Two minutes of looper time leave about three of the five: 300000 minus 120000 is 180000
        // ms, inside the 120000 to 240000 window checked, and the audio must still be playing.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        long left = PreferencesManager.getLong("es.sytenex.playradio.config_temp", -1);
        assertTrue("counting down: " + left, left > 2 * 60 * 1000 && left < 4 * 60 * 1000);
        assertNotNull(MainScreen.live.getBinder().getLive());

        // Four more minutes take the total to six, past the five set; the timer then clears
        // config_temp, which reads back as the default -1, and stops live playback.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        assertEquals(-1, PreferencesManager.getLong("es.sytenex.playradio.config_temp", -1));
        assertNull(MainScreen.live.getBinder().getLive());

        // the same with an episode playing
        PlayerLauncherUtils.launchVodAudio(main, Calls.getAudio("100001"), null, false, false);
        TestHost.settleUntil(() -> MainScreen.vod.getBinder().getVod() != null, 10000);
        assertNotNull(MainScreen.vod.getBinder().getVod());
        config.getView().findViewById(R.id.temporizator_layout).performClick();
        TestHost.settle(300);
        ((WheelPicker) main.findViewById(R.id.config_fragment_temp_minute_picker)).setSelectedItemPosition(1);
        main.findViewById(R.id.config_fragment_temp_accept).performClick();
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        TestHost.settle(500);
        assertNull(MainScreen.vod.getBinder().getVod());
    }
}
