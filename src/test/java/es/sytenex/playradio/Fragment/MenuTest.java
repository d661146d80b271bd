/*
 * Robolectric tests of the main screen's menu, which is built from the server's structure. Each
 * row carries its MenuItem as its tag, and tap finds a row by that item's title, clicks it and
 * settles. Each entry is then checked for its effect: a fragment pushed, a sub-menu shown, an
 * activity started, or rows shown and hidden by platform, country, sign-in and the subscriber
 * preference. openMenu presses the menu button and waits for MenuFragment, and it is called again
 * wherever an earlier tap has moved to another screen.
 */
package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import es.sytenex.playradio.Activity.InternalBrowserActivity_;
import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.ApiObject.Estructura.MenuItem;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.GigyaUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The menu, each entry type doing what its branch says. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Returns only once a MenuFragment is added, waiting up to 10 s.
     */
    private static MenuFragment openMenu(MainActivity_ main) {
        MainScreen.click(main, R.id.menu);
        return MainScreen.top(main, MenuFragment.class);
    }

    /**
     * Matches the first row whose MenuItem title equals the given title exactly. A missing row
     * fails with that title as the message, and the 1 s settle lets the row's action run.
     */
    private static void tap(android.view.View root, String title) {
        android.view.View row = MainScreen.tagged(root, MenuItem.class, m -> title.equals(m.getTitle()));
        assertNotNull(title, row);
        row.performClick();
        TestHost.settle(1000);
    }

    @Test
    public void menuEntriesOpenTheirScreensPagesAndApps() {
        MainActivity_ main = MainScreen.open();
        MenuFragment menu = openMenu(main);
        tap(menu.mMenuContainer, "Programas A-Z");
        // An A-Z entry pushes the programmes A-Z fragment.
        assertNotNull(MainScreen.top(main, AZFragment.class));

        menu = openMenu(main);
        tap(menu.mMenuContainer, "Emisoras");
        // The stations entry opens a sub-menu in its own container, and that sub-menu's rows are
        // tapped in turn.
        assertTrue(MainScreen.shows(menu.mSubMenuContainer, "Radio Clásica"));
        tap(menu.mSubMenuContainer, "Radio Clásica");
        SubPortadaFragment sub = MainScreen.top(main, SubPortadaFragment.class);
        // A station opens a sub-page that loads this entry's content URL.
        assertEquals("http://www.sytenex.es/play/radio/radio-clasica/index_apps.json", sub.argUrlContent);

        // in-app HTML: the page is fetched and shown in the internal browser
        menu = openMenu(main);
        tap(menu.mMenuContainer, "Ayuda");
        // The page is fetched before the browser starts, so this waits up to 10 s for the launch.
        TestHost.settleUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 10000);
        Intent browser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(InternalBrowserActivity_.class.getName(), browser.getComponent().getClassName());
        // The fetched page is passed as an extra and must contain markup.
        assertTrue(browser.getStringExtra("htmlContent").contains("<"));

        // another app that is not installed: its store page
        tap(menu.mMenuContainer, "Otra aplicación");
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        // The other app is not installed, so its entry opens the store page for that package.
        assertEquals("market://details?id=es.sytenex.otraapp", store.getDataString());
    }

    @Test
    public void menuFiltersOnPlatformCountrySubscriberAndSignIn() {
        MainActivity_ main = MainScreen.open();
        MenuFragment menu = openMenu(main);
        List<String> out = MainScreen.texts(menu.mMenuContainer);
        // signed out; locale ES from the server
        assertTrue(out.toString(), out.contains("Iniciar sesión") && out.contains("Crear cuenta") && out.contains("Emisión en España") && out.contains("Hazte suscriptor") && out.contains("Otra aplicación"));
        // These rows are for another platform, another country, subscribers, or signed-in users.
        for (String hidden : new String[]{"App para iPhone", "Emisión en Francia", "Zona suscriptores", "Podcasts externos", "Cerrar sesión", "Mis programas"}) {
            assertFalse(hidden, out.contains(hidden));
        }

        // register through the menu entry: the sign-in screen registers a new account
        tap(menu.mMenuContainer, "Crear cuenta");
        // The sign-in form is the latest dialog, and its fields are found by the tags email and
        // password.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.content).findViewWithTag("email")).setText("menu@example.com");
        ((EditText) dialog.findViewById(android.R.id.content).findViewWithTag("password")).setText("secreto1");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestHost.settle(1000);
        assertTrue(GigyaUtils.isLogin());
        // The same menu container is read again, so its rows are expected to change with the
        // sign-in without reopening the menu.
        out = MainScreen.texts(menu.mMenuContainer);
        assertTrue(out.toString(), out.contains("Cerrar sesión") && out.contains("Mis programas") && out.contains("Hazte suscriptor"));
        assertFalse(out.contains("Iniciar sesión") || out.contains("Crear cuenta") || out.contains("Zona suscriptores"));

        // a subscriber (set by the test only) sees the subscriber entry instead
        PreferencesManager.setBoolean("es.sytenex.playradio.key_user_is_ott", true);
        // The menu is removed and reopened so that it is built again with the new preference.
        main.removeMenuFragment();
        TestHost.settle(500);
        menu = openMenu(main);
        out = MainScreen.texts(menu.mMenuContainer);
        assertTrue(out.contains("Zona suscriptores") && !out.contains("Hazte suscriptor"));
        // The preference is turned back off once the subscriber rows have been checked.
        PreferencesManager.setBoolean("es.sytenex.playradio.key_user_is_ott", false);

        // sign out from the menu
        tap(menu.mMenuContainer, "Cerrar sesión");
        TestHost.settle(1000);
        // Tapping sign out must end the session.
        assertFalse(GigyaUtils.isLogin());
    }
}
