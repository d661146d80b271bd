package es.sytenex.playradio.Downloads;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.offline.DownloadService;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.DownloadVideoAgents.VideoDownloadService;
import es.sytenex.playradio.Fragment.DownloadsFragment;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.Service.VodAudioPlayerService;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * Downloads a video from the action sheet as the user does, on Wi-Fi, and waits for its
     * VIDEO_DOWNLOADED row. The system's part: free space on the device, the network reported
     * validated (the download manager waits for it), and the download service the app starts run
     * as the system runs it, until it stops (its helper is static state, which a new process would
     * not have).
     */
    public static void downloadVideo(MainActivity activity, String id) {
        File dir = app().getExternalFilesDir(null) != null ? app().getExternalFilesDir(null) : app().getFilesDir();
        ShadowStatFs.registerStats(dir, 1_000_000, 1_000_000, 1_000_000);
        wifi(true);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        activity.setVisibilityOfMultimediaMenuInclude(Calls.getVideo(id), true);
        TestHost.settle(300);
        activity.findViewById(R.id.multimedia_menu_download).performClick();
        Intent[] add = new Intent[1];
        TestHost.settleUntil(() -> {
            Intent next = Shadows.shadowOf(app()).getNextStartedService();
            if (next != null && VideoDownloadService.class.getName().equals(next.getComponent().getClassName())) add[0] = next;
            return add[0] != null;
        }, 20000);
        if (add[0] == null) throw new AssertionError("no download started; sheet: " + sheetTexts());
        ReflectionHelpers.<Map<?, ?>>getStaticField(DownloadService.class, "downloadManagerHelpers").clear();
        ServiceController<VideoDownloadService> service = Robolectric.buildService(VideoDownloadService.class, add[0]).create().startCommand(0, 1);
        TestHost.settleUntil(() -> VideoDownloadedUtils.getVideoDownloadedDastabaseItem(app(), id) != null, 20000);
        // idle, the service stops itself
        service.destroy();
        dismissSheet();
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

    public static void dismissSheet() {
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
