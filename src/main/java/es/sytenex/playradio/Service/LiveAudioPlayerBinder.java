/*
 * Runs one live-audio playback session for the bound service. prepareStatsAndPrepareAudio may
 * start a heartbeat analytics session on a worker thread, then passes the item to
 * prepareAndPlayLive on the main thread. That method tears down the previous player and media
 * session and builds a new ExoPlayer fed by an HLS or progressive source. Player callbacks drive
 * the rest: the first READY state fires begin/play notifications, loads now/next info and starts a
 * five-minute refresh timer, while errors either reload the stream or end in an exit dialog. A
 * one-second main-thread loop pushes the position to registered listeners, and destroy() clears
 * the shared fields, timers, player and notification. Most methods swallow exceptions, so failures
 * show up only as no effect or as a call to destroy().
 */
package es.sytenex.playradio.Service;

import android.content.Context;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Api.NowPlaying.NowPlaying;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.ApiObject.Stats.Stats;
import es.sytenex.playradio.CustomObject.PlayerTrack;
import es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Singleton.AdobeHeartBeatSingleton;
import es.sytenex.playradio.Singleton.ConvivaAnalyticsSingleton;
import es.sytenex.playradio.Singleton.LiveAudioNotificationSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The binder is also the player listener and the heartbeat delegate: addListener(this) routes
 * ExoPlayer events here, and getMediaHeartbeat(this, ...) lets the heartbeat library pull QoS data
 * and the playhead from getQoSObject and getCurrentPlaybackTime.
 */
public class LiveAudioPlayerBinder extends Binder implements com.google.android.exoplayer2.Player.Listener, MediaHeartbeat.MediaHeartbeatDelegate {

    /**
     * Now/next refresh period: 300000 ms is 5 minutes, used both for the first delay and for every
     * repost of the refresh runnable.
     */
    private static final long REFRESH_NOW_NEXT_MILLIS = 300000;
    /**
     * Must be set with setContext before playback starts. It is cast to BaseActivity for the
     * progress indicator and tested against MainActivity for the refresh timer and fragment
     * refresh, so an activity context is expected.
     */
    private Context mContext;
    /**
     * Rebuilt on every prepareAndPlayLive and set to null by destroy(); every use in this class
     * checks it for null first.
     */
    private ExoPlayer mPlayer;
    /**
     * The heartbeat fields are assigned only when Adobe stats are enabled and the stats response
     * carries heartbeat metadata; nothing in this class resets them, and the track* calls receive
     * whatever value they hold.
     */
    private MediaHeartbeat mLastMediaHeartBeat;
    private MediaHeartbeatConfig mLastMediaHeartbeatConfig;
    private MediaObject mLastMediaInfo;
    private HashMap<String, String> mLastVideoMetadata;
    private LiveAudioPlayerService mService;
    /**
     * Last speed passed to notifyPlaybackSpeed. Each preparation reports 1.0, and
     * getPlayerPlaybackSpeed reads it back.
     */
    private float mPlayerPlaybackSpeed = 1.0f;
    /**
     * Created lazily by registerListener or unregisterListener; the notify* methods treat null and
     * empty alike and do nothing.
     */
    private List<IOnAudioPlayerStatusListener> mListenersRegistered;
    /**
     * Item being played. It is non-null from prepareAndPlayLive until destroy(), which is exactly
     * what isCurrentPlayingSomething reports; the now/next refresh and the error reload read it.
     */
    private Item mLive;
    /**
     * Set from outside through setCurrentSubtitlesTrack and cleared on each preparation and in
     * destroy(); notifyCues builds its track label from this track's format.
     */
    private PlayerTrack mCurrentSubtitlesTrack;
    private MediaSessionCompat mSession;
    private MediaSessionConnector mSessionConnector;
    private DefaultTrackSelector mTrackSelector;
    /**
     * Makes the READY handling run once per preparation: it is false after prepareAndPlayLive,
     * becomes true on the first STATE_READY, and STATE_ENDED is handled only once it is true.
     */
    private boolean isPlayerLoaded;
    /**
     * Handler and runnable of the one-second position poll; destroy() removes the callbacks and
     * nulls both, which also stops the runnable from reposting itself.
     */
    private Handler mProgressHandler;
    private Runnable mProgressRunnable;
    /**
     * Playhead in whole seconds, computed as milliseconds / 1000 (65432 ms gives 65), and returned
     * to the heartbeat by getCurrentPlaybackTime.
     */
    private long mPlayerProgress;

