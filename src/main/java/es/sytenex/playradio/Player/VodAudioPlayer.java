/*
 * Compact audio bar that mirrors on-demand playback. It turns status callbacks from the audio
 * player into play/pause icon, title, subtitle, artwork and seek-bar updates. In the other
 * direction, it turns taps and user seeks into calls on the service binder reached through
 * MainActivity. The public view fields must be assigned before afterViews, which stores the
 * Context and attaches the listeners. Callback bodies are wrapped in a try that swallows
 * exceptions, so a missing view or context ends that update quietly at the failing step.
 */
package es.sytenex.playradio.Player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.exoplayer2.text.CueGroup;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Api.NowPlaying.NowPlaying;
import es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;

import java.util.List;

public class VodAudioPlayer extends RelativeLayout implements IOnAudioPlayerStatusListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public View mRootLayout;
    public ImageView mImage1;
    public TextView mTitle;
    public TextView mSubtitle;
    public ImageView mPlay;
    public ImageView mClose;
    public SeekBar mSeekbar;

    /**
     * Set only in afterViews; until then, callbacks that read strings or load images through it
     * stop at that step.
     */
    private Context mContext;

    public VodAudioPlayer(Context context) {
        super(context);
    }

    public VodAudioPlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public VodAudioPlayer(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void afterViews() {
        mContext = getContext();
        // Listeners are attached in this order, so a null field ends the block there and the
        // fields after it get no listener. mPlay never gets a click listener; taps on mImage1
        // toggle playback instead.
        try {
            mRootLayout.setOnClickListener(this);
            mImage1.setOnClickListener(this);
            mClose.setOnClickListener(this);
            mSeekbar.setOnSeekBarChangeListener(this);
        } catch (Exception e) {
        }
    }

    // IOnAudioPlayerStatusListener 
    @Override // es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener
    public void listenerBeginPlay() {
    }

    @Override // es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener
    public void listenerCues(final CueGroup cueGroup, final String str) {
    }

    @Override // es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener
    public void listenerPlaybackSpeed(float f) {
    }

    @Override // es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener
    public void listenerPlay() {
        try {
            // Makes the bar visible again after listenerDestroy hid it.
            setVisibility(View.VISIBLE);
            // The icon shows the action a tap would take, so pause while playing. The description
            // goes on mImage1 because that is the view whose click toggles playback.
            mPlay.setImageResource(R.drawable.player_pause);
            mImage1.setContentDescription(mContext.getString(R.string.accesibility_player_pause));
        } catch (Exception e) {
        }
    }

    @Override // es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener
    public void listenerPause() {
        try {
            mPlay.setImageResource(R.drawable.player_play);
            mImage1.setContentDescription(mContext.getString(R.string.accesibility_player_play));
        } catch (Exception e) {
        }
    }

    @Override // es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener
    public void listenerDestroy() {
        try {
            // Clears progress, artwork and texts before hiding, so nothing from the finished item
            // remains when the bar is shown again.
            mSeekbar.setProgress(0);
            mImage1.setImageResource(0);
            mTitle.setText("");
            mSubtitle.setText("");
            setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override // es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener
    public void listenerRefreshInfoLive(Item item, NowNext nowNext, NowPlaying nowPlaying) {
    }

    @Override // es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener
    public void listenerRefreshInfoVod(final Item item, final Item item2, final List<Item> list) {
        try {
            // item2 is optional: without it the title line is hidden and only the subtitle from
            // item shows. item must be non-null, or the update stops at the subtitle and no image
            // load is queued.
            if (item2 != null) {
                mTitle.setText(item2.getTitle());
                mTitle.setVisibility(VISIBLE);
            } else {
                mTitle.setVisibility(GONE);
            }
            mSubtitle.setText(item.getTitle());
            // The artwork load is posted on mImage1 to run 500 ms later instead of immediately.
            mImage1.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    try {
                        // Tries the image for item's id first, then item2's background image, then
                        // its poster, and center-crops the result into mImage1. With item2 null,
                        // both fallbacks are built with an empty id.
                        RTVEAudioGlide.with(mContext).load(String.format("http://img.media.example/a/%s", item.getId())).error(RTVEAudioGlide.with(mContext).load(String.format("http://img.media.example/p/%s?imgProgApi=imgBackground", item2 != null ? item2.getId() : "")).error(RTVEAudioGlide.with(mContext).load(String.format("http://img.media.example/p/%s?imgProgApi=imgPoster", item2 != null ? item2.getId() : "")))).centerCrop().into(mImage1);
                    } catch (Exception e) {
                    }
                }
            }, 500L);
        } catch (Exception e) {
        }
    }

    @Override // es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener
    public void listenerProgress(int positionMillis, int bufferedPercentage, int durationMillis) {
        try {
            // The duration is the maximum and the buffered percentage is taken of it. For example,
            // durationMillis = 180000 and bufferedPercentage = 50 give a secondary progress of 90000.
            mSeekbar.setMax(durationMillis);
            mSeekbar.setProgress(positionMillis);
            // The float product is truncated toward zero by the cast; for example, durationMillis
            // = 1001 and bufferedPercentage = 33 give 330.33, stored as 330.
            mSeekbar.setSecondaryProgress((int) (durationMillis * (bufferedPercentage / 100.0f)));
        } catch (Exception e) {
        }
    }

    // View.OnClickListener 
    @Override
    public void onClick(View view) {
        ViewInstrumentation.onClick(view);
        try {
            // Dispatches by view id; a tap on the root layout asks MainActivity to show the larger
            // player, and the cast there throws (and is swallowed) if the context is not a
            // MainActivity.
            if (R.id.image1 == view.getId()) {
                // The service and its binder are both checked before each use, so taps while no
                // service is available do nothing.
                if (MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null) {
                    MainActivity.getVodAudioPlayerService().getBinder().permutePlayPause();
                }
            } else if (R.id.close == view.getId()) {
                if (MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null) {
                    MainActivity.getVodAudioPlayerService().getBinder().setHistoric(true, null);
                }
            } else if (R.id.root_layout == view.getId()) {
                ((MainActivity) mContext).setVisibilityOfVodAudioPlayerMaxi(true);
            }
        } catch (Exception e) {
        }
    }

    // SeekBar.OnSeekBarChangeListener 
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        try {
            // Only user-driven changes seek. The setProgress calls from listenerProgress arrive
            // with fromUser false, so they are not sent back to the service as seeks. The value is
            // in milliseconds, because the max was set to the duration there.
            if (z && MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null) {
                MainActivity.getVodAudioPlayerService().getBinder().seekAudio(i);
            }
        } catch (Exception e) {
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
