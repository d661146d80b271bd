/*
 * Shows a live-broadcast notice built from fields filled before the views exist, then offers three
 * exits: start the live stream, switch the main screen to its portada fragment, or close. The two
 * actions reach into the app's current activity and act only when it is a MainActivity. Every exit
 * ends in finish(), and errors in any step are swallowed.
 */
package es.sytenex.playradio.Activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;

public class LiveNotificationActivity extends AppCompatActivity {

    public String notificationTitle;

    public String notificationMessage;

    public String notificationSource;

    public String notificationType;

    public String notificationImage;

    public TextView mTitle;

    public TextView mMessage;

    public CardView mWatch;

    public ImageView mLiveBgImage;

    /**
     * Runs after the views are bound, so mTitle, mMessage and mLiveBgImage are set. Tablets are
     * locked to landscape and phones to portrait.
     */
    protected void afterViews() {
        try {
            if (DeviceUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
        }

        try {
            // A missing extra shows as empty text.
            mTitle.setText(notificationTitle != null ? notificationTitle : "");
            mMessage.setText(notificationMessage != null ? notificationMessage : "");
            RTVEAudioGlide.with(this).load(notificationImage).into(mLiveBgImage);
        } catch (Exception e) {
        }
    }

    public void clickWatch() {
        try {
            if (getApplication() != null &&
                    getApplication() instanceof RTVEAudioApp &&
                    ((RTVEAudioApp) getApplication()).getCurrentActivity() instanceof MainActivity &&
                    notificationSource != null) {

                Item item = new Item();
                // The asset id is the last path segment with ".json" removed: "/a/b/1234.json"
                // gives "1234". A source with no path segment throws here, and the catch leaves
                // the screen open.
                item.setIdAsset(Uri.parse(notificationSource).getLastPathSegment().replace(".json",""));
                item.setTitulo(getString(R.string.live_emission));

                // Playback starts from the MainActivity, not from this screen, and goes to the
                // cast device when one is connected.
                if (((RTVEAudioApp) getApplication()).getCurrentActivity().isCastConnected()) {
                    CastLauncherUtils.launchLiveVideo(((RTVEAudioApp) getApplication()).getCurrentActivity(), item, null, false);
                } else {
                    PlayerLauncherUtils.launchLiveVideo(((RTVEAudioApp) getApplication()).getCurrentActivity(), item, null, false);
                }

                // Closes only after a launch. If the guard fails, nothing happens and this screen
                // stays up.
                finalizeAct();
            }
        } catch (Exception e) {
        }

    }

    public void clickGoRtvePlay() {
        try {
            if (getApplication() != null &&
                    getApplication() instanceof RTVEAudioApp &&
                    ((RTVEAudioApp) getApplication()).getCurrentActivity() instanceof MainActivity) {
                ((MainActivity) ((RTVEAudioApp) getApplication()).getCurrentActivity()).goPortadaFragment();

                // As in clickWatch, the screen closes only when a MainActivity was found and told
                // to switch.
                finalizeAct();
            }
        } catch (Exception e) {
        }
    }

    public void clickClose() {
        finalizeAct();
    }

    /**
     * Back closes through the same path as the close button instead of the default handling.
     */
    @Override
    public void onBackPressed() {
        finalizeAct();
    }

    private void finalizeAct() {
        try {
            finish();
        } catch (Exception e) {
        }
    }
}
