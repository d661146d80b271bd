package es.sytenex.playradio.Startup;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Fragment.DownloadsFragment;
import es.sytenex.playradio.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With no structure from the server the main screen opens on Downloads. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {

    @After
    public void serveTheStructureAgain() {
        Launch.serveData();
    }

    @Test
    public void noStructureOpensTheMainScreenOnDownloads() throws Exception {
        Launch.serve(null);
        Activity splash = Launch.splash();
        Launch.acceptConsent();
        Intent intent = Launch.started(splash);
        assertTrue(intent.getBooleanExtra("goToDownloadsAtInit", false));
        MainActivity_ main = (MainActivity_) Launch.open(intent);
        TestHost.settle(2000);
        boolean downloads = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) downloads |= f instanceof DownloadsFragment;
        assertTrue(downloads);
    }
}
