/*
 * Shows the detail screen for one movie-type video. It loads the video named by initialItemId and
 * that video's program, then fills the header with the background image, logo, promo and age
 * badge, sets up the watch button with resume progress, and switches by tab between a details
 * panel and two recycler lists. afterViews starts the flow: cast setup, the header fade on scroll,
 * optional hiding of two tabs, then configureInitialItem, which calls setTopInfo, the watch-info
 * chain and configureViewSection(DETAILS). Each tab change runs resetList before refilling, and
 * the two paged lists share the pagination fields, isRecyclerLoading and mListScrollListener. The
 * watch card's tag carries the Item used by the watch, share and menu actions, and the filter
 * label's tag carries the chosen year and month. EventBus events, received between onStart and
 * onStop, change the month filter, launch playback, or pause and close the muted preview player,
 * which onPause also releases.
 */
package es.sytenex.playradio.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.marcoscg.materialtoast.MaterialToast;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.ProgramaItemAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Genero;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItem;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Event.PlayEvent;
import es.sytenex.playradio.Event.ProgramYearMonthEvent;
import es.sytenex.playradio.Event.VideoPrevEvent;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Listener.IEndlessRecyclerScrollListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Player.VodPlayer;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.AgeRangeUtils;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.ShareUtils;
import es.sytenex.playradio.Util.TextUtils;
import es.sytenex.playradio.Util.VideoDurationUtils;
import es.sytenex.playradio.View.CastView;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Also listens to its own preview ExoPlayer: configPreview adds the fragment as listener, so
 * playback state changes and errors arrive in onPlaybackStateChanged and onPlayerError.
 */
public class ProgramaMovieFragment extends BaseFragment implements Player.Listener {
    /**
     * Assigned at the top of afterViews; the cast setup, image loading, resource formatting and
     * the casts to MainActivity and BaseActivity all read it, so they do nothing or fail quietly
     * before that point.
     */
    private Context mContext;
    /**
     * Set true for the whole synchronous fetch in getFromToItems, getOthers and getRelateds; the
     * scroll listeners check it so a scroll during a fetch does not request another page.
     */
    private boolean isRecyclerLoading;
    /**
     * The scroll listener currently attached to mRecycler, kept so resetList and an empty page can
     * detach it; null means no paging is active.
     */
    private RecyclerView.OnScrollListener mListScrollListener;

    public TabLayout mTabLayout;
    public View mNoSeasonAgeMonthContainer;
    public View mRecommendedContainer;
    public View mDetailsContainer;
    public View mImageContainer;

    public AppBarLayout mAppBarLayout;
    public ImageView mVideoBgImage;
    public View mVideoBgGradient;
    public View mBackButton;
    public ImageView mLogoImg;
    public TextView mLogoTitle;
    public TextView mLogoSubtitle;
    public TextView mTabletProgramName;
    public CastView mCastView;
    public CardView mPromoCard;
    public TextView mPromoText;
    public CardView mAgeRangeCard;
    public TextView mAgeRangeText;

    // Preview video player.
    public StyledPlayerView mPlayerView;
    /**
     * Becomes true the first time the player reports STATE_READY; it gates the single fade-in and
     * keeps a STATE_ENDED that arrives before readiness from counting as a repeat.
     */
    private boolean isPlayerLoaded;
    /**
     * Non-null only between configPreview and resetPreviewPlayer; pause and play calls are no-ops
     * while it is null.
     */
    private ExoPlayer mPlayer;

    public RecyclerView mRecycler;
    public TextView mNoResult;
    public TextView mFilterAgeMonthText;
    public View mDisableTouch;

    //----------------------------
    // Watch info
    //----------------------------
    public CardView mWatch;
    public TextView mWatchText;
    public ProgressBar mWatchProgress;
    public ImageView mShareImg;

    //----------------------------
    // Details
    //----------------------------
    public View mDetailsInfoContainer;
    public ImageView mDetailsInfoImg;
    public TextView mDetailsInfoEmission;
    public TextView mDetailsInfoExpirationDate;
    public TextView mDetailsInfoChannel;
    public TextView mDetailsInfoAge;
    public TextView mDetailsInfoDescription;
    public TextView mDetailsDuration;
    public TextView mDetailsDirector;
    public TextView mDetailsProducedBy;
    public TextView mDetailsShowman;
    public TextView mDetailsGenre;
    public TextView mDetailsCasting;

    //----------------------------
    // Details titles
    //----------------------------
    public TextView mDetailsInfoEmissionTitle;
    public TextView mDetailsInfoExpirationDateTitle;
    public TextView mDetailsInfoChannelTitle;
    public TextView mDetailsInfoAgeTitle;
    public TextView mDetailsInfoShowMan;
    public TextView mDetailsInfoShowManTitle;
    public TextView mDetailsInfoDescriptionTitle;
    public TextView mDetailsDurationTitle;
    public TextView mDetailsDirectorTitle;
    public TextView mDetailsProducedByTitle;
    public TextView mDetailsShowmanTitle;
    public TextView mDetailsCastingTitle;
    public TextView mDetailsGenreTitle;

    /**
     * Must be assigned before afterViews runs, because configureInitialItem, configureWatchInfo,
     * getDetails and getRelateds all fetch by this id.
     */
    public String initialItemId;

    /**
     * The program that owns the selected video; it stays null when the lookup fails, and in that
     * case configureInitialItem shows the error and navigates back.
     */
    private Item mProgram;
    /**
     * The video fetched by initialItemId in configureInitialItem and passed to setTopInfo;
     * configureWatchInfo and getDetails fetch the same id again rather than reading this field.
     */
    private Item mSelectedVideo;

    //----------------------------
    // Tab layout
    //----------------------------
    private final static int DETAILS = 0;
    /**
     * DETAILS, RECOMMENDED and OTHERS are compared with TabLayout positions in
     * configureViewSection, so they must match the order of the tabs in the layout.
     */
    private final static int RECOMMENDED = 1;
    private final static int OTHERS = 2;

