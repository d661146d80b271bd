package es.sytenex.playradio.Startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.aigestudio.wheelpicker.WheelPicker;

import es.sytenex.playradio.Activity.LiveRadioSelectActivity_;
import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Activity.TutorialActivity_;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import st.lowlevel.storo.Storo;

/** The first start, from the launcher to the main screen with the server's home rows. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartGoesThroughConsentTutorialAndStationToTheHomeRows() throws Exception {
        Activity splash = Launch.splash();
        Launch.acceptConsent();
        Activity tutorial = Launch.next(splash);
        assertTrue(tutorial instanceof TutorialActivity_);
        tutorial.findViewById(R.id.closeClickArea).performClick();
        // no station is saved yet: the station choice comes next, with the regional list from the server
        Activity select = Launch.next(tutorial);
        assertTrue(select instanceof LiveRadioSelectActivity_);
        TestHost.settleUntil(() -> ((WheelPicker) select.findViewById(R.id.local_picker)).getMaxValue() > 0, 10000);
        select.findViewById(R.id.radio5).performClick();
        select.findViewById(R.id.continue_txt).performClick();
        TestHost.settleUntil(() -> Storo.contains("es.sytenex.playradio.live_radio_save_obj_key"), 10000);
        Activity main = Launch.next(select);
        assertTrue(main instanceof MainActivity_);
        assertEquals("1716", Storo.get("es.sytenex.playradio.live_radio_save_obj_key", LiveRadioSaveObj.class).execute().getAutoPlaySintoniaId());
        // the home rows of the server's home page, with their titles
        assertTrue(Launch.homeRows(main) > 1);
        String shown = Launch.texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Directos]"));
    }
}