    /**
     * Stream URL chosen in prepareAndPlayLive. Whether it contains "m3u8" selects the HLS or the
     * progressive source, and it is included in crash reports.
     */
    private String mLastAudioUrl;
    /**
     * Now/next refresh timer; both fields are nulled by stopRefreshNowNextTimer.
     */
    private Handler mRefreshNowNextHandler;
    private Runnable mRefreshNowNextRunnable;

    //region Service Communication
    public LiveAudioPlayerBinder(LiveAudioPlayerService service) {
        // The service is kept only so that clients holding this binder can reach it through
        // getService.
        mService = service;
    }

    public void setContext(Context context) {
        mContext = context;
    }
    //endregion

    //region Life Cycle
    public void prepareStatsAndPrepareAudio(final Item live) {
        // The playhead is reset before anything else, so a heartbeat session started below reads 0
        // rather than the previous item's position.
        mPlayerProgress = 0;
        // The stats request is network work, so it runs on a one-shot single-thread executor;
        // shutdown() right after execute lets the queued task finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Estructura estructura = EstructuraManager.getEstructura();
                // The stats request is made only when the structure exists and Adobe or Conviva is
                // enabled; if only Conviva is enabled the request still runs, but only the Adobe
                // branch uses its result.
                if (estructura != null && estructura.getStats() != null && (estructura.getStats().getAdobe() || estructura.getStats().getConviva())) {
                    Stats stats = Calls.getAudioStats(live.getIdAsset());
                    if (stats != null) {
                        if (estructura.getStats() != null && estructura.getStats().getAdobe()) {
                            // The heartbeat is set up only when the first stats item carries
                            // heartbeat metadata. An empty items list throws here; the catch below
                            // swallows it and playback still starts.
                            if ((stats.getPage().getItems().get(0).getHeartbeat() != null) && (stats.getPage().getItems().get(0).getHeartbeat().getMetadata() != null)) {
                                mLastMediaHeartbeatConfig = AdobeHeartBeatSingleton.getInstance().getMediaHeartbeatConfig("rtve.hb.omtrdc.net", "", "2.4.1", "", "RTVE_Audio_Android_Player", true, false);
                                mLastMediaHeartBeat = AdobeHeartBeatSingleton.getInstance().getMediaHeartbeat(this, mLastMediaHeartbeatConfig);
                                // Media name: broadcast items become "Retransmision en directo - "
                                // plus the channel; other items become "DIRECTO", then the
                                // antetitulo if present, then the titulo, each preceded by a
                                // space. For example, antetitulo "A" and titulo "B" give "DIRECTO
                                // A B", and with no antetitulo "DIRECTO B". The name is then
                                // normalized, and the item is passed with length 0d and the flag
                                // true.
                                mLastMediaInfo = AdobeHeartBeatSingleton.getInstance().getAudioMediaInfo(TextUtils.normalize(live.getTipo() != null && live.getTipo().equals("broadcast") ? "Retransmision en directo - " + live.getCanal() : "DIRECTO" + (live.getAntetitulo() != null && !live.getAntetitulo().isEmpty() ? (" " + live.getAntetitulo()) : "") + (" " + live.getTitulo())), live.getIdAsset(), 0d, true);
                                mLastVideoMetadata = AdobeHeartBeatSingleton.getInstance().getLiveMetaData(mContext, stats.getPage().getItems().get(0).getHeartbeat().getMetadata());
                                // The session start is tracked before the player exists, so the
                                // later trackPlay, trackPause and trackComplete calls refer to
                                // this session.
                                AdobeHeartBeatSingleton.getInstance().trackSessionStart(mLastMediaHeartBeat, mLastMediaInfo, mLastVideoMetadata);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {

            }
            // Runs whether or not the stats step succeeded, because every exception above is
            // swallowed. The player setup is posted to the main looper, where the player, its
            // listener and the progress handler are all created and used.
            new Handler(Looper.getMainLooper()).post(() -> prepareAndPlayLive(live));
        });
        executor.shutdown();
    }

    private void prepareAndPlayLive(final Item live) {
        try {
            // mLive is assigned before the asynchronous steps so that the posted block's null
            // check passes; a destroy() in between clears it, and the block then calls destroy()
            // instead of building a player.
            mLive = live;
            mCurrentSubtitlesTrack = null;
            // Resetting the flag lets the next STATE_READY run the begin-of-playback handling
            // again for this item.
            isPlayerLoaded = false;
            // The previous analytics session, player and media session are released before new
            // ones are built; mPlayer and mSession are reassigned further down.
            ConvivaAnalyticsSingleton.getInstance().release();
            if (mPlayer != null) {
                mPlayer.release();
            }
            if (mSession != null) {
                mSession.release();
            }
            // Switching to the transcription or from-init variant of the item skips the destroy
            // notification, so listeners keep their UI; any other item tells them the old session
            // ended.
            if (!live.isTranscriptionSelected() && !live.isFromInitSelected()) {
                notifyDestroyListeners();
            }
            // The notification is removed here and rebuilt by loadAndNotifyNowNext once the new
            // stream reaches READY.
            LiveAudioNotificationSingleton.getInstance().destroy(mContext);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                try {
                    ((BaseActivity) mContext).showIndeterminateProgressDialog(true);
                    // The from-init URL is used only when the item is from-init selected and that
                    // URL is non-null. Otherwise a fixed .m3u8 template is filled with the
                    // transcription id when transcription is selected, or with the asset id.
                    mLastAudioUrl = (live.getFromInitUrlFounded() != null) && (live.isFromInitSelected()) ? live.getFromInitUrlFounded() : String.format("https://ztnr.sytenex.es/ztnr/%s.m3u8", live.isTranscriptionSelected() ? live.getTranscripcionId() : live.getIdAsset());
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // A destroy() that ran between scheduling and this post leaves mLive
                            // or mLastAudioUrl null, and the else branch then ends the session.
                            if (mLive != null && mLastAudioUrl != null) {
                                ConvivaAnalyticsSingleton.getInstance().initConvivaAnalytics(mContext.getApplicationContext());
                                // Arguments follow ExoPlayer's order: a minimum of 1000 ms
                                // buffered before switching quality up, a maximum of 25000 ms
                                // before switching down, 25000 ms kept after a discard, and 0.7 of
                                // the estimated bandwidth used.
                                AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(1000, 25000, 25000, 0.7f);
                                mTrackSelector = new DefaultTrackSelector(mContext, videoTrackSelectionFactory);
                                mPlayer = new ExoPlayer.Builder(mContext).setTrackSelector(mTrackSelector).build();
                                // usage: media, content type: music
                                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(1).setContentType(2).build();
                                // Passing true makes the player manage audio focus itself, so it
                                // reacts when another app takes focus.
                                mPlayer.setAudioAttributes(audioAttributes, true);
                                ConvivaAnalyticsSingleton.getInstance().buildVideoAnalytics(mContext.getApplicationContext(), mPlayer);
                                mPlayer.addListener(this);
                                mSession = new MediaSessionCompat(mContext, "RTVE_AUDIO_AUDIOMS");
                                MediaMetadataCompat.Builder meta = new MediaMetadataCompat.Builder()
                                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mLive.getTitulo())
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mLive.getTitulo())
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, TextUtils.stripHtml(mLive.getDescripcion()));
                                mSession.setMetadata(meta.build());
                                // The connector maps media-session transport controls, such as
                                // those from the lock screen or a headset, onto mPlayer.
                                mSessionConnector = new MediaSessionConnector(mSession);
                                mSessionConnector.setPlayer(mPlayer);
                                // Playback is reported to Conviva as requested before the source
                                // is set, so the analytics session covers the whole preparation.
                                ConvivaAnalyticsSingleton.getInstance().reportPlaybackRequested(mContext.getApplicationContext(), mLastAudioUrl, mLive, true, true);
                                DataSource.Factory dataFactory = null;
                                // URLs without "m3u8" are played as a progressive stream. Both
                                // branches use the same HTTP factory with 8-second connect and
                                // read timeouts and redirects allowed across protocols.
                                if (!mLastAudioUrl.contains("m3u8")) {
                                    dataFactory = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(mContext, mContext.getString(R.string.app_name))).setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(8000).setReadTimeoutMs(8000);
                                    MediaSource finalMediaSource = new ProgressiveMediaSource.Factory(dataFactory).createMediaSource(MediaItem.fromUri(mLastAudioUrl));
                                    // playWhenReady is set before prepare(), so audio starts as
                                    // soon as the player reaches READY; listeners are told the
                                    // speed is 1.0.
                                    mPlayer.setPlayWhenReady(true);
                                    notifyPlaybackSpeed(1.0f);
                                    mPlayer.setMediaSource(finalMediaSource);
                                    mPlayer.prepare();
                                } else {
                                    dataFactory = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(mContext, mContext.getString(R.string.app_name))).setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(8000).setReadTimeoutMs(8000);
                                    MediaSource finalMediaSource = new HlsMediaSource.Factory(dataFactory).createMediaSource(MediaItem.fromUri(mLastAudioUrl));
                                    mPlayer.setPlayWhenReady(true);
                                    notifyPlaybackSpeed(1.0f);
                                    mPlayer.setMediaSource(finalMediaSource);
                                    mPlayer.prepare();
                                }
                                // The previous poll is cancelled before a new handler is created;
                                // otherwise two loops would report progress side by side.
                                if (mProgressHandler != null && mProgressRunnable != null) {
                                    mProgressHandler.removeCallbacks(mProgressRunnable);
                                }
                                mProgressHandler = new Handler(Looper.getMainLooper());
                                // Each tick stores the position in seconds, reports position,
                                // buffered percentage and duration to listeners, and reposts
                                // itself after 1000 ms for as long as mProgressHandler is
                                // non-null.
                                mProgressRunnable = () -> {
                                    if (mPlayer != null) {
                                        mPlayerProgress = mPlayer.getCurrentPosition() / 1000;
                                        notifyProgress((int) mPlayer.getCurrentPosition(), mPlayer.getBufferedPercentage(), (int) mPlayer.getDuration());
                                    }
                                    if (mProgressHandler != null) {
                                        mProgressHandler.postDelayed(mProgressRunnable, 1000);
                                    }
                                };
                                mProgressHandler.postDelayed(mProgressRunnable, 1000);
                            } else {
                                destroy();
                            }
                        } catch (Exception e) {
                            // Any failure while building the player ends the whole session through
                            // destroy() rather than leaving a partly built player.
                            destroy();
                        }
                    });
                } catch (Exception e) {
                    destroy();
                }
            });
            executor.shutdown();
        } catch (Exception e) {
            destroy();
        }
    }

    /**
     * Fetches now/next on a worker thread only when the item has a non-empty radio URL. nowPlaying
     * is the first programme of the first broadcast, or null if any nested list is missing or
     * empty. The main thread then rebuilds the notification and notifies listeners.
     */
    public void loadAndNotifyNowNext() {
        if (mLive != null) {
            ExecutorService nowNextExecutor = Executors.newSingleThreadExecutor();
            nowNextExecutor.execute(() -> {
                try {
                    NowNext nowNext = (mLive.getUrlRadio() != null) && (!mLive.getUrlRadio().isEmpty()) ? Calls.getNowNext(mLive.getUrlRadio()) : null;
                    final Item nowPlaying = nowNext != null && nowNext.getEmisiones() != null && !nowNext.getEmisiones().isEmpty() && nowNext.getEmisiones().get(0).getProgramas() != null && nowNext.getEmisiones().get(0).getProgramas().getItems() != null && !nowNext.getEmisiones().get(0).getProgramas().getItems().isEmpty() ? nowNext.getEmisiones().get(0).getProgramas().getItems().get(0) : null;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // The notification is destroyed and recreated so it shows the new
                            // nowPlaying, which may be null.
                            LiveAudioNotificationSingleton.getInstance().destroy(mContext);
                            LiveAudioNotificationSingleton.getInstance().createLiveAudioNotification(mContext, mLive, nowPlaying);
                            notifyRefreshInfoLive(mLive, nowNext, null);
                        } catch (Exception ignored) {
                        }
                    });
                } catch (Exception ignored) {
                }
            });
            nowNextExecutor.shutdown();
        }
    }

    /**
     * Starts only when a live item exists and the context is a MainActivity in the foreground. Its
     * first tick comes 5 minutes later, since the first load happens in the READY handling. Each
     * tick checks the foreground state again and stops reposting once the activity is in the
     * background, until this method is called again.
     */
    public void createRefreshNowNextTimer() {
        try {
            // Stopping first keeps repeated calls from stacking several runnables on the handler.
            stopRefreshNowNextTimer();
            if (mLive != null && mContext != null && mContext instanceof MainActivity && ((MainActivity) mContext).isInForeground()) {
                mRefreshNowNextHandler = new Handler(Looper.getMainLooper());
                mRefreshNowNextRunnable = () -> {
                    try {
                        if (mContext instanceof MainActivity && ((MainActivity) mContext).isInForeground()) {
                            loadAndNotifyNowNext();
                            mRefreshNowNextHandler.postDelayed(mRefreshNowNextRunnable, REFRESH_NOW_NEXT_MILLIS);
                        }
                    } catch (Exception ignored) {
                    }
                };
                mRefreshNowNextHandler.postDelayed(mRefreshNowNextRunnable, REFRESH_NOW_NEXT_MILLIS);
            }
        } catch (Exception ignored) {
        }
    }

    public void stopRefreshNowNextTimer() {
        try {
            if (mRefreshNowNextHandler != null && mRefreshNowNextRunnable != null) {
                mRefreshNowNextHandler.removeCallbacks(mRefreshNowNextRunnable);
            }
            mRefreshNowNextHandler = null;
            mRefreshNowNextRunnable = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Ends the session in this order: timer, heartbeat, Conviva, fields, player, media session,
     * progress poll, notification, listeners, home fragment and progress indicator. The whole body
     * is in a single try, so an exception at one step skips every later step.
     */
    public void destroy() {
        try {
            stopRefreshNowNextTimer();
            // mLastMediaHeartBeat is passed as it stands, including null when no heartbeat session
            // was ever set up.
            AdobeHeartBeatSingleton.getInstance().trackSessionEnd(mLastMediaHeartBeat);
            ConvivaAnalyticsSingleton.getInstance().release();
            mLive = null;
            mLastAudioUrl = null;
            mCurrentSubtitlesTrack = null;
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            if (mSession != null) {
                mSession.release();
            }
            if (mProgressHandler != null && mProgressRunnable != null) {
                mProgressHandler.removeCallbacks(mProgressRunnable);
                mProgressHandler = null;
                mProgressRunnable = null;
            }
            LiveAudioNotificationSingleton.getInstance().destroy(mContext);
            notifyDestroyListeners();
            refreshPortadaOnMainActivity();
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
        } catch (Exception ignored) {
        }
    }
    //endregion

    //region Public Methods
    public void setPlayerPlaybackSpeed(float playbackSpeed) {
        // Listeners hear about the new speed only when a player exists to apply it to.
        try {
            if (mPlayer != null) {
                mPlayer.setPlaybackSpeed(playbackSpeed);
                notifyPlaybackSpeed(playbackSpeed);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The value is passed straight to seekTo, so it is a position in milliseconds.
     */
    public void seekAudio(int progress) {
        try {
            if (mPlayer != null) {
                mPlayer.seekTo(progress);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles on playWhenReady rather than on actual output: while buffering with playWhenReady
     * true, a call pauses. Listeners, the notification and the heartbeat are updated in step with
     * the player.
     */
    public void permutePlayPause() {
        try {
            if (mPlayer != null) {
                if (mPlayer.getPlayWhenReady()) {
                    mPlayer.setPlayWhenReady(false);
                    notifyPauseListeners();
                    LiveAudioNotificationSingleton.getInstance().updateAudioNotificationPlayStatus(mContext, false);
                    AdobeHeartBeatSingleton.getInstance().trackPause(mLastMediaHeartBeat);
                } else {
                    mPlayer.setPlayWhenReady(true);
                    notifyPlayListeners();
                    LiveAudioNotificationSingleton.getInstance().updateAudioNotificationPlayStatus(mContext, true);
                    AdobeHeartBeatSingleton.getInstance().trackPlay(mLastMediaHeartBeat);
                }
            }
        } catch (Exception ignored) {
        }
    }
    //endregion

    //region Player Events
    @Override
    public void onCues(CueGroup cueGroup) {
        try {
            // Subtitle cues are forwarded to notifyCues, which adds a label for the current
            // subtitle track.
            notifyCues(cueGroup);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        try {
            // An ended stream is handled only after the first READY of this preparation: it tracks
            // completion, reports the end to Conviva and offers a return to the live stream.
            if (mPlayer != null && Player.STATE_ENDED == playbackState && isPlayerLoaded) {
                AdobeHeartBeatSingleton.getInstance().trackComplete(mLastMediaHeartBeat);
                ConvivaAnalyticsSingleton.getInstance().reportPlaybackEnded();
                showBackToLiveAlert();
            } else if (mPlayer != null && playbackState == Player.STATE_READY && !isPlayerLoaded) {
                isPlayerLoaded = true;
                ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
                notifyPlayListeners();
                notifyBeginPlayListeners();
                LiveAudioNotificationSingleton.getInstance().updateAudioNotificationPlayStatus(mContext, true);
                AdobeHeartBeatSingleton.getInstance().trackPlay(mLastMediaHeartBeat);
                refreshPortadaOnMainActivity();
                loadAndNotifyNowNext();
                createRefreshNowNextTimer();
                // From-init items with a found URL are sought to position 0 once, right after the
                // first READY.
                if (mLive != null && mLive.isFromInitSelected() && mLive.getFromInitUrlFounded() != null) {
                    mPlayer.seekTo(0);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        try {
            // Reacts only to the "audio becoming noisy" reason. The player has already changed
            // playWhenReady; the code sets it again and updates listeners and the notification to
            // match. The second branch does the same for resuming.
            if ((!playWhenReady) && (mPlayer != null) && (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY)) {
                mPlayer.setPlayWhenReady(false);
                notifyPauseListeners();
                LiveAudioNotificationSingleton.getInstance().updateAudioNotificationPlayStatus(mContext, false);
            }
            if ((playWhenReady) && (mPlayer != null) && (Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY == reason)) {
                mPlayer.setPlayWhenReady(true);
                notifyPlayListeners();
                LiveAudioNotificationSingleton.getInstance().updateAudioNotificationPlayStatus(mContext, true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A behind-live-window error while online reloads the same item through prepareAndPlayLive,
     * which rebuilds everything. Any other error is recorded in Crashlytics, shows the exit dialog
     * and is tracked as a heartbeat error.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        // Fell behind the live window: reload the live stream
        if (InternetUtils.checkInternet(mContext) && isBehindLiveWindow(error)) {
            prepareAndPlayLive(mLive);
        } else {
            try {
                // The recorded exception carries the stream URL, the cause and the message, so a
                // crash report identifies the failing stream.
                Exception e = new Exception("Error Live Audio Player - Url: " + mLastAudioUrl + " - Cause: " + error.getCause() + " - Message: " + error.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception ignored) {
            }
            showLiveErrorAndDestroy();
            // The id is null when mLive was already cleared by an earlier destroy().
            AdobeHeartBeatSingleton.getInstance().trackError(mLastMediaHeartBeat, mLive != null ? mLive.getIdAsset() : null);
        }
    }
    //endregion

    //region Player Utils
    private boolean isBehindLiveWindow(PlaybackException e) {
        try {
            // Only the behind-live-window error code counts; every other code, or any exception
            // while reading it, returns false.
            return e.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The progress indicator is hidden at once, and the dialog is posted to the main thread. The
     * dialog cannot be cancelled, so its accept button, which calls destroy(), is the only way
     * out.
     */
    private void showLiveErrorAndDestroy() {
        try {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    new DialogSheet2(mContext).setTitle(R.string.alert).setMessage(R.string.live_error_exit).setPositiveButton(R.string.accept, v -> {
                        destroy();
                    }).setIconResource(R.drawable.baseline_info_outline_black_36).setBackgroundColor(Color.parseColor("#e1e1e1")).setPositiveButtonColor(Color.parseColor("#ff4200")).setColoredNavigationBar(true).setCancelable(false).show();
                } catch (Exception ignored) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Offers to relaunch the live item through PlayerLauncherUtils with both flags false, or to
     * exit through destroy(). A failure to build or show the dialog also calls destroy(), so the
     * session never stays in the ended state.
     */
    private void showBackToLiveAlert() {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    new DialogSheet2(mContext).setTitle(R.string.alert).setMessage(R.string.this_live_has_finished).setPositiveButton(R.string.back_to_live, v -> {
                        PlayerLauncherUtils.launchLiveAudio(mContext, mLive, false, false);
                    }).setNegativeButton(R.string.exit, v -> {
                        destroy();
                    }).setIconResource(R.drawable.baseline_info_outline_black_36).setBackgroundColor(Color.parseColor("#e1e1e1")).setPositiveButtonColor(Color.parseColor("#ff4200")).setCancelable(false).setNegativeButtonColor(Color.parseColor("#262626")).setColoredNavigationBar(true).show();
                } catch (Exception ignored) {
                    destroy();
                }
            });
        } catch (Exception ignored) {
            destroy();
        }
    }
    //endregion

    //region Listener
    public void registerListener(IOnAudioPlayerStatusListener listener) {
        // Duplicates are rejected with contains(), which compares by equals, so a listener
        // registered twice is notified once.
        try {
            mListenersRegistered = mListenersRegistered != null ? mListenersRegistered : new ArrayList<>();
            if (!mListenersRegistered.contains(listener)) {
                mListenersRegistered.add(listener);
            }
        } catch (Exception ignored) {
        }
    }

    public void unregisterListener(IOnAudioPlayerStatusListener listener) {
        try {
            // Unregistering before any registration creates an empty list, and remove() then has
            // nothing to do.
            mListenersRegistered = mListenersRegistered != null ? mListenersRegistered : new ArrayList<>();
            mListenersRegistered.remove(listener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each notify method runs its whole loop inside a single try: an exception thrown by one
     * listener is swallowed and every listener after it in the list is skipped.
     */
    public void notifyBeginPlayListeners() {
        try {
            if (mListenersRegistered != null && !mListenersRegistered.isEmpty()) {
                for (IOnAudioPlayerStatusListener listener : mListenersRegistered) {
                    listener.listenerBeginPlay();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void notifyPlayListeners() {
        try {
            if (mListenersRegistered != null && !mListenersRegistered.isEmpty()) {
                for (IOnAudioPlayerStatusListener listener : mListenersRegistered) {
                    listener.listenerPlay();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void notifyPauseListeners() {
        try {
            if (mListenersRegistered != null && !mListenersRegistered.isEmpty()) {
                for (IOnAudioPlayerStatusListener listener : mListenersRegistered) {
                    listener.listenerPause();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void notifyDestroyListeners() {
        try {
            if (mListenersRegistered != null && !mListenersRegistered.isEmpty()) {
                for (IOnAudioPlayerStatusListener listener : mListenersRegistered) {
                    listener.listenerDestroy();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The only call in this class passes null for nowPlaying; the programme details travel inside
     * nowNext.
     */
    public void notifyRefreshInfoLive(Item live, NowNext nowNext, NowPlaying nowPlaying) {
        try {
            if (mListenersRegistered != null && !mListenersRegistered.isEmpty()) {
                for (IOnAudioPlayerStatusListener listener : mListenersRegistered) {
                    listener.listenerRefreshInfoLive(live, nowNext, nowPlaying);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public LiveAudioPlayerService getService() {
        return mService;
    }

    /**
     * Position and duration are in milliseconds, cast to int by the progress poll;
     * bufferedPercentage comes from the player as 0 to 100.
     */
    public void notifyProgress(int progress, int bufferedPercentage, int duration) {
        try {
            if (mListenersRegistered != null && !mListenersRegistered.isEmpty()) {
                for (IOnAudioPlayerStatusListener listener : mListenersRegistered) {
                    listener.listenerProgress(progress, bufferedPercentage, duration);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void notifyPlaybackSpeed(float playbackSpeed) {
        try {
            // The speed is stored even when no listener is registered, so getPlayerPlaybackSpeed
            // stays current.
            mPlayerPlaybackSpeed = playbackSpeed;
            if (mListenersRegistered != null && !mListenersRegistered.isEmpty()) {
                for (IOnAudioPlayerStatusListener listener : mListenersRegistered) {
                    listener.listenerPlaybackSpeed(playbackSpeed);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void notifyCues(CueGroup cueGroup) {
        try {
            if (mListenersRegistered != null && !mListenersRegistered.isEmpty()) {
                for (IOnAudioPlayerStatusListener listener : mListenersRegistered) {
                    String qualityTypeTrack = "";
                    try {
                        // The label is the track name with resource-defined replacements, its
                        // first letter upper-cased and the text cut at the first comma: a name
                        // "xyz, Stereo" becomes "Xyz". With no track the label is ""; substring(0,
                        // 1) then throws, the inner catch keeps "", and the listener is still
                        // called.
                        qualityTypeTrack = mCurrentSubtitlesTrack != null ? (new DefaultTrackNameProvider(mContext.getResources()).getTrackName(mCurrentSubtitlesTrack.getFormat())) : "";
                        try {
                            qualityTypeTrack = qualityTypeTrack != null ? qualityTypeTrack.replace(mContext.getString(R.string.spanish_exotrack), mContext.getString(R.string.castilian)).replace(mContext.getString(R.string.spanish_exotrack2), mContext.getString(R.string.spanish_exotrack3)).replace(mContext.getString(R.string.qaa), mContext.getString(R.string.original_version)).replace(mContext.getString(R.string.unknown_exotrack), mContext.getString(R.string.by_default_exotrack)) : "";
                            qualityTypeTrack = qualityTypeTrack.substring(0, 1).toUpperCase() + qualityTypeTrack.substring(1);
                            if (qualityTypeTrack.contains(",")) {
                                qualityTypeTrack = qualityTypeTrack.split(",")[0];
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                    listener.listenerCues(cueGroup, qualityTypeTrack);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only a MainActivity context is refreshed, through callActualFragmentResume; any other
     * context is skipped.
     */
    private void refreshPortadaOnMainActivity() {
        try {
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).callActualFragmentResume();
            }
        } catch (Exception ignored) {
        }
    }
    //endregion

    //region MedaHeartBeat Stats

    @Override
    public MediaObject getQoSObject() {
        // The heartbeat library pulls this periodically. With no video format, bitrate is 0 and
        // frames per second default to 60; a frame rate of -1 (unknown) also gives 60. Dropped
        // frames fall back to 0, and startup time is always 5.0.
        try {
            long bitrate = (mPlayer != null) && (mPlayer.getVideoFormat() != null) ? mPlayer.getVideoFormat().bitrate : 0;
            double fps = (mPlayer != null) && (mPlayer.getVideoFormat() != null) && (-1 != mPlayer.getVideoFormat().frameRate) ? mPlayer.getVideoFormat().frameRate : 60;
            long droppedFrames = (mPlayer != null) && (mPlayer.getVideoDecoderCounters() != null) ? mPlayer.getVideoDecoderCounters().droppedToKeyframeCount : 0;
            return MediaHeartbeat.createQoSObject(bitrate, 5.0, fps, droppedFrames);
        } catch (Exception e) {
        }
        // Reached only when reading the player throws; bitrate, frames per second and dropped
        // frames are reported as 0.
        return MediaHeartbeat.createQoSObject(0L, 5.0, 0.0, 0L);
    }

    @Override
    public Double getCurrentPlaybackTime() {
        // Seconds, as stored by the progress poll; it stays 0 until the first tick of a new
        // session.
        return (double) mPlayerProgress;
    }

    /**
     * Follows playWhenReady, so it is true while buffering too, and false once the player is gone.
     */
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.getPlayWhenReady();
    }

    public float getPlayerPlaybackSpeed() {
        return mPlayerPlaybackSpeed;
    }

    public boolean isCurrentPlayingSomething() {
        return mLive != null;
    }

    public DefaultTrackSelector getTrackSelector() {
        return mTrackSelector;
    }

    public ExoPlayer getPlayer() {
        return mPlayer;
    }

    public PlayerTrack getCurrentSubtitlesTrack() {
        return mCurrentSubtitlesTrack;
    }

    public void setCurrentSubtitlesTrack(PlayerTrack currentSubtitlesTrack) {
        mCurrentSubtitlesTrack = currentSubtitlesTrack;
    }

    public Item getLive() {
        return mLive;
    }
    //endregion
}