    //----------------------------
    // Parameters for pagination
    //----------------------------
    private int recyclerTotalItemCount;
    /**
     * Only the phone linear-list listener updates these two counts; the tablet grid relies on
     * IEndlessRecyclerScrollListener instead.
     */
    private int recyclerLastVisibleItem;
    /**
     * How many rows before the end trigger the next page: with 20 items loaded and row 17 the last
     * visible, 20 <= 17 + 3 holds and a new page is requested.
     */
    private final int recyclerVisibleThreshold = 3;
    /**
     * One-based page passed to the paged calls; resetList puts it back to 1, and the "no results"
     * message is shown only when page 1 returns null.
     */
    private int recyclerLastPage = 1;

    /**
     * Total number of plays of the preview before the player is released; combined with a counter
     * that starts at 1, the clip runs twice.
     */
    private final int PLAYER_REPEAT_TIMES = 2;
    /**
     * configPreview resets this to 1; onPlaybackStateChanged compares it with PLAYER_REPEAT_TIMES
     * at each end of playback.
     */
    private int mActualPlayerRepeatTimes = 1;

    /**
     * Entry point once the views are bound. mContext has to be set first because setupCast and
     * every later step read it.
     */
    public void afterViews() {
        mContext = getContext();

        setupCast();

        // Listener on scroll.
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            try {
                // getY() goes negative as the bar collapses, so the result is 1 + y / range: with
                // y = -150 and a range of 600 the image alpha is 0.75, and at full collapse it
                // reaches 0.
                float i = 1f - ((appBarLayout.getY() / mAppBarLayout.getTotalScrollRange()) * -1);
                mImageContainer.setAlpha(i);
            } catch (Exception e) {}
        });

        // For a logged-in user with the OTT flag stored as true, the second and third tab views
        // (RECOMMENDED and OTHERS) are hidden, leaving only DETAILS reachable by tapping.
        if (GigyaUtils.isLogin() && PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false)) {
            try {
                // A TabLayout's first child is the strip that holds one view per tab, so the child
                // indexes match the tab positions; the try guards any change to that structure.
                ViewGroup eventsTab = ((ViewGroup)mTabLayout.getChildAt(0));
                eventsTab.getChildAt(1).setVisibility(View.GONE);
                eventsTab.getChildAt(2).setVisibility(View.GONE);
            } catch (Exception e) {}
        }

        // Get info.
        configureInitialItem();
    }

    /**
     * Builds a muted, auto-playing preview only when the view exists, a preview was given, the
     * autoplay-trailers preference (true by default) is on, and at least 500 MB of RAM is reported
     * available. Any failure is swallowed and leaves the screen without a preview.
     */
    public void configPreview(SparkGetPreviewsResponseItem preview) {
        try {
            if (mPlayerView != null && preview != null && PreferencesManager.getBoolean("es.sytenex.playradio.autoplay_trailers", true)) {
                if (DeviceUtils.getAvaliableDeviceRAMInMB(mContext) >= 500.0) {

                    // Uses only the first CDN entry's hostname followed by the preview's path,
                    // with a fixed 640x360 size appended as a query parameter, so the path is
                    // expected to already carry a query string.
                    Uri uri = Uri.parse("https://" + preview.getCdns().get(0).getHostname() + preview.getUrl() + "&size=640x360");

                    // The HTTP source allows redirects between http and https and uses 8-second
                    // connect and read timeouts, so a slow host fails into onPlayerError instead
                    // of hanging.
                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory()
                            .setUserAgent(Util.getUserAgent(mContext, getString(R.string.app_name)))
                            .setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(8 * 1000).setReadTimeoutMs(8 * 1000)).createMediaSource(MediaItem.fromUri(uri));

                    // Reset before the new player is built so the fade-in and the repeat counting
                    // start over for this clip.
                    isPlayerLoaded = false;
                    mActualPlayerRepeatTimes = 1;

                    mPlayer = new ExoPlayer.Builder(mContext).build();
                    mPlayer.addListener(this);
                    // The view stays hidden and without controls until onPlaybackStateChanged sees
                    // STATE_READY, so the user never sees a blank or buffering surface.
                    mPlayerView.setVisibility(View.GONE);
                    mPlayerView.setUseController(false);
                    mPlayerView.setPlayer(mPlayer);
                    mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    // Volume 0 keeps the preview silent; playWhenReady is set before prepare so
                    // playback starts on its own once enough data is buffered.
                    mPlayer.setVolume(0);
                    mPlayer.setPlayWhenReady(true);
                    mPlayer.setMediaSource(mediaSource);
                    mPlayer.prepare();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Pauses without releasing, keeping the loaded media and position; it is reached through a
     * VideoPrevEvent with value 0.
     */
    private void pausePreviewPlayer() {
        try {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(false);
            }
        } catch (Exception e) {}
    }

    /**
     * Resumes a paused preview by turning playWhenReady back on; nothing in this class calls it.
     */
    private void playPreviewPlayer() {
        try {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(true);
            }
        } catch (Exception e) {}
    }

    /**
     * Hides the view and releases the player. Clearing mPlayer afterwards makes later pause, play
     * and reset calls no-ops, so calling this more than once does no harm.
     */
    private void resetPreviewPlayer() {
        try {
            if (mPlayer != null && mPlayerView != null) {
                mPlayerView.setVisibility(View.GONE);
                isPlayerLoaded = false;
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {}
    }

    /**
     * Drives the preview's life: the first STATE_READY shows the view with a long fade-in, and
     * each STATE_ENDED either replays from the start or releases the player once
     * PLAYER_REPEAT_TIMES is reached.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        try {
            if (Player.STATE_ENDED == state && isPlayerLoaded) {
                // With the counter starting at 1 and a limit of 2, the first end seeks to 0 and
                // plays again (counter becomes 2), and the second end fails the check and releases
                // the player.
                if (mActualPlayerRepeatTimes < PLAYER_REPEAT_TIMES) {
                    mActualPlayerRepeatTimes += 1;
                    mPlayer.seekTo(0);
                    mPlayer.setPlayWhenReady(true);
                } else {
                    resetPreviewPlayer();
                }
            } else if (Player.STATE_READY == state && !isPlayerLoaded) {
                // Setting the flag first means later READY states, for example after the seek for
                // the repeat, do not restart the fade-in.
                isPlayerLoaded = true;
                mPlayerView.setVisibility(View.VISIBLE);
                mPlayerView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_long));
            }
        } catch (Exception e) {}
    }

    /**
     * Any playback error simply tears the preview down; no retry is made and no message is shown.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        resetPreviewPlayer();
    }

    //----------------------------
    // Cast.
    //----------------------------
    private void setupCast() {
        // Hands the cast button to MainActivity, so this fragment must be hosted by MainActivity;
        // it runs at start and again on each onFragmentResume.
        if (mContext != null && mCastView != null) {
            ((MainActivity)mContext).setupCast(mCastView);
        }
    }

    //----------------------------
    // Logic configure view.
    //----------------------------
    public void configureInitialItem() {
        // Obtenemos el vídeo y su programa, y se setea la información superior.
        try {
            // A null video makes getProgramIdByProgramRef throw; the outer catch turns that into
            // showErrorGetInfo, the same result as a missing program.
            mSelectedVideo = Calls.getVideo(initialItemId);
            mProgram = Calls.getProgram(mSelectedVideo.getProgramIdByProgramRef());
            // The header, watch info and details tab are set up only once both the video and its
            // program were found.
            if (null != mProgram) {
                try {
                    // The share icon's accessibility text is filled from a format string with the
                    // program title; a failure here is caught on its own so it cannot stop the
                    // rest of the setup.
                    mShareImg.setContentDescription(String.format(mContext.getString(R.string.accesibility_program_share), mProgram.getTitle()));
                } catch (Exception e) {}

                setTopInfo(mSelectedVideo, mProgram);

                // Starts the watch-button chain; it may wait on a token check before
                // configureWatchInfo runs.
                prepareToConfigureWatchInfo();

                // Get section details.
                configureViewSection(DETAILS);
            } else {
                showErrorGetInfo();
            }
        } catch (Exception e) {
            showErrorGetInfo();
        }
    }

    /**
     * When the user is logged in, the saved token is checked first; configureWatchInfo runs in
     * both the success and the error callback, so the button is always filled, at worst without
     * resume data.
     */
    private void prepareToConfigureWatchInfo() {
        if (GigyaUtils.isLogin()) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    configureWatchInfo();
                }

                @Override
                public void onError() {
                    configureWatchInfo();
                }
            });
        } else {
            configureWatchInfo();
        }
    }

    /**
     * Chooses the button text and progress bar value: "watch now" at 100 when there is no video,
     * no login or no history entry, or when anything throws, otherwise "keep watching" with the
     * percentage viewed so far.
     */
    public void configureWatchInfo() {
        try {
            Item emision = Calls.getVideo(initialItemId);
            Api historico = null;
            int percentage = 100;

            // With no video the tag becomes null, so clickWatch, clickShare and clickMenu then do
            // nothing.
            if (null == emision) {
                postConfigureWatchInfo(R.string.watch_now, percentage, null);
                return;
            }

            // Check if we must set "Keep watching" button.
            if (!GigyaUtils.isLogin()) {
                postConfigureWatchInfo(R.string.watch_now, percentage, emision);
                return;
            }

            // Looks up the user's viewing history for this video; a null result means it was never
            // started, so the plain watch label is kept.
            historico = Calls.resumeHistoricId(emision.getId());
            if (null == historico) {
                postConfigureWatchInfo(R.string.watch_now, percentage, emision);
                return;
            }

            try {
                // The duration is divided by 1000 before the ratio is taken; if the division or
                // the nested history lookup throws, the percentage stays at 100.
                float duration = (emision.getDuration() / 1000);
                // Worked example: a duration of 3,600,000 becomes 3600, and a stored progress of
                // 900 gives (900 / 3600) * 100 = 25.
                percentage = (int) ((historico.getPage().getItems().get(0).getMediaStatus().getProgress() / duration) * 100);
            } catch (Exception ignored) {
                // If the duration is wrong.
            }

            postConfigureWatchInfo(R.string.keep_watching, percentage, emision);
        } catch (Exception e) {
            // Any unexpected failure falls back to "watch now" with a full bar and clears the tag,
            // so the play action is disabled.
            postConfigureWatchInfo(R.string.watch_now, 100, null);
            return;
        }
    }

    /**
     * Applies the result of configureWatchInfo: the tag on mWatch is what clickWatch, clickShare
     * and clickMenu read, and when an emission is given it also sets the header title and age
     * badge.
     */
    public void postConfigureWatchInfo(int watchString, int percentage, Item emision) {
        try {
            // The tag is written even when emision is null, which clears any Item stored by an
            // earlier call.
            mWatch.setTag(emision);
            mWatchText.setText(watchString);
            mWatchProgress.setProgress(percentage);
            // The title and age badge are left as they were when emision is null, so a failed
            // refresh keeps the last shown values.
            if (emision != null) {
                if (emision.getTitle() != null && !emision.getTitle().isEmpty()) {
                    mLogoTitle.setVisibility(View.VISIBLE);
                    mLogoTitle.setText(emision.getTitle());
                } else {
                    mLogoTitle.setVisibility(View.GONE);
                }

                // Age range.
                if (emision.getAgeRangeUid() != null) {
                    mAgeRangeCard.setVisibility(View.VISIBLE);
                    mAgeRangeCard.setCardBackgroundColor(AgeRangeUtils.getAgeRangeColor(emision.getAgeRangeUid()));
                    mAgeRangeText.setText(AgeRangeUtils.getAgeRangeText(emision.getAgeRangeUid()));
                } else {
                    mAgeRangeCard.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {

        }
    }

    //----------------------------
    // Logic configure UI Details, recommended and other of the program/this emision.
    //----------------------------
    public void setTopInfo(Item emision, Item program) {
        // Fills the header from the video and its program; image loads run inside post() so the
        // target views are attached and, for the logo, already measured.
        try {
            // Set background imgs.
            if (null != emision) {
                // Set img element.
                mVideoBgImage.post(() -> {
                    try {
                        // Tablets request a 2560x1260 background and phones a 1080x605 one, both
                        // built by ResizerUtils from the video id.
                        if (DeviceUtils.isTablet(mContext)) {
                            RTVEAudioGlide
                                    .with(mContext)
                                    .load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.media.example/v/%s", emision.getId()), 2560, 1260))
                                    .into(mVideoBgImage);
                        } else {
                            RTVEAudioGlide
                                    .with(mContext)
                                    .load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.media.example/v/%s", emision.getId()), 1080, 605))
                                    .into(mVideoBgImage);
                        }
                    } catch (Exception ignored) {
                    }
                });

                // Video preview.
                getPreview(emision.getId());
            }

            // Set program data
            if (null != program) {
                // Logo.
                mLogoImg.post(() -> {
                            try {
                                // The logo URL is sized to the ImageView's measured width, which
                                // is only known after layout, hence the post().
                                RTVEAudioGlide
                                        .with(mContext)
                                        .load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.media.example/p/%s?imgProgApi=logo", program.getId()), mLogoImg.getWidth()))
                                        .into(mLogoImg);
                            } catch (Exception ignored) {
                            }
                        }
                );

                //Logo subtitle with the promo desc.
                if (null != program.getPromoDesc()) {
                    // The promo description doubles as a subtitle under the logo and is hidden
                    // when the program has none.
                    mLogoSubtitle.setVisibility(View.VISIBLE);
                    mLogoSubtitle.setText(program.getPromoDesc());
                } else {
                    mLogoSubtitle.setVisibility(View.GONE);
                }

                // Program name textview.
                if (mTabletProgramName != null && DeviceUtils.isTablet(mContext)) {
                    mTabletProgramName.setText(program.getTitle());
                }

                // Promo info.
                mPromoCard.setVisibility(mProgram.getPromoTitle() != null || mProgram.getPromoText() != null ? View.VISIBLE : View.GONE);
                // The card is shown if either the promo title or the promo text exists, and the
                // title wins when both do; these lines read mProgram, which configureInitialItem
                // assigns before calling setTopInfo.
                mPromoText.setText(mProgram.getPromoTitle() != null ? mProgram.getPromoTitle() : mProgram.getPromoText());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the section for a tab position: each branch sends a screen view with a suffix for the
     * section, switches which containers are visible, calls resetList, then loads its data.
     * Listeners are removed first and one new listener is added at the end, so exactly one is
     * attached after each call.
     */
    public void configureViewSection(int tabPosition) {
        try {
            // Without listener, because if random data is setted the listener is invoked.
            mTabLayout.clearOnTabSelectedListeners();

            // A position other than DETAILS, RECOMMENDED or OTHERS matches no case, leaves the
            // views unchanged and only re-adds the listener.
            switch (tabPosition) {
                case DETAILS:
                    if (null != mProgram) {
                        AdobeMobileSingleton.getInstance().sendScreenView(mContext, mProgram.getTitle() + " - Detalles", mProgram);
                    }

                    mNoSeasonAgeMonthContainer.setVisibility(View.GONE);
                    mRecommendedContainer.setVisibility(View.GONE);
                    mDetailsContainer.setVisibility(View.VISIBLE);
                    resetList();
                    getDetails();
                    break;
                case RECOMMENDED:
                    if (null != mProgram) {
                        AdobeMobileSingleton.getInstance().sendScreenView(mContext, mProgram.getTitle() + " - Recomendadas", mProgram);
                    }

                    mNoSeasonAgeMonthContainer.setVisibility(View.GONE);
                    mRecommendedContainer.setVisibility(View.VISIBLE);
                    mDetailsContainer.setVisibility(View.GONE);
                    resetList();
                    getRelateds();
                    break;
                case OTHERS:
                    if (null != mProgram) {
                        AdobeMobileSingleton.getInstance().sendScreenView(mContext, mProgram.getTitle() + " - Otras", mProgram);
                    }

                    // Entering OTHERS clears the stored year and month and restores the default
                    // filter label; getOthers then lists the program's videos without a date
                    // range.
                    mFilterAgeMonthText.setTag(null);
                    mFilterAgeMonthText.setText(getString(R.string.filter_by_age_and_month));
                    mNoSeasonAgeMonthContainer.setVisibility(View.VISIBLE);
                    mRecommendedContainer.setVisibility(View.GONE);
                    mDetailsContainer.setVisibility(View.GONE);
                    resetList();
                    getOthers();
                    break;
            }

            // With listener.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab != null) {
                        // Selecting a tab calls this method again with its position, which clears
                        // this very listener and installs a fresh one.
                        configureViewSection(tab.getPosition());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the shared recycler to an empty state so the next loader starts at page 1 and
     * rebuilds its layout manager, decorations, scroll listener and adapter. It also hides the
     * no-results message and the details panel.
     */
    private void resetList() {
        try {
            setResultErrorVisibility(false);

            // Paging restarts from page 1 with cleared counters, because the next fetch starts a
            // new list.
            recyclerLastPage = 1;
            recyclerTotalItemCount = 0;
            recyclerLastVisibleItem = 0;

            // The old scroll listener must go, or it would keep asking the previous section's
            // loader for pages.
            if (mListScrollListener != null) {
                mRecycler.removeOnScrollListener(mListScrollListener);
            }

            // Margin decorations are removed so the next layout does not stack a second set of
            // spacing on top of the previous one.
            if (mRecycler.getItemDecorationCount() != 0) {
                for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            // Sets a bottom padding from resources and zeroes the other sides, undoing padding
            // that a LayoutMarginDecoration set earlier.
            mRecycler.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.programa_fragment_recycler_margin_bottom));

            // Recycler.
            mListScrollListener = null;
            // The adapter is cast to VideoActiveDownloadListener and removed from
            // VideoDownloadSingleton before it is dropped, so the singleton stops calling back
            // into a discarded adapter.
            if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaItemAdapter) {
                VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener) mRecycler.getAdapter());
            }

            // Nulling both the layout manager and the adapter is what makes configureFromToItems
            // and configureOthers build a new list on the next result.
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);

            // Hidden here so that only the DETAILS branch, through postGetDetails, shows the
            // details panel again.
            mDetailsInfoContainer.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads one page of the program's videos for the month stored in the filter label's tag, an
     * Integer[] of year then month. With no stored month or no program nothing is fetched, and the
     * loading flag and the touch blocker are cleared in every outcome.
     */
    public void getFromToItems() {
        try {
            // The flag and the full-screen touch blocker stay on for the synchronous call below,
            // which keeps scroll callbacks and taps from starting a second load.
            isRecyclerLoading = true;
            setDisableTouchVisibility(true);

            Integer[] info = null;

            if (mFilterAgeMonthText.getTag() != null && mFilterAgeMonthText.getTag() instanceof Integer[]) {
                info = (Integer[]) mFilterAgeMonthText.getTag();
            }

            if (null != mProgram && info != null) {
                // Start of the range: day 1 is set before the month and year, so the result is the
                // first of the chosen month whatever today's day is, at the start of that day in
                // the Europe/Madrid zone.
                DateTime startDate = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))).withDayOfMonth(1).withMonthOfYear(info[1]).withYear(info[0]).withTimeAtStartOfDay();
                // End of the range: the same instant moved one month forward, so month 12 of year
                // Y ends at the first of month 1 of year Y + 1.
                DateTime finalDate = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))).withDayOfMonth(1).withMonthOfYear(info[1]).withYear(info[0]).withTimeAtStartOfDay().plusMonths(1);

                long fromLong = startDate.getMillis();
                long toLong = finalDate.getMillis();

                // The range bounds go to the server as epoch-millisecond strings, together with
                // the current page.
                Api api = Calls.getFromToVideos(mProgram.getId(), String.valueOf(fromLong), String.valueOf(toLong), recyclerLastPage);
                configureFromToItems(api);
            }

            // Cleared only after configureFromToItems has run, so a listener attached in that call
            // cannot start another page while this one is still being applied.
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);

        } catch (Exception e) {
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        }
    }

    /**
     * Adds one month-filtered page to the shared recycler. On the first page with results it
     * builds the layout (a 3-column grid on tablets, a vertical list on phones) and a paging
     * scroll listener; later pages are appended to the existing adapter.
     */
    public void configureFromToItems(Api api) {
        try {
            // A null response shows "no results" only for page 1; a failure on a later page leaves
            // the rows already loaded.
            if (api == null && 1 == recyclerLastPage) {
                setResultErrorVisibility(true);
            }

            // A null, page-less or empty response counts as the end of the data and goes to the
            // else branch, which stops paging.
            if (null != api && null != api.getPage() && null != api.getPage().getItems() && !api.getPage().getItems().isEmpty()) {
                // Configure RecyclerView.
                if (mRecycler.getLayoutManager() == null) {
                    // Grid and list are built only when no layout manager exists, which after
                    // resetList means the first page of this filter.
                    if (DeviceUtils.isTablet(mContext)) {
                        // Set grid layout.
                        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
                        LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(3, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin));
                        layoutMarginDecoration.setPadding(mRecycler, 0, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin), getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_start), getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_end));

                        mRecycler.addItemDecoration(layoutMarginDecoration);
                        mRecycler.setLayoutManager(gridLayoutManager);

                        // On tablets the endless-scroll helper reports the end of the grid, and
                        // the next page is loaded by the same month fetch.
                        mListScrollListener = new IEndlessRecyclerScrollListener(gridLayoutManager) {
                            @Override
                            public void onScrolledToEnd() {
                                try {
                                    // The flag check keeps a burst of end-of-list callbacks from
                                    // requesting the same page more than once.
                                    if (!isRecyclerLoading) {
                                        recyclerLastPage++;
                                        getFromToItems();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        };
                    } else {
                        // Set vertical layout
                        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                        mRecycler.setLayoutManager(linearLayoutManager);
                        // On phones paging is computed by hand on each scroll, using
                        // recyclerVisibleThreshold as the margin before the end.
                        mListScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                try {
                                    recyclerTotalItemCount = mRecycler.getLayoutManager().getItemCount();
                                    recyclerLastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                    // Both counts are read from the current layout manager on each
                                    // scroll, so the check follows rows added by earlier pages.
                                    if (!isRecyclerLoading && (recyclerTotalItemCount <= (recyclerLastVisibleItem + recyclerVisibleThreshold))) {
                                        recyclerLastPage++;

                                        getFromToItems();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        };
                    }

                    mRecycler.addOnScrollListener(mListScrollListener);
                }

                // The first page creates the adapter with stable ids; later pages go through
                // addItems so existing rows and scroll position are kept.
                if (mRecycler.getAdapter() == null) {
                    ProgramaItemAdapter adapter = new ProgramaItemAdapter(mContext, api.getPage().getItems(), mProgram);
                    adapter.setHasStableIds(true);
                    mRecycler.setAdapter(adapter);
                } else {
                    ((ProgramaItemAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                }
            } else {
                // Detaching the listener ends paging for this filter after an empty page; it is
                // attached again only when resetList and a later first page rebuild the list.
                if (mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads one page of all the program's videos for the OTHERS tab, sorted by emission date,
     * using the same paging fields and flags as getFromToItems.
     */
    public void getOthers() {
        try {
            isRecyclerLoading = true;
            setDisableTouchVisibility(true);

            if (null != mProgram) {
                String orderByMultimediaEmissionDate = "multimedia_date_emission";
                String sortDirection = "desc";

                // Programs out of emission are listed oldest first and the rest newest first: the
                // order parameter becomes "multimedia_date_emission,asc" or
                // "multimedia_date_emission,desc".
                if (mProgram.isOutOfEmission()) {
                    sortDirection = "asc";
                }

                String order = orderByMultimediaEmissionDate + "," + sortDirection;
                // The number argument is passed to the call unchanged; the page is
                // recyclerLastPage, which the scroll listeners built in configureOthers increase.
                Api api = Calls.getProgramVideos(mProgram.getId(), 39816, order, recyclerLastPage);
                configureOthers(api);
            }

            isRecyclerLoading = false;
            setDisableTouchVisibility(false);

        } catch (Exception e) {
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        }
    }

    /**
     * Same layout and paging as configureFromToItems, except that the scroll listeners ask
     * getOthers for the next page, so the OTHERS tab pages through all of the program's videos.
     */
    public void configureOthers(Api api) {
        try {
            if (api == null && 1 == recyclerLastPage) {
                setResultErrorVisibility(true);
            }

            // An empty or missing page detaches the scroll listener, which ends paging for this
            // tab.
            if (null != api && null != api.getPage() && null != api.getPage().getItems() && !api.getPage().getItems().isEmpty()) {
                // Configure RecyclerView.
                if (mRecycler.getLayoutManager() == null) {
                    if (DeviceUtils.isTablet(mContext)) {
                        // Set grid layout.
                        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
                        LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(3, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin));
                        layoutMarginDecoration.setPadding(mRecycler, 0, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin), getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_start), getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_end));

                        mRecycler.addItemDecoration(layoutMarginDecoration);
                        mRecycler.setLayoutManager(gridLayoutManager);

                        mListScrollListener = new IEndlessRecyclerScrollListener(gridLayoutManager) {
                            @Override
                            public void onScrolledToEnd() {
                                try {
                                    if (!isRecyclerLoading) {
                                        recyclerLastPage++;
                                        getOthers();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        };
                    } else {
                        // Set vertical layout
                        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                        mRecycler.setLayoutManager(linearLayoutManager);

                        mListScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                try {
                                    recyclerTotalItemCount = mRecycler.getLayoutManager().getItemCount();
                                    recyclerLastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                    if (!isRecyclerLoading
                                            && (recyclerTotalItemCount <= (recyclerLastVisibleItem + recyclerVisibleThreshold))) {
                                        recyclerLastPage++;
                                        getOthers();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        };
                    }

                    mRecycler.addOnScrollListener(mListScrollListener);
                }

                if (mRecycler.getAdapter() == null) {
                    ProgramaItemAdapter adapter = new ProgramaItemAdapter(mContext, api.getPage().getItems(), mProgram);
                    adapter.setHasStableIds(true);
                    mRecycler.setAdapter(adapter);
                } else {
                    ((ProgramaItemAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                }
            } else {
                if (mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches the video by initialItemId again rather than reading mSelectedVideo and renders it
     * with postGetDetails.
     */
    public void getDetails() {
        Item video = Calls.getVideo(initialItemId);
        postGetDetails(video);
    }

    /**
     * Fills the details panel: each field's title and value are shown only when the video has that
     * field, and an exception partway through leaves the remaining fields as they were. Nothing
     * happens for a null video, so the panel stays hidden after resetList.
     */
    public void postGetDetails(Item video) {
        if (null != video) {
            try {
                mDetailsInfoContainer.setVisibility(View.VISIBLE);

                // Emission date.
                CharSequence emissionDate = "";
                // The title and the value share one visibility test, so a missing date hides both
                // together.
                mDetailsInfoEmissionTitle.setVisibility(video.getDateOfEmission() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoEmission.setVisibility(video.getDateOfEmission() != null ? View.VISIBLE : View.GONE);
                if (null != video.getDateOfEmission()) {
                    // Dates come as "dd-MM-yyyy HH:mm:ss" and are shown as "dd MMM yyyy" in upper
                    // case, with the month name in the device's default locale.
                    DateTime emissionObj = DateTime.parse(video.getDateOfEmission(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss"));
                    emissionDate = emissionObj.toString("dd MMM yyyy").toUpperCase();
                }
                mDetailsInfoEmission.setText(emissionDate);

                // Expiration date.
                CharSequence expirationDate = "";
                mDetailsInfoExpirationDateTitle.setVisibility(video.getExpirationDate() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoExpirationDate.setVisibility(video.getExpirationDate() != null ? View.VISIBLE : View.GONE);
                if (null != video.getExpirationDate()) {
                    DateTime expirationDateObj = DateTime.parse(video.getExpirationDate(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss"));
                    expirationDate = expirationDateObj.toString("dd MMM yyyy").toUpperCase();
                }
                mDetailsInfoExpirationDate.setText(expirationDate);

                // Channel.
                mDetailsInfoChannelTitle.setVisibility(video.getChannel() != null && video.getChannel().getTitle() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoChannel.setVisibility(video.getChannel() != null && video.getChannel().getTitle() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoChannel.setText(video.getChannel() != null && video.getChannel().getTitle() != null ? video.getChannel().getTitle().trim() : "");

                // Age range.
                mDetailsInfoAgeTitle.setVisibility(video.getAgeRange() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoAge.setVisibility(video.getAgeRange() != null ? View.VISIBLE : View.GONE);
                // Only the raw age-range text is trimmed here; unlike the header badge, no colour
                // or text lookup is applied.
                mDetailsInfoAge.setText(video.getAgeRange() != null ? video.getAgeRange().trim() : "");

                // Description.
                mDetailsInfoDescriptionTitle.setVisibility(video.getDescription() != null && !video.getDescription().equals("null") ? View.VISIBLE : View.GONE);
                // The literal string "null" is treated like a missing description, and HTML tags
                // are stripped from the text shown.
                mDetailsInfoDescription.setVisibility(video.getDescription() != null && !video.getDescription().equals("null") ? View.VISIBLE : View.GONE);
                mDetailsInfoDescription.setText(video.getDescription() != null && !video.getDescription().equals("null") ? TextUtils.stripHtml(video.getDescription()).trim() : "");

                // Duration.
                CharSequence durationText = "";
                // A duration of 0 counts as unknown and hides the row; any other value is
                // formatted by VideoDurationUtils.
                mDetailsDurationTitle.setVisibility(0 != video.getDuration() ? View.VISIBLE : View.GONE);
                mDetailsDuration.setVisibility(0 != video.getDuration() ? View.VISIBLE : View.GONE);
                durationText = 0 != video.getDuration() ? VideoDurationUtils.getDurationWellFormed(video.getDuration()) : "";
                mDetailsDuration.setText(durationText);

                // Director.
                mDetailsDirectorTitle.setVisibility(video.getDirector() != null ? View.VISIBLE : View.GONE);
                mDetailsDirector.setVisibility(video.getDirector() != null ? View.VISIBLE : View.GONE);
                if (video.getDirector() != null) {
                    // Several names come joined by "|", so "A | B" becomes "A" and "B" on separate
                    // lines after trimming; the producer, presenter and casting fields below use
                    // the same split and join.
                    String[] tokens = video.getDirector().split("\\|");
                    if (tokens != null) {
                        CharSequence director = "";
                        for (int i = 0; i < tokens.length; i++) {
                            if (i != 0) {
                                director += "\n";
                            }

                            director += tokens[i].trim();
                        }
                        mDetailsDirector.setText(director);
                    }
                }

                // Produced by.
                mDetailsProducedByTitle.setVisibility(video.getProducedBy() != null ? View.VISIBLE : View.GONE);
                mDetailsProducedBy.setVisibility(video.getProducedBy() != null ? View.VISIBLE : View.GONE);
                if (video.getProducedBy() != null) {
                    String[] tokens = video.getProducedBy().split("\\|");
                    if (tokens != null) {
                        CharSequence producedBy = "";
                        for (int i = 0; i < tokens.length; i++) {
                            if (i != 0) {
                                producedBy += "\n";
                            }

                            producedBy += tokens[i].trim();
                        }
                        mDetailsProducedBy.setText(producedBy);
                    }
                }

                // Show man.
                mDetailsShowmanTitle.setVisibility(video.getShowMan() != null ? View.VISIBLE : View.GONE);
                mDetailsShowman.setVisibility(video.getShowMan() != null ? View.VISIBLE : View.GONE);
                if (video.getShowMan() != null) {
                    String[] tokens = video.getShowMan().split("\\|");
                    if (tokens != null) {
                        CharSequence showman = "";
                        for (int i = 0; i < tokens.length; i++) {
                            if (i != 0) {
                                showman += "\n";
                            }

                            showman += tokens[i].trim();
                        }
                        mDetailsShowman.setText(showman);
                    }
                }

                // Casting.
                mDetailsCastingTitle.setVisibility(video.getCasting() != null ? View.VISIBLE : View.GONE);
                mDetailsCasting.setVisibility(video.getCasting() != null ? View.VISIBLE : View.GONE);
                if (video.getCasting() != null) {
                    String[] tokens = video.getCasting().split("\\|");
                    if (tokens != null) {
                        CharSequence casting = "";
                        for (int i = 0; i < tokens.length; i++) {
                            if (i != 0) {
                                casting += "\n";
                            }

                            casting += tokens[i].trim();
                        }
                        mDetailsCasting.setText(casting);
                    }
                }

                // Genre list.
                mDetailsGenreTitle.setVisibility(video.getGeneros() != null ? View.VISIBLE : View.GONE);
                // Only genres with a non-null getGeneroInf are shown; a newline is added only once
                // the text is non-empty, so skipped entries leave no blank lines.
                mDetailsGenre.setVisibility(video.getGeneros() != null ? View.VISIBLE : View.GONE);
                if (video.getGeneros() != null) {
                    final List<Genero> genre = video.getGeneros();
                    if (genre != null) {
                        CharSequence genreString = "";
                        for (int i = 0; i < genre.size(); i++) {
                            if (null != genre.get(i).getGeneroInf()) {
                                if (genreString.length() != 0) {
                                    genreString += "\n";
                                }

                                genreString += genre.get(i).getGeneroInf().trim();
                            }
                        }
                        mDetailsGenre.setText(genreString);
                    }
                }

                // Format img.
                mDetailsInfoImg.post(() -> {
                            try {
                                // Tries the vertical image first and falls back to the plain video
                                // image through Glide's error request, both sized to the measured
                                // ImageView, which is why the load runs in post().
                                RTVEAudioGlide
                                        .with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s/vertical", video.getId()), mDetailsInfoImg.getWidth(), mDetailsInfoImg.getHeight()))
                                        .error(RTVEAudioGlide
                                                .with(mContext)
                                                .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s", video.getId()), mDetailsInfoImg.getWidth(), mDetailsInfoImg.getHeight())))
                                        .into(mDetailsInfoImg);
                            } catch (Exception ignored) {
                            }
                        }
                );
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Loads the related movies for initialItemId in a single request, with no pagination; the
     * loading flag and the touch blocker are cleared whether it succeeds or throws.
     */
    public void getRelateds() {
        try {
            isRecyclerLoading = true;
            setDisableTouchVisibility(true);

            Api api = Calls.getPeliculasRelateds(mContext, initialItemId);
            configureRelateds(api);

            isRecyclerLoading = false;
            setDisableTouchVisibility(false);

        } catch (Exception e) {
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        }
    }

    /**
     * Shows the related list without a paging listener, so only the first response is ever shown;
     * on tablets it uses the clips margin dimensions instead of the program-item ones.
     */
    public void configureRelateds(Api api) {
        try {
            // Only a null response shows "no results"; a response whose page or items are missing
            // fails inside the try and leaves the list empty.
            if (api == null) {
                setResultErrorVisibility(true);
            }

            if (null != api) {
                // Configure RecyclerView.
                if (DeviceUtils.isTablet(mContext)) {
                    // Set grid layout.
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
                    LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(3, getResources().getDimensionPixelSize(R.dimen.programa_clips_adapter_margin));
                    layoutMarginDecoration.setPadding(mRecycler, 0, getResources().getDimensionPixelSize(R.dimen.programa_clips_adapter_margin), getResources().getDimensionPixelSize(R.dimen.programa_clips_adapter_margin_start), getResources().getDimensionPixelSize(R.dimen.programa_clips_adapter_margin_end));

                    mRecycler.addItemDecoration(layoutMarginDecoration);
                    mRecycler.setLayoutManager(gridLayoutManager);
                } else {
                    // Set vertical layout
                    WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                    mRecycler.setLayoutManager(linearLayoutManager);
                }

                // A new adapter replaces the list each time, which is consistent with resetList
                // having run just before.
                ProgramaItemAdapter adapter = new ProgramaItemAdapter(mContext, api.getPage().getItems(), mProgram);
                adapter.setHasStableIds(true);
                mRecycler.setAdapter(adapter);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Plays the Item stored on mWatch: on the cast device when a cast session is connected,
     * otherwise in the local VOD player with the OTHERS playlist type. It does nothing if the tag
     * holds no Item.
     */
    public void clickWatch() {
        try {
            if (mContext != null && mWatch.getTag() != null && mWatch.getTag() instanceof Item) {
                Item emision = (Item) mWatch.getTag();
                if (((BaseActivity) mContext).isCastConnected()) {
                    CastLauncherUtils.prepareOttAndLaunchVodVideo(mContext, mProgram, null, emision, 0);
                } else {
                    PlayerLauncherUtils.prepareOttAndLaunchVodVideo(mContext, mProgram, null, null, null, VodPlayer.PLAYLIST_TYPE_OTHERS, emision);
                }
            }
        } catch (Exception ignored) {
            // If launching throws, a toast reports that the player could not start; a failure
            // while showing the toast is ignored too.
            try {
                MaterialToast.makeText((Activity) mContext, R.string.error_init_player, Toast.LENGTH_LONG).setBackgroundColor(Color.parseColor("#E2E2E2")).show();
            } catch (Exception e) {}
        }
    }

    /**
     * Delegates to MainActivity's back handling; it is also the first step of showErrorGetInfo,
     * which closes this screen when the data cannot be loaded.
     */
    public void clickBack() {
        try {
            ((MainActivity) mContext).onBackPressed();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shares the Item from the watch button's tag, so sharing is unavailable until
     * configureWatchInfo has stored a video.
     */
    public void clickShare() {
        try {
            if (mWatch != null && mWatch.getTag() != null && mWatch.getTag() instanceof Item) {
                ShareUtils.shareApiItem(mContext, (Item) mWatch.getTag());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks MainActivity to show the multimedia menu for the Item on mWatch; without such an Item
     * the tap is ignored.
     */
    public void clickMenu() {
        try {
            if (mContext != null && mWatch.getTag() != null && mWatch.getTag() instanceof Item) {
                Item emision = (Item) mWatch.getTag();
                ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(emision, true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens MainActivity's year-and-month picker, starting at the selected month if one is stored
     * in the tag or at the current month in the Europe/Madrid zone otherwise.
     */
    public void clickFilterByAgeAndMonth() {
        try {
            DateTime now = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));

            Integer[] info = {now.getYear(), now.getMonthOfYear()};
            // The tag is an Integer[] of year then month; onMessageEvent writes it and the OTHERS
            // branch of configureViewSection clears it.
            if (mFilterAgeMonthText.getTag() != null && mFilterAgeMonthText.getTag() instanceof Integer[]) {
                info = (Integer[]) mFilterAgeMonthText.getTag();
            }

            ((MainActivity) mContext).setVisibilityOfAgeMonthInclude(info[0], info[1], true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles the "no results" text; resetList hides it and the configure methods show it when the
     * first response is null.
     */
    public void setResultErrorVisibility(boolean isError) {
        try {
            mNoResult.setVisibility(isError ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows or hides the overlay view that blocks touches while a list fetch runs.
     */
    public void setDisableTouchVisibility(boolean isVisible) {
        try {
            mDisableTouch.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Navigates back first and then shows the toast, so the message appears over the previous
     * screen.
     */
    public void showErrorGetInfo() {
        try {
            clickBack();

            MaterialToast.makeText((Activity) mContext, R.string.error_get_info_element, Toast.LENGTH_LONG).setBackgroundColor(Color.parseColor("#E2E2E2")).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * One subscriber handles every event type delivered on the main thread and tells them apart
     * with instanceof checks; anything else is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        try {
            if (event instanceof ProgramYearMonthEvent) {
                // Set months and years.
                ProgramYearMonthEvent ev = (ProgramYearMonthEvent) event;
                // The picked year and month are stored as Integer[]{year, month}, the format that
                // getFromToItems and clickFilterByAgeAndMonth read back.
                mFilterAgeMonthText.setTag(new Integer[]{ev.getYearSelected(), ev.getMonthSelected()});

                // Only the month and year of the current Europe/Madrid time are replaced, because
                // the label below uses nothing more.
                DateTime maxdate = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))).withMonthOfYear(ev.getMonthSelected()).withYear(ev.getYearSelected());
                // The label is the year, a space and the Spanish month name with its first letter
                // capitalized.
                String filterDateText = maxdate.getYear() + " " + TextUtils.capitalize(maxdate.monthOfYear().getAsText(new Locale("es", "ES")));

                mFilterAgeMonthText.setText(String.valueOf(filterDateText));

                // Changing the month drops the current list and starts again from page 1 with the
                // new range.
                resetList();
                getFromToItems();
            } else if (event instanceof PlayEvent) {
                PlayEvent ev = (PlayEvent) event;

                if (mContext != null && ev.getItem() != null) {
                    if (((BaseActivity) mContext).isCastConnected()) {
                        CastLauncherUtils.prepareOttAndLaunchVodVideo(mContext, mProgram, null, ev.getItem(), 0);
                    } else {
                        PlayerLauncherUtils.prepareOttAndLaunchVodVideo(mContext, mProgram, null, null, null, VodPlayer.PLAYLIST_TYPE_OTHERS, ev.getItem());
                    }
                }
            } else if (event instanceof VideoPrevEvent) {
                VideoPrevEvent ev = (VideoPrevEvent) event;

                // Value 0 pauses the preview and keeps it loaded, 1 releases it; other values are
                // ignored.
                switch (ev.getEvent()) {
                    case 0:
                        // Paused.
                        pausePreviewPlayer();
                        break;
                    case 1:
                        // Closed.
                        resetPreviewPlayer();
                        break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unregisters the list adapter from VideoDownloadSingleton before the views go away, as
     * resetList does when a list is replaced.
     */
    @Override
    public void onDestroyView() {
        try {
            if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaItemAdapter) {
                VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener) mRecycler.getAdapter());
            }
        } catch (Exception ignored) {
        }

        super.onDestroyView();
    }

    /**
     * On returning to the screen it reattaches the cast button, reloads the watch button's resume
     * state, and lets the adapter refresh its keep-watching data.
     */
    @Override
    public void onFragmentResume() {
        setupCast();

        // The null check keeps this from running before the views are bound.
        if (mWatch != null) {
            prepareToConfigureWatchInfo();
        }

        if (mRecycler != null && mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaItemAdapter) {
            ((ProgramaItemAdapter) mRecycler.getAdapter()).refreshSeguirViendo();
        }
    }

    /**
     * EventBus delivery is limited to the started state; register and unregister are wrapped in
     * try blocks, so a failure to register is ignored and leaves the fragment without events.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * After unregistering, picker, play and preview events are no longer received while the
     * fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * The preview player is released before the fragment pauses, so a returning user does not get
     * a preview again unless configPreview runs.
     */
    @Override
    public void onPause() {
        resetPreviewPlayer();
        super.onPause();
    }

    /**
     * Receives the emission id from setTopInfo; with an empty body no preview is requested and
     * configPreview is not reached from here.
     */
    public void getPreview(String id) {
        // No preview by default.
    }
}
