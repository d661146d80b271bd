package es.sytenex.playradio.Downloads;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Fragment.DownloadsFragment;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.Service.VodAudioPlayerService;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.GigyaUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The host's and the user's part for the download tests: the main screen, sign-in, sheets. */
public final class DownloadsHost {
    private DownloadsHost() {}

    static RTVEAudioApp app() {
        return (RTVEAudioApp) RuntimeEnvironment.getApplication();
    }

    /**
     * The main screen as the splash opens it without a structure (on Downloads), with the audio
     * service the screen binds handed to it as the system would.
     */
    static MainActivity startOnDownloads() {
        TestHost.server();
        wifi(true);
        VodAudioPlayerService service = Robolectric.setupService(VodAudioPlayerService.class);
        Intent bind = new Intent(app(), VodAudioPlayerService.class);
        Shadows.shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), VodAudioPlayerService.class), service.onBind(bind));
        Intent intent = MainActivity_.intent(app()).goToDownloadsAtInit(true).get();
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        TestHost.settle(2000);
        return activity;
    }

    /** The device on Wi-Fi, or with no network at all. */
    public static void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static DownloadsFragment downloadsFragment(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadsFragment) return (DownloadsFragment) f;
        }
        return null;
    }

    /** Registers an account in the sign-in stand-in's screen-set, as a user would. */
    static void signIn(MainActivity activity, String email) {
        GigyaUtils.showScreenSet(activity, "Default-RegistrationLogin", null, () -> {});
        TestHost.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        View form = dialog.findViewById(android.R.id.custom);
        ((EditText) form.findViewWithTag("email")).setText(email);
        ((EditText) form.findViewWithTag("password")).setText("clave-1");
        dialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        TestHost.settleUntil(GigyaUtils::isLogin, 5000);
        TestHost.settle(500);
    }

    /** The texts of the showing dialog sheet (title, message, buttons). */
    static List<String> sheetTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Clicks the button with this text on the showing dialog sheet. */
    static void clickSheetButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no button " + text + " in " + sheetTexts());
        button.performClick();
        TestHost.settle(300);
    }

    static void dismissSheet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        TestHost.settle(100);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.Button && text.equalsIgnoreCase(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
