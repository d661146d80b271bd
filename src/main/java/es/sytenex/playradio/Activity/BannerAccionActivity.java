/*
 * Shows a full-screen promotional banner built from the banner section of the structure held by
 * EstructuraManager. afterViews locks orientation by device type, picks the tablet or mobile image
 * URL, fills the title, text and button label, and loads the image through the app's Glide entry
 * point. Every exit path ends in finishing the activity: back, the action button, cancel and
 * close.
 */
package es.sytenex.playradio.Activity;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.CustomTabsUtils;
import es.sytenex.playradio.Util.DeviceUtils;

public class BannerAccionActivity extends AppCompatActivity {

    //region View Declarations
    public TextView mTitle;

    public TextView mText;

    public TextView mButton;

    public ImageView mImage;
    //endregion

    public void afterViews() {
        // Stays null when the structure or its banner is missing, or when the device check throws;
        // the image load then receives a null URL.
        String url = null;
        try {
            boolean isTablet = DeviceUtils.isTablet(this);
            // Tablets are forced to landscape with the tablet image, and other devices to portrait
            // with the mobile image.
            if(isTablet){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if(EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getBannerAccion() != null) {
                    url = EstructuraManager.getEstructura().getBannerAccion().getImagetablet();
                }
            }else{
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if(EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getBannerAccion() != null) {
                    url = EstructuraManager.getEstructura().getBannerAccion().getImagemobile();
                }
            }
        }catch (Exception e){

        }


        // Each field re-reads the structure and falls back to empty text when the structure or the
        // banner is missing.
        mTitle.setText(EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getBannerAccion() != null ? EstructuraManager.getEstructura().getBannerAccion().getTitle() : "");
        // Hidden rather than just emptied when the title is null or empty, so it takes no layout
        // space.
        mTitle.setVisibility(EstructuraManager.getEstructura() != null
                             && EstructuraManager.getEstructura().getBannerAccion() != null
                             && EstructuraManager.getEstructura().getBannerAccion().getTitle() != null
                             && !EstructuraManager.getEstructura().getBannerAccion().getTitle().isEmpty() ? View.VISIBLE : View.GONE);

        mText.setText(EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getBannerAccion() != null ? EstructuraManager.getEstructura().getBannerAccion().getText() : "");
        mText.setVisibility(EstructuraManager.getEstructura() != null
                          && EstructuraManager.getEstructura().getBannerAccion() != null
                          && EstructuraManager.getEstructura().getBannerAccion().getText() != null
                          && !EstructuraManager.getEstructura().getBannerAccion().getText().isEmpty() ? View.VISIBLE : View.GONE);

        // The button is never hidden; with no banner its label is simply empty.
        mButton.setText(EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getBannerAccion() != null ? EstructuraManager.getEstructura().getBannerAccion().getTextButton() : "");

        RTVEAudioGlide.with(this).load(url).into(mImage);
    }

    private void finalizeAct() {
        finish();
    }

    public void clickButton() {
        try {
            // Any exception here, such as a missing structure or banner, still closes the screen
            // through the catch branch.
            CustomTabsUtils.launchCustomTabItem(this, EstructuraManager.getEstructura().getBannerAccion().getUrl());
            finalizeAct();
        } catch (Exception ex) {
            finalizeAct();
        }
    }

    public void clickCancel() {
        finalizeAct();
    }

    public void clickClose() {
        finalizeAct();
    }

    /**
     * Back skips the default handling and goes through the same finish path as the buttons.
     */
    @Override
    public void onBackPressed() {
        finalizeAct();
    }

}
