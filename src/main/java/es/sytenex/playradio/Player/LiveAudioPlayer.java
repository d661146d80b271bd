/*
 * Compact live-audio player bar that mirrors the playback state reported through
 * IOnAudioPlayerStatusListener callbacks. Its view fields are public and stay null until a
 * subclass such as LiveAudioPlayer_ binds them from the layout and calls afterViews, which
 * attaches the click listeners. Play, pause and destroy callbacks switch the play icon and the
 * bar's visibility. Live-info callbacks fill the texts and the two images for the current and next
 * programme, and progress callbacks drive the progress bar. Taps go to the binder of
 * MainActivity's static live player service or open the full-size player. Each non-empty handler
 * swallows exceptions, so a call made before binding does nothing.
 */
package es.sytenex.playradio.Player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.exoplayer2.text.CueGroup;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Api.NowPlaying.NowPlaying;
import es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;

public class LiveAudioPlayer extends RelativeLayout
        implements View.OnClickListener, IOnAudioPlayerStatusListener {

    /**
     * Set in afterViews and used for strings, dimensions, image loading and the cast to
     * MainActivity; it is null before afterViews runs.
     */
    private Context mContext;

    public View mRootLayout;
    public ImageView mImage1;
    public ImageView mPlay;
    public ImageView mClose;
    public ImageView mImage2;
    public TextView mLiveText1;
    public TextView mLiveText2;
    public TextView mLiveText3;
    public ProgressBar mSeekBar;

    public LiveAudioPlayer(Context context) {
        super(context);
    }

    public LiveAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after the view fields are assigned. If one is still null, the exception is
     * swallowed and the listeners after it are not attached. mPlay gets no listener; play/pause
     * taps arrive through mImage1.
     */
    public void afterViews() {
        mContext = getContext();

        try {
            mRootLayout.setOnClickListener(this);
            mImage1.setOnClickListener(this);
            mClose.setOnClickListener(this);
        } catch (Exception ignored) { }
    }

    @Override
    public void listenerPlay() {
        try {
            // Playing makes the bar visible again after listenerDestroy has hidden it.
            setVisibility(View.VISIBLE);
            mPlay.setImageResource(R.drawable.player_pause);
            mImage1.setContentDescription(mContext.getString(R.string.accesibility_player_pause));
        } catch (Exception ignored) { }
    }

    @Override
    public void listenerPause() {
        try {
            mPlay.setImageResource(R.drawable.player_play);
            mImage1.setContentDescription(mContext.getString(R.string.accesibility_player_play));
        } catch (Exception ignored) { }
    }

    @Override
    public void listenerDestroy() {
        try {
            // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
            setVisibility(View.GONE);
        } catch (Exception ignored) { }
    }

    @Override
    public void listenerBeginPlay() {
    }

    @Override
    public void listenerRefreshInfoVod(Item item, Item nextItem, List<Item> listDataNext) {
    }

    @Override
    public void listenerRefreshInfoLive(Item nowPlayingItem, NowNext nowNext, NowPlaying nowPlaying) {
        try {
            // The next programme is the first item of the first emision's programas. A null or
            // empty list at any level yields null instead of throwing.
            Item nextPlaying =
                    (nowNext != null && nowNext.getEmisiones() != null
                            && !nowNext.getEmisiones().isEmpty() &&
                            nowNext.getEmisiones().get(0).getProgramas() != null
                            && nowNext.getEmisiones().get(0).getProgramas().getItems() != null
                            && !nowNext.getEmisiones().get(0).getProgramas().getItems().isEmpty()) ?
                            nowNext.getEmisiones().get(0).getProgramas().getItems().get(0) : null;
            mImage2.setVisibility(View.VISIBLE);
            mLiveText1.setText(nowPlayingItem != null && nowPlayingItem.getTitulo() != null ?
                    nowPlayingItem.getTitulo() : "");
            // Falls back to the current item's name when there is no next programme or it has no
            // name. For example, nowNext null with a current item named "X" shows "X".
            mLiveText2.setText(nextPlaying != null && nextPlaying.getNombre() != null ?
                    nextPlaying.getNombre() : nowPlayingItem != null ? nowPlayingItem.getNombre() : "");
            mLiveText3.setText(nextPlaying != null && nextPlaying.getPresentador() != null ?
                    nextPlaying.getPresentador() : "");
            // Both images request a square of live_audio_player_images_size pixels through
            // ResizerUtils, and a null item loads an empty string instead of a URL. Memory and
            // disk caching are both off, so every refresh fetches the image again.
            RTVEAudioGlide.with(mContext)
                    .load(nowPlayingItem != null ? ResizerUtils.getUrlResizer(mContext,
                            nowPlayingItem.getImagen(),
                            mContext.getResources().getDimensionPixelSize(
                                    R.dimen.live_audio_player_images_size),
                            mContext.getResources().getDimensionPixelSize(
                                    R.dimen.live_audio_player_images_size)) : "")
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mImage1);
            RTVEAudioGlide.with(mContext)
                    .load(nextPlaying != null ? ResizerUtils.getUrlResizer(mContext,
                            nextPlaying.getImagen(),
                            mContext.getResources().getDimensionPixelSize(
                                    R.dimen.live_audio_player_images_size),
                            mContext.getResources().getDimensionPixelSize(
                                    R.dimen.live_audio_player_images_size)) : "")
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mImage2);

            // The bar shows only when the current item has the from-init option selected and a
            // from-init URL was found; otherwise it is GONE.
            mSeekBar.setVisibility(nowPlayingItem != null && nowPlayingItem.isFromInitSelected() &&
                    nowPlayingItem.getFromInitUrlFounded() != null ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) { }
    }

    @Override
    public void listenerPlaybackSpeed(float playbackSpeed) {
    }

    @Override
    public void listenerProgress(int elapsedMilliseconds, int bufferedPercent, int totalMilliseconds) {
        try {
            // Max is set first, so both progress values are measured against the current total.
            mSeekBar.setMax(totalMilliseconds);
            mSeekBar.setProgress(elapsedMilliseconds);
            // Dividing by a float keeps the fraction: bufferedPercent 25 with a total of 200000
            // gives 0.25 * 200000 = 50000. Integer division would give 0 for any percent below
            // 100.
            mSeekBar.setSecondaryProgress
                    ((int)(totalMilliseconds * (bufferedPercent / (float)100)));
        } catch (Exception ignored) { }
    }

    @Override
    public void listenerCues(CueGroup cueGroup, String liveSubtitlesUrl) {
    }

    @Override
    public void onClick(View v) {
        // Reports the tap to the instrumentation tracker before it is handled.
        ViewInstrumentation.onClick(v);
        try {
            // Both service actions are skipped while MainActivity's service or its binder is null,
            // for example before the service is bound.
            if (R.id.image1 == v.getId()) {
                if (MainActivity.getLiveAudioPlayerService() != null &&
                        MainActivity.getLiveAudioPlayerService().getBinder() != null) {
                    MainActivity.getLiveAudioPlayerService().getBinder().permutePlayPause();
                }
            } else if (R.id.close == v.getId()) {
                if (MainActivity.getLiveAudioPlayerService() != null &&
                        MainActivity.getLiveAudioPlayerService().getBinder() != null) {
                    MainActivity.getLiveAudioPlayerService().getBinder().destroy();
                }
            } else if (R.id.root_layout == v.getId()) {
                ((MainActivity) mContext).setVisibilityOfLiveAudioPlayerMaxi(true);
            }
        } catch (Exception ignored) { }
    }

}
