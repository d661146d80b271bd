package es.sytenex.playradio.Player;

import android.annotation.SuppressLint;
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
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;
import com.aigestudio.wheelpicker.WheelPicker;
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
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.marcoscg.dialogsheet.DialogSheet2;
import com.rtve.ztnr.encrypt.BlowFishEncrypt;
import com.rtve.ztnr.impl.ZtnrClient;
import com.rtve.ztnr.model.Asset;
import com.rtve.ztnr.model.Consumer;
import com.rtve.ztnr.model.ContentType;
import com.rtve.ztnr.repository.ZtnrDateTime;

import es.sytenex.headinfolib.impl.HeadInfoHttpClient;
import es.sytenex.headinfolib.interceptors.UserAgentInterceptor;
import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.Adapter.PlayerQualityAdapter;
import es.sytenex.playradio.Adapter.PlayerTrackAdapter;
import es.sytenex.playradio.Adapter.VodEpisodesSelectorAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Especial;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.ApiObject.Gigya.AccountInfo.GigyaAccountInfo;
import es.sytenex.playradio.ApiObject.Gigya.GigyaUser;
import es.sytenex.playradio.ApiObject.Gigya.SetHistoricBody;
import es.sytenex.playradio.ApiObject.Stats.Stats;
import es.sytenex.playradio.CustomObject.PlayerTrack;
import es.sytenex.playradio.Database.Tables.LocalKeepWatching;
import es.sytenex.playradio.Database.Tables.VideoDownloaded;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownload;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Event.TemporizatorTickEvent;
import es.sytenex.playradio.Event.VodPlayerPlayEvent;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.AdobeHeartBeatSingleton;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Singleton.ConvivaAnalyticsSingleton;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.AgeRangeUtils;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.LocalKeepWatchingUtils;
import es.sytenex.playradio.Util.ProgramaFragmentOrderUtils;
import es.sytenex.playradio.Util.ShareUtils;
import es.sytenex.playradio.Util.TextUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;
import es.sytenex.playradio.View.CastView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import pl.droidsonroids.casty.Casty;

/**
 * The class implements Player.Listener for playback state and errors, the Casty listener to hand
 * playback to a cast device, the system UI listener to restore immersive mode, and the download
 * listener to refresh the menu's download entry. It also implements MediaHeartbeatDelegate, so the
 * Adobe heartbeat can poll quality data and the playhead through getQoSObject and
 * getCurrentPlaybackTime.
 */
