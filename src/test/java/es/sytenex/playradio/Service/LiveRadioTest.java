package es.sytenex.playradio.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.PlayerLauncherUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import st.lowlevel.storo.Storo;

/** Live radio through the live audio service, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LiveRadioTest {

    private static final String SAVED = "es.sytenex.playradio.live_radio_save_obj_key";

    @Test
    public void savedStationAutoplaysWithNotificationControlsAndStops() {
        AudioHost h = AudioHost.prepare();
        LiveRadioSaveObj saved = new LiveRadioSaveObj();
        saved.setAutoPlaySintoniaId("1712");
        Storo.put(SAVED, saved).execute();
        PreferencesManager.setBoolean("es.sytenex.playradio.live_radio_autoplay_key", true);
        h.startMain();
        LiveAudioPlayerBinder b = h.live.getBinder();
        assertTrue(TestHost.settleUntil(() -> b.getPlayer() != null && b.getPlayer().getPlaybackState() == Player.STATE_READY, 20000));
        assertEquals("https://ztnr.sytenex.es/ztnr/1712.m3u8", b.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertFalse(AudioHost.requests("GET https://ztnr.sytenex.es/ztnr/1712/seg-").isEmpty());
        // now/next: the station and its programme on the air, in the mini player and the notification
        assertTrue(TestHost.settleUntil(() -> !h.deliverStarts().isEmpty() && Shadows.shadowOf(h.live).getLastForegroundNotification() != null, 10000));
        assertEquals(View.VISIBLE, h.main.mLiveAudioPlayer.getVisibility());
        assertEquals("Radio Nacional", h.main.mLiveAudioPlayer.mLiveText1.getText().toString());
        assertFalse(h.main.mLiveAudioPlayer.mLiveText2.getText().toString().isEmpty());
        assertFalse(AudioHost.requests("programasRadio/rne.json?emision=ahora-sig").isEmpty());
        // the posted notification's views apply as the system does, with the station's and the programme's images
        View shown = Shadows.shadowOf(h.live).getLastForegroundNotification().contentView.apply(h.main.getApplicationContext(), new FrameLayout(h.main.getApplicationContext()));
        assertNotNull(((ImageView) shown.findViewById(R.id.image1)).getDrawable());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.image2).getVisibility());

        // back to the app: now/next is asked again and shown
        int asked = AudioHost.requests("emision=ahora-sig").size();
        h.controller.pause().resume();
        assertTrue(TestHost.settleUntil(() -> AudioHost.requests("emision=ahora-sig").size() > asked, 10000));

        // the notification's play/pause button (its pending intent starts the command service)
        Robolectric.buildIntentService(LiveAudioNotificationCommandService.class).create().get().onHandleIntent(null);
        TestHost.settle(300);
        assertFalse(b.isPlaying());
        Robolectric.buildIntentService(LiveAudioNotificationCommandService.class).create().get().onHandleIntent(null);
        TestHost.settle(300);
        assertTrue(b.isPlaying());

        // close in the mini player
        h.main.mLiveAudioPlayer.mClose.performClick();
        TestHost.settle(300);
        assertTrue(h.deliverStarts().contains(".Service.LiveAudioPlayerService:StopService"));
        assertNull(b.getPlayer());
        assertFalse(b.isCurrentPlayingSomething());
        assertEquals(View.GONE, h.main.mLiveAudioPlayer.getVisibility());
    }

    /** The stream URL the code builds: regional variants, transcription, from start; speed; no stream. */
    @Test
    public void streamUrlRulesSpeedAndServerWithoutStream() {
        AudioHost h = AudioHost.prepare().startMain();
        LiveAudioPlayerBinder b = h.live.getBinder();
        List<Item> lives = Calls.getApi(EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent()).getPage().getItems();

        // a saved province rewrites R1 and R5 to its stations; other stations keep theirs
        LiveRadioSaveObj saved = new LiveRadioSaveObj();
        saved.setProvincial(Calls.getProvinciales(EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales().getEmisorasProvinciales()).get(0));
        Storo.put(SAVED, saved).execute();
        assertEquals("https://ztnr.sytenex.es/ztnr/1901.m3u8", play(h, live(lives, "R1"), false, false));
        assertEquals("https://ztnr.sytenex.es/ztnr/1951.m3u8", play(h, live(lives, "R5"), false, false));
        assertEquals("Radio 5 Sevilla", b.getLive().getTitulo());
        assertEquals("https://ztnr.sytenex.es/ztnr/1713.m3u8", play(h, live(lives, "R2"), false, false));
        Storo.put(SAVED, new LiveRadioSaveObj()).execute();

        // transcription plays its own asset; listen from start plays the programme's start-over
        assertEquals("https://ztnr.sytenex.es/ztnr/1712tr.m3u8", play(h, live(lives, "R1"), true, false));
        String fromStart = play(h, live(lives, "R1"), false, true);
        assertTrue(fromStart, fromStart.startsWith("https://live.stream.example/startover/1712_"));
        assertTrue(TestHost.settleUntil(() -> b.getPlayer().getPlaybackState() == Player.STATE_READY, 15000));
        assertFalse(AudioHost.requests("GET " + fromStart).isEmpty());

        // speed sheet from the maxi player: live offers up to 1.0, and 0.75 applies to the live player
        h.main.mLiveAudioPlayerMaxi.findViewById(R.id.speed_button).performClick();
        TestHost.settle(300);
        assertEquals(View.VISIBLE, h.main.mAudioPlayerPlaybackSpeedInclude.getVisibility());
        assertFalse(h.main.mAudioPlayerPlaybackSpeed125.isEnabled());
        h.main.mAudioPlayerPlaybackSpeed075.performClick();
        assertEquals(0.75f, b.getPlayer().getPlaybackParameters().speed, 0.001f);
        assertEquals(0.75f, b.getPlayerPlaybackSpeed(), 0.001f);

        // the server has no stream for the asset: the error is shown, accepting it stops playback
        Item gone = new Item();
        gone.setIdAsset("999999");
        assertEquals("https://ztnr.sytenex.es/ztnr/999999.m3u8", play(h, gone, false, false));
        assertTrue(TestHost.settleUntil(() -> AudioHost.dialog(null).contains(h.main.getString(R.string.live_error_exit)), 15000));
        assertNotNull(b.getLive());
        AudioHost.dialog(h.main.getString(R.string.accept));
        TestHost.settle(300);
        assertNull(b.getLive());
        assertNull(b.getPlayer());
    }

    private static Item live(List<Item> lives, String e) {
        for (Item i : lives) if (e.equals(i.getE())) return Calls.getApi(EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent()).getPage().getItems().get(lives.indexOf(i));
        throw new AssertionError("no live " + e);
    }

    /** A tap on a live (row, guide or regional list all call this); returns the URL the player got. */
    private static String play(AudioHost h, Item live, boolean transcription, boolean fromStart) {
        LiveAudioPlayerBinder b = h.live.getBinder();
        Player before = b.getPlayer();
        PlayerLauncherUtils.launchLiveAudio(h.main, live, transcription, fromStart);
        assertTrue(TestHost.settleUntil(() -> b.getPlayer() != null && b.getPlayer() != before, 15000));
        return b.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
    }
}
