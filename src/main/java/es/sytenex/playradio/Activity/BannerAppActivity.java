/*
 * Shows a banner for another app and, on tap, opens that app or its store page. The image and
 * package come from the shared structure held by EstructuraManager. afterViews expects mImage to
 * be assigned already; it locks the orientation and loads the image chosen for tablet or phone.
 * Both the close handler and back only finish the activity.
 */
package es.sytenex.playradio.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.DeviceUtils;

public class BannerAppActivity extends AppCompatActivity {

    /**
     * Assigned before afterViews runs; it receives the banner image and is the click target.
     */
    public
    ImageView mImage;

    public void afterViews() {
        // Stays empty when any level of the structure chain is null, and Glide is then given an
        // empty URL.
        String url = "";
        try {
            // Tablets are locked to landscape and get the tablet image; phones are locked to
            // portrait and get the mobile image.
            if (DeviceUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (EstructuraManager.getEstructura() != null &&
                        EstructuraManager.getEstructura().getAppMode() != null &&
                        EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                        EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps() != null) {
                    url = EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps().getImagetablet();
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (EstructuraManager.getEstructura() != null &&
                        EstructuraManager.getEstructura().getAppMode() != null &&
                        EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                        EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps() != null) {
                    url = EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps().getImagemobile();
                }
            }
        } catch (Exception e){}
        RTVEAudioGlide
                .with(this)
                .load(url)
                .into(mImage);
    }

    private void finalizeAct() {
        finish();
    }

    public void clickImage() {
        try {
            // Package name of the advertised app; it stays empty if the structure chain is
            // incomplete.
            String appAndroid = "";
            if (EstructuraManager.getEstructura() != null &&
                    EstructuraManager.getEstructura().getAppMode() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps() != null) {
                appAndroid = EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps().getAppAndroid();
            }
            // A non-null launch intent means the package is installed and launchable, so it is
            // opened in a new task.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appAndroid);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + appAndroid));
                startActivity(intent);
            }
        } catch (Exception e){}
    }

    public void clickClose() {
        finalizeAct();
    }

    /**
     * Back closes the banner the same way the close handler does.
     */
    @Override
    public void onBackPressed() {
        finalizeAct();
    }

}