@SuppressLint("NonConstantResourceId")
@SuppressWarnings("deprecation")
@EActivity(R.layout.activity_vod_player)
public class VodPlayer extends BaseActivity
        implements Player.Listener, Casty.OnConnectChangeListener, View.OnSystemUiVisibilityChangeListener, VideoActiveDownloadListener, MediaHeartbeat.MediaHeartbeatDelegate {

    /**
     * Playlist type values that refreshButtonEpisodes reads to label the episodes button.
     * PLAYLIST_TYPE_NONE has no case in that switch, so with it the label keeps whatever text it
     * already had.
     */
    public static final int PLAYLIST_TYPE_NONE = -1;
    public static final int PLAYLIST_TYPE_EPISODES = 0;
    public static final int PLAYLIST_TYPE_CLIPS = 1;
    public static final int PLAYLIST_TYPE_OTHERS = 2;
    /**
     * The PIP remote action broadcasts an intent with this action and request code. clickPipButton
     * and updatePip must build the same PendingIntent, and onPictureInPictureModeChanged registers
     * its receiver with a filter on the same action, so these three places have to stay in step.
     */
    private static final String PIP_ACTION_MEDIA_CONTROL = "media_control";
    private static final int PIP_REQUEST_PLAY_PAUSE = 1;
    /**
     * Channel id, visible channel name and notification id for the media notification built in
     * createNotification. The channel is created with low importance on Android 8.0 and later,
     * where channels are required.
     */
    private static final String VIDEO_NOTIFICATION_CHANNEL_ID = "rtve.tablet.android.Player.VodPlayer.VOD_NOTIFICATION_CHANNEL_ID";
    private static final String VIDEO_NOTIFICATION_CHANNEL_NAME = "Controles de video";
    private static final int VIDEO_NOTIFICATION_ID = 151;
    /**
     * Current playback context, kept in static fields so callers can fill it through the static
     * setters before starting the activity. nextVideo, prevVideo and onMessageEvent overwrite
     * mVideo, and onDestroy nulls all five so a later launch cannot pick up a stale item.
     */
    private static Item mSeasonSelected;
    private static Item mProgram;
    private static List<Item> mSeasons;
    private static List<Item> mPlaylist;
    private static Item mVideo;
    //Views + Other
    @ViewById(R.id.activity_vod_player_root)
    public View mRoot;
    @ViewById(R.id.activity_vod_player_good_video_viewing)
    public TextView mAgeRangeText;
    @ViewById(R.id.activity_vod_player_good_video_viewing_container)
    public CardView mAgeRangeCard;
    @ViewById(R.id.activity_vod_player_player_shadow)
    public View mPlayerShadow;
    @ViewById(R.id.activity_vod_player_title_container)
    public View mTitleContainer;
    @ViewById(R.id.activity_vod_player_title)
    public TextView mTitle;
    @ViewById(R.id.activity_vod_player_subtitle)
    public TextView mSubtitle;
    @ViewById(R.id.activity_vod_player_top_end_container)
    public View mTopEndContainer;
    @ViewById(R.id.activity_vod_player_pip)
    public ImageView mPipButton;
    @ViewById(R.id.activity_vod_player_episodes)
    public View mEpisodes;
    @ViewById(R.id.activity_vod_player_episodes_text)
    public TextView mEpisodesText;
    @ViewById(R.id.activity_vod_player_cast)
    public CastView mCastView;
    @ViewById(R.id.activity_vod_player_controls_container)
    public View mControlsContainer;
    @ViewById(R.id.activity_vod_player_buffer)
    public View mBuffer;
    @ViewById(R.id.activity_vod_player_loading)
    public View mLoading;
    /**
     * Panel that the progress loop in afterViews shows about thirty seconds before the end; it
     * offers to keep watching the credits or to jump to the next chapter.
     */
    @ViewById(R.id.activity_vod_player_end_container)
    public View mEndContainer;
    public TextView mVideoFormatInfo;
    @ViewById(R.id.activity_vod_player_video_progress_seek_container)
    public View mVideoProgressSeekInfoContainer;
    @ViewById(R.id.activity_vod_player_more)
    public ImageView mMore;
    @ViewById(R.id.activity_vod_player_minus)
    public ImageView mMinus;
    @ViewById(R.id.activity_vod_player_play)
    public ImageView mPlay;
    @ViewById(R.id.activity_vod_player_next)
    public ImageView mNext;
    @ViewById(R.id.activity_vod_player_prev)
    public ImageView mPrev;
    @ViewById(R.id.activity_vod_player_bottom_container)
    public View mBottomContainer;
    @ViewById(R.id.activity_vod_player_progress)
    public TextView mProgress;
    @ViewById(R.id.activity_vod_player_duration)
    public TextView mDuration;
    /**
     * Progress and max are in milliseconds, written once a second by setProgressInfo.
     * getCurrentPlaybackTime reads the playhead back from this progress.
     */
    @ViewById(R.id.activity_vod_player_seekbar)
    public AppCompatSeekBar mSeekBar;
    @ViewById(R.id.activity_vod_player_player_view)
    public StyledPlayerView mPlayerView;
    @ViewById(R.id.activity_vod_player_preview)
    public ImageView mPreviewImage;
    @ViewById(R.id.activity_vod_player_logo)
    public ImageView mLogo;
    /////Vod Seasons
    @ViewById(R.id.activity_vod_player_vod_seasons_include)
    public View mVodSeasonsInclude;
    @ViewById(R.id.activity_vod_player_vodmenu_shadow)
    public View mVodIncludesShadow;
    /**
     * Lists season titles in the same order as mSeasons, so a wheel position doubles as an index
     * into mSeasons in clickVodSeasonsAccept.
     */
    @ViewById(R.id.include_vodseasons_wheelpicker)
    public WheelPicker mVodSeasonsWheelPicker;
    /**
     * Together with mFullScreenRunnable, this re-applies immersive full-screen mode three seconds
     * after the navigation bar reappears; see resetFullScreenTimer.
     */
    private final Handler mFullScreenHandler = new Handler(Looper.getMainLooper());
    /////TrackSelector
    @ViewById(R.id.activity_vod_player_track_selector_include)
    public View mVodTrackSelectorInclude;
    @ViewById(R.id.include_vod_track_selector_audio_list)
    public RecyclerView mVodTrackSelectorAudioList;
    @ViewById(R.id.include_vod_track_selector_subtitle_list)
    public RecyclerView mVodTrackSelectorSubtitleList;

    private final Runnable mFullScreenRunnable = this::enableFullScreen;
    @ViewById(R.id.activity_vod_player_quality_selector_include)
    public View mVodQualitySelectorInclude;
    @ViewById(R.id.include_vodqualities_list)
    public RecyclerView mVodQualitySelectorList;
    /////Vod Menu
    @ViewById(R.id.activity_vod_player_vodmenu_include)
    public View mVodMenuInclude;
    @ViewById(R.id.include_vodmenu_list_add)
    public View mVodMenuListAdd;
    @ViewById(R.id.include_vodmenu_list_add_icon)
    public ImageView mVodMenuListAddIcon;
    @ViewById(R.id.include_vodmenu_list_add_text)
    public TextView mVodMenuListAddText;
    @ViewById(R.id.include_vodmenu_share)
    public View mVodMenuShare;
    @ViewById(R.id.include_vodmenu_download)
    public View mVodMenuDownload;
    @ViewById(R.id.include_vodmenu_download_icon)
    public ImageView mVodMenuDownloadIcon;
    @ViewById(R.id.include_vodmenu_download_text)
    public TextView mVodMenuDownloadText;

    /////VodEpisodedSelector
    @ViewById(R.id.activity_vod_player_episodes_selector_include)
    public View mEpisodesSelectorInclude;

    @ViewById(R.id.include_vodepisodes_selector_season_container)
    public View mEpisodesSelectorSeasonContainer;

    @ViewById(R.id.include_vodepisodes_selector_season_container_title)
    public TextView mEpisodesSelectorSeasonContainerTitle;
    @ViewById(R.id.include_vodepisodes_selector_list)
    public RecyclerView mEpisodesSelectorList;
    /**
     * Built from scratch for every video by one of the play methods. prepareAndPlayVideo releases
     * the previous instance first.
     */
    private ExoPlayer mPlayer;
    /**
     * A new session is created for each player in createMediaSession. onStart and onStop toggle
     * whether it is active.
     */
    private MediaSessionCompat mSession;
    private MediaSessionConnector mSessionConnector;
    /**
     * URL of the stream being played, including any appended query parameters. onPlayerError logs
     * it to Crashlytics and probes it for a 403 response.
     */
    private String mLastVideoUrl;
    /**
     * Rebuilt with each player, so any override it holds applies to the current video only.
     */
    private DefaultTrackSelector mTrackSelector;
    /**
     * Track choices that the user or the auto-select methods applied. selectTrack compares against
     * them to toggle a choice off, and prepareAndPlayVideo clears them for each new video.
     */
    private PlayerTrack mCurrentAudioTrack;
    private PlayerTrack mCurrentSubtitlesTrack;
    private PlayerTrack mCurrentQualityTrack;
    /**
     * Last flags passed to onSystemUiVisibilityChange, kept so that only a change from hidden to
     * shown navigation starts the full-screen timer.
     */
    private int mLastSystemUIVisibility;
    private PlayerNotificationManager mPlayerNotificationManager;
    /**
     * False until the first STATE_READY after a load. It guards the one-time setup in
     * onPlaybackStateChanged, makes ENDED handling run once per load, and is required by
     * clickPipButton.
     */
    private boolean isPlayerLoaded;
    /**
     * Mirrors whether the control overlay is shown. setViewsVisibility acts only when the
     * requested state differs from this value.
     */
    private boolean isViewsVisibility;
    /**
     * Countdown that hides the control overlay when it finishes. Clicks restart it so the overlay
     * stays up while the user interacts.
     */
    private CountDownTimer mHideViewsTimer;
    /**
     * Download progress per item for downloads in flight, fed by the download listener callbacks.
     * existVideoInDownload looks items up through Item's equals and hashCode.
     */
    private HashMap<Item, Integer> mDownloadsHashMapProgress;
    /**
     * Starts true and is set false after the first READY. Saved progress is therefore applied only
     * to the first video this activity plays, not to later playlist items.
     */
    private boolean resumeHistoric = true;
    /**
     * True between onStart and onStop. When PIP mode ends while it is false, the PIP window was
     * closed rather than expanded, so the player saves progress and exits.
     */
    private boolean active;
    // Adobe stats
    private MediaHeartbeatConfig mLastMediaHeartbeatConfig;
    /**
     * Adobe heartbeat objects for the current video. They are set on the worker thread in
     * prepareStatsAndPrepareVideo, and only when heartbeat stats are enabled and the stats
     * response carries heartbeat metadata; the track calls elsewhere receive mLastMediaHeartBeat
     * as it stands.
     */
    private MediaHeartbeat mLastMediaHeartBeat;
    private MediaObject mLastMediaInfo;
    private HashMap<String, String> mLastVideoMetadata;
    // Handler Textview progress
    private Handler mProgressHandler;
    /**
     * The once-a-second progress loop started in afterViews; onDestroy removes its callback.
     */
    private Runnable mProgressRunnable;
    /**
     * Registered only while in picture-in-picture mode, to receive the play/pause remote action.
     */
    private BroadcastReceiver mPipReceiver;

    public static void setProgram(Item mProgram) {
        VodPlayer.mProgram = mProgram;
    }

    public static void setPlaylist(List<Item> mPlaylist) {
        VodPlayer.mPlaylist = mPlaylist;
    }

    public static void setVideo(Item mVideo) {
        VodPlayer.mVideo = mVideo;
    }

    public static void setSeasonSelected(Item mSeasonSelected) {
        VodPlayer.mSeasonSelected = mSeasonSelected;
    }

    public static void setSeasons(List<Item> mSeasons) {
        VodPlayer.mSeasons = mSeasons;
    }

    /**
     * Defaults to episodes. Because it is static and onDestroy does not reset it, a value set for
     * one launch carries over to the next.
     */
    private static int mPlayListType = PLAYLIST_TYPE_EPISODES;

    public static int getPlayListType() {
        return mPlayListType;
    }

    public static void setPlayListType(int mPlayListType) {
        VodPlayer.mPlayListType = mPlayListType;
    }

    /**
     * Runs on the UI thread through AndroidAnnotations, so the worker threads in setHistoric and
     * clickVodMenuListAdd can call it directly. It does nothing once the activity is destroyed and
     * swallows any view error.
     */
    @UiThread
    @Override
    public void showIndeterminateProgressDialog(boolean show) {
        try {
            if (!isDestroyed()) {
                if (mLoading != null) {
                    mLoading.setVisibility((show) ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs once the annotated views are bound. It registers this activity with the application and
     * the download singleton, enters full screen, wires cast and keeps the screen on. It then
     * creates the seek bar listener, hide timer and progress loop before starting the first load,
     * so all of these exist when player callbacks arrive.
     */
    @SuppressLint({"SourceLockedOrientationActivity", "ClickableViewAccessibility"})
    @AfterViews
    public void afterViews() {
        getApp().setVodPlayer(this);
        mDownloadsHashMapProgress = new HashMap<>();
        // Registered here and removed in onDestroy, so progress updates reach
        // refreshMenuDownloadInclude only while this activity lives.
        VideoDownloadSingleton.getInstance().putVideoActiveDownloadListener(this);
        enableFullScreen();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        setupCast();
        //Keep screen on
        setKeepScreen(true);
        //Comprobamos posibilidad de mostrar Pip
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            // PIP requires Android 8.0 and a device that declares the feature. Elsewhere the
            // button is hidden, so clickPipButton cannot be reached.
            mPipButton.setVisibility(View.VISIBLE);
        } else {
            mPipButton.setVisibility(View.GONE);
        }

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Without the fromUser check, setProgressInfo writing the
                // progress every second would make the player seek to where it already is on each
                // tick.
                if (mPlayer != null && fromUser) {
                    mPlayer.seekTo(progress);
                    setProgressInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the auto-hide countdown so the overlay stays visible during the drag.
                if (mHideViewsTimer != null) {
                    mHideViewsTimer.cancel();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag ends with playback resumed even if the video was paused, and the hide
                // countdown restarts from four seconds.
                if (mPlayer != null) {
                    resumeVideo();
                }
                if (mHideViewsTimer != null) {
                    mHideViewsTimer.start();
                }
            }
        });

        //Iniciamos aquí el timer
        mHideViewsTimer = new CountDownTimer(4 * DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            // The countdown runs four seconds in one-second ticks. Only the finish matters: it
            // hides the overlay with animation.
            @Override
            public void onFinish() {
                setViewsVisibility(false, true);
            }
        };
        mProgressHandler = new Handler(Looper.getMainLooper());
        // Each pass updates the labels and seek bar, checks whether the end panel should appear,
        // and then reschedules itself one second later. The inner catch keeps a failure in the
        // check from stopping the loop.
        mProgressRunnable = () -> {
            setProgressInfo();
            try {
                // Fires when the remaining time truncates to exactly 30 s while playing and a next
                // item exists. For a duration of 600,000 ms, positions from 569,001 to 570,000 ms
                // leave 30,999 to 30,000 ms, which toSeconds turns into 30, so with one pass per
                // second this usually matches once. setEndContainerVisibility ignores repeat
                // requests while the panel is already visible.
                if (mSeekBar != null && mNext.isEnabled() && mPlayer != null && mPlayer.getPlayWhenReady() && 30 == TimeUnit.MILLISECONDS.toSeconds(mPlayer.getDuration() - mPlayer.getCurrentPosition())) {
                    // Hides the control overlay without animation so only the end panel shows.
                    setViewsVisibility(false, false);
                    setEndContainerVisibility(true, true);
                }
            } catch (Exception ignored) {
            }
            mProgressHandler.postDelayed(mProgressRunnable, DateUtils.SECOND_IN_MILLIS);
        };
        mProgressHandler.postDelayed(mProgressRunnable, DateUtils.SECOND_IN_MILLIS);
        // Starts the loading chain. The spinner it shows is hidden at the first READY or by an
        // error dialog.
        prepareOttAndPrepareStats();
    }

    /**
     * Decides whether the user may play the video and with which credentials. When online and not
     * downloaded, paid content needs a logged-in Gigya user whose account info reports an active
     * subscription; the UID, signature and timestamp then travel on to the stream URL. Free
     * content, offline use, a downloaded copy or any exception continue with null credentials.
     * Each refusal shows the same non-cancelable dialog, whose button finishes the activity.
     */
    private void prepareOttAndPrepareStats() {
        showIndeterminateProgressDialog(true);
        try {
            // A downloaded copy skips the account check, so it plays offline with its stored
            // license.
            if (InternetUtils.checkInternet(this) && !VideoDownloadedUtils.existVideoDownloadedDastabaseItem(this, mVideo.getId())) {
                final Gigya gigya = Gigya.getInstance();
                if (mVideo.isPaidContent()) {
                    if (gigya != null && GigyaUtils.isLogin()) {
                        // Asynchronous account lookup. The callback either continues the chain or
                        // shows the refusal dialog.
                        gigya.send("accounts.getAccountInfo", null, new GigyaCallback<GigyaApiResponse>() {
                            @Override
                            public void onSuccess(GigyaApiResponse response) {
                                try {
                                    if (response != null) {
                                        // Parses the raw JSON response into the account model used
                                        // to read the subscription flag.
                                        GigyaAccountInfo gigyaAccountInfo = new Gson().fromJson(response.asJson(), GigyaAccountInfo.class);
                                        if (gigyaAccountInfo.getData() != null && gigyaAccountInfo.getData().getOtt() != null && gigyaAccountInfo.getData().getOtt().isActiveSubscription()) {
                                            try {
                                                GigyaUser gigyaUser = new GigyaUser();
                                                gigyaUser.setUID(gigyaAccountInfo.getUid());
                                                gigyaUser.setUIDSignature(gigyaAccountInfo.getUIDSignature());
                                                // parseLong throws for a null or non-numeric
                                                // timestamp. That lands in the catch below, which
                                                // refuses playback as if there were no subscription.
                                                gigyaUser.setUIDSignatureTimestamp(Long.parseLong(gigyaAccountInfo.getSignatureTimestamp()));
                                                // The video id is passed as assetId. The later play
                                                // methods append credentials only when all four
                                                // values are non-null.
                                                prepareStatsAndPrepareVideo(VodPlayer.mVideo.getId(), gigyaUser.getUID(), gigyaUser.getUIDSignature(), String.valueOf(gigyaUser.getUIDSignatureTimestamp()));
                                            } catch (Exception ex) {
                                                try {
                                                    // Refusal dialog: it cannot be dismissed, and its
                                                    // only button closes the player.
                                                    new DialogSheet2(VodPlayer.this)
                                                            .setTitle(R.string.alert)
                                                            .setMessage(R.string.error_content_only_subscription)
                                                            .setPositiveButton(R.string.accept, view -> finalizePlayer())
                                                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                                                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                                            .setCancelable(false)
                                                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                                            .setNegativeButtonColor(Color.parseColor("#262626"))
                                                            .setColoredNavigationBar(true)
                                                            .show();
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        } else {
                                            // The account data is present but has no active
                                            // subscription.
                                            try {
                                                new DialogSheet2(VodPlayer.this)
                                                        .setTitle(R.string.alert)
                                                        .setMessage(R.string.error_content_only_subscription)
                                                        .setPositiveButton(R.string.accept, view -> finalizePlayer())
                                                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                                                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                                        .setCancelable(false)
                                                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                                        .setNegativeButtonColor(Color.parseColor("#262626"))
                                                        .setColoredNavigationBar(true)
                                                        .show();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    } else {
                                        // Gigya returned no response object.
                                        try {
                                            new DialogSheet2(VodPlayer.this)
                                                    .setTitle(R.string.alert)
                                                    .setMessage(R.string.error_content_only_subscription)
                                                    .setPositiveButton(R.string.accept, view -> finalizePlayer())
                                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                                    .setCancelable(false)
                                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                                    .setColoredNavigationBar(true)
                                                    .show();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Reading or parsing the account data failed.
                                    try {
                                        new DialogSheet2(VodPlayer.this)
                                                .setTitle(R.string.alert)
                                                .setMessage(R.string.error_content_only_subscription)
                                                .setPositiveButton(R.string.accept, view -> finalizePlayer())
                                                .setIconResource(R.drawable.baseline_info_outline_black_36)
                                                .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                                .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                                .setCancelable(false)
                                                .setNegativeButtonColor(Color.parseColor("#262626"))
                                                .setColoredNavigationBar(true)
                                                .show();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            // A Gigya error is treated like a missing subscription.
                            @Override
                            public void onError(GigyaError error) {
                                try {
                                    new DialogSheet2(VodPlayer.this)
                                            .setTitle(R.string.alert)
                                            .setMessage(R.string.error_content_only_subscription)
                                            .setPositiveButton(R.string.accept, view -> finalizePlayer())
                                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                            .setCancelable(false)
                                            .setNegativeButtonColor(Color.parseColor("#262626"))
                                            .setColoredNavigationBar(true)
                                            .show();
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    } else {
                        // Paid content while Gigya is unavailable or the user is not logged in.
                        try {
                            new DialogSheet2(this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.error_content_only_subscription)
                                    .setPositiveButton(R.string.accept, view -> finalizePlayer())
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setCancelable(false)
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true)
                                    .show();
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // Free content needs no credentials.
                    prepareStatsAndPrepareVideo(null, null, null, null);
                }
            } else {
                // Offline or already downloaded. prepareAndPlayVideo then finds the downloaded
                // copy or shows the error dialog.
                prepareStatsAndPrepareVideo(null, null, null, null);
            }
        } catch (Exception ex) {
            // For example a null mVideo or a Gigya failure here. Loading goes on without
            // credentials and later steps decide.
            prepareStatsAndPrepareVideo(null, null, null, null);
        }
    }

    /**
     * Runs the stats lookup on a single-use worker thread because Calls.getVideoStats does network
     * I/O. It then posts prepareAndPlayVideo to the main thread whether or not the stats step
     * succeeded, so a stats failure never blocks playback.
     */
    private void prepareStatsAndPrepareVideo(final String assetId, final String UID, final String UIDSignature, final String UIDSignatureTimestamp) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Estructura estructuraFromSingleton = EstructuraManager.getEstructura();
                // Stats are fetched only when the app structure enables Adobe or Conviva. A
                // heartbeat session starts only when Adobe is enabled and the first stats item
                // carries heartbeat metadata.
                if (estructuraFromSingleton != null && estructuraFromSingleton.getStats() != null && (estructuraFromSingleton.getStats().getAdobe() || estructuraFromSingleton.getStats().getConviva())) {
                    Stats stats = Calls.getVideoStats(mVideo.getId());
                    if (stats != null && estructuraFromSingleton.getStats() != null && estructuraFromSingleton.getStats().getAdobe()
                            && stats.getPage().getItems().get(0).getHeartbeat() != null && stats.getPage().getItems().get(0).getHeartbeat().getMetadata() != null) {
                        mLastMediaHeartbeatConfig = AdobeHeartBeatSingleton.getInstance().getMediaHeartbeatConfig("rtve.hb.omtrdc.net", stats.getPage().getItems().get(0).getHeartbeat().getChannel(), "2.4.1", "", "RTVE_Audio_Android_Player", true, false);
                        mLastMediaHeartBeat = AdobeHeartBeatSingleton.getInstance().getMediaHeartbeat(this, mLastMediaHeartbeatConfig);
                        // The duration is handed over in seconds, so 1,800,000 ms becomes 1800.
                        // The long title is preferred and is normalised by TextUtils.
                        mLastMediaInfo = AdobeHeartBeatSingleton.getInstance().getVideoMediaInfo(TextUtils.normalize(mVideo.getLongTitle() != null ? mVideo.getLongTitle() : mVideo.getTitle()), mVideo.getId(), mVideo.getDuration() / DateUtils.SECOND_IN_MILLIS, false);
                        mLastVideoMetadata = AdobeHeartBeatSingleton.getInstance().getVODMetaData(this, stats.getPage().getItems().get(0).getHeartbeat().getMetadata());
                        // Starts the Adobe session; nextVideo, prevVideo, onMessageEvent and
                        // onDestroy end it.
                        AdobeHeartBeatSingleton.getInstance().trackSessionStart(mLastMediaHeartBeat, mLastMediaInfo, mLastVideoMetadata);
                    }
                }
            } catch (Exception ignored) {
            }
            // Player and views must be touched on the main thread, so the next step is posted
            // there.
            new Handler(Looper.getMainLooper()).post(() -> prepareAndPlayVideo(assetId, UID, UIDSignature, UIDSignatureTimestamp));
        });
        // Lets the single queued task run to completion and then ends the worker thread.
        executor.shutdown();
    }

    @SuppressWarnings({"TryFinallyCanBeTryWithResources", "RedundantSuppression"})
    private void prepareAndPlayVideo(final String assetId, final String UID, final String UIDSignature, final String UIDSignatureTimestamp) {
        try {
            // Cleared so that selectTrack and the selector panels do not compare against tracks of
            // the previous video.
            this.mCurrentAudioTrack = null;
            this.mCurrentSubtitlesTrack = null;
            this.mCurrentQualityTrack = null;
            // Reset so the next STATE_READY reruns first-ready setup, such as hiding the spinner
            // and auto-selecting tracks.
            this.isPlayerLoaded = false;
            // Conviva is released before the old player and initialised again below, so each video
            // gets its own analytics binding.
            ConvivaAnalyticsSingleton.getInstance().release();
            if (mPlayer != null) {
                mPlayer.release();
            }

            if (mSession != null) {
                mSession.release();
            }

            // The notification is only created when background audio is enabled, so under the same
            // preference it is detached here before a new player exists.
            if (mPlayerNotificationManager != null && PreferencesManager.getBoolean("es.sytenex.playradio.config_play_audio_background", true)) {
                mPlayerNotificationManager.setPlayer(null);
                mPlayerNotificationManager = null;
            }

            if (mHideViewsTimer != null) {
                mHideViewsTimer.cancel();
            }
            //Inicializar Conviva
            ConvivaAnalyticsSingleton.getInstance().initConvivaAnalytics(getApplicationContext());

            setViewsVisibility(false, false);
            setEndContainerVisibility(false, false);
            setBufferVisibility(false);
            // The title falls back from the program title, to the video's program info title, to
            // the video title. The subtitle prefers the long title.
            mTitle.setText((mProgram != null) ? mProgram.getTitle() : (mVideo.getProgramInfo() != null && mVideo.getProgramInfo().getTitle() != null) ? mVideo.getProgramInfo().getTitle() : mVideo.getTitle());
            mSubtitle.setText((mVideo.getLongTitle() != null) ? mVideo.getLongTitle() : mVideo.getTitle());
            // Without an age range uid the card keeps its previous text and colour, and
            // setViewsVisibility does not show it.
            if (mVideo.getAgeRangeUid() != null) {
                mAgeRangeCard.setCardBackgroundColor(AgeRangeUtils.getAgeRangeColor(mVideo.getAgeRangeUid()));
                mAgeRangeText.setText(AgeRangeUtils.getAgeRangeText(mVideo.getAgeRangeUid()));
            }

            // Updates the next, previous and episodes buttons for the new position in the
            // playlist.
            refreshButtonBackPrev();
            refreshButtonEpisodes();
            mPlay.setImageResource(R.drawable.player_play);
            mPlay.setContentDescription(getString(R.string.accesibility_player_pause));

            try {
                // Checked first so that a downloaded video plays from its copy even when online.
                VideoDownloaded mVideoDownloaded = VideoDownloadedUtils.getVideoDownloadedDastabaseItem(this, mVideo.getId());
                if (mVideoDownloaded != null) {
                    checkVideoDownloadedLicense(mVideoDownloaded);
                } else {
                    if (InternetUtils.checkInternet(this)) {
                        boolean isSpecial = false;
                        // Marks the video as special when any configured Especial has the same
                        // program reference id and either the same type id or -1, which matches
                        // any type. For example, an Especial with typeId -1 and the same program
                        // ref makes every video of that program special.
                        if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getEspeciales() != null) {
                            for (Especial especial : EstructuraManager.getEstructura().getAppMode().getSecciones().getEspeciales()) {
                                if (mVideo.getProgramIdByProgramRef() != null && especial.getProgramRefid() != null && mVideo.getProgramIdByProgramRef().equals(especial.getProgramRefid())) {
                                    if ((mVideo.getType() != null && mVideo.getType().getId() == especial.getTypeId()) || (-1 == especial.getTypeId())) {
                                        isSpecial = true;
                                    }
                                }
                            }
                        }

                        // Special programs take the DRM path regardless of the other rules.
                        if (isSpecial) {
                            // Special le damos el play...
                            getDrmPlayTokenAndPlayVideo(assetId, UID, UIDSignature, UIDSignatureTimestamp);

                        } else if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().isDigitalVOD()) {
                            //Digital VOD
                            if (mVideo.isHasDRM()) {
                                // In digital VOD mode the item's DRM flag chooses between DASH
                                // with Widevine and the plain HLS URL.
                                getDrmPlayTokenAndPlayVideo(assetId, UID, UIDSignature, UIDSignatureTimestamp);
                            } else {
                                getZotanerUrlAndPlayVideo(mVideo.getId(), assetId, UID, UIDSignature, UIDSignatureTimestamp);
                            }
                        } else {
                            //Buscar segmento
                            int userSegment = 0;
                            // The segment stays 0 when there is no structure, so every numeric id
                            // above 0 then goes to DRM.
                            if (EstructuraManager.getEstructura() != null) {
                                userSegment = EstructuraManager.getEstructura().getSegment();
                            }

                            // The numeric id is compared with the user segment: with segment 5000,
                            // id "4999" plays the HLS URL and "5001" the DRM stream. A null id
                            // takes the DRM branch, and a non-numeric id throws and ends in the
                            // error dialog.
                            if (mVideo.getId() != null && Integer.parseInt(mVideo.getId()) <= userSegment) {
                                getZotanerUrlAndPlayVideo(mVideo.getId(), assetId, UID, UIDSignature, UIDSignatureTimestamp);
                            } else {
                                getDrmPlayTokenAndPlayVideo(assetId, UID, UIDSignature, UIDSignatureTimestamp);
                            }
                        }
                    } else {
                        // Offline without a downloaded copy, there is nothing to play.
                        showVideoErrorAndExit();
                    }
                }
            } catch (Exception ignored) {
                showVideoErrorAndExit();
            }
        } catch (Exception ignored) {
            showVideoErrorAndExit();
        }
    }

    /**
     * Plays a downloaded video after checking its stored license. When online it reads the
     * remaining license time; if that is zero or less, it loads the stream's DASH manifest,
     * requests a new license from the period's DRM init data, saves it as Base64 and plays. When
     * offline, when time is left, or on any exception, it plays with the stored key anyway.
     */
    public void checkVideoDownloadedLicense(final VideoDownloaded mVideoDownloaded) {
        try {
            if (InternetUtils.checkInternet(this)) {
                String drmLicenseUrl = Calls.getDRMLicenseUrl(mVideoDownloaded.getItemId());
                // License requests go to the URL from Calls for this item, over HTTP with 8-second
                // connect and read timeouts and with cross-protocol redirects allowed.
                HttpMediaDrmCallback httpMediaDrmCallback = new HttpMediaDrmCallback(drmLicenseUrl, new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this, getString(R.string.app_name))).setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(8000).setReadTimeoutMs(8000));
                ExoMediaDrm.Provider defaultDrmSessionManagerProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;
                DefaultDrmSessionManager defaultDrmSessionManager = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, defaultDrmSessionManagerProvider).build(httpMediaDrmCallback);
                OfflineLicenseHelper offlineLicenseHelper = new OfflineLicenseHelper(defaultDrmSessionManager, new DrmSessionEventListener.EventDispatcher());

                // The stored key is Base64 text. The pair's first value is the license's remaining
                // seconds and the second is the playback window.
                Pair<Long, Long> licenseDurationRemainingSec = offlineLicenseHelper.getLicenseDurationRemainingSec(Base64.decode(mVideoDownloaded.getLicenseKey(), Base64.DEFAULT));
                long result = licenseDurationRemainingSec.first;
                if (result <= 0) {
                    // Comprobación: Si result <= 0, la licencia ha caducado o es inválida
                    DataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this, getString(R.string.app_name))).setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(8000).setReadTimeoutMs(8000);
                    DataSource offlineDataSource = dataSourceFactory.createDataSource();
                    // The manifest and its DRM init data are fetched from the stored stream URL,
                    // using period 0 only.
                    DashManifest dashManifest = DashUtil.loadManifest(offlineDataSource, Uri.parse(mVideoDownloaded.getStreamUrl()));
                    Format newDrmInitData = DashUtil.loadFormatWithDrmInitData(offlineDataSource, dashManifest.getPeriod(0));
                    if (newDrmInitData != null) {
                        byte[] newLicenseKey = offlineLicenseHelper.downloadLicense(newDrmInitData);
                        licenseDurationRemainingSec = offlineLicenseHelper.getLicenseDurationRemainingSec(newLicenseKey);
                        result = licenseDurationRemainingSec.first;
                        // Only a renewed license with time left is saved. A new key still at zero
                        // or below ends in the error dialog.
                        if (result > 0) {
                            String newLicenseKeyBase64 = Base64.encodeToString(newLicenseKey, Base64.DEFAULT);
                            if (newLicenseKeyBase64 != null) {
                                mVideoDownloaded.setLicenseKey(newLicenseKeyBase64);
                                // Persisted before playback so that the next offline play uses the
                                // renewed key.
                                VideoDownloadedUtils.updateVideoDownloadedBatabaseItem(this, mVideoDownloaded);
                                playVideoDownloaded(mVideoDownloaded);
                            } else {
                                showVideoErrorAndExit();
                            }
                        } else {
                            showVideoErrorAndExit();
                        }
                    }
                } else {
                    playVideoDownloaded(mVideoDownloaded);
                }
            } else {
                playVideoDownloaded(mVideoDownloaded);
            }
        } catch (Exception ignored) {
            playVideoDownloaded(mVideoDownloaded);
        }
    }

    /**
     * Plays from the download cache with the stored offline license. MODE_PLAYBACK with the
     * decoded key makes the session manager use that license instead of requesting one, which is
     * why the license URL is null. The media source comes from the download tracker's request for
     * the stream URL.
     */
    public void playVideoDownloaded(final VideoDownloaded videoDownloaded) {
        try {
            HttpMediaDrmCallback httpMediaDrmCallback = new HttpMediaDrmCallback(null, getApp().getCacheDataSourceFactory());
            ExoMediaDrm.Provider defaultDrmSessionManagerProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;
            @SuppressWarnings("deprecation") DefaultDrmSessionManager defaultDrmSessionManager = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, defaultDrmSessionManagerProvider).build(httpMediaDrmCallback);
            defaultDrmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, Base64.decode(videoDownloaded.getLicenseKey(), Base64.DEFAULT));
            // ExoPlayer's adaptive factory with 1 s before switching up, 25 s before switching
            // down, 25 s retained after a discard, and 70% of the estimated bandwidth used.
            mTrackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory(1000, 25000, 25000, 0.7f));
            mPlayer = new ExoPlayer.Builder(this).setTrackSelector(mTrackSelector).build();
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
            // Passing true lets ExoPlayer manage audio focus, pausing and resuming around other
            // apps' audio.
            mPlayer.setAudioAttributes(audioAttributes, true);
            //Conviva Video Analytics
            ConvivaAnalyticsSingleton.getInstance().buildVideoAnalytics(getApplicationContext(), mPlayer);
            mPlayer.addListener(this);
            // The built-in controls are off; the activity's own overlay drives playback.
            mPlayerView.setUseController(false);
            mPlayerView.setPlayer(mPlayer);

            // The download tracker is keyed by stream URI. With no download record, reading the
            // request throws and the error dialog follows.
            Download mDownload = getApp().getVideoDownloadTracker().getDownload(Uri.parse(videoDownloaded.getStreamUrl()));
            MediaSource mediaSource = DownloadHelper.createMediaSource(mDownload.request, getApp().getCacheDataSourceFactory(), defaultDrmSessionManager);

            //Report Requested Playback to ConvivaSdk
            ConvivaAnalyticsSingleton.getInstance().reportPlaybackRequested(getApplicationContext(), videoDownloaded.getStreamUrl(), mVideo, false, false);

            // The session connector needs mPlayer, so the session is created after the player and
            // before preparing.
            createMediaSession();
            // playWhenReady is set before prepare so playback starts as soon as the player reaches
            // READY.
            mPlayer.setPlayWhenReady(true);
            mPlayer.setMediaSource(mediaSource);
            mPlayer.prepare();
        } catch (Exception ignored) {
            showVideoErrorAndExit();
        }
    }

    /**
     * Fetches the license URL for the current video and hands it, with the credentials, to
     * playDrmVideo.
     */
    public void getDrmPlayTokenAndPlayVideo(final String assetId, final String UID, final String UIDSignature, final String UIDSignatureTimestamp) {
        String drmTokenUrl = Calls.getDRMLicenseUrl(mVideo.getId());
        playDrmVideo(drmTokenUrl, assetId, UID, UIDSignature, UIDSignatureTimestamp);
    }

    /**
     * Builds a DASH source from the id-based manifest URL, with Widevine licensing against
     * drmTokenUrl. Credentials are added as the uid, uids and uidst query parameters only when all
     * four are non-null, and the reduce-data preference adds resMax=576. For example, id 123 with
     * credentials gives the 123.mpd path followed by the three parameters. Any failure ends in the
     * error dialog.
     */
    public void playDrmVideo(final String drmTokenUrl, final String assetId, final String UID, final String UIDSignature, final String UIDSignatureTimestamp) {
        try {
            String newUrl = String.format("https://ztnr.sytenex.es/ztnr/%s.mpd", mVideo.getId());
            if (assetId != null && UID != null && UIDSignature != null && UIDSignatureTimestamp != null) {
                try {
                    HttpUrl httpUrl = HttpUrl.parse(newUrl);
                    assert httpUrl != null;
                    HttpUrl.Builder newUrlBuilder = httpUrl.newBuilder();
                    newUrlBuilder.addQueryParameter("uid", UID);
                    newUrlBuilder.addQueryParameter("uids", UIDSignature);
                    newUrlBuilder.addQueryParameter("uidst", UIDSignatureTimestamp);
                    newUrl = newUrlBuilder.build().toString();
                } catch (Exception ignored) {
                }
            }

            // The cap of 576 is sent to the server as a query parameter; client-side track
            // selection is not limited.
            if (PreferencesManager.getBoolean("es.sytenex.playradio.key_reduce_data_consumption", false)) {
                try {
                    HttpUrl httpUrl = HttpUrl.parse(newUrl);
                    assert httpUrl != null;
                    HttpUrl.Builder newUrlBuilder = httpUrl.newBuilder();
                    newUrlBuilder.addQueryParameter("resMax", "576");
                    newUrl = newUrlBuilder.toString();
                } catch (Exception ignored) {
                }
            }

            // Kept for error reporting and for the 403 probe in onPlayerError.
            mLastVideoUrl = newUrl;
            HttpMediaDrmCallback httpMediaDrmCallback = new HttpMediaDrmCallback(drmTokenUrl, new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(VodPlayer.this, VodPlayer.this.getString(R.string.app_name))).setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(8000).setReadTimeoutMs(8000));
            ExoMediaDrm.Provider defaultDrmSessionManagerProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;
            @SuppressWarnings("deprecation") DefaultDrmSessionManager defaultDrmSessionManager = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, defaultDrmSessionManagerProvider).build(httpMediaDrmCallback);
            // Same adaptive tuning as the downloaded path: 1 s to switch up, 25 s to switch down
            // and to retain, and 70% of bandwidth.
            mTrackSelector = new DefaultTrackSelector(VodPlayer.this, new AdaptiveTrackSelection.Factory(1000, 25000, 25000, 0.7f));
            mPlayer = new ExoPlayer.Builder(VodPlayer.this).setTrackSelector(mTrackSelector).build();
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
            mPlayer.setAudioAttributes(audioAttributes, true);
            //Conviva Video Analytics
            ConvivaAnalyticsSingleton.getInstance().buildVideoAnalytics(getApplicationContext(), mPlayer);
            mPlayer.addListener(VodPlayer.this);
            mPlayerView.setUseController(false);
            mPlayerView.setPlayer(mPlayer);
            // The same session manager is returned for every media item. FilteringManifestParser
            // with an empty key list leaves the manifest unfiltered.
            DashMediaSource mediaSource = new DashMediaSource.Factory(new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(VodPlayer.this, VodPlayer.this.getString(R.string.app_name))).setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(8000).setReadTimeoutMs(8000)).setDrmSessionManagerProvider(mediaItem -> defaultDrmSessionManager).setManifestParser(new FilteringManifestParser<>(new DashManifestParser(), Collections.emptyList())).createMediaSource(MediaItem.fromUri(mLastVideoUrl));
            //Report Requested Playback to ConvivaSdk
            ConvivaAnalyticsSingleton.getInstance().reportPlaybackRequested(getApplicationContext(), mLastVideoUrl, mVideo, false, false);
            createMediaSession();
            mPlayer.setPlayWhenReady(true);
            mPlayer.setMediaSource(mediaSource);
            mPlayer.prepare();
        } catch (Exception ignored) {
            VodPlayer.this.showVideoErrorAndExit();
        }
    }

    /**
     * Collects side-loaded subtitles, asks ZtnrClient for the HLS URL, and passes both to
     * playZotanerVideo. Subtitles are fetched only when the structure enables them and the video
     * has a subtitle ref, and items without a src or language are skipped.
     */
    public void getZotanerUrlAndPlayVideo(final String videoId, final String assetId, final String UID, final String UIDSignature, final String UIDSignatureTimestamp) {
        List<Item> mSubtitles = new ArrayList<>();
        if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().isSubsaux() && mVideo.getSubtitleRef() != null) {
            Api api = Calls.getApi(mVideo.getSubtitleRef());
            if (api != null) {
                for (Item item : api.getPage().getItems()) {
                    if (item.getSrc() != null && !item.getSrc().isEmpty() && item.getLang() != null && !item.getLang().isEmpty()) {
                        mSubtitles.add(item);
                    }
                }
            } else {
                // null means there is no subtitle source at all, which playZotanerVideo treats as
                // nothing to merge. An empty list still builds a merged source holding only the
                // video.
                mSubtitles = null;
            }
        } else {
            mSubtitles = null;
        }

        // Zotaner
        HeadInfoHttpClient httpClient = new HeadInfoHttpClient(this, new UserAgentInterceptor());
        // The client chain needs an HTTP client with a user agent, Blowfish encryption, and a
        // date-time source backed by that client.
        BlowFishEncrypt encryption = new BlowFishEncrypt();
        ZtnrDateTime dateTime = new ZtnrDateTime(httpClient);
        ZtnrClient ztnrClient = new ZtnrClient(this, encryption, dateTime);

        // The reduce-data preference switches the asset's consumer to the low variant; the
        // endpoint comes from resources.
        String videoUrl = ztnrClient.getURL(new Asset(videoId, ContentType.VIDEO, (PreferencesManager.getBoolean("es.sytenex.playradio.key_reduce_data_consumption", false)) ? Consumer.PLAY_TELEVISION_LOW : Consumer.PLAY_TELEVISION, VodPlayer.this.getString(R.string.ztnrEndpoint)));
        playZotanerVideo(videoUrl, mSubtitles, assetId, UID, UIDSignature, UIDSignatureTimestamp);
    }

    /**
     * Plays an HLS URL, appending credentials when all four are present, and merges one WebVTT
     * source per subtitle item when subtitles are enabled. A null or empty URL shows the error
     * dialog; other exceptions are swallowed.
     */
    @SuppressWarnings({"UnnecessaryLocalVariable", "deprecation"})
    public void playZotanerVideo(String videoUrl, List<Item> mSubtitles, final String assetId, final String UID, final String UIDSignature, final String UIDSignatureTimestamp) {
        try {
            if (videoUrl != null && !videoUrl.isEmpty()) {
                if (assetId != null && UID != null && UIDSignature != null && UIDSignatureTimestamp != null) {
                    try {
                        HttpUrl httpUrl = HttpUrl.parse(videoUrl);
                        assert httpUrl != null;
                        HttpUrl.Builder newUrlBuilder = httpUrl.newBuilder();
                        newUrlBuilder.addQueryParameter("uid", UID);
                        newUrlBuilder.addQueryParameter("uids", UIDSignature);
                        newUrlBuilder.addQueryParameter("uidst", UIDSignatureTimestamp);
                        videoUrl = newUrlBuilder.build().toString();
                    } catch (Exception ignored) {
                    }
                }
                this.mLastVideoUrl = videoUrl;
                MediaSource videoMediaSource = new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(VodPlayer.this, getString(R.string.app_name))).setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(8000).setReadTimeoutMs(8000)).createMediaSource(MediaItem.fromUri(mLastVideoUrl));
                // Subtitles are merged only when the structure enables them and a list exists.
                if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().isSubsaux() && mSubtitles != null) {
                    List<MediaSource> subtitleSources = new ArrayList<>();
                    for (Item subtitle : mSubtitles) {
                        // Selection flags of 0 keep side-loaded subtitles off until the user or
                        // performAutoSelectSubtitles selects them. C.TIME_UNSET leaves their
                        // duration unknown.
                        MediaItem.SubtitleConfiguration subtitleConfiguration = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.getSrc())).setMimeType(MimeTypes.TEXT_VTT).setLanguage(subtitle.getLang()).setSelectionFlags(0).build();
                        subtitleSources.add(new SingleSampleMediaSource.Factory(new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(VodPlayer.this, getString(R.string.app_name))).setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(8000).setReadTimeoutMs(8000)).createMediaSource(subtitleConfiguration, C.TIME_UNSET));
                    }
                    // The video source goes first in the merge, so with two subtitle items the
                    // merged source holds the video, the first subtitle and the second subtitle,
                    // in that order.
                    subtitleSources.add(0, videoMediaSource);
                    videoMediaSource = new MergingMediaSource(subtitleSources.toArray(new MediaSource[0]));
                }

                // Uses default parameters and ExoPlayer's default adaptive factory here, unlike
                // the tuned factory used for DASH.
                DefaultTrackSelector.Parameters parameters = new DefaultTrackSelector.Parameters.Builder(VodPlayer.this).build();
                AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
                mTrackSelector = new DefaultTrackSelector(VodPlayer.this, factory);
                mTrackSelector.setParameters(parameters);
                mPlayer = new ExoPlayer.Builder(VodPlayer.this).setTrackSelector(mTrackSelector).build();
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
                mPlayer.setAudioAttributes(audioAttributes, true);
                //Conviva Video Analytics
                ConvivaAnalyticsSingleton.getInstance().buildVideoAnalytics(getApplicationContext(), mPlayer);
                mPlayerView.setUseController(false);
                mPlayerView.setPlayer(mPlayer);
                mPlayer.addListener(VodPlayer.this);
                //Report Requested Playback to ConvivaSdk
                ConvivaAnalyticsSingleton.getInstance().reportPlaybackRequested(getApplicationContext(), mLastVideoUrl, mVideo, false, false);
                createMediaSession();
                mPlayer.setPlayWhenReady(true);
                mPlayer.setMediaSource(videoMediaSource);
                mPlayer.prepare();
            } else {
                VodPlayer.this.showVideoErrorAndExit();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates an active session with the title, description and artwork URI of the current video,
     * and connects it to mPlayer so media buttons and system controls drive playback. Failures are
     * ignored, which leaves the player without a session.
     */
    private void createMediaSession() {
        try {
            // Create a MediaSessionCompat
            mSession = new MediaSessionCompat(this, "RTVE_AUDIO_VIDEOMS");
            // Enable callbacks from MediaButtons and TransportControls
            mSession.setActive(true);
            if (mVideo != null) {
                // The title is "program - title" when program info exists and the bare title
                // otherwise; for program "News" and title "Ep 1" it is "News - Ep 1". The
                // description has HTML stripped, and the artwork URI is built from the video id.
                MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, ((mVideo.getProgramInfo() != null) ? mVideo.getProgramInfo().getTitle() + " - " : "") + mVideo.getTitle()).putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, ((mVideo.getProgramInfo() != null) ? mVideo.getProgramInfo().getTitle() + " - " : "") + mVideo.getTitle()).putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, TextUtils.stripHtml(mVideo.getDescription())).putString(MediaMetadataCompat.METADATA_KEY_ART_URI, String.format("http://img.sytenex.es/v/%s", mVideo.getId()));
                // Set the metadata
                mSession.setMetadata(metadataBuilder.build());
            }
            //Create the session connector
            mSessionConnector = new MediaSessionConnector(mSession);
            // Without a player set, the session would receive commands with nothing to forward
            // them to.
            mSessionConnector.setPlayer(mPlayer);
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds the media notification at the first READY when background audio is enabled. Next,
     * previous, rewind and fast-forward are turned off, leaving play and pause, and the large icon
     * is loaded asynchronously.
     */
    private void createNotification() {
        try {
            if (mPlayer != null) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(VIDEO_NOTIFICATION_CHANNEL_ID, VIDEO_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(channel);
                }

                mPlayerNotificationManager = new PlayerNotificationManager.Builder(VodPlayer.this, VIDEO_NOTIFICATION_ID, VIDEO_NOTIFICATION_CHANNEL_ID).setMediaDescriptionAdapter(new PlayerNotificationManager.MediaDescriptionAdapter() {
                    @NonNull
                    public CharSequence getCurrentContentTitle(@NonNull Player player) {
                        try {
                            // Same "program - title" format as the session metadata; any error
                            // yields an empty title.
                            return ((mVideo.getProgramInfo() != null) ? mVideo.getProgramInfo().getTitle() + " - " : "") + mVideo.getTitle();
                        } catch (Exception ignore) {

                        }
                        return "";
                    }

                    @Nullable
                    public PendingIntent createCurrentContentIntent(@NonNull Player player) {
                        // No content intent is set, so tapping the notification opens nothing.
                        return null;
                    }

                    @Nullable
                    public CharSequence getCurrentContentText(@NonNull Player player) {
                        return getString(R.string.app_name);
                    }

                    @Nullable
                    public Bitmap getCurrentLargeIcon(@NonNull Player player, @NonNull PlayerNotificationManager.BitmapCallback callback) {
                        // Returns null at once and supplies the bitmap later, through the
                        // callback, after Glide loads it from the id-based image URL.
                        if (!isDestroyed() && mVideo != null) {
                            try {
                                String imageUrl = String.format("https://img.sytenex.es/v/%s", mVideo.getId());

                                RTVEAudioGlide.with(VodPlayer.this).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }

                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                        callback.onBitmap(resource);
                                    }
                                });
                            } catch (Exception ignore) {
                            }
                        }
                        return null;
                    }
                }).build();

                // Set accent color
                mPlayerNotificationManager.setColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
                // Use dominant colors
                mPlayerNotificationManager.setColorized(true);
                //Manders defaults
                mPlayerNotificationManager.setDefaults(VIDEO_NOTIFICATION_ID);
                //disable FF
                mPlayerNotificationManager.setUseFastForwardAction(false);
                //disable previous
                mPlayerNotificationManager.setUsePreviousAction(false);
                //disable next
                mPlayerNotificationManager.setUseNextAction(false);
                //enable Play/Pause button
                mPlayerNotificationManager.setUsePlayPauseActions(true);
                //enable public visibility notification
                mPlayerNotificationManager.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                //disable rewind action
                mPlayerNotificationManager.setUseRewindAction(false);
                //set low priority
                mPlayerNotificationManager.setPriority(NotificationCompat.PRIORITY_LOW);

                // Badge icon types exist only from Android 8.0 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mPlayerNotificationManager.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
                }
                //icono pequeño de barra de notificaciones
                mPlayerNotificationManager.setSmallIcon(R.drawable.ic_notification);
                // Attaching the player is what makes the manager post and update the notification.
                mPlayerNotificationManager.setPlayer(mPlayer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses, switches the button to play, stores progress without closing, and pauses Adobe
     * tracking.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void pauseVideo() {
        try {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(false);
                changePlayResource(R.drawable.player_play, getString(R.string.accesibility_player_play));
                // false keeps the activity open. setHistoric only saves when its eligibility
                // checks pass.
                setHistoric(false);
                // Adobe parar stats video
                AdobeHeartBeatSingleton.getInstance().trackPause(mLastMediaHeartBeat);
            }
        } catch (Exception ignored) {

        }
    }

    private void changePlayResource(int resource, String contentDescription) {
        try {
            mPlay.setImageResource(resource);
            mPlay.setContentDescription(contentDescription);
        } catch (Exception ignore) {

        }
    }

    /**
     * Resumes playback, switches the button to pause and resumes Adobe tracking; no progress is
     * saved here.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void resumeVideo() {
        try {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(true);
                changePlayResource(R.drawable.player_pause, getString(R.string.accesibility_player_pause));
                // Adobe resumir stats video
                AdobeHeartBeatSingleton.getInstance().trackPlay(mLastMediaHeartBeat);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Moves to the next playlist item: it stores progress, ends the Adobe and Conviva sessions,
     * and reloads through prepareOttAndPrepareStats. It needs a player, a current video and a
     * non-empty playlist.
     */
    public void nextVideo() {
        try {
            if (mPlayer != null && mVideo != null) {
                if (mPlaylist != null && !mPlaylist.isEmpty()) {
                    setHistoric(false);
                    // Adobe y Conviva
                    AdobeHeartBeatSingleton.getInstance().trackSessionEnd(mLastMediaHeartBeat);
                    ConvivaAnalyticsSingleton.getInstance().reportPlaybackEnded();
                    // indexOf relies on Item equality. A video missing from the list gives -1, so
                    // the next index is 0, the first item.
                    int mIndex = mPlaylist.indexOf(mVideo);
                    // At the last item, only videos whose main topic contains "Infantiles" wrap to
                    // the first; otherwise mVideo stays the same. refreshButtonBackPrev disables
                    // mNext in that case, and the end-of-video paths check mNext first.
                    if (mPlaylist.size() - 1 != mIndex) {
                        setVideo(mPlaylist.get(mIndex + 1));
                    } else {
                        if (mVideo.getMainTopic() != null && mVideo.getMainTopic().contains("Infantiles")) {
                            setVideo(mPlaylist.get(0));
                        }
                    }
                    prepareOttAndPrepareStats();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Mirror of nextVideo: at index 0, "Infantiles" videos wrap to the last item.
     */
    public void prevVideo() {
        try {
            if (mPlayer != null && mVideo != null) {
                if (mPlaylist != null && !mPlaylist.isEmpty()) {
                    setHistoric(false);
                    // Adobe y Conviva
                    AdobeHeartBeatSingleton.getInstance().trackSessionEnd(mLastMediaHeartBeat);
                    ConvivaAnalyticsSingleton.getInstance().reportPlaybackEnded();
                    int mIndex = mPlaylist.indexOf(mVideo);
                    if (mIndex != 0) {
                        setVideo(mPlaylist.get(mIndex - 1));
                    } else {
                        if (mVideo.getMainTopic() != null && mVideo.getMainTopic().contains("Infantiles")) {
                            setVideo(mPlaylist.get(mPlaylist.size() - 1));
                        }
                    }
                    prepareOttAndPrepareStats();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles based on playWhenReady, so a buffering video counts as playing.
     */
    @Click({R.id.activity_vod_player_play})
    public void clickPlayPause() {
        if (mPlayer != null) {
            if (mPlayer.getPlayWhenReady()) {
                pauseVideo();
            } else {
                resumeVideo();
            }
        }
    }

    @Click(R.id.activity_vod_player_next)
    public void clickNext() {
        nextVideo();
    }

    @Click(R.id.activity_vod_player_prev)
    public void clickPrev() {
        prevVideo();
    }

    /**
     * Restarting the hide countdown keeps the overlay up for four more seconds after each skip.
     * The seek goes 10,000 ms ahead of the current position.
     */
    @Click(R.id.activity_vod_player_more)
    public void clickMore() {
        try {
            if (mHideViewsTimer != null) {
                mHideViewsTimer.cancel();
                mHideViewsTimer.start();
            }
            if (mPlayer != null) {
                mPlayer.seekTo(mPlayer.getCurrentPosition() + 10 * DateUtils.SECOND_IN_MILLIS);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as clickMore, but 10,000 ms back.
     */
    @Click(R.id.activity_vod_player_minus)
    public void clickMinus() {
        try {
            if (mHideViewsTimer != null) {
                mHideViewsTimer.cancel();
                mHideViewsTimer.start();
            }
            if (mPlayer != null) {
                mPlayer.seekTo(mPlayer.getCurrentPosition() - 10 * DateUtils.SECOND_IN_MILLIS);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Dismisses the end panel and lets the video play on.
     */
    @Click(R.id.activity_vod_player_watch_credits)
    public void clickWatchCredits() {
        setEndContainerVisibility(false, true);
    }

    @Click(R.id.activity_vod_player_next_chapter)
    public void clickNextChapter() {
        // The guard mirrors the next button's state, so the panel cannot skip past the last item.
        if (mNext.isEnabled()) {
            nextVideo();
        }
    }

    /**
     * Pauses, then opens the track selector. For videos of type id 39816 while online, it first
     * scans the manifest for an accessibility audio representation so that track can be flagged;
     * otherwise it builds the lists right away.
     */
    @Click(R.id.activity_vod_player_track_selector)
    public void clickSubtitles() {
        pauseVideo();

        if (InternetUtils.checkInternet(VodPlayer.this) && mVideo != null && mVideo.getType() != null && mVideo.getType().getId() == 39816) {
            foundMPDAudioPurpose();
        } else {
            configurePlayerTrackAdapter(null);
        }
    }

    /**
     * Turns the current mapped track info into flat lists of audio and subtitle PlayerTrack
     * entries. Each entry keeps its renderer, group and track indices so selectTrack can rebuild
     * an override, and an audio track whose format id equals audioPurposeId is flagged. The panel
     * opens even when both lists are empty; setVisibilityOfTrackSelector then clears both
     * adapters.
     */
    public void configurePlayerTrackAdapter(String audioPurposeId) {
        try {
            // -1 is the value of C.INDEX_UNSET used in the checks below.
            int rendererIndexAudio = -1;
            int rendererIndexSubtitle = -1;
            MappingTrackSelector.MappedTrackInfo trackInfo = mTrackSelector.getCurrentMappedTrackInfo();
            if (trackInfo != null) {
                // When several renderers of one type have tracks, the last one found is used.
                for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
                    TrackGroupArray trackGroup = trackInfo.getTrackGroups(rendererIndex);
                    if (trackGroup != null && trackGroup.length != 0) {
                        if (C.TRACK_TYPE_TEXT == mPlayer.getRendererType(rendererIndex)) {
                            rendererIndexSubtitle = rendererIndex;
                        } else if (C.TRACK_TYPE_AUDIO == mPlayer.getRendererType(rendererIndex)) {
                            rendererIndexAudio = rendererIndex;
                        }
                    }
                }
            }

            // Tracks de audio
            List<PlayerTrack> listatrackaudios = new ArrayList<>();
            if (C.INDEX_UNSET != rendererIndexAudio) {
                TrackGroupArray audios = trackInfo.getTrackGroups(rendererIndexAudio);
                for (int groupIndex = 0; groupIndex < audios.length; groupIndex++) {
                    for (int trackIndex = 0; trackIndex < audios.get(groupIndex).length; trackIndex++) {
                        PlayerTrack track = new PlayerTrack();
                        track.setFormat(audios.get(groupIndex).getFormat(trackIndex));
                        track.setGroupIndex(groupIndex);
                        track.setRendererIndex(rendererIndexAudio);
                        track.setTrackIndex(trackIndex);
                        track.setTrackType(C.TRACK_TYPE_AUDIO);
                        // For audioPurposeId "7", a track whose format id is "7" is flagged. A
                        // null format id or a null purpose id flags nothing.
                        if (audioPurposeId != null && audios.get(groupIndex).getFormat(trackIndex).id != null && audios.get(groupIndex).getFormat(trackIndex).id.equals(audioPurposeId)) {
                            track.setAudioPurpose(true);
                        } else {
                            track.setAudioPurpose(false);
                        }
                        listatrackaudios.add(track);
                    }
                }
            }

            // Tracks de subtitulos
            List<PlayerTrack> listatracksubtitulos = new ArrayList<>();
            if (C.INDEX_UNSET != rendererIndexSubtitle) {
                TrackGroupArray subtitulos = trackInfo.getTrackGroups(rendererIndexSubtitle);
                for (int groupIndex = 0; groupIndex < subtitulos.length; groupIndex++) {
                    for (int trackIndex = 0; trackIndex < subtitulos.get(groupIndex).length; trackIndex++) {
                        PlayerTrack track = new PlayerTrack();
                        track.setFormat(subtitulos.get(groupIndex).getFormat(trackIndex));
                        track.setGroupIndex(groupIndex);
                        track.setRendererIndex(rendererIndexSubtitle);
                        track.setTrackIndex(trackIndex);
                        track.setTrackType(C.TRACK_TYPE_TEXT);
                        listatracksubtitulos.add(track);
                    }
                }
            }
            // Set visibility of trackselector
            setVisibilityOfTrackSelector(listatrackaudios, listatracksubtitulos, true);
        } catch (Exception ignore) {
        }
    }

    /**
     * Applies the saved subtitle language at the first READY. The preference holds a language code
     * or "disabled". Among text tracks, the last one whose language matches, ignoring case,
     * becomes mCurrentSubtitlesTrack, and its override is applied one second later on the main
     * thread. For preference "es" and tracks "en" and "ES", the "ES" track wins.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private void performAutoSelectSubtitles() {
        try {
            if (!PreferencesManager.getString("es.sytenex.playradio.vod_player_subtitle_active", "disabled").equals("disabled")) {
                MappingTrackSelector.MappedTrackInfo trackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                int rendererIndexSubtitle = -1;
                if (trackInfo != null) {
                    for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
                        TrackGroupArray trackGroup = trackInfo.getTrackGroups(rendererIndex);
                        if (trackGroup != null && trackGroup.length != 0) {
                            if (C.TRACK_TYPE_TEXT == mPlayer.getRendererType(rendererIndex)) {
                                rendererIndexSubtitle = rendererIndex;
                            }
                        }
                    }
                }

                // Tracks de subtitulos
                if (C.INDEX_UNSET != rendererIndexSubtitle) {
                    TrackGroupArray subtitulos = trackInfo.getTrackGroups(rendererIndexSubtitle);
                    for (int groupIndex = 0; groupIndex < subtitulos.length; groupIndex++) {
                        for (int trackIndex = 0; trackIndex < subtitulos.get(groupIndex).length; trackIndex++) {
                            if (subtitulos.get(groupIndex).getFormat(trackIndex) != null && subtitulos.get(groupIndex).getFormat(trackIndex).language != null && subtitulos.get(groupIndex).getFormat(trackIndex).language.equalsIgnoreCase(PreferencesManager.getString("es.sytenex.playradio.vod_player_subtitle_active", "disabled"))) {
                                PlayerTrack track = new PlayerTrack();
                                track.setFormat(subtitulos.get(groupIndex).getFormat(trackIndex));
                                track.setGroupIndex(groupIndex);
                                track.setRendererIndex(rendererIndexSubtitle);
                                track.setTrackIndex(trackIndex);
                                track.setTrackType(C.TRACK_TYPE_TEXT);
                                this.mCurrentSubtitlesTrack = track;
                            }
                        }
                    }
                }

                // trackInfo is captured now and reused in the delayed task, so the override
                // targets the groups mapped at this moment.
                if (this.mCurrentSubtitlesTrack != null && mTrackSelector != null && trackInfo != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        try {
                            DefaultTrackSelector.Parameters.Builder builder = mTrackSelector.getParameters().buildUpon();
                            builder.addOverride(new TrackSelectionOverride(trackInfo.getTrackGroups(VodPlayer.this.mCurrentSubtitlesTrack.getRendererIndex()).get(VodPlayer.this.mCurrentSubtitlesTrack.getGroupIndex()), VodPlayer.this.mCurrentSubtitlesTrack.getTrackIndex()));
                            mTrackSelector.setParameters(builder);
                        } catch (Exception ignored) {
                        }
                    }, DateUtils.SECOND_IN_MILLIS);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as performAutoSelectSubtitles, applied to audio tracks and the saved audio language.
     */
    private void performAutoSelectAudio() {
        try {
            if (!PreferencesManager.getString("es.sytenex.playradio.vod_player_audio_active", "disabled").equals("disabled")) {
                MappingTrackSelector.MappedTrackInfo trackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                int rendererIndexAudio = -1;
                if (trackInfo != null) {
                    for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
                        TrackGroupArray trackGroup = trackInfo.getTrackGroups(rendererIndex);
                        if (trackGroup != null && trackGroup.length != 0) {
                            if (C.TRACK_TYPE_AUDIO == mPlayer.getRendererType(rendererIndex)) {
                                rendererIndexAudio = rendererIndex;
                            }
                        }
                    }
                }

                // Tracks de audio
                if (C.INDEX_UNSET != rendererIndexAudio) {
                    TrackGroupArray audios = trackInfo.getTrackGroups(rendererIndexAudio);
                    for (int groupIndex = 0; groupIndex < audios.length; groupIndex++) {
                        for (int trackIndex = 0; trackIndex < audios.get(groupIndex).length; trackIndex++) {
                            if (audios.get(groupIndex).getFormat(trackIndex) != null && audios.get(groupIndex).getFormat(trackIndex).language != null && audios.get(groupIndex).getFormat(trackIndex).language.equalsIgnoreCase(PreferencesManager.getString("es.sytenex.playradio.vod_player_audio_active", "disabled"))) {
                                PlayerTrack track = new PlayerTrack();
                                track.setFormat(audios.get(groupIndex).getFormat(trackIndex));
                                track.setGroupIndex(groupIndex);
                                track.setRendererIndex(rendererIndexAudio);
                                track.setTrackIndex(trackIndex);
                                track.setTrackType(C.TRACK_TYPE_AUDIO);
                                mCurrentAudioTrack = track;
                            }
                        }
                    }
                }

                if (this.mCurrentAudioTrack != null && mTrackSelector != null && trackInfo != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        try {
                            DefaultTrackSelector.Parameters.Builder builder = mTrackSelector.getParameters().buildUpon();
                            builder.addOverride(new TrackSelectionOverride(trackInfo.getTrackGroups(mCurrentAudioTrack.getRendererIndex()).get(mCurrentAudioTrack.getGroupIndex()), mCurrentAudioTrack.getTrackIndex()));
                            mTrackSelector.setParameters(builder);
                        } catch (Exception ignored) {
                        }
                    }, DateUtils.SECOND_IN_MILLIS);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches the video's DASH manifest with OkHttp and looks for the accessibility audio
     * representation. The response body is parsed with a pull parser on a separate worker, and the
     * id found, or null on any failure, goes to configurePlayerTrackAdapter.
     */
    private void foundMPDAudioPurpose() {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(String.format("https://ztnr.sytenex.es/ztnr/%s.mpd", mVideo.getId()));
            Request request = builder.build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // On a network failure the lists are built without flagging any track.
                    configurePlayerTrackAdapter(null);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        try {
                            String audioPurposeId = null;
                            try {
                                if (response != null && response.body() != null && response.isSuccessful()) {
                                    String result = response.body().string();
                                    if (result != null) {
                                        boolean inAccessibility = false;
                                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                        XmlPullParser parser = factory.newPullParser();
                                        parser.setInput(new StringReader(result));

                                        // eventType holds the current event. The loop condition
                                        // reads the parser directly and also stops once an id is
                                        // found.
                                        int eventType = parser.getEventType();
                                        // Busca el id de la primera Representation que sigue a un nodo Accessibility
                                        while (parser.getEventType() != XmlPullParser.END_DOCUMENT && audioPurposeId == null) {
                                            if (eventType == XmlPullParser.START_TAG) {
                                                // Once an Accessibility tag is seen the flag is
                                                // never cleared, so the first Representation with an
                                                // id anywhere after it supplies the id. For
                                                // Accessibility followed by Representation id="7"
                                                // the result is "7"; Representations before any
                                                // Accessibility are ignored.
                                                if (parser.getName() != null && parser.getName().equalsIgnoreCase("Accessibility")) {
                                                    inAccessibility = true;
                                                }

                                                if (inAccessibility) {
                                                    if (parser.getName() != null && parser.getName().equalsIgnoreCase("Representation") && parser.getAttributeCount() != 0) {
                                                        for (int attributeIndex = 0; attributeIndex < parser.getAttributeCount(); attributeIndex++) {
                                                            // If an id attribute appears more than once, the
                                                            // last value wins.
                                                            if (parser.getAttributeName(attributeIndex).equals("id")) {
                                                                audioPurposeId = parser.getAttributeValue(attributeIndex);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            eventType = parser.next();
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            configurePlayerTrackAdapter(audioPurposeId);
                        } catch (Exception ignored) {
                            configurePlayerTrackAdapter(null);
                        }
                    });
                }
            });
        } catch (Exception ignored) {
            configurePlayerTrackAdapter(null);
        }
    }

    /**
     * Lists every track of the video renderer as a quality option, pauses, and opens the quality
     * selector. With no mapped track info the list is empty and the panel opens with no adapter.
     */
    @Click({R.id.activity_vod_player_setup})
    public void clickConfig() {
        try {
            int rendererIndex = -1;
            MappingTrackSelector.MappedTrackInfo trackInfo = mTrackSelector.getCurrentMappedTrackInfo();
            if (trackInfo != null) {
                for (int rendererIndexTemp = 0; rendererIndexTemp < trackInfo.getRendererCount(); rendererIndexTemp++) {
                    TrackGroupArray trackGroup = trackInfo.getTrackGroups(rendererIndexTemp);
                    if (trackGroup != null && trackGroup.length != 0) {
                        if (C.TRACK_TYPE_VIDEO == mPlayer.getRendererType(rendererIndexTemp)) {
                            rendererIndex = rendererIndexTemp;
                        }
                    }
                }
            }

            List<PlayerTrack> list = new ArrayList<>();
            if (C.INDEX_UNSET != rendererIndex) {
                TrackGroupArray videos = trackInfo.getTrackGroups(rendererIndex);
                for (int groupIndex = 0; groupIndex < videos.length; groupIndex++) {
                    for (int trackIndex = 0; trackIndex < videos.get(groupIndex).length; trackIndex++) {
                        PlayerTrack track = new PlayerTrack();
                        track.setFormat(videos.get(groupIndex).getFormat(trackIndex));
                        track.setGroupIndex(groupIndex);
                        track.setRendererIndex(rendererIndex);
                        track.setTrackIndex(trackIndex);
                        track.setTrackType(C.TRACK_TYPE_VIDEO);
                        list.add(track);
                    }
                }
            }

            pauseVideo();
            setVisibilityOfQualitySelector(list, true);
        } catch (Exception ignored) {
        }
    }

    @Click(R.id.activity_vod_player_menu)
    public void clickMenu() {
        try {
            pauseVideo();
            setVisibilityOfVodMenu(true);
        } catch (Exception ignore) {
        }
    }

    /**
     * Handles two transitions, each once per load. On ENDED it completes Adobe tracking and either
     * plays the next item or reports the end and stores progress with finalize, which closes the
     * activity. On the first READY it hides the spinner, resumes saved progress for the first
     * video only, resumes Adobe tracking, applies the saved subtitle and audio choices, and builds
     * the notification when background audio is on.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onPlaybackStateChanged(int state) {
        try {
            if (mPlayer != null && Player.STATE_ENDED == state && isPlayerLoaded) {
                AdobeHeartBeatSingleton.getInstance().trackComplete(mLastMediaHeartBeat);
                isPlayerLoaded = false;
                // Auto-play is on unless the preference disables it. Documentary programs and
                // subtype id 130734 stop at the end regardless: for a program type "Serie
                // Documental", the lower-cased text contains "documental", so playback stops.
                boolean finalize = !PreferencesManager.getBoolean("es.sytenex.playradio.config_automatic_play", true);
                if (mProgram != null && mProgram.getProgramType() != null && mProgram.getProgramType().toLowerCase().contains("Documental".toLowerCase())) {
                    finalize = true;
                } else if (mVideo != null && mVideo.getSubType() != null && 130734 == mVideo.getSubType().getId()) {
                    finalize = true;
                }
                // With no next item, or with auto-play off, setHistoric(true) saves and then
                // finishes the activity.
                if (mNext.isEnabled() && !finalize) {
                    nextVideo();
                } else {
                    ConvivaAnalyticsSingleton.getInstance().reportPlaybackEnded();
                    setHistoric(true);
                }
            } else if (mPlayer != null && state == Player.STATE_READY && !isPlayerLoaded) {
                isPlayerLoaded = true;
                mPlay.setImageResource(R.drawable.player_pause);
                showIndeterminateProgressDialog(false);
                if (resumeHistoric) {
                    resumeHistoric();
                    resumeHistoric = false;
                }
                // Adobe resumir stats video
                AdobeHeartBeatSingleton.getInstance().trackPlay(mLastMediaHeartBeat);
                //Autoseleccionar
                performAutoSelectSubtitles();
                performAutoSelectAudio();
                //Audio in background
                if (PreferencesManager.getBoolean("es.sytenex.playradio.config_play_audio_background", true)) {
                    createNotification();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reacts only to the audio-becoming-noisy reason, such as unplugged headphones. It routes
     * through pauseVideo or resumeVideo so progress saving and analytics follow; other reasons are
     * ignored.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean play, int reason) {
        try {
            if (!play && mPlayer != null && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY) {
                pauseVideo();
            } else if (play && mPlayer != null && Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY == reason) {
                resumeVideo();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the button icon and its accessibility text in step with actual playback, including
     * pauses for buffering.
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
     * A behind-live-window error with connectivity restarts the whole loading chain. Any other
     * error is logged to Crashlytics with the URL, reported to Adobe, and lowers the
     * successful-launch counter when the rating banner is active. The URL is then probed: a 403
     * shows the rights dialog, and any other code shows the generic error.
     */
    @Override
    public void onPlayerError(@NonNull com.google.android.exoplayer2.PlaybackException error) {
        if (InternetUtils.checkInternet(VodPlayer.this) && isBehindLiveWindow(error)) {
            prepareOttAndPrepareStats();
        } else {
            //Log error crashlytics
            try {
                Exception mException = new Exception("Error Vod Player - Url: " + mLastVideoUrl + " - Cause: " + error.getCause() + " - Message: " + error.getMessage());
                FirebaseCrashlytics.getInstance().recordException(mException);
            } catch (Exception ignored) {
            }

            AdobeHeartBeatSingleton.getInstance().trackError(mLastMediaHeartBeat, (mVideo != null) ? mVideo.getId() : null);
            if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getBannerPuntua() != null && EstructuraManager.getEstructura().getBannerPuntua().isActive()) {
                // The counter defaults to 1, so an error with no stored value leaves 0; a stored 5
                // becomes 4.
                int successfulLaunches = PreferencesManager.getInt("es.sytenex.playradio.app_execution_successful", 1);
                PreferencesManager.setInt("es.sytenex.playradio.app_execution_successful", successfulLaunches - 1);
            }

            // The probe is a network call, so it runs on its own thread.
            Thread thread = new Thread(() -> {
                // Un 403 en la URL indica falta de derechos sobre el vídeo
                int errorCode = Calls.getUrlResponseCode(mLastVideoUrl);
                if (403 == errorCode) {
                    showVideoErrorRightsAndExit();
                } else {
                    showVideoErrorAndExit();
                }
            });
            thread.start();
        }
    }

    /**
     * True only for ERROR_CODE_BEHIND_LIVE_WINDOW.
     */
    private boolean isBehindLiveWindow(com.google.android.exoplayer2.PlaybackException e) {
        boolean returnResults = false;
        try {
            if (e.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                returnResults = true;
            }
        } catch (Exception ignored) {
        }
        return returnResults;
    }

    /**
     * Shows the episodes button only with a current video and a non-empty playlist, and labels it
     * by playlist type.
     */
    public void refreshButtonEpisodes() {
        try {
            if (mPlaylist != null && !mPlaylist.isEmpty() && mVideo != null) {
                mEpisodes.setVisibility(View.VISIBLE);
                int mPlayListType = VodPlayer.getPlayListType();
                switch (mPlayListType) {
                    case PLAYLIST_TYPE_EPISODES:
                        mEpisodesText.setText(R.string.episodes);
                        break;
                    case PLAYLIST_TYPE_CLIPS:
                        mEpisodesText.setText(R.string.clips);
                        break;
                    case PLAYLIST_TYPE_OTHERS:
                        mEpisodesText.setText(R.string.others);
                        break;
                }
            } else {
                mEpisodes.setVisibility(View.GONE);
                mEpisodesText.setText(R.string.episodes);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Enables next unless the video is last and previous unless it is first; both wrap-around
     * cases stay enabled for "Infantiles" topics. Disabled buttons are drawn at half opacity. For
     * a three-item list, index 0 disables previous, index 2 disables next, and -1 for a missing
     * video enables both.
     */
    public void refreshButtonBackPrev() {
        try {
            if (mVideo != null && mPlaylist != null && !mPlaylist.isEmpty()) {
                int mIndex = mPlaylist.indexOf(mVideo);
                mNext.setEnabled((mPlaylist.size() - 1 != mIndex) || (mVideo.getMainTopic() != null && mVideo.getMainTopic().contains("Infantiles")));
                mNext.setAlpha(mNext.isEnabled() ? 1.0f : 0.5f);
                mPrev.setEnabled((mIndex != 0) || (mVideo.getMainTopic() != null && mVideo.getMainTopic().contains("Infantiles")));
                mPrev.setAlpha(mPrev.isEnabled() ? 1.0f : 0.5f);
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
     * Writes the remaining time, elapsed time and seek bar values from the player once a second.
     * The remaining label passes position minus duration, a negative value, to the formatter after
     * a "-" prefix. Progress and max are int casts of milliseconds, which hold below 2,147,483,647
     * ms. Secondary progress is max times the buffered percentage, so max 600,000 at 50% gives
     * 300,000.
     */
    public void setProgressInfo() {
        try {
            if (mPlayer != null) {
                mDuration.setText("-" + TextUtils.getMultimediaFormattedMillis(mPlayer.getCurrentPosition() - mPlayer.getDuration()));
                mProgress.setText(TextUtils.getMultimediaFormattedMillis(mPlayer.getCurrentPosition()));
                mSeekBar.setProgress((int) mPlayer.getCurrentPosition());
                mSeekBar.setMax((int) mPlayer.getDuration());
                mSeekBar.setSecondaryProgress((int) (mSeekBar.getMax() * (mPlayer.getBufferedPercentage() / 100F)));
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows or hides the whole overlay together, fading each view when animation is set. It does
     * nothing when the state already matches, so repeated calls from the timer or the progress
     * loop are harmless. The age card takes part only when the video has an age range uid.
     */
    public void setViewsVisibility(boolean show, boolean animation) {
        try {
            if ((isViewsVisibility && !show) || (!isViewsVisibility && show)) {
                if (mVideo != null && mVideo.getAgeRangeUid() != null) {
                    mAgeRangeCard.setVisibility((show) ? View.VISIBLE : View.GONE);
                    if (animation) {
                        mAgeRangeCard.startAnimation(AnimationUtils.loadAnimation(this, show ? R.anim.fadein_short : R.anim.fadeout_short));
                    }
                }

                mPlayerShadow.setVisibility((show) ? View.VISIBLE : View.GONE);
                if (animation) {
                    mPlayerShadow.startAnimation(AnimationUtils.loadAnimation(this, show ? R.anim.fadein_short : R.anim.fadeout_short));
                }
                mTitleContainer.setVisibility((show) ? View.VISIBLE : View.GONE);
                if (animation) {
                    mTitleContainer.startAnimation(AnimationUtils.loadAnimation(this, show ? R.anim.fadein_short : R.anim.fadeout_short));
                }
                mTopEndContainer.setVisibility((show) ? View.VISIBLE : View.GONE);
                if (animation) {
                    mTopEndContainer.startAnimation(AnimationUtils.loadAnimation(this, show ? R.anim.fadein_short : R.anim.fadeout_short));
                }
                mControlsContainer.setVisibility((show) ? View.VISIBLE : View.GONE);
                if (animation) {
                    mControlsContainer.startAnimation(AnimationUtils.loadAnimation(this, show ? R.anim.fadein_short : R.anim.fadeout_short));
                }
                mVideoProgressSeekInfoContainer.setVisibility((show) ? View.VISIBLE : View.GONE);
                if (animation) {
                    mVideoProgressSeekInfoContainer.startAnimation(AnimationUtils.loadAnimation(this, show ? R.anim.fadein_short : R.anim.fadeout_short));
                }
                mBottomContainer.setVisibility((show) ? View.VISIBLE : View.GONE);
                if (animation) {
                    mBottomContainer.startAnimation(AnimationUtils.loadAnimation(this, show ? R.anim.fadein_short : R.anim.fadeout_short));
                }
                mSeekBar.setVisibility((show) ? View.VISIBLE : View.GONE);
                if (animation) {
                    mSeekBar.startAnimation(AnimationUtils.loadAnimation(this, show ? R.anim.fadein_short : R.anim.fadeout_short));
                }
                isViewsVisibility = show;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles the end panel only from VISIBLE to GONE or back, so repeated requests do nothing.
     */
    public void setEndContainerVisibility(boolean show, boolean animation) {
        try {
            if ((mEndContainer.getVisibility() == View.VISIBLE && !show) || (View.GONE == mEndContainer.getVisibility() && show)) {
                mEndContainer.setVisibility((show) ? View.VISIBLE : View.GONE);
                if (animation) {
                    mEndContainer.startAnimation(AnimationUtils.loadAnimation(this, show ? R.anim.fadein_short : R.anim.fadeout_short));
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Hides the spinner and shows a non-cancelable dialog whose only button finishes the activity.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void showVideoErrorAndExit() {
        try {
            showIndeterminateProgressDialog(false);
            new DialogSheet2(VodPlayer.this)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.video_error_exit)
                    .setPositiveButton(R.string.exit, view -> finalizePlayer())
                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                    .setColoredNavigationBar(true)
                    .setCancelable(false)
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as showVideoErrorAndExit but with the rights message; used after a 403 from the stream
     * URL.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void showVideoErrorRightsAndExit() {
        try {
            showIndeterminateProgressDialog(false);
            new DialogSheet2(VodPlayer.this)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.error_video_rights)
                    .setPositiveButton(R.string.exit, view -> finalizePlayer())
                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                    .setColoredNavigationBar(true)
                    .setCancelable(false)
                    .show();
        } catch (Exception ignored) {

        }

    }

    public void setBufferVisibility(boolean show) {
        try {
            mBuffer.setVisibility((show) ? View.VISIBLE : View.GONE);
        } catch (Exception ignore) {

        }
    }

    /**
     * A tap on the player toggles the overlay. Showing it starts the four-second hide countdown,
     * and hiding it cancels that countdown.
     */
    @Click(R.id.activity_vod_player_root)
    public void clickRoot() {
        try {
            if (mHideViewsTimer != null) {
                if (!isViewsVisibility) {
                    mHideViewsTimer.start();
                } else {
                    mHideViewsTimer.cancel();
                }
            }
            setViewsVisibility(!isViewsVisibility, true);
        } catch (Exception ignore) {
        }
    }

    /**
     * finishAndRemoveTask also removes the task from the recent-apps list, which matters after PIP
     * mode.
     */
    public void finalizePlayer() {
        try {
            finishAndRemoveTask();
        } catch (Exception ignore) {
        }
    }

    /**
     * Sticky immersive mode hides the status and navigation bars. A swipe shows them briefly, and
     * onSystemUiVisibilityChange schedules a reapply.
     */
    @SuppressLint("InlinedApi")
    public void enableFullScreen() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception ignore) {
        }
    }

    private void setKeepScreen(boolean keepScreen) {
        try {
            if (keepScreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Creates the cast helper once, listens for connection changes, and styles the cast button
     * with the media-route drawable tinted white.
     */
    private void setupCast() {
        try {
            if (this.mCasty == null) {
                this.mCasty = Casty.create(this);
            }

            this.mCasty.setOnConnectChangeListener(this);

            ContextThemeWrapper mContextThemeWrapper = new ContextThemeWrapper(this, es.sytenex.playradio.R.style.Theme_MediaRouter);
            TypedArray typedArray = mContextThemeWrapper.obtainStyledAttributes(null, androidx.mediarouter.R.styleable.MediaRouteButton, es.sytenex.playradio.R.attr.mediaRouteButtonStyle, 0);
            Drawable drawable = typedArray.getDrawable(2);
            // The array is recycled right after reading, as TypedArray requires.
            typedArray.recycle();
            assert drawable != null;
            DrawableCompat.setTint(drawable, Color.parseColor("#ffffff"));
            this.mCastView.setRemoteIndicatorDrawable(drawable);
            this.mCasty.setUpMediaRouteButton(this.mCastView);
        } catch (Exception ignore) {
        }
    }

    /**
     * Enters picture-in-picture only after a player has loaded. It adds a single remote action
     * whose icon and text show what a tap will do: pause while playing, play while paused.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Click(R.id.activity_vod_player_pip)
    public void clickPipButton(View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mPlayer != null && this.isPlayerLoaded) {
                    PictureInPictureParams.Builder pipBuilder = new PictureInPictureParams.Builder();
                    List<RemoteAction> actionList = new ArrayList<>();
                    // Android 12 and later require a mutability flag; on earlier versions,
                    // FLAG_UPDATE_CURRENT updates an existing matching intent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, PIP_REQUEST_PLAY_PAUSE, new Intent(PIP_ACTION_MEDIA_CONTROL), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                    Icon icon = Icon.createWithResource(this, mPlayer.getPlayWhenReady() ? R.drawable.baseline_pause_circle_outline_white_48 : R.drawable.baseline_play_circle_outline_white_48);
                    RemoteAction playPause = new RemoteAction(icon, mPlayer.getPlayWhenReady() ? getString(R.string.pause_content) : getString(R.string.play_content), mPlayer.getPlayWhenReady() ? getString(R.string.pause_content) : getString(R.string.play_content), pendingIntent);
                    actionList.add(playPause);
                    pipBuilder.setActions(actionList);
                    enterPictureInPictureMode(pipBuilder.build());
                }
            }
        } catch (Exception ignore) {
        }
    }

    @Click(R.id.activity_vod_player_episodes)
    public void clickEpisodes() {
        showEpisodesSelectorWithoutSeasons();
    }

    /**
     * With a player and a video, setHistoric(true) saves progress and then finishes; otherwise the
     * activity finishes at once.
     */
    @Click(R.id.activity_vod_player_close)
    public void clickClose() {
        if (mVideo != null && mPlayer != null) {
            setHistoric(true);
        } else {
            finalizePlayer();
        }
    }

    @Click(R.id.activity_vod_player_end_container_close)
    public void clickEndContainerClose() {
        clickClose();
    }

    /**
     * Removing any pending callback first means only the most recent change counts, so immersive
     * mode returns 3000 ms after the last time the bars appeared.
     */
    private void resetFullScreenTimer() {
        try {
            mFullScreenHandler.removeCallbacks(mFullScreenRunnable);
            mFullScreenHandler.postDelayed(mFullScreenRunnable, 3000L);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        try {
            // Only a change from hidden to shown navigation schedules the reapply; other flag
            // changes just update the stored value.
            if ((mLastSystemUIVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                resetFullScreenTimer();
            }
            mLastSystemUIVisibility = visibility;
        } catch (Exception ignore) {

        }
    }

    /**
     * Supplies quality data for the Adobe heartbeat: the bitrate of the current video format or 0,
     * a startup time fixed at 5.0, the frame rate (or 60.0 when the format reports -1 for
     * unknown), and the dropped-to-keyframe count. Any error returns zeros with a startup time of
     * 5.0.
     */
    @Override
    public MediaObject getQoSObject() {
        try {
            long bitrate = 0;
            if (mPlayer != null && mPlayer.getVideoFormat() != null) {
                bitrate = mPlayer.getVideoFormat().bitrate;
            }

            double fps = 60.0;
            if (mPlayer != null && mPlayer.getVideoFormat() != null && (-1.0f != mPlayer.getVideoFormat().frameRate)) {
                fps = mPlayer.getVideoFormat().frameRate;
            }

            long dropped = 0L;
            if (mPlayer != null && mPlayer.getVideoDecoderCounters() != null) {
                dropped = mPlayer.getVideoDecoderCounters().droppedToKeyframeCount;
            }
            return MediaHeartbeat.createQoSObject(bitrate, 5.0, fps, dropped);
        } catch (Exception ignore) {
            return MediaHeartbeat.createQoSObject(0L, 5.0, 0.0, 0L);
        }
    }

    /**
     * Playhead in whole seconds, taken from the seek bar; progress 65,432 ms gives 65.0. The bar
     * is refreshed once a second, so the value can lag by up to that much.
     */
    @Override
    public Double getCurrentPlaybackTime() {
        try {
            long seconds = 0L;
            if (mSeekBar != null) {
                seconds = mSeekBar.getProgress() / 1000;
            }
            return (double) seconds;
        } catch (Exception ignore) {
            return (double) 0L;
        }
    }

    /**
     * With background audio off, leaving the screen pauses playback, except in picture-in-picture
     * mode on Android 8.0 and later. When a player exists, Conviva is told the app went to the
     * background either way.
     */
    @Override
    public void onPause() {
        if (mPlayer != null) {
            // Pausar video si no tiene audio en background, salvo que esté en modo pip.
            if (!PreferencesManager.getBoolean("es.sytenex.playradio.config_play_audio_background", true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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

    @Override
    public void onResume() {
        if (mPlayer != null) {
            ConvivaAnalyticsSingleton.getInstance().reportAppForegrounded();
        }
        super.onResume();
    }

    /**
     * Back behaves like the close button.
     */
    @Override
    public void onBackPressed() {
        if (mVideo != null && mPlayer != null) {
            setHistoric(true);
        } else {
            finalizePlayer();
        }
    }

    /**
     * Tears down in order: stops the progress loop, ends analytics, detaches the notification,
     * unregisters listeners, releases the player and session, clears keep-screen-on, and nulls the
     * static state so the next launch starts clean. mPlayListType is not reset.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mProgressHandler != null) {
                mProgressHandler.removeCallbacks(mProgressRunnable);
            }
            ConvivaAnalyticsSingleton.getInstance().release();
            AdobeHeartBeatSingleton.getInstance().trackSessionEnd(mLastMediaHeartBeat);
            if (mPlayerNotificationManager != null && PreferencesManager.getBoolean("es.sytenex.playradio.config_play_audio_background", true)) {
                mPlayerNotificationManager.setPlayer(null);
                mPlayerNotificationManager = null;
            }
            VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener(this);
            if (getApp() != null) {
                getApp().setVodPlayer(null);
            }
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            if (mSession != null) {
                mSession.release();
            }
            setKeepScreen(false);
            setProgram(null);
            setSeasonSelected(null);
            setSeasons(null);
            setPlaylist(null);
            setVideo(null);
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    /**
     * Refreshes the PIP remote action so its icon and text follow the new play state, using the
     * same intent as clickPipButton.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void updatePip() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PictureInPictureParams.Builder pipBuilder = new PictureInPictureParams.Builder();
                List<RemoteAction> actionList = new ArrayList<>();
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, PIP_REQUEST_PLAY_PAUSE, new Intent(PIP_ACTION_MEDIA_CONTROL), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                Icon icon = Icon.createWithResource(this, mPlayer.getPlayWhenReady() ? R.drawable.baseline_pause_circle_outline_white_48 : R.drawable.baseline_play_circle_outline_white_48);
                RemoteAction playPause = new RemoteAction(icon, mPlayer.getPlayWhenReady() ? getString(R.string.pause_content) : getString(R.string.play_content), mPlayer.getPlayWhenReady() ? getString(R.string.pause_content) : getString(R.string.play_content), pendingIntent);
                actionList.add(playPause);
                pipBuilder.setActions(actionList);
                setPictureInPictureParams(pipBuilder.build());
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Entering PIP hides the overlay and registers a receiver that toggles playback and refreshes
     * the action 500 ms later. Leaving PIP unregisters it; if the activity is no longer started,
     * the window was dismissed, so progress is saved and the activity closes.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        try {
            if (isInPictureInPictureMode) {
                setViewsVisibility(false, false);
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
                            new Handler(Looper.getMainLooper()).postDelayed(() -> updatePip(), DateUtils.SECOND_IN_MILLIS / 2);
                        } catch (Exception ignore) {
                        }
                    }
                };

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Android 13 added the export flags for receivers registered at runtime.
                    registerReceiver(mPipReceiver, new IntentFilter(PIP_ACTION_MEDIA_CONTROL), Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(mPipReceiver, new IntentFilter(PIP_ACTION_MEDIA_CONTROL));
                }
            } else {
                unregisterReceiver(mPipReceiver);
                mPipReceiver = null;
                if (!this.active) {
                    if (mVideo != null && mPlayer != null) {
                        setHistoric(true);
                    } else {
                        finalizePlayer();
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Receives events on the main thread while the activity is started. A VodPlayerPlayEvent
     * switches to another item with its season and playlist, ends the current analytics sessions
     * and reloads; progress of the video being left is not stored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        try {
            if (event instanceof VodPlayerPlayEvent) {
                this.hideEpisodesSelector();
                //Obtener nuevos datos
                setVideo(((VodPlayerPlayEvent) event).getItem());
                setSeasonSelected(((VodPlayerPlayEvent) event).getSeason());
                setPlaylist(((VodPlayerPlayEvent) event).getPlaylist());
                // Adobe finalizar sesión de video
                AdobeHeartBeatSingleton.getInstance().trackSessionEnd(mLastMediaHeartBeat);
                // Conviva
                ConvivaAnalyticsSingleton.getInstance().reportPlaybackEnded();
                prepareOttAndPrepareStats();
                //Finalizar Activity si acaba el temporizador
            } else if ((event instanceof TemporizatorTickEvent) && ((TemporizatorTickEvent) event).isFinish()) {
                // When the sleep timer finishes, the player closes without saving progress.
                finalizePlayer();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Registers for events and reactivates the media session each time the activity becomes
     * visible.
     */
    @Override
    public void onStart() {
        this.active = true;

        try {
            EventBus.getDefault().register(this);
        } catch (Exception ignore) {
        }

        if (mSession != null) {
            mSession.setActive(true);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        this.active = false;

        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ignore) {
        }

        if (this.mSession != null) {
            this.mSession.setActive(false);
        }
        super.onStop();
    }

    /**
     * Hands playback to the cast device by finishing this activity and launching the video
     * remotely at the current position in milliseconds. finish only schedules destruction, so
     * mPlayer can still be read for the position.
     */
    @Override
    public void onConnected() {
        //Finalizar reproductor local + setupMedia Call Api
        try {
            finalizePlayer();
            if (mVideo != null) {
                CastLauncherUtils.prepareOttAndLaunchVodVideo(this,
                        mProgram,
                        mPlaylist,
                        mVideo,
                        (mPlayer != null) ? (int) mPlayer.getCurrentPosition() : 0
                );
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Stores the latest percentage for the item and refreshes the download entry if the menu is
     * open.
     */
    @Override
    public void onVideoDownloadProgressUpdate(VideoActiveDownload videoActiveDownload, int progress) {
        try {
            this.mDownloadsHashMapProgress.put(videoActiveDownload.getApiItem(), progress);
            refreshMenuDownloadInclude();
        } catch (Exception ignore) {
        }
    }

    /**
     * Completed, failed and deleted downloads leave the map, so the menu stops showing them as in
     * progress.
     */
    @Override
    public void onVideoDownloadComplete(VideoActiveDownload videoActiveDownload) {
        try {
            this.mDownloadsHashMapProgress.remove(videoActiveDownload.getApiItem());
            refreshMenuDownloadInclude();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onVideoDownloadError(VideoActiveDownload videoActiveDownload) {
        try {
            this.mDownloadsHashMapProgress.remove(videoActiveDownload.getApiItem());
            refreshMenuDownloadInclude();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onVideoDownloadDelete(Item item) {
        try {
            this.mDownloadsHashMapProgress.remove(item);
            refreshMenuDownloadInclude();
        } catch (Exception ignore) {
        }
    }

    /**
     * All downloads were cancelled, so the map is emptied.
     */
    @Override
    public void onVideoDownloadsCancel() {
        try {
            this.mDownloadsHashMapProgress.clear();
            refreshMenuDownloadInclude();
        } catch (Exception ignore) {
        }
    }

    /**
     * True while the item has a download in progress.
     */
    public boolean existVideoInDownload(Item apiItem) {
        try {
            return mDownloadsHashMapProgress.containsKey(apiItem);
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Seeks to saved progress at the first READY, only for videos of type id 39816 with a
     * logged-in user. Online, the server progress in seconds is fetched on a worker and applied on
     * the main thread; offline, a downloaded copy uses the local keep-watching record. Progress
     * near the end prompts the user rather than seeking silently.
     */
    private void resumeHistoric() {
        try {
            if (VodPlayer.mVideo != null && VodPlayer.mVideo.getType() != null && VodPlayer.mVideo.getType().getId() == 39816 && mPlayer != null && GigyaUtils.isLogin()) {
                if (InternetUtils.checkInternet(this)) {
                    GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                        @Override
                        public void onSuccess() {
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(() -> {
                                try {
                                    if (VodPlayer.mVideo != null) {
                                        Api api = Calls.resumeHistoricId(VodPlayer.mVideo.getId());
                                        // Only the first item's media status is used, and a
                                        // progress of 0 or less means there is nothing to resume.
                                        if (api != null && api.getPage().getItems().get(0).getMediaStatus() != null && VodPlayer.mVideo != null) {
                                            final float resumeValue = api.getPage().getItems().get(0).getMediaStatus().getProgress();
                                            if (resumeValue > 0) {
                                                new Handler(Looper.getMainLooper()).post(() -> {
                                                    try {
                                                        // The duration is truncated to whole seconds before
                                                        // the float division, to match the unit of the
                                                        // stored progress. For example, resumeValue 1500 s and
                                                        // duration 3,000,000 ms give 3000 s and 50%, so the
                                                        // player seeks silently to 1,500,000 ms.
                                                        float duration = mPlayer.getDuration() / 1000L;
                                                        float result = (resumeValue / duration) * 100;

                                                        // Between 96% and 99% the user is asked: for 2900 s
                                                        // of 3000 s the ratio is about 96.7%, so the dialog
                                                        // appears. At 99% or more, or at exactly 96%,
                                                        // nothing happens and the video starts from the
                                                        // beginning.
                                                        if (result > 96.0f && result < 99.0f) {
                                                            pauseVideo();
                                                            DialogSheet2 mDialogSheet = new DialogSheet2(VodPlayer.this)
                                                                    .setTitle(R.string.alert)
                                                                    .setMessage(R.string.continue_to_leave_question)
                                                                    .setCancelable(false)
                                                                    .setPositiveButton(R.string.yes, view -> {
                                                                        try {
                                                                            // Stored progress is in seconds, while seekTo takes
                                                                            // milliseconds.
                                                                            mPlayer.seekTo((long) (resumeValue * 1000));
                                                                            resumeVideo();
                                                                        } catch (Exception ignore) {
                                                                        }
                                                                    }).setNegativeButton(R.string.no, view -> resumeVideo())
                                                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                                                    .setColoredNavigationBar(true);
                                                            mDialogSheet.show();

                                                        } else if (result < 96.0f) {
                                                            mPlayer.seekTo((long) (resumeValue * 1000));
                                                        }
                                                    } catch (Exception ie) {
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                            });
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else {
                    // Offline, only a downloaded copy has a local keep-watching record.
                    if (VideoDownloadedUtils.existVideoDownloadedDastabaseItem(this, VodPlayer.mVideo.getId())) {
                        LocalKeepWatching mLocalKeepWatching = LocalKeepWatchingUtils.getLocalKeepWatchingByVideoId(this, VodPlayer.mVideo.getId());
                        if (mLocalKeepWatching != null) {
                            // Offline, any value of 96% or more prompts and anything lower seeks
                            // directly; for 580 s of 600 s the ratio is about 96.7%, so the dialog
                            // appears.
                            float duration = mPlayer.getDuration() / 1000L;
                            float result = (mLocalKeepWatching.getProgress() / duration) * 100;
                            if (result >= 96.0f) {
                                pauseVideo();
                                new DialogSheet2(this)
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.continue_to_leave_question)
                                        .setPositiveButton(R.string.yes, view -> {
                                            try {
                                                mPlayer.seekTo(mLocalKeepWatching.getProgress() * 1000L);
                                                resumeVideo();
                                            } catch (Exception ignore) {
                                            }
                                        }).setNegativeButton(R.string.no, view -> resumeVideo())
                                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                        .setCancelable(false)
                                        .setNegativeButtonColor(Color.parseColor("#262626"))
                                        .setColoredNavigationBar(true)
                                        .show();
                            } else {
                                mPlayer.seekTo(mLocalKeepWatching.getProgress() * 1000L);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Set while a save is under way, and reset on every exit path of setHistoric. While it is set,
     * further calls are dropped, including their finalize request.
     */
    private boolean isExecuteSetHistoric = false;

    /**
     * Saves watch progress and optionally finishes. For an eligible video (type id 39816, a player
     * past position 0, a logged-in user), progress is saved online through the Gigya token check
     * and Calls.setHistoric on a worker, or offline into the local keep-watching table when a
     * downloaded copy exists. Ineligible cases and failures still finish when finalize is set.
     */
    private void setHistoric(final boolean finalize) {
        if (!isExecuteSetHistoric) {
            try {
                if (VodPlayer.mVideo != null && VodPlayer.mVideo.getType() != null && VodPlayer.mVideo.getType().getId() == 39816 && mPlayer != null && mPlayer.getCurrentPosition() > 0L && GigyaUtils.isLogin()) {
                    isExecuteSetHistoric = true;
                    if (InternetUtils.checkInternet(this)) {
                        GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                            @Override
                            public void onSuccess() {
                                try {
                                    SetHistoricBody mSetHistoricBody = new SetHistoricBody();
                                    mSetHistoricBody.setCmsId(VodPlayer.mVideo.getId());
                                    mSetHistoricBody.setDuration(mPlayer.getDuration() / 1000L);
                                    // Duration and progress are sent in whole seconds; a position
                                    // of 125,900 ms becomes 125.
                                    mSetHistoricBody.setProgress(mPlayer.getCurrentPosition() / 1000L);
                                    mSetHistoricBody.setTipology("video".toUpperCase());
                                    mSetHistoricBody.setPaidContent(VodPlayer.mVideo.isPaidContent());
                                    mSetHistoricBody.setSessionId(DeviceUtils.getDeviceId(VodPlayer.this, false));
                                    ExecutorService executor = Executors.newSingleThreadExecutor();
                                    executor.execute(() -> {
                                        // Callable from this worker because
                                        // showIndeterminateProgressDialog runs on the UI thread.
                                        VodPlayer.this.showIndeterminateProgressDialog(true);
                                        try {
                                            Calls.setHistoric(mSetHistoricBody);
                                        } catch (Exception ignore) {
                                        }
                                        VodPlayer.this.showIndeterminateProgressDialog(false);
                                        // The activity closes only after the request returns.
                                        if (finalize) {
                                            VodPlayer.this.finalizePlayer();
                                        }
                                        isExecuteSetHistoric = false;
                                    });
                                } catch (Exception ignore) {
                                }
                            }

                            @Override
                            public void onError() {
                                if (finalize) {
                                    VodPlayer.this.finalizePlayer();
                                }
                                isExecuteSetHistoric = false;
                            }
                        });
                    } else if (VideoDownloadedUtils.existVideoDownloadedDastabaseItem(this, VodPlayer.mVideo.getId())) {
                        // Offline, the local table gets the same second-based values the server
                        // would receive.
                        LocalKeepWatchingUtils.insertOrUpdateLocalKeepWatching(this, VodPlayer.mVideo.getId(), mPlayer.getCurrentPosition() / 1000L, mPlayer.getDuration() / 1000L);
                        if (finalize) {
                            finalizePlayer();
                        }
                        isExecuteSetHistoric = false;
                    } else {
                        if (finalize) {
                            finalizePlayer();
                        }
                        isExecuteSetHistoric = false;
                    }
                } else {
                    if (finalize) {
                        finalizePlayer();
                    }
                    isExecuteSetHistoric = false;
                }
            } catch (Exception ignore) {
                if (finalize) {
                    finalizePlayer();
                }
                isExecuteSetHistoric = false;
            }
        }
    }

    /**
     * Applies a choice from the track or quality panel. Disable options clear the override for
     * that type and store "disabled", and picking the track that is already current toggles it
     * off. Any other pick replaces the override of its type and stores its language. Subtitle
     * changes are synced to the Gigya account settings, quality is not stored, and playback
     * resumes unless an exception is thrown.
     */
    public void selectTrack(PlayerTrack playerTrack) {
        if (playerTrack != null) {
            try {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                DefaultTrackSelector.Parameters.Builder builder = mTrackSelector.getParameters().buildUpon();
                if (playerTrack.isDisableOptionAudio()) {
                    if (this.mCurrentAudioTrack != null && mappedTrackInfo != null) {
                        builder.clearOverridesOfType(this.mCurrentAudioTrack.getTrackType());
                        mTrackSelector.setParameters(builder);
                        this.mCurrentAudioTrack = null;
                        PreferencesManager.setString("es.sytenex.playradio.vod_player_audio_active", "disabled");
                        this.setVisibilityOfTrackSelector(null, null, false);
                    }
                } else if (playerTrack.isDisableOptionSubtitle()) {
                    if (this.mCurrentSubtitlesTrack != null && mappedTrackInfo != null) {
                        builder.clearOverridesOfType(this.mCurrentSubtitlesTrack.getTrackType());
                        mTrackSelector.setParameters(builder);
                        this.mCurrentSubtitlesTrack = null;
                        PreferencesManager.setString("es.sytenex.playradio.vod_player_subtitle_active", "disabled");
                        GigyaUtils.syncUserSettings(this);
                        this.setVisibilityOfTrackSelector(null, null, false);
                    }
                } else {
                    if (mappedTrackInfo != null) {
                        // Format equality decides "same track", so tapping the selected audio
                        // track again clears it.
                        if (this.mCurrentAudioTrack != null && playerTrack.getFormat().equals(this.mCurrentAudioTrack.getFormat())) {
                            builder.clearOverridesOfType(this.mCurrentAudioTrack.getTrackType());
                            this.mCurrentAudioTrack = null;
                            PreferencesManager.setString("es.sytenex.playradio.vod_player_audio_active", "disabled");
                            mTrackSelector.setParameters(builder);
                            this.setVisibilityOfTrackSelector(null, null, false);
                        } else if (this.mCurrentSubtitlesTrack != null && playerTrack.getFormat().equals(this.mCurrentSubtitlesTrack.getFormat())) {
                            builder.clearOverridesOfType(this.mCurrentSubtitlesTrack.getTrackType());
                            this.mCurrentSubtitlesTrack = null;
                            PreferencesManager.setString("es.sytenex.playradio.vod_player_subtitle_active", "disabled");
                            mTrackSelector.setParameters(builder);
                            GigyaUtils.syncUserSettings(this);
                            this.setVisibilityOfTrackSelector(null, null, false);
                        } else if (this.mCurrentQualityTrack != null && playerTrack.getFormat().equals(this.mCurrentQualityTrack.getFormat())) {
                            builder.clearOverridesOfType(this.mCurrentQualityTrack.getTrackType());
                            this.mCurrentQualityTrack = null;
                            mTrackSelector.setParameters(builder);
                            this.setVisibilityOfQualitySelector(null, false);
                        } else {
                            if (playerTrack.getTrackType() == C.TRACK_TYPE_AUDIO) {
                                builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO);
                                this.mCurrentAudioTrack = playerTrack;
                                // A track without a language stores "disabled", so it will not be
                                // auto-selected next time.
                                PreferencesManager.setString("es.sytenex.playradio.vod_player_audio_active", (this.mCurrentAudioTrack.getFormat() != null && this.mCurrentAudioTrack.getFormat().language != null) ? this.mCurrentAudioTrack.getFormat().language : "disabled");
                                this.setVisibilityOfTrackSelector(null, null, false);
                            } else if (playerTrack.getTrackType() == C.TRACK_TYPE_TEXT) {
                                builder.clearOverridesOfType(C.TRACK_TYPE_TEXT);
                                this.mCurrentSubtitlesTrack = playerTrack;
                                PreferencesManager.setString("es.sytenex.playradio.vod_player_subtitle_active", (this.mCurrentSubtitlesTrack.getFormat() != null && this.mCurrentSubtitlesTrack.getFormat().language != null) ? this.mCurrentSubtitlesTrack.getFormat().language : "disabled");
                                GigyaUtils.syncUserSettings(this);
                                this.setVisibilityOfTrackSelector(null, null, false);
                            } else if (playerTrack.getTrackType() == C.TRACK_TYPE_VIDEO) {
                                builder.clearOverridesOfType(C.TRACK_TYPE_VIDEO);
                                this.mCurrentQualityTrack = playerTrack;
                                this.setVisibilityOfQualitySelector(null, false);
                            }
                            //Fin de selección de los diferentes trackType
                            builder.addOverride(new TrackSelectionOverride(mappedTrackInfo.getTrackGroups(playerTrack.getRendererIndex()).get(playerTrack.getGroupIndex()), playerTrack.getTrackIndex()));
                            mTrackSelector.setParameters(builder);
                        }
                    }
                }
                resumeVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the episode strip over the video for the current playlist, with the season header
     * hidden.
     */
    public void showEpisodesSelectorWithoutSeasons() {
        try {
            setViewsVisibility(false, false);
            pauseVideo();
            mEpisodesSelectorInclude.setVisibility(View.VISIBLE);
            mEpisodesSelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_short));

            mEpisodesSelectorSeasonContainer.setVisibility(View.GONE);
            resetEpisodedSelectorList();
            configureEpisodesSelectorList(null, mPlaylist);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the episode strip for the selected season and loads its items. The header shows the
     * season's long title and keeps the season as its tag for the season picker.
     */
    public void showEpisodesSelectorWithSeasons() {
        try {
            isRecyclerLoading = false;
            setViewsVisibility(false, false);
            pauseVideo();
            mEpisodesSelectorInclude.setVisibility(View.VISIBLE);
            mEpisodesSelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_short));
            mEpisodesSelectorSeasonContainer.setVisibility(View.VISIBLE);
            mEpisodesSelectorSeasonContainer.setTag(mSeasonSelected);
            mEpisodesSelectorSeasonContainerTitle.setText(mSeasonSelected.getLongTitle());
            resetEpisodedSelectorList();
            getItemsOfSeason(mSeasonSelected);
        } catch (Exception ignored) {
        }
    }

    /**
     * True while season items are loading; the season header ignores clicks in the meantime.
     */
    private boolean isRecyclerLoading = false;

    /**
     * Loads all episodes of a season page by page, starting at 1, until Calls returns null, and
     * then fills the strip. The sort order depends on program type, emission state, completeness,
     * and whether the season differs from the first in mSeasons. If pages 1 and 2 return items and
     * page 3 returns null, the strip shows both pages; with no items, nothing is shown.
     */
    public void getItemsOfSeason(final Item season) {
        try {
            isRecyclerLoading = true;
            int page = 1;
            String orderType = ProgramaFragmentOrderUtils.getOrderForVideos(mProgram.getProgramTypeID(), !mProgram.isOutOfEmission(), mProgram.isComplete(), !season.equals(mSeasons.get(0)));
            List<Item> finalItems = new ArrayList<>();
            Api season_api;
            do {
                season_api = Calls.getSeasonItems(mProgram.getId(), season.getId(), page, orderType);
                if (season_api != null) {
                    finalItems.addAll(season_api.getPage().getItems());
                }
                page++;
            } while (season_api != null);
            if (!finalItems.isEmpty()) {
                this.configureEpisodesSelectorList(season, finalItems);
            }
            isRecyclerLoading = false;
        } catch (Exception ex) {
            isRecyclerLoading = false;
        }
    }

    public void configureEpisodesSelectorList(final Item season, final List<Item> playlist) {
        try {
            // The adapter receives the current video's index, or -1 when it is absent, and the
            // strip scrolls there.
            int index = playlist.indexOf(VodPlayer.mVideo);
            LinearLayoutManager layoutManager = new LinearLayoutManager(VodPlayer.this, RecyclerView.HORIZONTAL, false);
            mEpisodesSelectorList.setLayoutManager(layoutManager);
            mEpisodesSelectorList.addItemDecoration(new LayoutMarginDecoration(1, VodPlayer.this.getResources().getDimensionPixelSize(R.dimen.vod_episodes_selector_adapter_margin)));
            VodEpisodesSelectorAdapter myAdapter = new VodEpisodesSelectorAdapter(VodPlayer.this, playlist, season, index);
            myAdapter.setHasStableIds(true);
            mEpisodesSelectorList.setAdapter(myAdapter);
            // The scroll is delayed 100 ms so it runs after the new layout manager and adapter are
            // in place.
            mEpisodesSelectorList.postDelayed(() -> episodesSelectorListScrollToPosition(index), DateUtils.SECOND_IN_MILLIS / 10);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears decorations, adapter and layout manager before a new list is set, and unregisters the
     * old adapter from the download singleton.
     */
    public void resetEpisodedSelectorList() {
        try {
            if (mEpisodesSelectorList.getItemDecorationCount() != 0) {
                for (int index = 0; index < mEpisodesSelectorList.getItemDecorationCount(); index++) {
                    mEpisodesSelectorList.removeItemDecorationAt(index);
                }
            }

            if (mEpisodesSelectorList.getAdapter() != null && mEpisodesSelectorList.getAdapter() instanceof VodEpisodesSelectorAdapter) {
                VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VodEpisodesSelectorAdapter) mEpisodesSelectorList.getAdapter());
            }

            mEpisodesSelectorList.setAdapter(null);
            mEpisodesSelectorList.setLayoutManager(null);
        } catch (Exception ignored) {
        }
    }

    public void episodesSelectorListScrollToPosition(int index) {
        try {
            mEpisodesSelectorList.scrollToPosition(index);
        } catch (Exception ignored) {
        }
    }

    public void hideEpisodesSelector() {
        try {
            mEpisodesSelectorInclude.setVisibility(View.GONE);
            mEpisodesSelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout_short));
        } catch (Exception ignored) {
        }
    }

    /**
     * Ignored while a season is loading; otherwise opens the season wheel on the season stored in
     * the header tag.
     */
    @SuppressWarnings("NullableProblems")
    @Click(R.id.include_vodepisodes_selector_season_container)
    public void clickEpisodesSelectorSeasonContainer() {
        if (!isRecyclerLoading) {
            if (mEpisodesSelectorSeasonContainer.getTag() != null && mEpisodesSelectorSeasonContainer.getTag() instanceof Item) {
                setVisibilityOfSeasons((Item) mEpisodesSelectorSeasonContainer.getTag(), true);
            }
        }
    }

    @Click(R.id.include_vodepisodes_selector_close)
    public void clickEpisodesSelectorClose() {
        hideEpisodesSelector();
    }

    /**
     * Fills the wheel with each season's long title or a fallback, selects the given season, and
     * keeps the wheel's accessibility text on the selected entry. A null season only toggles
     * visibility.
     */
    public void setVisibilityOfSeasons(Item season, boolean visibility) {
        try {
            if (season != null) {
                mVodSeasonsWheelPicker.setSelectedItemPosition(0, false);
                final List<String> temp = new ArrayList<>();
                for (Item item : mSeasons) {
                    temp.add((item.getLongTitle() != null) ? item.getLongTitle() : getString(R.string.season_without_name));
                }
                mVodSeasonsWheelPicker.setData(temp);
                // indexOf relies on Item equality; a season not in mSeasons gives -1.
                mVodSeasonsWheelPicker.setSelectedItemPosition(VodPlayer.mSeasons.indexOf(season), false);
                try {
                    mVodSeasonsWheelPicker.setContentDescription(temp.get(VodPlayer.mSeasons.indexOf(season)));
                    mVodSeasonsWheelPicker.setOnItemSelectedListener((picker, data, position) -> {
                        try {
                            mVodSeasonsWheelPicker.setContentDescription(temp.get(position));
                        } catch (Exception ignored) {
                        }
                    });
                } catch (Exception ignored) {
                }
            }
            if (visibility) {
                this.mVodSeasonsInclude.setVisibility(View.VISIBLE);
                if (this.mVodIncludesShadow != null) {
                    this.mVodIncludesShadow.setVisibility(View.VISIBLE);
                }
                this.mVodSeasonsInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_short));
            } else {
                this.mVodSeasonsInclude.setVisibility(View.GONE);
                if (this.mVodIncludesShadow != null) {
                    this.mVodIncludesShadow.setVisibility(View.GONE);
                }
                this.mVodSeasonsInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout_short));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the wheel position as an index into mSeasons, updates the header, and reloads the
     * strip for that season.
     */
    @Click(R.id.include_vodseasons_accept)
    public void clickVodSeasonsAccept() {
        try {
            setVisibilityOfSeasons(null, false);
            mEpisodesSelectorSeasonContainer.setVisibility(View.VISIBLE);
            mEpisodesSelectorSeasonContainer.setTag(mSeasons.get(mVodSeasonsWheelPicker.getCurrentItemPosition()));
            mEpisodesSelectorSeasonContainerTitle.setText(mSeasons.get(mVodSeasonsWheelPicker.getCurrentItemPosition()).getLongTitle());
            resetEpisodedSelectorList();
            getItemsOfSeason(mSeasons.get(mVodSeasonsWheelPicker.getCurrentItemPosition()));
        } catch (Exception ignored) {
        }
    }

    @Click(R.id.include_vodseasons_cancel)
    public void clickVodSeasonsCancel() {
        setVisibilityOfSeasons(null, false);
    }

    @Click(R.id.include_vodseasons_close)
    public void clickVoidSeasonsClose() {
        setVisibilityOfSeasons(null, false);
    }

    /**
     * Fills the audio and subtitle lists. The audio adapter receives the current audio track and
     * the subtitle adapter the current subtitle track, so each can mark its selection. Null or
     * empty lists clear their adapter, which is how closing resets them.
     */
    public void setVisibilityOfTrackSelector(List<PlayerTrack> listatrackaudios, List<PlayerTrack> listatracksubtitulos, boolean visibility) {
        try {
            if (listatrackaudios != null && !listatrackaudios.isEmpty()) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                mVodTrackSelectorAudioList.setLayoutManager(layoutManager);
                PlayerTrackAdapter myAdapter = new PlayerTrackAdapter(this, listatrackaudios, VodPlayer.this.mCurrentAudioTrack, null);
                myAdapter.setHasStableIds(true);
                mVodTrackSelectorAudioList.setAdapter(myAdapter);
            } else {
                mVodTrackSelectorAudioList.setAdapter(null);
            }

            if (listatracksubtitulos != null && !listatracksubtitulos.isEmpty()) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                mVodTrackSelectorSubtitleList.setLayoutManager(layoutManager);
                PlayerTrackAdapter myAdapter = new PlayerTrackAdapter(this, listatracksubtitulos, null, VodPlayer.this.mCurrentSubtitlesTrack);
                myAdapter.setHasStableIds(true);
                mVodTrackSelectorSubtitleList.setAdapter(myAdapter);
            } else {
                mVodTrackSelectorSubtitleList.setAdapter(null);
            }

            if (visibility) {
                this.mVodTrackSelectorInclude.setVisibility(View.VISIBLE);
                this.mVodTrackSelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_short));
            } else {
                this.mVodTrackSelectorInclude.setVisibility(View.GONE);
                this.mVodTrackSelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout_short));
            }
        } catch (Exception ignored) {
        }
    }

    @Click(R.id.include_vodtrackselector_close)
    public void clickTrackSelectorClose() {
        setVisibilityOfTrackSelector(null, null, false);
    }

    /**
     * Same as the track selector, for quality tracks, marking mCurrentQualityTrack.
     */
    public void setVisibilityOfQualitySelector(List<PlayerTrack> rendererVideos, boolean visibility) {
        try {
            if (rendererVideos != null && !rendererVideos.isEmpty()) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                mVodQualitySelectorList.setLayoutManager(layoutManager);
                PlayerQualityAdapter myAdapter = new PlayerQualityAdapter(this, rendererVideos, VodPlayer.this.mCurrentQualityTrack);
                myAdapter.setHasStableIds(true);
                mVodQualitySelectorList.setAdapter(myAdapter);
            } else {
                mVodQualitySelectorList.setAdapter(null);
            }

            if (visibility) {
                this.mVodQualitySelectorInclude.setVisibility(View.VISIBLE);
                this.mVodQualitySelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_short));
            } else {
                this.mVodQualitySelectorInclude.setVisibility(View.GONE);
                this.mVodQualitySelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout_short));
            }
        } catch (Exception ignored) {
        }
    }

    @Click(R.id.include_vodqualities_close)
    public void clickQualitySelectorClose() {
        setVisibilityOfQualitySelector(null, false);
    }

    /**
     * Opening refreshes the download entry, sets accessibility text, and loads the list state.
     * Closing resets the list entry to its add state and hides it.
     */
    @SuppressLint("ContentDescription")
    public void setVisibilityOfVodMenu(boolean visibility) {
        try {
            if (visibility) {
                refreshMenuDownloadInclude();
                this.mVodMenuInclude.setVisibility(View.VISIBLE);
                this.mVodMenuInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_short));
                try {
                    mVodMenuShare.setContentDescription(String.format(getString(R.string.accesibility_program_share), VodPlayer.mVideo.getTitle()));
                    // The download entry shows only when the video is downloadable, is free or
                    // backed by the stored subscription flag, and has a null type or type id
                    // 39816. A paid video while the subscription flag is false hides it.
                    mVodMenuDownload.setVisibility((!VodPlayer.mVideo.isNotDownloadable() && (!VodPlayer.mVideo.isPaidContent() || PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_active_subscription", false))) && (VodPlayer.mVideo.getType() == null || VodPlayer.mVideo.getType().getId() == 39816) ? View.VISIBLE : View.GONE);
                    boolean mIsVideoDownloaded = VideoDownloadedUtils.existVideoDownloadedDastabaseItem(this, VodPlayer.mVideo.getId());
                    boolean isVideoInDownload = existVideoInDownload(VodPlayer.mVideo);
                    mVodMenuDownload.setContentDescription((mIsVideoDownloaded) ? getString(R.string.accesibility_delete) : (isVideoInDownload) ? getString(R.string.accesibility_cancel_download) : getString(R.string.accesibility_download));
                } catch (Exception ignored) {
                }
                refreshVodMenuListAdd();
            } else {
                this.setVodMenuListAddTextIcon(false);
                this.setVodMenuListAddVisibility(false);
                this.mVodMenuInclude.setVisibility(View.GONE);
                this.mVodMenuInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout_short));
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Adds the current video to, or removes it from, the user's list. The icon's Boolean tag
     * decides which: true means the video is listed, and a confirmation precedes removal. Without
     * login, the registration screen opens and the menu closes. The list calls run on workers.
     */
    @Click({R.id.include_vodmenu_list_add})
    public void clickVodMenuListAdd() {
        if (InternetUtils.checkInternetWithErrorToast(VodPlayer.this)) {
            if (VodPlayer.mVideo != null && VodPlayer.mVideo.getType() != null && VodPlayer.mVideo.getType().getId() == 39816) {
                // The tag is set by setVodMenuListAddTextIcon; until it holds a Boolean, the click
                // does nothing.
                if (mVodMenuListAddIcon.getTag() != null && mVodMenuListAddIcon.getTag() instanceof Boolean) {
                    if (GigyaUtils.isLogin()) {
                        GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                            @Override
                            public void onSuccess() {
                                if (Boolean.parseBoolean(String.valueOf(mVodMenuListAddIcon.getTag()))) {
                                    // Remover de mi lista
                                    new DialogSheet2(VodPlayer.this)
                                            .setTitle(R.string.alert)
                                            .setMessage(R.string.video_list_delete_alert)
                                            .setPositiveButton(R.string.yes, view -> {
                                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                                executor.execute(() -> {
                                                    VodPlayer.this.showIndeterminateProgressDialog(true);
                                                    try {
                                                        boolean result = Calls.delFromList(VodPlayer.mVideo);
                                                        if (result) {
                                                            setVodMenuListAddTextIcon(false);
                                                        }
                                                    } catch (Exception ignore) {
                                                    }
                                                    VodPlayer.this.showIndeterminateProgressDialog(false);
                                                });
                                            })
                                            .setNegativeButton(R.string.no, view -> {
                                            })
                                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                            .setCancelable(false)
                                            .setNegativeButtonColor(Color.parseColor("#262626"))
                                            .setColoredNavigationBar(true)
                                            .show();
                                } else {
                                    //Añadir a mi lista
                                    ExecutorService executor = Executors.newSingleThreadExecutor();
                                    executor.execute(() -> {
                                        VodPlayer.this.showIndeterminateProgressDialog(true);
                                        try {
                                            boolean result = Calls.addItemToList(VodPlayer.mVideo);
                                            if (result) {
                                                // Adobe gets the add event only after the server
                                                // accepts the change.
                                                AdobeMobileSingleton.getInstance().sendRF4_7(VodPlayer.this, AdobeMobileSingleton.getInstance().getLastScreenNameSend(), VodPlayer.mVideo);
                                                setVodMenuListAddTextIcon(true);
                                            }
                                        } catch (Exception ignore) {
                                        }
                                        VodPlayer.this.showIndeterminateProgressDialog(false);
                                    });
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    } else {
                        if (VodPlayer.mVideo != null && VodPlayer.mVideo.getType() != null && VodPlayer.mVideo.getType().getId() == 39816) {
                            RegisterAdvActivity_.intent(VodPlayer.this).start();
                            clickVodMenuClose();
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the server whether the video is in the user's list; a non-null response means it is,
     * which turns the entry into a remove action. When logged out, the entry shows in its add
     * state.
     */
    private void refreshVodMenuListAdd() {
        if (VodPlayer.mVideo != null && GigyaUtils.isLogin() && VodPlayer.mVideo.getType() != null && VodPlayer.mVideo.getType().getId() == 39816) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        try {
                            Api api = Calls.myListsContents(new ArrayList<Item>() {{
                                add(VodPlayer.mVideo);
                            }});
                            VodPlayer.this.setVodMenuListAddTextIcon(api != null);
                            VodPlayer.this.setVodMenuListAddVisibility(true);
                        } catch (Exception ignored) {
                        }
                    });
                }

                @Override
                public void onError() {
                    VodPlayer.this.setVodMenuListAddTextIcon(false);
                }
            });
        } else {
            if (VodPlayer.mVideo != null && VodPlayer.mVideo.getType() != null && VodPlayer.mVideo.getType().getId() == 39816) {
                this.setVodMenuListAddVisibility(true);
                this.setVodMenuListAddTextIcon(false);
            }
        }
    }

    /**
     * The tag written here is what clickVodMenuListAdd reads to choose between adding and
     * removing.
     */
    public void setVodMenuListAddTextIcon(boolean remove) {
        try {
            mVodMenuListAddText.setText((remove) ? R.string.remove_video_to_my_list : R.string.add_video_to_my_list);
            mVodMenuListAddIcon.setTag(remove);
            mVodMenuListAddIcon.setImageResource((remove) ? R.drawable.icon_delete_item_list : R.drawable.icono_plus);
        } catch (Exception ignored) {
        }
    }

    public void setVodMenuListAddVisibility(boolean yes) {
        try {
            mVodMenuListAdd.setVisibility((yes) ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Updates the download entry only while the menu is visible. It shows delete when a copy
     * exists, cancel while downloading, and download otherwise.
     */
    public void refreshMenuDownloadInclude() {
        try {
            if (mVodMenuInclude.getVisibility() == View.VISIBLE) {
                if (VodPlayer.mVideo != null && VodPlayer.mVideo.getType() != null && VodPlayer.mVideo.getType().getId() == 39816) {
                    mVodMenuDownload.setVisibility((!VodPlayer.mVideo.isNotDownloadable() && (!VodPlayer.mVideo.isPaidContent() || PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_active_subscription", false))) ? View.VISIBLE : View.GONE);
                    boolean mIsVideoDownloaded = VideoDownloadedUtils.existVideoDownloadedDastabaseItem(this, VodPlayer.mVideo.getId());
                    boolean isVideoInDownload = existVideoInDownload(VodPlayer.mVideo);
                    mVodMenuDownloadIcon.setImageResource((mIsVideoDownloaded) ? R.drawable.icono_borrar : (isVideoInDownload) ? R.drawable.icono_cerrar : R.drawable.icono_menu_descarga);
                    mVodMenuDownloadText.setText((mIsVideoDownloaded) ? R.string.delete_download : (isVideoInDownload) ? R.string.cancel_download : R.string.download);
                } else {
                    mVodMenuDownload.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The singleton decides every download state, such as start, cancel and delete.
     */
    @Click(R.id.include_vodmenu_download)
    public void clickVodMenuDownload() {
        VideoDownloadSingleton.getInstance().checkVideoDownloadsCases(getApp(), VodPlayer.this, VodPlayer.mVideo);
    }

    @Click(R.id.include_vodmenu_share)
    public void clickVodMenuShare() {
        ShareUtils.shareApiItem(this, VodPlayer.mVideo);
    }

    @Click(R.id.include_vodmenu_close)
    public void clickVodMenuClose() {
        setVisibilityOfVodMenu(false);
    }
}
