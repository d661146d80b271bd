/*
 * Shows an alert for a program or a video: it locks the orientation by device type, loads one
 * poster image sized to the image view, and handles the more-info and close actions. Its public
 * fields are filled from intent extras by VideoAlertActivity_, which calls afterViews after
 * binding mImage.
 */
package es.sytenex.playradio.Activity;

import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.CustomTabsUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.ResizerUtils;

public class VideoAlertActivity extends AppCompatActivity {

    public String mProgramId;

    public String mVideoId;

    public ImageView mImage;

    public void afterViews() {
        try {
            // Tablets are locked to landscape and other devices to portrait; any exception here is
            // ignored, so the image load below still runs.
            if (DeviceUtils.isTablet(this)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {}

        if (mProgramId != null) {
            // Posting waits until the view is laid out, so getWidth and getHeight pass the real
            // size to the resizer rather than zero; mProgramId wins when both ids are set, and
            // with neither no image is loaded.
            mImage.post(() -> {
                try {
                    RTVEAudioGlide
                            .with(this)
                            .load(ResizerUtils.getUrlResizer(this, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", mProgramId), mImage.getWidth(), mImage.getHeight()))
                            .into(mImage);
                } catch (Exception ignored) {

                }
            });
        } else if (mVideoId != null) {
            mImage.post(() -> {
                try {
                    RTVEAudioGlide
                            .with(this)
                            .load(ResizerUtils.getUrlResizer(this, String.format("http://img.sytenex.es/v/%s", mVideoId), mImage.getWidth(), mImage.getHeight()))
                            .into(mImage);
                } catch (Exception ignored) {

                }
            });
        }
    }

    public void clickMoreInfo() {
        CustomTabsUtils.launchCustomTabItem(this, getString(R.string.video_alert_more_info_url));
    }

    public void clickClose() {
        finish();
    }
}
