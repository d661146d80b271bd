/*
 * Plays a live audio/video HLS stream full screen, with an overlay of controls, a channel list,
 * picture-in-picture, cast hand-off and a media notification. afterViews sets up the UI and calls
 * prepareOttAndPrepareStats, which may read the account to get a signature. It then calls
 * prepareStatsAndPrepareVideo, which starts an analytics session off the main thread and posts
 * prepareAndPlayVideo. That method tears down the previous player and resolves a start-over URL on
 * a worker thread before playM3U8Video builds a new ExoPlayer. The static mLive, mPlaylist and
 * mViewLiveFromInit are the state shared by the whole chain: callers set them before launch,
 * channel changes rewrite them, and onDestroy clears them. Player callbacks then drive the
 * controls, the notification, the heartbeat tracking and the error dialogs.
 */
package es.sytenex.playradio.Player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Adapter.LiveChannelSelectorAdapter;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.ApiObject.Gigya.AccountInfo.GigyaAccountInfo;
import es.sytenex.playradio.ApiObject.Gigya.GigyaUser;
import es.sytenex.playradio.ApiObject.Stats.Stats;
import es.sytenex.playradio.Event.PlayEvent;
import es.sytenex.playradio.Event.TemporizatorTickEvent;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.AdobeHeartBeatSingleton;
import es.sytenex.playradio.Singleton.ConvivaAnalyticsSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.ShareUtils;
import es.sytenex.playradio.Util.TextUtils;
import es.sytenex.playradio.View.CastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.casty.Casty;

/**
 * The activity is its own listener for player events, cast connection changes and system UI
 * visibility. It also acts as the heartbeat delegate, answering QoS and playhead queries from the
 * current player.
 */
@EActivity(R.layout.activity_live_player)
public class LivePlayer extends BaseActivity implements com.google.android.exoplayer2.Player.Listener, Casty.OnConnectChangeListener, View.OnSystemUiVisibilityChangeListener, MediaHeartbeat.MediaHeartbeatDelegate {
    @ViewById
    public View mRoot;
    @ViewById
    public View mPlayerShadow;
    @ViewById
    public StyledPlayerView mPlayerView;
    @ViewById
    public View mTitleContainer;
    @ViewById
    public TextView mTitle;
    @ViewById
    public View mVideoProgressSeekInfoContainer;
    @ViewById
    public TextView mProgress;
    @ViewById
    public TextView mInLive;
    /**
     * Shown in place of mInLive once playback is behind the live edge, after a pause, a manual
     * seek or in start-over mode; clicking it reloads the live stream.
     */
    @ViewById
    public TextView mBackToLive;
    @ViewById
    public TextView mDuration;
    @ViewById
    public AppCompatSeekBar mSeekBar;
    @ViewById
    public View mTopEndContainer;
    @ViewById
    public CastView mCastView;
    @ViewById
    public View mControlsContainer;
    @ViewById
    public ImageView mPlay;
    @ViewById
    public ImageView mNext;
    @ViewById
    public ImageView mPrev;
    @ViewById
    public View mBottomContainer;
    @ViewById
    public ImageView mLogo;
    /**
     * Full-screen loading indicator driven by showIndeterminateProgressDialog. It is shown for
     * each (re)load and hidden on the first STATE_READY.
     */
    @ViewById
    public View mLoading;
    /**
     * Separate buffering indicator; prepareAndPlayVideo hides it at the start of each load.
     */
    @ViewById
    public View mBuffer;
    @ViewById
    public ImageView mPipButton;
    /**
     * Channel selector overlay; while it is visible, back closes it instead of leaving the player.
     */
    @ViewById
    public View mChannelSelectorInclude;
    @ViewById
    public RecyclerView mChannelSelectorList;
    /**
     * Start-over button, made visible by playM3U8Video only when the base URL, golumi id and sgce
     * are all non-null.
     */
    @ViewById
    public View mViewFromInit;
    @ViewById
    public View mLiveMenuInclude;
    @ViewById
    public View mLiveMenuShare;

    /**
     * Rebuilt on every opening of the channel selector so the highlighted index matches the
     * current mLive.
     */
    private LiveChannelSelectorAdapter mChannelSelectorAdapter;

    private RTVEAudioApp mApp;
    
    /**
     * Static so a caller can set them with the setters below before the activity starts. They also
     * outlive a single instance, which is why onDestroy resets them.
     */
    private static List<Item> mPlaylist;
    private static Item mLive;
    /**
     * True means playback from the start of the programme (start-over playlist, seek to 0 when
     * ready, seek bar shown). False means the live edge with the default URL.
     */
    private static boolean mViewLiveFromInit;

    /**
     * Main-thread handler plus runnable that reapply the immersive flags; resetFullScreenTimer
     * keeps at most one pending run.
     */
    private final Handler mFullScreenHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFullScreenRunnable = this::enableFullScreen;
    /**
     * Registered only while in picture-in-picture mode and unregistered when leaving it.
     */
    private BroadcastReceiver mPipReceiver;

    /**
     * Set on the first STATE_READY of a prepared stream and cleared before each new prepare. Later
     * READY states after rebuffering or seeking therefore don't repeat trackPlay, hide the loader
     * again or rebuild the notification. The PiP button also requires it.
     */
    private boolean isPlayerLoaded;

    /**
     * Current overlay state; setViewsVisibility does nothing unless the requested state differs
     * from it.
     */
    private boolean isViewsVisibility;

    /**
     * Auto-hide timer for the overlay, created in afterViews; started when the overlay is shown
     * and cancelled while the user drags the seek bar.
     */
    private CountDownTimer mHideViewsTimer;

    private ExoPlayer mPlayer;

    /**
     * Recreated together with the player in every playM3U8Video call.
     */
    private DefaultTrackSelector mTrackSelector;

    /**
     * Previous system UI flags, kept to detect the navigation bar changing from hidden to shown.
     */
    private int mLastSystemUIVisibility;

    /**
     * The request code and action string are shared by the PiP remote action's PendingIntent and
     * the receiver's IntentFilter; both sides must use the same values for taps to arrive.
     */
    private static final int PIP_REQUEST_PLAY_PAUSE = 1;
    private static final String PIP_ACTION_MEDIA_CONTROL = "media_control";

    /**
     * The channel ID links the channel created in createNotification to the notification built
     * with the same ID.
     */
    private static final String VIDEO_NOTIFICATION_CHANNEL_ID = "rtve.tablet.android.Player.LivePlayer.LIVE_NOTIFICATION_CHANNEL_ID";
    private static final String VIDEO_NOTIFICATION_CHANNEL_NAME = "Controles de video";
    private static final int VIDEO_NOTIFICATION_ID = 152;

    /**
     * Built only on first READY and only when background audio is enabled in preferences; the
     * teardown paths check the same preference before detaching it.
     */
    private PlayerNotificationManager mPlayerNotificationManager;
    private MediaSessionCompat mSession;
    private MediaSessionConnector mSessionConnector;

    /**
     * The progress ticker reposts itself every second from afterViews until onDestroy removes its
     * callbacks.
     */
    private Handler mProgressHandler;
    private Runnable mProgressRunnable;

    /**
     * Final stream URL including any resMax and signature query parameters. onPlayerError uses it
     * for the crash report (with the query stripped) and for the response-code probe.
     */
    private String mLastVideoUrl;

    /**
     * True between onStart and onStop. Leaving picture-in-picture while not started means the PiP
     * window was dismissed, so the player finishes.
     */
    private boolean active = false;

