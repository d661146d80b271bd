package es.sytenex.playradio.Startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager2.widget.ViewPager2;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Activity.TutorialActivity_;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import st.lowlevel.storo.Storo;

/** The tutorial's pages, its sign-in buttons and its way on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void tutorialShowsItsPagesOpensSignInAndGoesOnToTheMainScreen() throws Exception {
        Activity splash = Launch.splash();
        Launch.acceptConsent();
        Activity tutorial = Launch.next(splash);
        assertTrue(tutorial instanceof TutorialActivity_);
        ViewPager2 pager = tutorial.findViewById(R.id.pager);
        assertEquals(tutorial.getResources().getStringArray(R.array.tutorial_texts).length, pager.getAdapter().getItemCount());

        tutorial.findViewById(R.id.register).performClick();
        TestHost.settle(500);
        assertNotNull("the sign-in screen", Launch.showingDialog());
        Launch.showingDialog().dismiss();

        // with a station already saved, the tutorial goes on to the main screen
        Storo.put("es.sytenex.playradio.live_radio_save_obj_key", new LiveRadioSaveObj()).execute();
        tutorial.findViewById(R.id.closeClickArea).performClick();
        assertTrue(Launch.next(tutorial) instanceof MainActivity_);
    }
}
