/*
 * Shows one featured entry of a collection. afterViews picks one of two layouts from the bound
 * Item: a latest-video layout or a program-background layout. It loads images through
 * RTVEAudioGlide, and for adapter position 0 it starts a muted preview clip. setData must run
 * before the views are bound, because afterViews reads mItem, mAdapterPosition and mPrev. The
 * preview ExoPlayer reports back through the Player.Listener callbacks, which reveal the player
 * view once it is ready, replay the clip and then release it. EventBus VideoPrevEvent messages,
 * onPause and onDestroy can also pause or release it.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItem;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItemCdn;
import es.sytenex.playradio.Event.VideoPrevEvent;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ColeccionDestacadoFragment extends Fragment implements Player.Listener {

    public ImageView mProgramBgImage;

    public ImageView mVideoBgImage;

    public View mProgramBgGradient;

    public View mProgramBgGradient2;

    public View mVideoBgGradient;

    public ImageView mLogoImg;

    public TextView mTitle;

    public CardView mWatch;

    public ProgressBar mWatchProgress;

    public TextView mWatchText;

    public CardView mPromoCard;

    public TextView mPromoText;

    public View mOptionsContainer;

    public StyledPlayerView mPlayerView;

    public ImageView mIconPlayerPrev;

    public View mImageContainer;

    private Context mContext;
    /**
     * Both are set only by setData; mPrev is null when there is no preview clip, and configPreview
     * then does nothing.
     */
    private Item mItem;
    private SparkGetPreviewsResponseItem mPrev;

    public int mAdapterPosition;

    private ExoPlayer mPlayer;
    /**
     * This counts total plays, not extra repeats. mActualPlayerRepeatTimes starts at 1, and each
     * STATE_ENDED below the limit increments it and seeks to 0. With 2, the clip plays twice and
     * is then released.
     */
    private final int PLAYER_REPEAT_TIMES = 2;
    private int mActualPlayerRepeatTimes = 1;
    /**
     * Set on the first STATE_READY. It keeps the fade-in from rerunning on later READY states,
     * such as after seekTo(0), and makes STATE_ENDED count only after the clip has loaded.
     */
    private boolean isPlayerLoaded = false;

    public void afterViews(){
        // The context is captured here, once views exist; the click handlers refuse to act while
        // it is still null.
        mContext = getContext();
        if(mItem != null){
            Item lastMultimedia = mItem.getLastMultimedia();

            // A latest multimedia switches to the video layout with title and options; otherwise
            // the program background shows and the title and options are hidden.
            if(lastMultimedia != null){
                mProgramBgImage.setVisibility(View.GONE);
                mProgramBgGradient.setVisibility(View.GONE);
                mProgramBgGradient2.setVisibility(View.GONE);
                mVideoBgImage.setVisibility(View.VISIBLE);
                mVideoBgGradient.setVisibility(View.VISIBLE);
                // Loading is posted to run after the view is laid out; any exception is swallowed,
                // leaving the image blank.
                mVideoBgImage.post(() -> {
                    try{
                        RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.media.example/v/%s", mItem.getLastMultimedia().getId()),1080, 605)).into(mVideoBgImage);
                    }catch(Exception ignored){
                    }
                });
                // With a season title the text reads "Season - Title"; without one, only the video
                // title is shown.
                mTitle.setText(mItem.getLastMultimedia().getSeasonTitle() != null ? mItem.getLastMultimedia().getSeasonTitle() + " - " + mItem.getLastMultimedia().getTitle() : mItem.getLastMultimedia().getTitle());
                mTitle.setVisibility(View.VISIBLE);
                mOptionsContainer.setVisibility(View.VISIBLE);

                try {
                    // Both views get the same accessibility text built from the video title and
                    // the program name; a formatting failure leaves them without it.
                    mWatch.setContentDescription(String.format(mContext.getString(R.string.accesibility_open_of), mItem.getLastMultimedia().getTitle(), mItem.getName()));
                    mImageContainer.setContentDescription(String.format(mContext.getString(R.string.accesibility_open_of), mItem.getLastMultimedia().getTitle(), mItem.getName()));
                }catch (Exception e){

                }
            }else{
                mProgramBgImage.setVisibility(View.VISIBLE);
                mProgramBgGradient.setVisibility(View.VISIBLE);
                mProgramBgGradient2.setVisibility(View.VISIBLE);

                mVideoBgImage.setVisibility(View.GONE);
                mVideoBgGradient.setVisibility(View.GONE);
                mProgramBgImage.post(() -> {
                    try{
                        RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.media.example/p/%s?imgProgApi=imgBackground", mItem.getId()),1080, 908)).into(mProgramBgImage);
                    }catch(Exception ignored){
                    }
                });
                mTitle.setVisibility(View.GONE);
                mOptionsContainer.setVisibility(View.GONE);

                try {
                    mImageContainer.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), mItem.getName()));
                }catch (Exception e){

                }
            }

            // The card shows if either promo field is set, and its text prefers the promo title
            // over the promo text.
            mPromoCard.setVisibility(mItem.getPromoTitle() != null || mItem.getPromoText() != null ? View.VISIBLE : View.GONE);
            mPromoText.setText(mItem.getPromoTitle() != null ? mItem.getPromoTitle() : mItem.getPromoText());

            mLogoImg.post(() -> {
                try {
                    // The logo URL is sized to the view's measured height, which is only known
                    // after layout, hence the post.
                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerHeight(mContext, String.format("http://img.media.example/p/%s?imgProgApi=logo", mItem.getId()), mLogoImg.getHeight())).into(mLogoImg);
                }catch (Exception ignored){

                }
            });

            // Only the entry at adapter position 0 starts a preview automatically.
            if(mAdapterPosition == 0){
                configPreview();
            }

        }
    }

    public void configPreview(){
        try{
            // No preview runs without preview data, when the autoplay-trailers preference (default
            // true) is off, or when available RAM is under 500 MB.
            if(mPrev == null || !PreferencesManager.getBoolean("es.sytenex.playradio.autoplay_trailers", true) || DeviceUtils.getAvaliableDeviceRAMInMB(mContext) < 500)
                return;
            // The host comes from the first CDN entry. An empty CDN list throws here, and the
            // catch leaves no preview.
            Uri uri = Uri.parse("https://" + ((SparkGetPreviewsResponseItemCdn) mPrev.getCdns().get(0)).getHostname() + mPrev.getUrl() +"&size=640x360");

            // The HTTP source follows cross-protocol redirects and gives up after 8 seconds to
            // connect or 8 seconds to read.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                    new DefaultHttpDataSource.Factory()
                            .setUserAgent(Util.getUserAgent(mContext, getString(R.string.app_name)))
                            .setAllowCrossProtocolRedirects(true)
                            .setConnectTimeoutMs(8000)
                            .setReadTimeoutMs(8000))
                    .createMediaSource(MediaItem.fromUri(uri));

            // Counters are reset so a new preview starts with no plays counted and waits for its
            // own first READY.
            isPlayerLoaded = false;
            mActualPlayerRepeatTimes = 1;

            mPlayer = new ExoPlayer.Builder(mContext).build();

            mPlayer.addListener(this);
            // The view stays hidden until onPlaybackStateChanged sees the first STATE_READY.
            mPlayerView.setVisibility(View.GONE);
            mPlayerView.setUseController(false);
            mPlayerView.setPlayer(mPlayer);
            mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
            // The preview plays muted.
            mPlayer.setVolume(0f);

            // Play-when-ready is set before prepare, so playback begins as soon as enough media is
            // buffered.
            mPlayer.setPlayWhenReady(true);
            mPlayer.setMediaSource(mediaSource);
            mPlayer.prepare();

        }catch(Exception ignored){

        }
    }

    /**
     * With no player, the exception is caught and the icon is left unchanged.
     */
    private void pausePreviewPlayer(){
        try{
            mPlayer.setPlayWhenReady(false);
            mIconPlayerPrev.setImageResource(R.drawable.icono_play_prev);
        }catch(Exception ignored){
        }
    }

    private void playPreviewPlayer(){
        try{
            mPlayer.setPlayWhenReady(true);
            mIconPlayerPrev.setImageResource(R.drawable.icono_pause_prev);
        }catch(Exception ignored){
        }
    }

    /**
     * Hides the preview and releases the player. When mPlayer is already null, the views are still
     * hidden and the caught exception skips the rest.
     */
    private void resetPreviewPlayer(){
        try {
            mPlayerView.setVisibility(View.GONE);
            mIconPlayerPrev.setVisibility(View.GONE);
            isPlayerLoaded = false;
            mPlayer.release();
            mPlayer = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the "watch now" label with a full bar.
     */
    public void resetWatchProgress(){
        try{
            mWatchText.setText(R.string.watch_now);
            mWatchProgress.setProgress(100);
        }catch(Exception ignored){
        }
    }

    public void configSeguirViendo(Item seguirViendo){
        if (seguirViendo != null){
            try{
                mWatchText.setText(R.string.keep_watching);
                // Duration is scaled down by 1000 before dividing. For example, a duration of
                // 600000 gives 600, and progress 150 gives 0.25, shown as 25.
                float duration = mItem.getLastMultimedia().getDuration() / 1000;
                float progress = (float)seguirViendo.getMediaStatus().getProgress() / duration;
                progress = progress * 100;
                mWatchProgress.setProgress((int)progress);
            }catch(Exception ignored){
            }
        }else{
            // With no resume data, the button falls back to the "watch now" state.
            try{
                resetWatchProgress();
            }catch(Exception ignored){
                resetWatchProgress();
            }
        }

    }

    /**
     * Must be called before the view is bound, since afterViews reads all three values once.
     */
    public void setData(Item item, int position, SparkGetPreviewsResponseItem prev){
        mItem = item;
        mAdapterPosition = position;
        mPrev = prev;
    }

    public void clickWatch(){
        if(mItem != null && mItem.getLastMultimedia() != null && mContext != null){
            // When a cast session is connected, the latest video is sent to it; otherwise it opens
            // in the local player. The context must be a BaseActivity.
            if(((BaseActivity)mContext).isCastConnected()){
                CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
            }else{
                PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
            }

        }
    }

    public void clickMenu(){
        if(mItem != null && mItem.getLastMultimedia() != null && mContext != null){
            // The lookup runs on a new thread, off the UI thread. A null result or any exception
            // means no menu is shown.
            new Thread(() -> {
                try{
                    Item temp = Calls.getVideo(mItem.getLastMultimedia().getId());
                    if(temp != null){
                        ((MainActivity)mContext).setVisibilityOfMultimediaMenuInclude(temp, true);
                    }
                }catch(Exception ignored){
                }
            }).start();
        }
    }

    public void clickImageContainer(){
        // Opens the detail of the latest multimedia when there is one, else the program itself; a
        // subtype is passed only for the multimedia.
        if(mItem != null && mContext != null){
            ((MainActivity)mContext).goDetail((mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getId(), (mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getContentType(),mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
        }
    }

    public void clickIconPrev(){
        // Toggles on the play-when-ready flag; with no player, a tap does nothing.
        if(mPlayer != null){
            if(mPlayer.getPlayWhenReady())
                pausePreviewPlayer();
            else
                playPreviewPlayer();
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Once loaded, an ended clip either replays from the start or, after the last allowed
        // play, is released.
        if(Player.STATE_ENDED == playbackState && isPlayerLoaded){
            try{
                if(mActualPlayerRepeatTimes < this.PLAYER_REPEAT_TIMES){
                    mActualPlayerRepeatTimes++;
                    mPlayer.seekTo(0);
                    mPlayer.setPlayWhenReady(true);
                }else{
                    resetPreviewPlayer();
                }
            }catch(Exception e){
            }
        }else if(Player.STATE_READY == playbackState && !isPlayerLoaded){
            try{
                // First readiness fades the player in; the icon is set to pause but stays hidden.
                isPlayerLoaded = true;

                mPlayerView.setVisibility(View.VISIBLE);
                mPlayerView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_long));

                mIconPlayerPrev.setVisibility(View.GONE);
                mIconPlayerPrev.setImageResource(R.drawable.icono_pause_prev);
            }catch(Exception ignored){
            }
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Any playback error hides and releases the preview.
        resetPreviewPlayer();
    }

    /**
     * Event 0 pauses the preview and event 1 releases it; other values and other event types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        try{
            if (event instanceof VideoPrevEvent) {
                switch(((VideoPrevEvent)event).getEvent()){
                    case 0:{
                        this.pausePreviewPlayer();
                        break;
                    }
                    case 1:{
                        this.resetPreviewPlayer();
                        break;
                    }
                }
            }
        }catch(Exception ignored){

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try{
            // Registered only between onStart and onStop. EventBus throws on a second
            // registration, and that is swallowed here.
            EventBus.getDefault().register(this);
        }catch(Exception ignored){
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try{
            EventBus.getDefault().unregister(this);
        }catch(Exception ignored){
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetPreviewPlayer();
    }

    @Override
    public void onPause() {
        // Released before super.onPause; coming back does not restart it, because configPreview
        // runs only from afterViews.
        resetPreviewPlayer();
        super.onPause();
    }

    public Item getItem(){
        return this.mItem;
    }
}
