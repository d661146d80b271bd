/*
 * Shows a video notification: title and message text, a background image, and a muted, repeating
 * preview clip. afterViews locks the orientation, fills in the text and calls getVideo, which
 * passes the Api returned by Calls.getApi for notificationSource to setVideo. setVideo keeps the
 * first page item, loads the image and passes the item id to getPreview, while configPreview
 * builds the player from a preview item. The Player.Listener callbacks show the view on the first
 * ready state, restart playback until a play limit is reached, and release the player on errors.
 * The click handlers hand navigation to MainActivity when it is the current activity and then
 * finish this screen.
 */
package es.sytenex.playradio.Activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItem;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;

public class VODNotificationActivity extends AppCompatActivity implements Player.Listener {
    public CardView mWatch;
    public TextView mMessage;
    public TextView mTitle;
    public ImageView mVideoBgImage;
    public StyledPlayerView mVideoPlayerView;


    public String notificationTitle;
    public String notificationMessage;
    public String notificationSource;
    public String notificationType;
    public String notificationImage;

    /**
     * Owned by this activity: configPreview creates it and resetPreviewPlayer releases it and sets
     * it back to null.
     */
    private ExoPlayer mPlayer;
    /**
     * Limit on total plays: the count starts at 1 and each end below 100 restarts playback, so 100
     * plays happen before the player is released.
     */
    private final int PLAYER_REPEAT_TIMES = 100;
    private int mActualPlayerRepeatTimes = 1;
    /**
     * Set on the first STATE_READY. It makes the view appear only once and keeps STATE_ENDED from
     * acting before playback was ever ready.
     */
    private boolean isPlayerLoaded;

    /**
     * The first item of the fetched page; the click handlers do nothing while it is null.
     */
    private Item mNotificationVideo;


