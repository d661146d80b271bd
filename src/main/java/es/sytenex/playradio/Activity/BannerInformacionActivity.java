/*
 * Shows an information banner whose title, text and button label come from the banner-information
 * section of the EstructuraManager structure. Its button forwards the deep-link and notification
 * data the screen received. The view fields and the data fields must be filled before afterViews
 * and clickButton run. When the section allows access, or the structure or section is missing, the
 * button opens MainActivity_; otherwise it opens SplashActivity_. Back sends the task to the
 * background.
 */
package es.sytenex.playradio.Activity;

import android.content.pm.ActivityInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.DeviceUtils;

public class BannerInformacionActivity extends AppCompatActivity {

    public
    TextView mTitle;

    public
    TextView mText;

    public
    TextView mButton;

    /**
     * Passed through unchanged to the next activity; each stays null, or 0 for deeplinkType, when
     * not supplied.
     */
    public String deeplinkData;

    public int deeplinkType;

    public String notificationTitle;

    public String notificationMessage;

    public String notificationSource;

    public String notificationType;

    public String notificationImage;

    /**
     * Forwarded only on the route to MainActivity_.
     */
    public String shortcut;

    public void afterViews() {
        try {
            if (DeviceUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e){}

        // Each text falls back to an empty string when the structure, its section or the value is
        // missing, so setText never gets null.
        mTitle.setText(EstructuraManager.getEstructura() != null &&
                EstructuraManager.getEstructura().getBannerInformacion() != null &&
                EstructuraManager.getEstructura().getBannerInformacion().getTitle() != null
                ? EstructuraManager.getEstructura().getBannerInformacion().getTitle() : "");
        mText.setText(EstructuraManager.getEstructura() != null &&
                EstructuraManager.getEstructura().getBannerInformacion() != null &&
                EstructuraManager.getEstructura().getBannerInformacion().getText() != null
                ? EstructuraManager.getEstructura().getBannerInformacion().getText() : "");
        mButton.setText(EstructuraManager.getEstructura() != null &&
                EstructuraManager.getEstructura().getBannerInformacion() != null &&
                EstructuraManager.getEstructura().getBannerInformacion().getTextButton() != null
                ? EstructuraManager.getEstructura().getBannerInformacion().getTextButton() : "");
    }

    private void goSplashActivity() {
        // The splash route omits shortcut and goToDownloadsAtInit; finish() removes this banner
        // from the back stack.
        SplashActivity_.intent(this).deeplinkData(deeplinkData)
                .deeplinkType(deeplinkType).notificationTitle(notificationTitle)
                .notificationMessage(notificationMessage).notificationSource(notificationSource)
                .notificationType(notificationType).notificationImage(notificationImage)
                .start();
        finish();
    }

    private void goMainActivity() {
        // goToDownloadsAtInit is passed explicitly as false.
        MainActivity_.intent(this).goToDownloadsAtInit(false).deeplinkData(deeplinkData)
                .deeplinkType(deeplinkType).notificationTitle(notificationTitle)
                .notificationMessage(notificationMessage).notificationSource(notificationSource)
                .notificationType(notificationType).notificationImage(notificationImage)
                .shortcut(shortcut).start();
        finish();
    }

    public void clickButton() {
        try {
            if (EstructuraManager.getEstructura() != null &&
                    EstructuraManager.getEstructura().getBannerInformacion() != null) {
                // isEnableAccess picks the route: true opens main and false opens splash; a
                // missing structure or section also opens main.
                if (EstructuraManager.getEstructura().getBannerInformacion().isEnableAccess()) {
                    goMainActivity();
                } else {
                    goSplashActivity();
                }
            } else {
                goMainActivity();
            }
        } catch (Exception e){}
    }

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background without finishing this activity, so the banner is
        // not dismissed by back.
        moveTaskToBack(true);
    }

}
