package es.sytenex.playradio.Startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import es.sytenex.playradio.Activity.AppPickerActivity_;
import es.sytenex.playradio.Activity.SplashActivity_;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The theme chosen in the picker is saved and the splash restarts in it. */
@RunWith(RobolectricTestRunner.class)
public class AppThemeTest {

    @Test
    public void darkThemeIsSavedAndTheSplashRestartsInIt() throws Exception {
        ActivityController<AppPickerActivity_> controller = Robolectric.buildActivity(AppPickerActivity_.class).setup();
        Activity picker = controller.get();
        ((android.widget.RadioButton) picker.findViewById(R.id.app_theme_radio_dark)).performClick();
        TestHost.settle(500);
        Dialog question = Launch.showingDialog();
        Launch.withText(question.getWindow().getDecorView(), picker.getString(R.string.yes)).performClick();
        assertEquals(2, PreferencesManager.getInt("es.sytenex.playradio.key_app_theme_selected", 0));
        Intent restart = Launch.started(picker);
        assertTrue(picker.isFinishing());
        // the system's part: the finished screen goes away before the new task starts
        question.dismiss();
        controller.pause().stop().destroy();
        // created only: AppCompat then recreates it in the new mode, a loop Robolectric's window can't follow
        Activity splash = Robolectric.buildActivity(SplashActivity_.class, restart).create().get();
        assertTrue(splash instanceof SplashActivity_);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
