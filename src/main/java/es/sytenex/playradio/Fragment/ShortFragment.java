/*
 * Shows one item as a ViewPager2 page and plays its HLS stream with ExoPlayer. The owner calls
 * setData(item, position, pager) first. afterViews then fills in the title, description and
 * program images, and starts playback at once only for position 0. isPlayerLoaded tracks the
 * player: STATE_READY sets it and starts a one-second progress loop, and STATE_ENDED clears it and
 * moves the pager on, wrapping to the first page. Taps toggle pause and play or build a new
 * player. ShortEvent messages from EventBus, received between onStart and onStop, pause or release
 * the player.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Event.ShortEvent;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.ShareUtils;
import es.sytenex.playradio.Util.TextUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShortFragment extends BaseFragment implements Player.Listener {

    @ViewById
    public ImageView mPlay,mProgramLogo,mProgramImg;
    @ViewById
    public TextView mTitle,mDescription;
    @ViewById
    public ProgressBar mProgress;
    @ViewById
    public StyledPlayerView mPlayerView;
    @ViewById
    public View mProgramContent;

    /**
     * configPlayer builds a new player each time and resetPlayer sets this to null. Users of it
     * either check for null or rely on their surrounding catch.
     */
    private ExoPlayer mPlayer;
    private Item mItem;
    /**
     * Set from the first STATE_READY until the stream ends, fails or is reset. It decides whether
     * a tap toggles playback or builds a new player, and it keeps STATE_ENDED from moving the
     * pager twice.
     */
    private boolean isPlayerLoaded;
    private Context mContext;
    private ViewPager2 mPager;
    /**
     * This fragment's page index in mPager. Index 0 autoplays, and it is compared against the last
     * index to decide between advancing and wrapping.
     */
    private int mAdapterPosition;

    /**
     * Main-thread handler and runnable for the progress loop. They exist only while a player is
     * loaded, and resetPlayer removes and nulls them.
     */
    private Handler mProgressHandler;
    private Runnable mProgressRunnable;

    @AfterViews
    public void afterViews(){
        // mContext has to be set before setData and configPlayer, which use it for image loading
        // and to build the player.
        mContext=getContext();
        setData();

        // Only the first page starts playing by itself. Other pages wait for a tap on the
        // clickable area or a later configPlayer call.
        if (mAdapterPosition==0){
            configPlayer();
        }
    }

    /**
     * afterViews reads these fields. If this is not called before the views are bound, mItem stays
     * null and nothing is shown or played.
     */
    public void setData(Item item,int adapterPosition,ViewPager2 pager){
        mItem=item;
        mPager=pager;
        mAdapterPosition=adapterPosition;
    }

    private void setData(){
        try {
            if (mItem!=null){
                mTitle.setText(mItem.getLongTitle());
                // A null description shows as empty text. Otherwise HTML is stripped and
                // surrounding whitespace trimmed.
                mDescription.setText(mItem.getDescription()!=null?TextUtils.stripHtml(mItem.getDescription()).trim():"");

                if (mItem.getProgramIdByProgramRef()!=null){
                    // Posted so the request runs after layout, when getHeight gives the laid-out
                    // size used to pick a resized image URL; called directly here it could still
                    // be 0.
                    mProgramLogo.post(() -> {
                        try {
                            RTVEAudioGlide
                                    .with(mContext)
                                    .load(ResizerUtils.getUrlResizerHeight(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=logo",mItem.getProgramIdByProgramRef()),mProgramLogo.getHeight()))
                                    .into(mProgramLogo);
                        }catch (Exception ignored){}
                    });

                    // Same deferral as the logo, but sized by the image's laid-out width.
                    mProgramImg.post(() -> {
                        try {
                            RTVEAudioGlide
                                    .with(mContext)
                                    .load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground",mItem.getProgramIdByProgramRef()),mProgramImg.getWidth()))
                                    .into(mProgramImg);
                        }catch (Exception ignored){}
                    });
                }else{
                    // Without a program reference, the logo and the program content area are
                    // hidden.
                    mProgramLogo.setVisibility(View.GONE);
                    mProgramContent.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
        }
    }

    public void configPlayer() {
        try {
            if (mItem!=null){
                // The stream address is the item id inserted into an HLS playlist URL.
                Uri mUri = Uri.parse(String.format("https://ztnr.sytenex.es/ztnr/%s.m3u8",mItem.getId()));

                DataSource.Factory dataSourceFactory =
                        new DefaultHttpDataSource.Factory()
                                .setUserAgent(Util.getUserAgent(mContext, getString(R.string.app_name)))
                                .setAllowCrossProtocolRedirects(true)
                                .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
                                .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS);

                MediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(mUri));

                // Cleared so that the new player's first STATE_READY sets up the duration and
                // progress loop for this stream again.
                isPlayerLoaded=false;

                // Any existing player is released first, which also stops its progress loop, so
                // this page does not keep two players.
                if (mPlayer!=null){
                    resetPlayer();
                }
                mPlayer= new ExoPlayer.Builder(mContext).build();
                mPlayer.addListener(this);

                // On phones the video fills the view width. On tablets the resize mode is left
                // unchanged.
                if (!DeviceUtils.isTablet(mContext)){
                    mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                }

                mPlayerView.setUseController(false);
                mPlayerView.setPlayer(mPlayer);
                // playWhenReady is set before prepare, so playback starts as soon as enough has
                // buffered.
                mPlayer.setPlayWhenReady(true);
                mPlayer.setMediaSource(mediaSource);
                mPlayer.prepare();
            }
        }catch (Exception ignored){}
    }

    private void pausePlayer(){
        try {
            mPlayer.setPlayWhenReady(false);
            mPlay.setVisibility(View.VISIBLE);
        }catch (Exception ignored){}
    }

    private void playPlayer(){
        try {
            mPlayer.setPlayWhenReady(true);
            mPlay.setVisibility(View.GONE);
        }catch (Exception ignored){}
    }

    private void resetPlayer(){
        try {
            isPlayerLoaded=false;
            mPlayer.release();
            mPlayer=null;
            mProgress.setProgress(0);

            // Removing the callback stops the self-reposting loop. Otherwise it would keep firing
            // every second after the release.
            if (mProgressHandler!=null && mProgressRunnable!=null){
                mProgressHandler.removeCallbacks(mProgressRunnable);
            }
            mProgressHandler=null;
            mProgressRunnable=null;

            mPlay.setVisibility(View.VISIBLE);

        }catch (Exception ignored){}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object obj) {
        try {
            if (obj instanceof ShortEvent){
                // 0 pauses playback, 1 releases the player
                switch (((ShortEvent) obj).getEvent()){
                    case 0:
                        pausePlayer();
                        break;
                    case 1:
                        resetPlayer();
                        break;
                }
            }
        }catch (Exception ignored){}
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registered only while started, so events posted while the fragment is stopped do not
            // reach it. A second registration makes EventBus throw, and the catch absorbs that.
            EventBus.getDefault().register(this);
        }catch (Exception ignored){}
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception ignored){}
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Clearing isPlayerLoaded first makes the end act once per load. With 5 pages, position 2
        // moves to 3, and position 4 (the last) wraps to 0.
        if (Player.STATE_ENDED==state && isPlayerLoaded){

            try {
                isPlayerLoaded=false;

                if (mPager!=null && mPager.getAdapter()!=null){
                    int lastPosition = mPager.getAdapter().getItemCount()-1;

                    if (lastPosition>mAdapterPosition){
                        mPager.setCurrentItem(mAdapterPosition+1,true);
                    }else{
                        mPager.setCurrentItem(0,true);
                    }
                }
            }catch (Exception ignored){}
        }else if (Player.STATE_READY==state && !isPlayerLoaded){
            try {
                isPlayerLoaded=true;
                // getDuration returns milliseconds as a long, cast here to int for the bar. The
                // max is read again on every tick.
                mProgress.setMax((int) mPlayer.getDuration());

                mProgressHandler=new Handler(Looper.getMainLooper());
                // Each run reposts itself after 1000 ms, so the bar updates about once a second.
                // It moves only while playWhenReady is true, but the loop keeps running while
                // paused.
                mProgressRunnable = () -> {
                    try {
                        if (mPlayer!=null && mPlayer.getPlayWhenReady()){
                            mProgress.setMax((int) mPlayer.getDuration());
                            mProgress.setProgress((int) mPlayer.getCurrentPosition());
                        }
                        mProgressHandler.postDelayed(mProgressRunnable,1000);
                    }catch (Exception ignored){}
                };
                mProgressHandler.postDelayed(mProgressRunnable,1000);
                mPlay.setVisibility(View.GONE);
            }catch (Exception ignored){}
        }
    }

    @Click
    public void clickClickableArea(){
        try {
            // Before the first READY, or after an end, error or reset, a tap builds a new player.
            // Once the player is loaded, a tap toggles between pause and play.
            if (!isPlayerLoaded){
                configPlayer();
            }else{
                if (mPlayer!=null && mPlayer.getPlayWhenReady()){
                    pausePlayer();
                }else if (mPlayer!=null){
                    playPlayer();
                }
            }
        }catch (Exception ignored){}
    }

    @Click
    public void clickShareContent(){
        try {
            if (mItem!=null && mContext!=null){
                ShareUtils.shareApiItem(mContext,mItem);
            }
        }catch (Exception ignored){}
    }

    @Click
    public void clickProgramContent(){
        try {
            if (mItem!=null){
                // Playback is paused before opening the program detail. mContext is then cast to
                // MainActivity, and any other host ends in the catch.
                pausePlayer();
                ((MainActivity)mContext).goDetail(mItem.getProgramIdByProgramRef(),"programa",null);
            }
        }catch (Exception ignored){}
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // A playback error releases the player and leaves the play icon visible, so a tap retries
        // through configPlayer.
        resetPlayer();
    }

    @Override
    public void onPause() {
        pausePlayer();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The player is released before the views are destroyed, since it is attached to
        // mPlayerView.
        resetPlayer();
        super.onDestroyView();
    }
}