    /**
     * Heartbeat session objects from the last prepareStatsAndPrepareVideo. They stay null when no
     * session was started and are passed to the tracking calls as they are.
     */
    private MediaHeartbeat mLastMediaHeartBeat;
    private MediaHeartbeatConfig mLastMediaHeartbeatConfig;
    private MediaObject mLastMediaInfo;
    private HashMap<String, String> mLastVideoMetadata;

    /**
     * These static setters are meant to be called before the activity starts. onDestroy also calls
     * them with null/false to clear the shared state.
     */
    public static void setPlaylist(List<Item> playlist) {
        LivePlayer.mPlaylist = playlist;
    }

    public static void setLive(Item live) {
        LivePlayer.mLive = live;
    }

    public static void setViewFromInit(boolean viewFromInit) {
        LivePlayer.mViewLiveFromInit = viewFromInit;
    }

    @UiThread
    @Override
    public void showIndeterminateProgressDialog(boolean show) {
        try {
            // Guards against the posted call running after the activity has been destroyed.
            if (!isDestroyed() && mLoading != null) {
                mLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs once after view injection. It registers with the application, goes immersive, sets up
     * cast and keeps the screen on. It then wires the seek bar, creates the auto-hide timer and
     * starts the progress ticker, and only then starts the first load.
     */
    @AfterViews
    public void afterViews() {
        // The application keeps a reference to this player; onDestroy sets it back to null.
        mApp = (RTVEAudioApp) getApplicationContext();
        mApp.setLivePlayer(this);

        // The UI visibility listener is installed after the first immersive call, so later changes
        // (such as the user revealing the navigation bar) re-arm the immersive timer.
        enableFullScreen();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

        setupCast();

        setKeepScreen(true);

        // Picture-in-picture needs API 26 and the device feature; without both, the button is
        // hidden and clickPipButton's own API check is never reached through it.
        mPipButton.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) ? View.VISIBLE : View.GONE);

        // Only user drags seek the player. setProgressInfo calls setProgress with fromUser false,
        // so its updates don't loop back into seekTo.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // The seek bar works in milliseconds because setProgressInfo sets its max to
                    // the player duration. Progress 60000 therefore seeks to one minute.
                    if (mPlayer != null && fromUser) {
                        mPlayer.seekTo(progress);
                        setProgressInfo();
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancelling the timer keeps the overlay from hiding mid-drag; onStopTrackingTouch
                // starts a fresh 4-second countdown.
                try {
                    if (mHideViewsTimer != null) {
                        mHideViewsTimer.cancel();
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (mHideViewsTimer != null) {
                        mHideViewsTimer.start();
                    }
                    // Any manual seek is treated as leaving the live edge, so the back-to-live
                    // control replaces the live label.
                    mInLive.setVisibility(View.GONE);
                    mBackToLive.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }
        });

        // 4000 ms total with a 1000 ms interval. Only onFinish matters, and it hides the overlay
        // with the fade animation.
        mHideViewsTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                setViewsVisibility(false, true);
            }
        };

        // Handler on the main looper so setProgressInfo can touch views.
        mProgressHandler = new Handler(Looper.getMainLooper());

        // The runnable reschedules itself after each update, which gives a one-second refresh for
        // as long as the activity lives.
        mProgressRunnable = () -> {
            try {
                setProgressInfo();
                mProgressHandler.postDelayed(mProgressRunnable, 1000);
            } catch (Exception ignored) {
            }
        };

        mProgressHandler.postDelayed(mProgressRunnable, 1000);

