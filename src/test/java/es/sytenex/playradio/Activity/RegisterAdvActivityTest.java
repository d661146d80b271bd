/*
 * Runs the sign-up, sign-in and sign-out flows of the registration screen with Robolectric and
 * checks what GigyaUtils and PreferencesManager hold afterwards. Each test calls PagesHost.host()
 * first, then signs up by tapping register and passing true to fillSignIn; "have_account" with
 * false is the sign-in path. The checks cover the saved user data, the id token fetched before
 * account calls, and settings copied from the account and sent back to it.
 */
package es.sytenex.playradio.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import es.sytenex.playradio.Fragment.PagesHost;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.GigyaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterAdvActivityTest {

    /**
     * Preference key holding the saved id token; removing it forces checkSaveIdTokenAndExecute to
     * fetch a new one.
     */
    static final String TOKEN = "rtve.tablet.android.key_gigya_id_token";

    /** Register, sign out, then sign in again from the sign-in screen; wrong password and empty fields leave the user signed out. */
    @Test
    public void registerThenSignInWithChecks() {
        PagesHost.host();
        RegisterAdvActivity_ adv = Robolectric.buildActivity(RegisterAdvActivity_.class).setup().get();
        adv.findViewById(R.id.register).performClick();
        PagesHost.fillSignIn("ana@example.org", "secreto1", true);
        assertTrue(GigyaUtils.isLogin());
        // After a successful sign-up the registration screen finishes.
        assertTrue(PagesHost.until(adv::isFinishing));
        // the user data the other screens read
        assertEquals("ana@example.org", PreferencesManager.getString("es.sytenex.playradio.key_user_name", null));
        assertNotNull(PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null));
        // The default is true, so false shows the value was saved.
        assertFalse(PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_active_subscription", true));

        GigyaUtils.logout(adv);
        assertFalse(GigyaUtils.isLogin());
        // Signing out clears the saved user name.
        assertNull(PreferencesManager.getString("es.sytenex.playradio.key_user_name", null));

        RegisterAdvActivity_ again = Robolectric.buildActivity(RegisterAdvActivity_.class).setup().get();
        again.findViewById(R.id.have_account).performClick();
        // A wrong password, then an empty one, leave the user signed out; only the right one signs
        // in.
        PagesHost.fillSignIn("ana@example.org", "otra", false);
        assertFalse(GigyaUtils.isLogin());
        again.findViewById(R.id.have_account).performClick();
        PagesHost.fillSignIn("ana@example.org", "", false);
        assertFalse(GigyaUtils.isLogin());
        again.findViewById(R.id.have_account).performClick();
        PagesHost.fillSignIn("ana@example.org", "secreto1", false);
        assertTrue(GigyaUtils.isLogin());
    }

    /** The id token is fetched before an account call when none is saved, and signed out the call is refused. */
    @Test
    public void tokenRefreshedBeforeAccountCall() {
        PagesHost.host();
        // ran[0] records onSuccess and ran[1] onError.
        boolean[] ran = new boolean[2];
        // With nobody signed in only the error callback runs.
        GigyaUtils.checkSaveIdTokenAndExecute(callback(ran));
        TestHost.settle(300);
        assertFalse(ran[0]);
        assertTrue(ran[1]);

        RegisterAdvActivity_ adv = Robolectric.buildActivity(RegisterAdvActivity_.class).setup().get();
        adv.findViewById(R.id.register).performClick();
        PagesHost.fillSignIn("luis@example.org", "clave", true);
        // With the token gone the call must fetch one first and then succeed, saving it again.
        PreferencesManager.remove(TOKEN);
        boolean[] ok = new boolean[2];
        GigyaUtils.checkSaveIdTokenAndExecute(callback(ok));
        TestHost.settle(300);
        assertTrue(ok[0]);
        assertNotNull(PreferencesManager.getString(TOKEN, null));
        // the account web service answers with the saved token
        assertNotNull(es.sytenex.playradio.Network.Calls.getProfile());
    }

    /** After a sign-in the account's settings are copied into the app's preferences; changed settings are sent back to the account. */
    @Test
    public void userSettingsReadAndSynced() {
        PagesHost.host();
        RegisterAdvActivity_ adv = Robolectric.buildActivity(RegisterAdvActivity_.class).setup().get();
        adv.findViewById(R.id.register).performClick();
        PagesHost.fillSignIn("rosa@example.org", "clave4", true);
        // a background thread saves them one after the other, the subtitle language last
        assertTrue(PagesHost.until(() -> "es".equals(PreferencesManager.getString("es.sytenex.playradio.vod_player_audio_active", null))
                && PreferencesManager.getString("es.sytenex.playradio.vod_player_subtitle_active", null) != null));
        // The subtitle setting is stored as the text "false".
        assertEquals("false", PreferencesManager.getString("es.sytenex.playradio.vod_player_subtitle_active", null));

        PreferencesManager.setString("es.sytenex.playradio.vod_player_audio_active", "en");
        // Local changes are made first; syncUserSettings then sends them to the account.
        PreferencesManager.setBoolean("es.sytenex.playradio.config_automatic_play", false);
        GigyaUtils.syncUserSettings(adv);
        // The account's default language follows the audio preference, and its continuous-play
        // flag follows config_automatic_play.
        assertTrue(PagesHost.until(() -> "en".equals(es.sytenex.playradio.Network.Calls.getProfile().getDefaultLang())));
        assertFalse(es.sytenex.playradio.Network.Calls.getProfile().getContReproduction());
    }

    /**
     * The callback only marks which of its two methods ran, in the given array.
     */
    private static es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback callback(boolean[] r) {
        return new es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback() {
            @Override public void onSuccess() { r[0] = true; }
            @Override public void onError() { r[1] = true; }
        };
    }
}
