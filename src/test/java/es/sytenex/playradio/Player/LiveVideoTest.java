package es.sytenex.playradio.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Fragment.DirectosFragment;
import es.sytenex.playradio.Fragment.MainScreen;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.PlayerLauncherUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Live video started from the live channels screen, live and from the start, and the channel selector, playing the server's streams. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {

    @Test
    public void watchLiveAndFromTheStart() throws Exception {
        MainActivity_ main = MainScreen.open();
        main.goDirectosFragment("Directos");
        DirectosFragment live = MainScreen.top(main, DirectosFragment.class);
        TestHost.settleUntil(() -> MainScreen.count(live.mRecycler) > 0, 15000);
        Item top = (Item) live.mAppBarLayout.getTag();

        // watch live: the channel's live stream, by its asset
        live.mWatch.performClick();
        String liveUrl = "https://live.stream.example/ztnr/" + top.getIdAsset() + ".m3u8";
        ActivityController<LivePlayer_> player = play(main, liveUrl);
        player.pause().stop().destroy();

        // from the start: the start-over stream of the programme on air
        live.mViewFromInit.performClick();
        String startOver = EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos().getUrlbasestartover() + top.getIdGolumi() + top.getSgce() + ".m3u8";
        play(main, startOver).pause().stop().destroy();

        // the channel selector, on the channel list the home page's live row hands the launcher
        // (this screen's list holds only the header channel, so it offers no selector)
        List<Item> channels = VideoHost.offMain(() -> Calls.getApi("http://api.radio.example/api/canales.json").getPage().getItems());
        PlayerLauncherUtils.launchLiveVideo(main, channels.get(0), channels, false);
        ActivityController<LivePlayer_> c = play(main, "https://live.stream.example/ztnr/" + channels.get(0).getIdAsset() + ".m3u8");
        c.get().mTitleContainer.performClick();
        TestHost.settle(1000);
        c.get().mChannelSelectorList.findViewHolderForAdapterPosition(1).itemView.performClick();
        ready(c.get(), "https://live.stream.example/ztnr/" + channels.get(1).getIdAsset() + ".m3u8");
        c.pause().stop().destroy();
    }

    /** Opens the live player the click started and waits until it plays the stream the server was asked for. */
    private static ActivityController<LivePlayer_> play(MainActivity_ main, String url) {
        TestHost.settle(500);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LivePlayer_.class.getName(), intent.getComponent().getClassName());
        ActivityController<LivePlayer_> c = Robolectric.buildActivity(LivePlayer_.class, intent).setup();
        ready(c.get(), url);
        return c;
    }

    private static void ready(LivePlayer player, String url) {
        assertTrue(url, VideoHost.ready(player, LivePlayer.class, url::equals));
        assertTrue(TestHost.server().getPeticiones().contains("GET " + url));
    }
}
