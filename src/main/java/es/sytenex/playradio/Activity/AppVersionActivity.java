package es.sytenex.playradio.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.sytenex.playradio.Util.DeviceUtils;

/**
 * New app version notice: update opens this app's store page; cancel and close go on to the main
 * screen with the deeplink, notification and shortcut data it was opened with.
 */
public class AppVersionActivity extends AppCompatActivity {

    public
    TextView mText;

    public String deeplinkData;

    public int deeplinkType;

    public String notificationTitle;

    public String notificationMessage;

    public String notificationSource;

    public String notificationType;

    public String notificationImage;

    public String shortcut;

    public void afterViews() {
        try {
            if (DeviceUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e){}
    }

    private void goMainActivity() {
        MainActivity_.intent(this).goToDownloadsAtInit(false).deeplinkData(deeplinkData)
                .deeplinkType(deeplinkType).notificationTitle(notificationTitle)
                .notificationMessage(notificationMessage).notificationSource(notificationSource)
                .notificationType(notificationType).notificationImage(notificationImage)
                .shortcut(shortcut).start();
        finish();
    }

    /**
     * Opens the store page of this app through a market URI. Any failure, such as no app able to
     * handle that URI, is swallowed.
     */
    public void clickUpdate() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (Exception e){}
    }

    public void clickCancel() {
        goMainActivity();
    }

    public void clickClose() {
        goMainActivity();
    }

}
