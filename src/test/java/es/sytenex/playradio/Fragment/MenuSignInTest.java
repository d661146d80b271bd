/*
 * One Robolectric test of the menu header's user icon. Signed out, the icon opens the sign-in
 * dialog, and after registering the header shows the account's email. Tapped again, the icon opens
 * a different AlertDialog, which is told apart from the sign-in form because it has no visible
 * neutral button. Pressing that dialog's positive button must leave the user signed in.
 */
package es.sytenex.playradio.Fragment;

import static es.sytenex.playradio.Fragment.PagesHost.top;
import static es.sytenex.playradio.Fragment.PagesHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.GigyaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuSignInTest {

    /** From the menu: the user icon signs in, the header then shows the user; tapped again it opens the profile. */
    @Test
    public void menuSignInThenProfile() {
        MainActivity main = PagesHost.main();
        main.goMenuFragment();
        // The wait covers both the fragment being added and its views being bound.
        assertTrue(until(() -> top(main, MenuFragment.class) != null && top(main, MenuFragment.class).mUserIcon != null));
        MenuFragment menu = top(main, MenuFragment.class);
        // Signed out, the header shows no user name.
        assertEquals(View.GONE, menu.mUserName.getVisibility());
        menu.mUserIcon.performClick();
        PagesHost.fillSignIn("lola@example.org", "clave6", true);
        assertTrue(GigyaUtils.isLogin());
        // The name appears only once the session is known, so this waits for it to become visible
        // and to equal the email.
        assertTrue(until(() -> menu.mUserName.getVisibility() == View.VISIBLE && "lola@example.org".contentEquals(menu.mUserName.getText())));

        menu.mUserIcon.performClick();
        // The sign-in form uses its neutral button to register, so a dialog without a visible
        // neutral button is the profile dialog.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() != View.VISIBLE));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.settle(500);
        assertTrue(GigyaUtils.isLogin());
    }
}