        // Starts the load chain: account check, then stats, then player.
        prepareOttAndPrepareStats();
    }

    /**
     * Decides whether the stream URL will carry a user signature. Only an online device with a
     * Gigya instance, a logged-in user and an account whose OTT data reports an active
     * subscription takes the signed path. Every other branch, including parse and network errors,
     * still starts unsigned playback by passing four nulls.
     */
    private void prepareOttAndPrepareStats() {
        showIndeterminateProgressDialog(true);

        try {
            Gigya gigya = Gigya.getInstance();

            // Short-circuits before any network request, so the loader shown above is hidden later
            // by the player's READY state, not here.
            if (!InternetUtils.checkInternet(this) || gigya == null || !GigyaUtils.isLogin()) {
                prepareStatsAndPrepareVideo(null, null, null, null);
                return;
            }

            // The account request is asynchronous; both callbacks continue the chain.
            gigya.send("accounts.getAccountInfo", null, new GigyaCallback<GigyaApiResponse>() {
                @Override
                public void onSuccess(GigyaApiResponse response) {
                    try {
                        if (response == null) {
                            prepareStatsAndPrepareVideo(null, null, null, null);
                            return;
                        }

                        // Maps the raw JSON response onto GigyaAccountInfo; a shape mismatch
                        // throws into the catch below, which falls back to unsigned playback.
                        GigyaAccountInfo gigyaAccountInfo = new Gson().fromJson(response.asJson(), GigyaAccountInfo.class);

                        // Missing data, missing OTT block or an inactive subscription all mean no
                        // signature.
                        if (gigyaAccountInfo.getData() == null || gigyaAccountInfo.getData().getOtt() == null || !gigyaAccountInfo.getData().getOtt().isActiveSubscription()) {
                            prepareStatsAndPrepareVideo(null, null, null, null);
                            return;
                        }

                        GigyaUser gigyaUser = new GigyaUser();
                        gigyaUser.setUID(gigyaAccountInfo.getUid());
                        gigyaUser.setUIDSignature(gigyaAccountInfo.getUIDSignature());
                        // The signature timestamp arrives as a string and is parsed to a long. A
                        // non-numeric value throws NumberFormatException and ends in the unsigned
                        // fallback.
                        gigyaUser.setUIDSignatureTimestamp(Long.parseLong(gigyaAccountInfo.getSignatureTimestamp()));

                        // The asset ID is non-null only on this path, so playM3U8Video treats four
                        // non-null values as a request for a signed URL. The timestamp goes
                        // string, long, string, which normalises it; for example "0123" becomes
                        // "123".
                        prepareStatsAndPrepareVideo(mLive.getIdAsset(), gigyaUser.getUID(), gigyaUser.getUIDSignature(), String.valueOf(gigyaUser.getUIDSignatureTimestamp()));
                    } catch (Exception e) {
                        try {
                            prepareStatsAndPrepareVideo(null, null, null, null);
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onError(GigyaError e) {
                    try {
                        prepareStatsAndPrepareVideo(null, null, null, null);
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous failure while setting up the request still starts playback unsigned.
            prepareStatsAndPrepareVideo(null, null, null, null);
        }
    }

    /**
     * Does the analytics setup on a single-thread executor and then always posts
     * prepareAndPlayVideo to the main looper, whether or not the stats lookup succeeded. The four
     * values are handed through unchanged.
     */
    private void prepareStatsAndPrepareVideo(final String assetId, final String uid, final String uidSignature, final String uidSignatureTimestamp) {
        // A new executor per call; shutdown right after execute lets its thread end once this one
        // task completes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Estructura estructura = EstructuraManager.getEstructura();
                // Stats are fetched only when the structure enables Adobe or Conviva. Only the
                // Adobe heartbeat session is started here, because Conviva is reset and
                // initialised in prepareAndPlayVideo.
                if (estructura != null && estructura.getStats() != null && (estructura.getStats().getAdobe() || estructura.getStats().getConviva())) {
                    // Uses the asset ID of the current mLive, not the assetId argument, so stats
                    // are fetched on the unsigned path too.
                    Stats videoStats = Calls.getVideoStats(mLive.getIdAsset());

                    // Requires Adobe enabled and heartbeat metadata on the first page item;
                    // otherwise the mLast* heartbeat fields keep their previous values.
                    if (videoStats != null && estructura.getStats() != null && estructura.getStats().getAdobe() && videoStats.getPage().getItems().get(0).getHeartbeat() != null && videoStats.getPage().getItems().get(0).getHeartbeat().getMetadata() != null) {
                        mLastMediaHeartbeatConfig = AdobeHeartBeatSingleton.getInstance().getMediaHeartbeatConfig("tracking.hb.example", "", "2.4.1", "", "RTVE_Audio_Android_Player", true, false);
                        mLastMediaHeartBeat = AdobeHeartBeatSingleton.getInstance().getMediaHeartbeat(this, mLastMediaHeartbeatConfig);
                        // Builds the media name from the item. A tipo of "broadcast" gives
                        // "Retransmision en directo - " plus the channel. Otherwise it is
                        // "DIRECTO", then the antetitulo if non-empty, then the title. For
                        // example, an empty antetitulo and a title of "Noticias" give "DIRECTO
                        // Noticias" before normalisation.
                        mLastMediaInfo = AdobeHeartBeatSingleton.getInstance().getVideoMediaInfo(TextUtils.normalize(mLive.getTipo() != null && mLive.getTipo().equals("broadcast") ? "Retransmision en directo - " + mLive.getCanal() : "DIRECTO" + (mLive.getAntetitulo() == null || mLive.getAntetitulo().isEmpty() ? "" : " " + mLive.getAntetitulo()) + " " + mLive.getTitulo()), mLive.getIdAsset(), 0.0d, true);
                        mLastVideoMetadata = AdobeHeartBeatSingleton.getInstance().getLiveMetaData(this, videoStats.getPage().getItems().get(0).getHeartbeat().getMetadata());
                        AdobeHeartBeatSingleton.getInstance().trackSessionStart(mLastMediaHeartBeat, mLastMediaInfo, mLastVideoMetadata);
                    }
                }
            } catch (Exception ignored) {
            }

            // Posted to the main looper because prepareAndPlayVideo releases the player and
            // updates views.
            new Handler(Looper.getMainLooper()).post(() -> prepareAndPlayVideo(assetId, uid, uidSignature, uidSignatureTimestamp));
        });
        executor.shutdown();
    }

    /**
     * Common (re)load entry for the first launch, channel switches, back-to-live, start-over and
     * behind-live-window recovery. It releases the previous player, session and notification and
     * resets the overlay and buttons. It then resolves the start-over URL on a worker thread,
     * since that needs a response-code probe.
     */
    private void prepareAndPlayVideo(final String assetId, final String uid, final String uidSignature, final String uidSignatureTimestamp) {

        try {
            isPlayerLoaded = false;

            showIndeterminateProgressDialog(true);

            // The Conviva release here and the init below bracket each load, so every stream
            // starts a fresh analytics session.
            ConvivaAnalyticsSingleton.getInstance().release();

            // The old player is released but the field keeps the released instance until
            // playM3U8Video replaces it, so the guard in nextVideo and similar methods still
            // passes.
            if (mPlayer != null) {
                mPlayer.release();
            }

            if (mSession != null) {
                mSession.release();
            }

            // The notification manager only exists when background audio is enabled, so the same
            // preference gates its detachment.
            if (mPlayerNotificationManager != null && PreferencesManager.getBoolean("es.sytenex.playradio.config_play_audio_background", true)) {
                mPlayerNotificationManager.setPlayer(null);
                mPlayerNotificationManager = null;
            }

            isPlayerLoaded = false;

            if (mHideViewsTimer != null) {
                mHideViewsTimer.cancel();
            }

            ConvivaAnalyticsSingleton.getInstance().initConvivaAnalytics(getApplicationContext());

            // Hides the overlay without animation; on the very first load isViewsVisibility is
            // already false, so this is a no-op.
            setViewsVisibility(false, false);
            setBufferVisibility(false);

            mTitle.setText(mLive.getTitulo());

            // Posted so the logo has its laid-out width and height when the resizer URL is built.
            mLogo.post(() -> {
                try {
                    RTVEAudioGlide.with(LivePlayer.this).load(ResizerUtils.getUrlResizer(LivePlayer.this, mLive.getLogo(), mLogo.getWidth(), mLogo.getHeight())).into(mLogo);
                } catch (Exception ignored) {
                }
            });

            // Updates next/previous for the possibly new mLive.
            refreshButtonBackPrev();

            // Shows the pause icon up front because playM3U8Video sets playWhenReady to true;
            // onIsPlayingChanged corrects it once playback state is known.
            mPlay.setImageResource(R.drawable.player_pause);
            mPlay.setContentDescription(getString(R.string.accesibility_player_pause));

            // Every load starts at the live label; the READY handler switches to back-to-live when
            // in start-over mode.
            mInLive.setVisibility(View.VISIBLE);
            mBackToLive.setVisibility(View.GONE);

            // Worker thread because the response-code probe blocks; playM3U8Video is @UiThread, so
            // its work is posted back to the main thread.
            new Thread(() -> {
                try {
                    String urlDirectos = null;

                    // When not in start-over mode, urlDirectos stays null and playM3U8Video picks
                    // the default live URL.
                    if (mViewLiveFromInit) {
                        // Walks the structure's app mode, sections and directos entry; any missing
                        // link yields a null base.
                        String urlBaseStartOver = EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos() != null ? EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos().getUrlbasestartover() : null;
                        String golumi = mLive.getIdGolumi();
                        String sgce = mLive.getSgce();

                        // With base "B/", golumi "G" and sgce "S", the start-over URL is
                        // "B/GS.m3u8"; the fallback below would be "B/Gdvr.m3u8".
                        urlDirectos = urlBaseStartOver + golumi + sgce + ".m3u8";

                        // Anything but 200, including a failed request, picks the DVR playlist.
                        int code = Calls.getUrlResponseCode(urlDirectos);

                        // Fall back to the DVR playlist when the start-over one is not available
                        if (code != 200) {
                            urlDirectos = urlBaseStartOver + golumi + "dvr.m3u8";
                        }
                    }

                    // The assetId and the other three values pass through, so start-over URLs are
                    // signed the same way as live ones.
                    playM3U8Video(assetId, uid, uidSignature, uidSignatureTimestamp, urlDirectos);
                } catch (Exception e) {
                    showLiveErrorAndExit();
                }
            }).start();
        } catch (Exception e) {
            showLiveErrorAndExit();
        }
    }

    /**
     * Builds a fresh track selector and ExoPlayer, then chooses the URL: the one given, or the
     * default live URL from the asset ID. It appends optional query parameters, stores the result
     * in mLastVideoUrl and prepares an HLS source. Completion is signalled through
     * onPlaybackStateChanged, and any exception shows the exit dialog.
     */
    @UiThread
    public void playM3U8Video(final String assetId, final String uid, final String uidSignature, final String uidSignatureTimestamp, String urlVideo) {
        try {
            String urlBaseStartOver = EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos() != null ? EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos().getUrlbasestartover() : null;
            String golumi = mLive.getIdGolumi();
            String sgce = mLive.getSgce();

            // The start-over button needs all three URL parts, the same ones prepareAndPlayVideo
            // concatenates.
            mViewFromInit.setVisibility(urlBaseStartOver != null && golumi != null && sgce != null ? View.VISIBLE : View.GONE);

            DefaultTrackSelector.Parameters parameters = new DefaultTrackSelector.Parameters.Builder(this).build();

            AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();

            // Adaptive selection with default parameters lets the player switch HLS variants with
            // bandwidth.
            mTrackSelector = new DefaultTrackSelector(this, factory);
            mTrackSelector.setParameters(parameters);

            mPlayer = new ExoPlayer.Builder(this)
                    .setTrackSelector(mTrackSelector)
                    .build();

            // Passing true lets the player manage audio focus itself, pausing when another app
            // takes it.
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
            mPlayer.setAudioAttributes(audioAttributes, true);
            // Conviva attaches to this player instance before the listener and media source are
            // set.
            ConvivaAnalyticsSingleton.getInstance().buildVideoAnalytics(getApplicationContext(), mPlayer);
            mPlayer.addListener(this);

            // The built-in controller is disabled; the activity's own overlay replaces it.
            mPlayerView.setUseController(false);
            mPlayerView.setPlayer(mPlayer);

            // A null URL means live-edge playback.
            if (urlVideo == null) {
                if (assetId == null || uid == null || uidSignature == null || uidSignatureTimestamp == null) {
                    urlVideo = String.format("https://live.stream.example/ztnr/%s.m3u8", mLive.getIdAsset());
                } else {
                    urlVideo = String.format("https://live.stream.example/ztnr/%s.m3u8", mLive.getIdAsset());
                }
            }

            // Data saving appends resMax=576, so ".../ID.m3u8" becomes ".../ID.m3u8?resMax=576".
            // If parsing fails, the URL stays unchanged.
            if (PreferencesManager.getBoolean("es.sytenex.playradio.key_reduce_data_consumption", false)) {
                try {
                    HttpUrl httpUrl = HttpUrl.parse(urlVideo);
                    urlVideo = httpUrl.newBuilder().addQueryParameter("resMax", "576").toString();
                } catch (Exception ignored) {
                }
            }

            // All four values are non-null only when the subscription path succeeded. The URL then
            // gains uid, uids and uidst after any resMax, for example
            // "...?resMax=576&uid=U&uids=S&uidst=123".
            if (assetId != null && uid != null && uidSignature != null && uidSignatureTimestamp != null) {
                try {
                    HttpUrl httpUrl = HttpUrl.parse(urlVideo);
                    urlVideo = httpUrl.newBuilder().addQueryParameter("uid", uid).addQueryParameter("uids", uidSignature).addQueryParameter("uidst", uidSignatureTimestamp).build().toString();
                } catch (Exception ignored) {
                }
            }

            // Saved before the source is built so error reporting and analytics see exactly the
            // requested URL.
            mLastVideoUrl = urlVideo;

            // The HLS source uses an app-named user agent, 8-second connect and read timeouts, and
            // follows http/https redirects.
            HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this, getString(R.string.app_name))).setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(8000).setReadTimeoutMs(8000));
            HlsMediaSource mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(mLastVideoUrl));

            // Playback is reported to Conviva before prepare, so startup is measured from the
            // request.
            ConvivaAnalyticsSingleton.getInstance().reportPlaybackRequested(getApplicationContext(), mLastVideoUrl, mLive, true, false);

            // The session needs mPlayer already assigned because the connector attaches to it.
            createMediaSession();

            // playWhenReady is set before prepare, so playback starts as soon as the first READY
            // arrives.
            mPlayer.setPlayWhenReady(true);

            mPlayer.setMediaSource(mediaSource);
            mPlayer.prepare();
        } catch (Exception e) {
            showLiveErrorAndExit();
        }
    }

    /**
     * Creates a media session per stream, filled with the current item's title, description
     * without HTML and image URL. The connector mirrors player state into the session and routes
     * media button commands to the player. The previous session is released in prepareAndPlayVideo
     * and onDestroy.
     */
    private void createMediaSession() {
        try {
            // onStart and onStop toggle this session's active flag afterwards.
            mSession = new MediaSessionCompat(this, "RTVE_AUDIO_VIDEOMS");
            mSession.setActive(true);

            // Without a current item, the session is still connected but carries no metadata.
            if (mLive != null) {
                MediaMetadataCompat.Builder b = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mLive.getTitulo())
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mLive.getTitulo())
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, TextUtils.stripHtml(mLive.getDescripcion()))
                        .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, mLive.getImagen() != null ? mLive.getImagen() : "");
                mSession.setMetadata(b.build());
            }

            // A new connector per session; it controls whichever player is current when this runs.
            mSessionConnector = new MediaSessionConnector(mSession);
            mSessionConnector.setPlayer(mPlayer);
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates the low-importance notification channel on API 26 and later and builds the player
     * notification for the current player. Called from the first READY state only when background
     * audio is enabled. The notification shows play/pause only, with the item title, a fixed live
     * subtitle and an image loaded asynchronously.
     */
    private void createNotification() {
        try {
            if (mPlayer != null) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist only from API 26; on older versions the builder's channel ID is
                // simply carried along.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(VIDEO_NOTIFICATION_CHANNEL_ID, VIDEO_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // The description adapter is queried by the notification manager whenever it
                // redraws, so it reads mLive at that moment.
                mPlayerNotificationManager = new PlayerNotificationManager.Builder(this, VIDEO_NOTIFICATION_ID, VIDEO_NOTIFICATION_CHANNEL_ID).setMediaDescriptionAdapter(new PlayerNotificationManager.MediaDescriptionAdapter() {

                    @Override
                    public CharSequence getCurrentContentTitle(Player player) {
                        try {
                            return mLive.getTitulo();
                        } catch (Exception e) {
                            return "";
                        }
                    }

                    @Nullable
                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {
                        // No content intent, so tapping the notification body opens nothing.
                        return null;
                    }

                    @Nullable
                    @Override
                    public CharSequence getCurrentContentText(Player player) {
                        // A fixed "now live" text rather than programme details.
                        return getString(R.string.now_in_live);
                    }

                    // Returns null immediately and delivers the bitmap later through the callback
                    // once Glide loads it. It prefers the item's image and uses the thumbnail when
                    // there is none.
                    @Nullable
                    @Override
                    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                        // Skips the load once the activity is destroyed, since Glide is bound to
                        // this activity.
                        if (!isDestroyed() && mLive != null) {
                            try {
                                RTVEAudioGlide.with(LivePlayer.this).asBitmap().load(mLive.getImagen() != null ? mLive.getImagen() : mLive.getThumb()).into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        callback.onBitmap(bitmap);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable drawable) {

                                    }
                                });
                            } catch (Exception ignored) {
                            }
                        }
                        return null;
                    }

                }).build();

                // Colorised with the accent colour; only play/pause is enabled, with next,
                // previous, rewind and fast-forward turned off.
                mPlayerNotificationManager.setColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
                mPlayerNotificationManager.setColorized(true);
                mPlayerNotificationManager.setDefaults(151);
                mPlayerNotificationManager.setUseFastForwardAction(false);
                mPlayerNotificationManager.setUsePreviousAction(false);
                mPlayerNotificationManager.setUseNextAction(false);
                mPlayerNotificationManager.setUsePlayPauseActions(true);
                mPlayerNotificationManager.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                mPlayerNotificationManager.setUseRewindAction(false);
                mPlayerNotificationManager.setPriority(NotificationCompat.PRIORITY_LOW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mPlayerNotificationManager.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
                }
                mPlayerNotificationManager.setSmallIcon(R.drawable.ic_notification);
                // Attaching the player last makes the notification appear with all settings
                // already applied.
                mPlayerNotificationManager.setPlayer(mPlayer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pauses by clearing playWhenReady, so the loaded stream is kept. It updates the play icon and
     * marks playback as behind the live edge, then reports the pause to the heartbeat.
     */
    public void pauseVideo() {
        try {
            if (mPlayer != null) {
                // Kept in sync with the PiP action and the notification, which both read
                // playWhenReady.
                mPlayer.setPlayWhenReady(false);
                changePlayResource(R.drawable.player_play, getString(R.string.accesibility_player_play));
                // A paused live stream resumes behind the live edge, so back-to-live is offered.
                mInLive.setVisibility(View.GONE);
                mBackToLive.setVisibility(View.VISIBLE);
                AdobeHeartBeatSingleton.getInstance().trackPause(mLastMediaHeartBeat);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Swaps the play button image and its accessibility text together.
     */
    private void changePlayResource(int playerPlayResourceId, String playerPlayDescription) {
        try {
            mPlay.setImageResource(playerPlayResourceId);
            mPlay.setContentDescription(playerPlayDescription);
        } catch (Exception ignored) {
        }
    }

    /**
     * Resumes from the paused position; the back-to-live control stays visible because playback is
     * still behind the live edge.
     */
    public void resumeVideo() {
        try {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(true);
                changePlayResource(R.drawable.player_pause, getString(R.string.accesibility_player_pause));
                AdobeHeartBeatSingleton.getInstance().trackPlay(mLastMediaHeartBeat);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Ends the analytics sessions for the current item and moves mLive to the next playlist entry.
     * It then restarts the full load chain in live (not start-over) mode. refreshButtonBackPrev
     * disables this button on the last entry.
     */
    public void nextVideo() {
        try {
            if (mPlayer != null && mLive != null && mPlaylist != null && !mPlaylist.isEmpty()) {
                AdobeHeartBeatSingleton.getInstance().trackSessionEnd(mLastMediaHeartBeat);
                ConvivaAnalyticsSingleton.getInstance().reportPlaybackEnded();

                // Looks up the current position with indexOf, which relies on Item equality.
                int index = mPlaylist.indexOf(mLive);
                mLive = mPlaylist.get(index + 1);
                // Switching channels always leaves start-over mode.
                mViewLiveFromInit = false;
                prepareOttAndPrepareStats();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Mirror of nextVideo for the previous entry; the previous button is disabled on the first
     * entry.
     */
    public void prevVideo() {
        try {
            if (mPlayer != null && mLive != null && mPlaylist != null && !mPlaylist.isEmpty()) {
                AdobeHeartBeatSingleton.getInstance().trackSessionEnd(mLastMediaHeartBeat);
                ConvivaAnalyticsSingleton.getInstance().reportPlaybackEnded();

                int index = mPlaylist.indexOf(mLive);
                mLive = mPlaylist.get(index - 1);
                mViewLiveFromInit = false;
                prepareOttAndPrepareStats();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles on playWhenReady rather than isPlaying, so a player that is buffering with
     * playWhenReady true counts as playing and gets paused.
     */
    @Click(R.id.mPlay)
    public void clickPlayPause() {
        if (mPlayer != null) {
            if (mPlayer.getPlayWhenReady()) {
                pauseVideo();
            } else {
                resumeVideo();
            }
        }
    }

    @Click(R.id.mNext)
    public void clickNext() {
        nextVideo();
    }

    @Click(R.id.mPrev)
    public void clickPrev() {
        prevVideo();
    }

    /**
     * Returns to the live edge by reloading the stream with start-over cleared, which yields the
     * default live URL, rather than by seeking.
     */
    @Click(R.id.mBackToLive)
    public void clickBackToLive() {
        try {
            mViewLiveFromInit = false;
            prepareOttAndPrepareStats();
        } catch (Exception ignored) {
        }
    }

    @Click(R.id.mMenu)
    public void clickMenu() {
        try {
            setVisibilityOfLiveMenu(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles two transitions. ENDED after a completed load reports completion and pauses. The
     * first READY of a load hides the loader, reports play, seeks to the beginning in start-over
     * mode and creates the notification if background audio is on.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        try {
            // Clearing isPlayerLoaded here also means the next READY, for example after a seek,
            // runs the first-READY branch again.
            if (mPlayer != null && Player.STATE_ENDED == state && isPlayerLoaded) {
                AdobeHeartBeatSingleton.getInstance().trackComplete(mLastMediaHeartBeat);

                isPlayerLoaded = false;
                pauseVideo();
            } else if (mPlayer != null && state == Player.STATE_READY && !isPlayerLoaded) {
                isPlayerLoaded = true;

                showIndeterminateProgressDialog(false);

                AdobeHeartBeatSingleton.getInstance().trackPlay(mLastMediaHeartBeat);

                // In start-over mode, seeking to 0 starts from the beginning of the playlist
                // window, and the label switches to back-to-live.
                if (mViewLiveFromInit) {
                    mPlayer.seekTo(0);
                    mInLive.setVisibility(View.GONE);
                    mBackToLive.setVisibility(View.VISIBLE);
                }

                // Same preference as the teardown checks, so the manager exists only when this
                // branch built it.
                if (PreferencesManager.getBoolean("es.sytenex.playradio.config_play_audio_background", true)) {
                    createNotification();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reacts only to changes caused by audio becoming noisy, for example headphones unplugged. A
     * pause from that cause goes through pauseVideo so icons, labels and analytics follow. A
     * resume with that reason continues in place in start-over mode and reloads the live stream
     * otherwise.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        try {
            if (!playWhenReady && mPlayer != null && Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY == reason) {
                pauseVideo();
            } else if (playWhenReady && mPlayer != null && Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY == reason) {
                if (mViewLiveFromInit) {
                    resumeVideo();
                } else {
                    clickBackToLive();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Follows actual playback, so while buffering isPlaying is false and the play icon is shown
     * even though playWhenReady is true.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        try {
            if (isPlaying) {
                changePlayResource(R.drawable.player_pause, getString(R.string.accesibility_player_pause));
            } else {
                changePlayResource(R.drawable.player_play, getString(R.string.accesibility_player_play));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Falling behind the live window while online is recovered by reloading the whole chain. Any
     * other error is recorded in Crashlytics and reported to the heartbeat, and it lowers the
     * successful-execution counter if the rating banner is active. The URL is then probed: 403
     * shows the rights dialog, anything else the generic exit dialog.
     */
    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        // Offline errors skip recovery and go straight to error handling.
        if (InternetUtils.checkInternet(this) && isBehindLiveWindow(error)) {
            prepareOttAndPrepareStats();
        } else {
            try {
                // The query carries the user's signature, so it is left out of the report
                String reportedUrl = mLastVideoUrl != null && mLastVideoUrl.indexOf('?') >= 0 ? mLastVideoUrl.substring(0, mLastVideoUrl.indexOf('?')) : mLastVideoUrl;
                Exception e = new Exception("Error Live Player - Url: " + reportedUrl + " - Cause: " + error.getCause() + " - Message: " + error.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception ignored) {
            }

            // The asset ID is passed only when a current item exists.
            AdobeHeartBeatSingleton.getInstance().trackError(mLastMediaHeartBeat, mLive != null ? mLive.getIdAsset() : null);

            // The counter changes only when the structure has an active rating banner.
            if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getBannerPuntua() != null && EstructuraManager.getEstructura().getBannerPuntua().isActive()) {
                // Reads with a default of 1, so a missing value becomes 0, and a stored 3 becomes
                // 2.
                int executionPrefValue = PreferencesManager.getInt("es.sytenex.playradio.app_execution_successful", 1);
                executionPrefValue -= 1;
                PreferencesManager.setInt("es.sytenex.playradio.app_execution_successful", executionPrefValue);
            }

            // The probe runs on a new thread because it blocks; only status 403 counts as a rights
            // problem.
            new Thread(() -> {
                int code = Calls.getUrlResponseCode(mLastVideoUrl);
                if (403 == code) {
                    showVideoErrorRightsAndExit();
                } else {
                    showLiveErrorAndExit();
                }
            }).start();
        }
    }

    /**
     * True only for the behind-live-window error code, meaning playback fell before the start of
     * the stream's available window.
     */
    private boolean isBehindLiveWindow(PlaybackException e) {
        try {
            if (e.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Enables next and previous from the current item's position and dims disabled buttons to half
     * opacity. With no item or an empty playlist, both are disabled.
     */
    @UiThread
    public void refreshButtonBackPrev() {
        try {
            if (mLive != null && mPlaylist != null && !mPlaylist.isEmpty()) {
                // indexOf gives -1 when mLive is not in the list; both comparisons below then
                // enable both buttons.
                int index = mPlaylist.indexOf(mLive);

                // With 3 items and index 2, next is disabled at alpha 0.5 and previous stays
                // enabled; with index 0 it is the other way round.
                mNext.setEnabled(mPlaylist.size() - 1 != index);
                mNext.setAlpha(mPlaylist.size() - 1 != index ? 1.0f : 0.5f);

                mPrev.setEnabled(index != 0);
                mPrev.setAlpha(index != 0 ? 1.0f : 0.5f);
            } else {
                mPrev.setEnabled(false);
                mPrev.setAlpha(0.5f);
                mNext.setEnabled(false);
                mNext.setAlpha(0.5f);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Refreshes the time labels and seek bar from the player once a second (and after user seeks).
     * It reads position, duration and buffered percentage in milliseconds.
     */
    public void setProgressInfo() {
        try {
            if (mPlayer != null) {
                // Remaining time is position minus duration, shown after a "-": position 30000 and
                // duration 90000 pass -60000 to the formatter.
                mDuration.setText("-" + TextUtils.getMultimediaFormattedMillis(mPlayer.getCurrentPosition() - mPlayer.getDuration()));
                mProgress.setText(TextUtils.getMultimediaFormattedMillis(mPlayer.getCurrentPosition()));

                // Progress and max are narrowed to int milliseconds, which fits about 24 days.
                mSeekBar.setProgress((int) mPlayer.getCurrentPosition());
                mSeekBar.setMax((int) mPlayer.getDuration());
                // Secondary progress is max scaled by the buffered percentage: max 90000 at 50%
                // gives 45000.
                mSeekBar.setSecondaryProgress((int) (mSeekBar.getMax() * (mPlayer.getBufferedPercentage() / 100.0f)));
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows or hides every overlay container together, optionally with short fades. It acts only
     * on a real state change, so repeated hides from the timer and from PiP don't replay
     * animations.
     */
    public void setViewsVisibility(final boolean visible, final boolean animation) {
        try {
            // True when the current and requested states differ.
            if ((isViewsVisibility && !visible) || (!isViewsVisibility && visible)) {
                mPlayerShadow.setVisibility(visible ? View.VISIBLE : View.GONE);

                if (animation) {
                    mPlayerShadow.startAnimation(AnimationUtils.loadAnimation(this, visible ? R.anim.fadein_short : R.anim.fadeout_short));
                }

                mTitleContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

                if (animation) {
                    mTitleContainer.startAnimation(AnimationUtils.loadAnimation(this, visible ? R.anim.fadein_short : R.anim.fadeout_short));
                }

                mTopEndContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

                if (animation) {
                    mTopEndContainer.startAnimation(AnimationUtils.loadAnimation(this, visible ? R.anim.fadein_short : R.anim.fadeout_short));
                }

                mControlsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

                if (animation) {
                    mControlsContainer.startAnimation(AnimationUtils.loadAnimation(this, visible ? R.anim.fadein_short : R.anim.fadeout_short));
                }

                mVideoProgressSeekInfoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

                if (animation) {
                    mVideoProgressSeekInfoContainer.startAnimation(AnimationUtils.loadAnimation(this, visible ? R.anim.fadein_short : R.anim.fadeout_short));
                }

                mBottomContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

                if (animation) {
                    mBottomContainer.startAnimation(AnimationUtils.loadAnimation(this, visible ? R.anim.fadein_short : R.anim.fadeout_short));
                }


                // The seek bar and time labels follow start-over mode, not the visible argument,
                // because live-edge playback has nothing to seek.
                mSeekBar.setVisibility(mViewLiveFromInit ? View.VISIBLE : View.GONE);
                mDuration.setVisibility(mViewLiveFromInit ? View.VISIBLE : View.GONE);
                mProgress.setVisibility(mViewLiveFromInit ? View.VISIBLE : View.GONE);

                // Updated last, so an exception midway leaves the old state recorded and the next
                // call retries.
                isViewsVisibility = visible;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Non-cancelable dialog whose only button finishes the player, so after a fatal error the user
     * can only leave.
     */
    public void showLiveErrorAndExit() {
        try {
            DialogSheet2 dialogSheet = new DialogSheet2(this);
            dialogSheet.setTitle(R.string.alert).setMessage(R.string.live_error_exit)
                    .setPositiveButton(R.string.exit, view -> finalizePlayer())
                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                    .setColoredNavigationBar(true)
                    .setCancelable(false);
            dialogSheet.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Chooses the subscription-only message when the user is logged in, flagged as OTT and has no
     * active subscription; every other case gets the generic rights message.
     */
    public void showVideoErrorRightsAndExit() {
        try {
            DialogSheet2 dialogSheet = new DialogSheet2(this);
            dialogSheet.setTitle(R.string.alert)
                    .setMessage(GigyaUtils.isLogin() && PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false) && !PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_active_subscription", false) ? R.string.error_content_only_subscription : R.string.error_live_rights)
                    .setPositiveButton(R.string.exit, view -> finalizePlayer())
                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                    .setColoredNavigationBar(true)
                    .setCancelable(false);
            dialogSheet.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles the buffering indicator.
     */
    public void setBufferVisibility(final boolean visible) {
        try {
            mBuffer.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles the overlay. Showing it starts the 4-second auto-hide countdown; hiding it by tap
     * cancels the pending countdown.
     */
    @Click(R.id.mRoot)
    public void clickRoot() {
        try {
            // The check uses the state before the toggle below, so !isViewsVisibility means the
            // overlay is about to appear.
            if (mHideViewsTimer != null) {
                if (!isViewsVisibility) {
                    mHideViewsTimer.start();
                } else {
                    mHideViewsTimer.cancel();
                }
            }

            setViewsVisibility(!isViewsVisibility, true);
        } catch (Exception ignored) {
        }
    }

    /**
     * finishAndRemoveTask also drops the task from the recents list, which covers the
     * picture-in-picture case where the activity runs in its own task.
     */
    public void finalizePlayer() {
        try {
            finishAndRemoveTask();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sticky immersive mode hides the status and navigation bars and lays content out behind them.
     * Bars revealed by a swipe hide again on their own, and the listener below re-arms the flags
     * as well.
     */
    public void enableFullScreen() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the screen on while the activity lives; onDestroy clears the flag.
     */
    private void setKeepScreen(final boolean aKeep) {
        try {
            if (aKeep) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates the cast helper if needed and listens for connections. It themes the route button
     * with a drawable read from the media router's styled attributes, tinted white.
     */
    private void setupCast() {
        try {
            // mCasty is inherited from BaseActivity and may already exist there.
            if (mCasty == null) {
                mCasty = Casty.create(this);
            }
            mCasty.setOnConnectChangeListener(this);

            // The theme wrapper makes the MediaRouteButton attributes resolve against the media
            // router theme rather than the activity's.
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.Theme_MediaRouter);
            TypedArray a = contextThemeWrapper.obtainStyledAttributes(null, androidx.mediarouter.R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
            Drawable drawable = a.getDrawable(2);
            a.recycle();
            DrawableCompat.setTint(drawable, Color.parseColor("#ffffff"));

            // The tinted drawable is set on the custom CastView before Casty binds the route
            // button to it.
            mCastView.setRemoteIndicatorDrawable(drawable);
            mCasty.setUpMediaRouteButton(mCastView);
        } catch (Exception ignored) {
        }
    }

    /**
     * Enters picture-in-picture with a single remote action that toggles play/pause. The action's
     * icon and label reflect the current playWhenReady. The action fires a broadcast that the
     * receiver registered in onPictureInPictureModeChanged handles.
     */
    @Click(R.id.mPipButton)
    public void clickPipButton(View view) {
        try {
            // Requires a loaded stream, so PiP is not entered before the first READY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mPlayer != null && isPlayerLoaded) {
                PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();

                List<RemoteAction> actionList = new ArrayList<>();

                // The action string must match the receiver's IntentFilter.
                Intent intent = new Intent(PIP_ACTION_MEDIA_CONTROL);
                // On API 31 and later a PendingIntent must declare mutability; older versions use
                // FLAG_UPDATE_CURRENT to refresh the existing one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, PIP_REQUEST_PLAY_PAUSE, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

                // The icon shows the action the tap will perform: pause while playing, play while
                // paused.
                Icon icon = Icon.createWithResource(this, mPlayer.getPlayWhenReady() ? R.drawable.baseline_pause_circle_outline_white_48 : R.drawable.baseline_play_circle_outline_white_48);

                RemoteAction remoteAction = new RemoteAction(icon, mPlayer.getPlayWhenReady() ? getString(R.string.pause_content) : getString(R.string.play_content), mPlayer.getPlayWhenReady() ? getString(R.string.pause_content) : getString(R.string.play_content), pendingIntent);

                actionList.add(remoteAction);

                builder.setActions(actionList);
                // Entering PiP triggers onPictureInPictureModeChanged(true), which hides the
                // overlay and registers the receiver.
                this.enterPictureInPictureMode(builder.build());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The selector opens only with more than one item, since a single item gives nothing to
     * choose.
     */
    @Click(R.id.mTitleContainer)
    public void clickTitleContainer() {
        if (mPlaylist != null && mPlaylist.size() > 1 && mLive != null) {
            configureChannelSelectorAndShow(mPlaylist, mLive);
        }
    }

    /**
     * Reloads the current item from the start; prepareAndPlayVideo builds the start-over URL
     * because the flag is set first.
     */
    @Click(R.id.mViewFromInit)
    public void clickViewFromInit() {
        try {
            if (mPlayer != null) {
                mViewLiveFromInit = true;
                prepareOttAndPrepareStats();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The top-start container acts as the close button.
     */
    @Click(R.id.mTopStartContainer)
    public void clickClose() {
        finalizePlayer();
    }

    /**
     * Removing pending callbacks first keeps a single pending run, so repeated reveals only push
     * the re-hide 3 seconds later.
     */
    private void resetFullScreenTimer() {
        try {
            mFullScreenHandler.removeCallbacks(mFullScreenRunnable);
            mFullScreenHandler.postDelayed(mFullScreenRunnable, 3000);
        } catch (Exception ignored) {
        }
    }

    /**
     * Watches system UI visibility to re-hide the navigation bar 3 seconds after it reappears.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        try {
            // Fires only on the transition from hidden to shown; two consecutive "shown" events
            // don't restart the timer.
            if ((mLastSystemUIVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                resetFullScreenTimer();
            }
            // Stored after the check so the next event compares against this one.
            mLastSystemUIVisibility = visibility;
        } catch (Exception ignored) {
        }
    }

    /**
     * Supplies quality-of-service data to the heartbeat from the current video format and decoder
     * counters. Missing values fall back to bitrate 0, 60 fps and 0 dropped frames, and any
     * exception returns an all-zero object.
     */
    @Override
    public MediaObject getQoSObject() {
        try {
            final long bitrate = mPlayer != null && mPlayer.getVideoFormat() != null ? mPlayer.getVideoFormat().bitrate : 0;
            // NO_VALUE marks an unknown frame rate; in that case 60 is reported instead.
            final double fps = mPlayer != null && mPlayer.getVideoFormat() != null && Format.NO_VALUE != mPlayer.getVideoFormat().frameRate ? mPlayer.getVideoFormat().frameRate : 60;
            // Reports droppedToKeyframeCount from the decoder counters as the dropped frame
            // figure.
            final long dropedFrames = mPlayer != null && mPlayer.getVideoDecoderCounters() != null ? mPlayer.getVideoDecoderCounters().droppedToKeyframeCount : 0;

            return MediaHeartbeat.createQoSObject(bitrate, 5.0, fps, dropedFrames);
        } catch (Exception ignored) {
            return MediaHeartbeat.createQoSObject(0L, 5.0, 0.0, 0L);
        }
    }

    /**
     * Reports the playhead in whole seconds to the heartbeat.
     */
    @Override
    public Double getCurrentPlaybackTime() {
        try {
            // Integer division truncates before the cast: 12345 ms becomes 12.0.
            return (double) (mPlayer != null ? mPlayer.getCurrentPosition() / 1000 : 0);
        } catch (Exception ignored) {
            return 0d;
        }
    }

    /**
     * Pauses on leaving the foreground only when background audio is disabled, and on API 26 and
     * later not while in picture-in-picture. Conviva is told the app went to the background either
     * way.
     */
    @Override
    public void onPause() {
        if (mPlayer != null) {
            // With background audio enabled, playback continues and the notification created on
            // READY controls it.
            if (!PreferencesManager.getBoolean("es.sytenex.playradio.config_play_audio_background", true)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    if (!isInPictureInPictureMode()) {
                        pauseVideo();
                    }
                } else {
                    pauseVideo();
                }
            }
            ConvivaAnalyticsSingleton.getInstance().reportAppBackgrounded();
        }
        super.onPause();
    }

    /**
     * Foregrounding is reported only once a player exists, matching onPause.
     */
    @Override
    public void onResume() {
        if (mPlayer != null) {
            ConvivaAnalyticsSingleton.getInstance().reportAppForegrounded();
        }
        super.onResume();
    }

    /**
     * Back closes the channel selector first and only leaves the player when it is hidden.
     */
    @Override
    public void onBackPressed() {
        if (mChannelSelectorInclude.getVisibility() == View.VISIBLE) {
            hideChannelSelector();
        } else {
            finalizePlayer();
        }
    }

    /**
     * Tears down in order: Conviva session, progress ticker, heartbeat session, notification, the
     * application's reference, player and media session. It then clears keep-screen-on and resets
     * the static state so the next launch must set it again.
     */
    @Override
    protected void onDestroy() {

        try {
            // Each step runs inside the same try, so an exception skips the remaining steps,
            // though super.onDestroy still runs.
            ConvivaAnalyticsSingleton.getInstance().release();

            if (mProgressHandler != null) {
                mProgressHandler.removeCallbacks(mProgressRunnable);
            }

            AdobeHeartBeatSingleton.getInstance().trackSessionEnd(mLastMediaHeartBeat);

            // Detaching the player removes the notification; the same preference gate as in
            // prepareAndPlayVideo applies.
            if (mPlayerNotificationManager != null && PreferencesManager.getBoolean("es.sytenex.playradio.config_play_audio_background", true)) {
                mPlayerNotificationManager.setPlayer(null);
                mPlayerNotificationManager = null;
            }

            if (getApp() != null) {
                getApp().setLivePlayer(null);
            }

            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }

            if (mSession != null) {
                mSession.release();
            }

            setKeepScreen(false);

            // Clearing the statics means a later instance can't pick up this item, playlist or
            // start-over mode by accident.
            setLive(null);
            setPlaylist(null);
            setViewFromInit(false);
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    /**
     * Rebuilds the single PiP action like clickPipButton but updates the existing PiP window's
     * params instead of entering PiP, so the icon and label follow the new play state.
     */
    public void updatePip() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();

                List<RemoteAction> actionList = new ArrayList<>();

                Intent intent = new Intent(PIP_ACTION_MEDIA_CONTROL);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, PIP_REQUEST_PLAY_PAUSE, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

                Icon icon = Icon.createWithResource(this, mPlayer.getPlayWhenReady() ? R.drawable.baseline_pause_circle_outline_white_48 : R.drawable.baseline_play_circle_outline_white_48);

                RemoteAction remoteAction = new RemoteAction(icon, mPlayer.getPlayWhenReady() ? getString(R.string.pause_content) : getString(R.string.play_content), mPlayer.getPlayWhenReady() ? getString(R.string.pause_content) : getString(R.string.play_content), pendingIntent);

                actionList.add(remoteAction);

                builder.setActions(actionList);
                // setPictureInPictureParams changes the actions of the current PiP window in
                // place.
                this.setPictureInPictureParams(builder.build());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Entering PiP hides the overlay and registers the play/pause receiver for the remote action.
     * Leaving PiP unregisters it and finishes the player if the activity is no longer started,
     * which is the case when the PiP window was dismissed rather than expanded.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);

        try {
            if (isInPictureInPictureMode) {

                // The small PiP window shows only the video, without the overlay.
                setViewsVisibility(false, false);

                // Each PiP tap toggles playback the same way as the on-screen play button.
                mPipReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            if (mPlayer != null) {
                                if (mPlayer.getPlayWhenReady()) {
                                    pauseVideo();
                                } else {
                                    resumeVideo();
                                }
                            }

                            // Refreshes the PiP action 500 ms after the toggle so its icon and
                            // label match the new playWhenReady.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> updatePip(), 500);
                        } catch (Exception ignored) {
                        }
                    }
                };

                // From API 33, dynamically registered receivers must declare whether they are
                // exported; the broadcast is sent through a PendingIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(mPipReceiver, new IntentFilter(PIP_ACTION_MEDIA_CONTROL), Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(mPipReceiver, new IntentFilter(PIP_ACTION_MEDIA_CONTROL));
                }
            } else {
                // The field is nulled after unregistering so a later entry registers a fresh
                // receiver.
                unregisterReceiver(mPipReceiver);
                mPipReceiver = null;

                // active is false once onStop ran, which happens when the PiP window is closed
                // instead of restored.
                if (!active) {
                    finalizePlayer();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives bus events only between onStart and onStop. A PlayEvent (for example from the
     * channel selector) switches to its item and playlist in live mode and restarts the load
     * chain. A finished TemporizatorTickEvent closes the player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object) {
        try {
            if (object instanceof PlayEvent) {
                // A new item always starts at the live edge.
                mViewLiveFromInit = false;

                hideChannelSelector();

                PlayEvent event = (PlayEvent) object;

                setLive(event.getItem());
                setPlaylist(event.getPlaylist());

                // The old item's analytics sessions end before the load chain starts new ones.
                AdobeHeartBeatSingleton.getInstance().trackSessionEnd(mLastMediaHeartBeat);
                ConvivaAnalyticsSingleton.getInstance().reportPlaybackEnded();

                prepareOttAndPrepareStats();
            } else if (object instanceof TemporizatorTickEvent) {
                if (((TemporizatorTickEvent) object).isFinish()) {
                    finalizePlayer();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Marks the activity started, subscribes to the bus and reactivates the media session that
     * onStop deactivated.
     */
    @Override
    public void onStart() {
        active = true;

        try {
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }

        // The session is null until the first playM3U8Video.
        if (mSession != null) {
            mSession.setActive(true);
        }
        super.onStart();
    }

    /**
     * Marks the activity stopped, which onPictureInPictureModeChanged relies on. It unsubscribes
     * from the bus and deactivates the media session.
     */
    @Override
    public void onStop() {
        active = false;

        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {
        }

        // The player is not paused here; onPause decides that from the background audio
        // preference.
        if (mSession != null) {
            mSession.setActive(false);
        }
        super.onStop();
    }

    /**
     * On cast connection, closes the local player and launches the cast version of the same item,
     * playlist and mode.
     */
    @Override
    public void onConnected() {
        try {
            finalizePlayer();
            // The statics are still set here because they are cleared in onDestroy, which runs
            // after finishAndRemoveTask returns.
            if (mLive != null) {
                CastLauncherUtils.launchLiveVideo(this, mLive, mPlaylist, mViewLiveFromInit);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Disconnection needs no handling because the player already closed on connect.
     */
    @Override
    public void onDisconnected() {

    }

    /**
     * Hides the overlay and fades in the channel list with the current item highlighted. It then
     * scrolls to that item after 500 ms, once the list has laid out the new adapter.
     */
    public void configureChannelSelectorAndShow(List<Item> playlist, Item item) {
        try {
            setViewsVisibility(false, false);

            mChannelSelectorInclude.setVisibility(View.VISIBLE);
            mChannelSelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_short));

            // indexOf gives the highlighted position; -1 if the item is not in the list.
            final int index = playlist.indexOf(item);

            // The layout manager and margin decoration are added only once, so reopening the
            // selector doesn't stack decorations.
            if (mChannelSelectorList.getLayoutManager() == null) {
                final RecyclerView.LayoutManager llManager;
                llManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                mChannelSelectorList.setLayoutManager(llManager);
                mChannelSelectorList.addItemDecoration(new LayoutMarginDecoration(RecyclerView.VERTICAL, getResources().getDimensionPixelSize(R.dimen.live_channel_selector_adapter_margin)));
            }

            // A new adapter each time picks up the current playlist and index; stable IDs are set
            // before it is attached.
            mChannelSelectorAdapter = new LiveChannelSelectorAdapter(this, playlist, index);

            mChannelSelectorAdapter.setHasStableIds(true);
            mChannelSelectorList.setAdapter(mChannelSelectorAdapter);
            // The delay gives the RecyclerView time to bind items before smooth scrolling to the
            // highlighted one.
            mChannelSelectorList.postDelayed(() -> channelSelectorListScrollToPosition(index), 500);
        } catch (Exception e) {
        }
    }

    @UiThread
    public void channelSelectorListScrollToPosition(final int index) {
        try {
            mChannelSelectorList.smoothScrollToPosition(index);
        } catch (Exception ignored) {
        }
    }

    /**
     * Visibility changes before the fade-out starts, so the view is already gone while the
     * animation runs.
     */
    public void hideChannelSelector() {
        try {
            mChannelSelectorInclude.setVisibility(View.GONE);
            mChannelSelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout_short));
        } catch (Exception ignored) {
        }
    }

    @Click(R.id.mChannelSelectorClose)
    public void clickChannelSelectorClose() {
        hideChannelSelector();
    }

    /**
     * Shows or hides the live menu with a fade. On show, it sets the share button's accessibility
     * text from the current item's title.
     */
    public void setVisibilityOfLiveMenu(boolean visible) {
        try {
            if (visible) {
                mLiveMenuInclude.setVisibility(View.VISIBLE);
                mLiveMenuInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_short));
                // The format string takes the item's getTitle value, not getTitulo.
                mLiveMenuShare.setContentDescription(String.format(getString(R.string.accesibility_program_share), mLive.getTitle()));
            } else {
                mLiveMenuInclude.setVisibility(View.GONE);
                mLiveMenuInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout_short));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shares the current live item through the shared share helper.
     */
    @Click(R.id.mLiveMenuShare)
    public void clickLiveMenuShare() {
        ShareUtils.shareLiveApiItem(this, LivePlayer.mLive);
    }

    @Click(R.id.mLiveMenuClose)
    public void clickLiveMenuClose() {
        setVisibilityOfLiveMenu(false);
    }
}