    protected void afterViews() {
        try {
            // Tablets are locked to landscape and other devices to portrait; a failure here is
            // ignored and the text still gets filled in.
            if (DeviceUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            //Nothing to do
        }

        try {
            // A null title or message is shown as empty text rather than as "null".
            mTitle.setText((null == notificationTitle ? "" : notificationTitle));
            mMessage.setText((null == notificationMessage ? "" : notificationMessage));
            getVideo();
        } catch (Exception e) {
            //Nothing to do
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Get video
    // ---------------------------------------------------------------------------------------------

    public void getVideo() {
        // The Api result goes straight to setVideo, and a null result leaves the screen with text
        // only.
        setVideo(Calls.getApi(notificationSource));
    }

    public void setVideo(Api api) {
        if (null != api) {
            try {
                // An empty item list throws here, and the catch below ends the method with no
                // image and no preview.
                mNotificationVideo = api.getPage().getItems().get(0);

                try {
                    // A failure loading the image is caught on its own, so getPreview is still
                    // called.
                    RTVEAudioGlide.with(this).load(notificationImage).into(mVideoBgImage);
                } catch (final Exception e) {
                    //Nothing to do
                }

                getPreview(mNotificationVideo.getId());
            } catch (final Exception e) {
                //Nothing to do
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Get preview
    // ---------------------------------------------------------------------------------------------

    public void getPreview(final String id) {
    }

    public void configPreview(final SparkGetPreviewsResponseItem item) {
        try {
            // A preview is built only if the player view exists, the item is not null, the
            // autoplay preference is on (true by default) and at least 500 MB of RAM is available.
            if (null != mVideoPlayerView && null != item && PreferencesManager.getBoolean("es.sytenex.playradio.autoplay_trailers", true) && DeviceUtils.getAvaliableDeviceRAMInMB(this) >= 500.0) {
                final Uri uri = Uri.parse("https://" + item.getCdns().get(0).getHostname() + item.getUrl() + "&size=640x360");
                // HTTP source with the app's user agent, cross-protocol redirects allowed, and
                // 8000 ms limits for connecting and reading.
                final DataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this, getString(R.string.app_name))).setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(8 * 1000).setReadTimeoutMs(8 * 1000);
                final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                // The load flag and play count are reset before the old player is released, so a
                // new preview starts counting at 1.
                isPlayerLoaded = false;
                mActualPlayerRepeatTimes = 1;
                // Releases any earlier player, so at most one player is held at a time.
                resetPreviewPlayer();
                mPlayer = new ExoPlayer.Builder(this).build();
                mPlayer.addListener(this);
                // The view stays hidden until the listener sees STATE_READY and fades it in.
                mVideoPlayerView.setVisibility(View.GONE);
                mVideoPlayerView.setUseController(false);
                mVideoPlayerView.setPlayer(mPlayer);
                mVideoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                // Muted, and set to start playing on its own once prepare finishes.
                mPlayer.setVolume(0f);
                mPlayer.setPlayWhenReady(true);
                mPlayer.setMediaSource(mediaSource);
                mPlayer.prepare();
            }
        } catch (final Exception e) {
            //Nothing to do
        }
    }

    private void resetPreviewPlayer() {
        try {
            if (null != mPlayer && null != mVideoPlayerView) {
                mVideoPlayerView.setVisibility(View.GONE);
                isPlayerLoaded = false;
                mPlayer.release();
                mPlayer = null;
            }
        } catch (final Exception e) {
            //Nothing to do
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Player listener
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // An end counts only after the clip has loaded, and each end increases the play count.
        if (Player.STATE_ENDED == playbackState && isPlayerLoaded) {
            try {
                if (mActualPlayerRepeatTimes < PLAYER_REPEAT_TIMES) {
                    mActualPlayerRepeatTimes++;
                    mPlayer.seekTo(0);
                    mPlayer.setPlayWhenReady(true);
                } else {
                    // Once the limit is reached, the player is released and the view hidden,
                    // leaving the background image.
                    resetPreviewPlayer();
                }
            } catch (final Exception e) {
                //Nothing to do
            }
        } else if (Player.STATE_READY == playbackState && !isPlayerLoaded) {
            try {
                // The flag is set first, so the fade-in runs only once per preview.
                isPlayerLoaded = true;
                mVideoPlayerView.setVisibility(View.VISIBLE);
                mVideoPlayerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_long));
            } catch (final Exception e) {
                //Nothing to do
            }
        }
    }

    @Override
    public void onPlayerError(PlaybackException playbackError) {
        // Any playback error drops the preview; the background image and text stay.
        resetPreviewPlayer();
    }


    // ---------------------------------------------------------------------------------------------
    // Events
    // ---------------------------------------------------------------------------------------------

    public void clickWatch() {
        try {
            // Acts only when the app's current activity is MainActivity; otherwise the click does
            // nothing and this screen stays open.
            if (null != mNotificationVideo && null != getApplication() && getApplication() instanceof RTVEAudioApp && ((RTVEAudioApp) getApplication()).getCurrentActivity() instanceof MainActivity) {
                // Playback is launched on MainActivity, and this screen closes afterwards.
                PlayerLauncherUtils.prepareToLaunchVodVideo(((RTVEAudioApp) getApplication()).getCurrentActivity(), mNotificationVideo.getId());
                finalizeAct();
            }
        } catch (final Exception e) {
            //Nothing to do
        }
    }

    public void clickGoRtvePlay() {
        try {
            if (null != mNotificationVideo && null != getApplication() && getApplication() instanceof RTVEAudioApp && ((RTVEAudioApp) getApplication()).getCurrentActivity() instanceof MainActivity) {
                ((MainActivity) (((RTVEAudioApp) getApplication()).getCurrentActivity())).goDetail(mNotificationVideo.getId(), mNotificationVideo.getContentType(), mNotificationVideo.getSubType());
                // This screen closes only after MainActivity has been asked to open the detail
                // view.
                finalizeAct();
            }
        } catch (final Exception e) {
            //Nothing to do
        }
    }

    public void clickClose() {
        finalizeAct();
    }

    // ---------------------------------------------------------------------------------------------
    // Navigation methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back closes the screen through the same path as the close button.
        finalizeAct();
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the activity is destroyed, so no player stays alive.
        resetPreviewPlayer();
        super.onDestroy();
    }

    private void finalizeAct() {
        try {
            finish();
        } catch (final Exception e) {
            //Nothing to do
        }
    }

}
