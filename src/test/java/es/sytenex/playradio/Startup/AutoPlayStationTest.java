/*
 * Starts the app as a user who has already passed the consent and tutorial screens, with the live
 * audio service bound. It picks the second region and Radio 5 in the station picker, then checks
 * that the saved choice and the main screen's title match it. It then opens the mini picker from
 * the main screen, which starts on the saved region. Moving it to the first region must change the
 * saved region but keep the saved station.
 */
package es.sytenex.playradio.Startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.aigestudio.wheelpicker.WheelPicker;

import es.sytenex.playradio.Activity.LiveRadioSelectActivity_;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.MiniLiveRadioSelectActivity_;
import es.sytenex.playradio.ApiObject.Api.Provinciales;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import st.lowlevel.storo.Storo;

/** The auto-play station chosen at the start plays on the main screen; the regional one changes from the mini picker. */
@RunWith(RobolectricTestRunner.class)
public class AutoPlayStationTest {

    /**
     * Read back from Storo on each call. It is null until the picker has saved a choice, which is
     * why the test polls it rather than reading it once.
     */
    private static LiveRadioSaveObj saved() {
        return Storo.get("es.sytenex.playradio.live_radio_save_obj_key", LiveRadioSaveObj.class).execute();
    }

    @Test
    public void chosenStationAndRegionPlayOnTheMainScreen() throws Exception {
        // These two flags send the splash straight to the station choice, skipping consent and
        // tutorial.
        PreferencesManager.setBoolean("es.sytenex.playradio.is_ot_showed", true);
        PreferencesManager.setBoolean("es.sytenex.playradio.is_tutorial_showed", true);
        Launch.audioHost();
        Activity splash = Launch.splash();
        Activity select = Launch.next(splash);
        assertTrue(select instanceof LiveRadioSelectActivity_);
        WheelPicker regions = select.findViewById(R.id.local_picker);
        // Polls until the picker has a maximum above zero, that is, until the regional list has
        // loaded.
        assertTrue(TestHost.settleUntil(() -> regions.getMaxValue() > 0, 10000));
        // Position 1 rather than 0, so moving to 0 later in the mini picker is a real change.
        regions.setSelectedItemPosition(1);
        select.findViewById(R.id.radio5).performClick();
        select.findViewById(R.id.continue_txt).performClick();
        TestHost.settleUntil(() -> saved() != null, 10000);
        // The Radio 5 choice is saved as station id 1716.
        assertEquals("1716", saved().getAutoPlaySintoniaId());
        Provinciales region = saved().getProvincial();

        // the main screen plays the saved station in the saved region (Radio 5 takes the regional asset and title)
        MainActivity main = (MainActivity) Launch.next(select);
        assertTrue(TestHost.settleUntil(() -> Launch.texts(main.getWindow().getDecorView()).contains(region.getTitleR5()), 30000));

        // the home radio row's picker changes the region
        main.findViewById(R.id.change_local).performClick();
        Activity mini = Launch.next(main);
        assertTrue(mini instanceof MiniLiveRadioSelectActivity_);
        WheelPicker picker = mini.findViewById(R.id.local_picker);
        // The mini picker must open on the saved region, position 1, before it is moved.
        assertTrue(TestHost.settleUntil(() -> picker.getCurrentItemPosition() == 1, 10000));
        picker.setSelectedItemPosition(0);
        mini.findViewById(R.id.accept).performClick();
        assertTrue(TestHost.settleUntil(mini::isFinishing, 10000));
        // Regions are compared by name; the old object is the one read before the change.
        assertTrue(!region.getName().equals(saved().getProvincial().getName()));
        assertEquals("1716", saved().getAutoPlaySintoniaId());
    }
}
