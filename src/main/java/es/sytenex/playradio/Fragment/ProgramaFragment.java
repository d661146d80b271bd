/*
 * Builds a program's detail screen. It loads the program from the fragment arguments, either
 * directly or through a video's program reference, and fills a header with artwork, logo, promo
 * text and a watch or keep-watching button. It then shows one of five sections (episodes, clips,
 * related items, details, search results) in one shared RecyclerView. Each section first clears
 * the list; then a get method fetches page recyclerLastPage and its configure partner builds the
 * layout manager, scroll listener and adapter on first use and appends later pages. Tab changes,
 * EventBus messages and click handlers all lead back into configureViewSection or the player and
 * cast launchers. A muted ExoPlayer preview can play over the header, twice at most, and is
 * released on pause.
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
import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.Adapter.ProgramaClipsAdapter;
import es.sytenex.playradio.Adapter.ProgramaItemAdapter;
import es.sytenex.playradio.Adapter.ProgramaRelatedAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Genero;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItem;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Event.FavoritesRefreshEvent;
import es.sytenex.playradio.Event.PlayEvent;
import es.sytenex.playradio.Event.ProgramSeasonsEvent;
import es.sytenex.playradio.Event.ProgramaSearchFragmentEvent;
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
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ProgramaFragmentOrderUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.ShareUtils;
import es.sytenex.playradio.Util.TextUtils;
import es.sytenex.playradio.View.CastView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_programa)
public class ProgramaFragment extends BaseFragment implements Player.Listener {

    /**
     * Section codes. EPISODES to DETAILS match tab positions 0 to 3, because the tab listener
     * passes tab.getPosition() straight to configureViewSection. SEARCH is only entered through
     * ProgramaSearchFragmentEvent.
     */
    private static final int EPISODES = 0;
    private static final int CLIPS = 1;
    private static final int RELATEDS = 2;
    private static final int DETAILS = 3;
    private static final int SEARCH = 4;

    /**
     * Holds a video id when initialItemContentType is "video", and a program id otherwise.
     * configureInitialItem, configureWatchInfo and the documentary related-items call all read it.
     */
    @FragmentArg
    public String initialItemId;
    @FragmentArg
    public String initialItemContentType;

    @ViewById
    public AppBarLayout mAppBarLayout;
    /**
     * mDisableTouch is the overlay that the get methods show while a page loads. mImageContainer
     * is faded by the app bar offset listener.
     */
    @ViewById
    public View mImageContainer, mDisableTouch, mProgramBgGradient, mProgramBgGradient2, mVideoBgGradient;
    @ViewById
    public ImageView mLogoImg, mProgramBgImage, mVideoBgImage, mShareImg, mFavImg, mDetailsInfoImg;
    @ViewById
    public TextView mLogoTitle, mLogoSubtitle, mTabletProgramName, mPromoText, mWatchText, mNoResult, mSeasonTitle, mDetailsDirector, mDetailsProducedBy, mDetailsShowman, mDetailsCasting, mDetailsGenre, mDetailsInfoEmission, mDetailsInfoChannel, mDetailsInfoAge, mDetailsInfoDescription, mDetailsDirectorTitle, mDetailsProducedByTitle, mDetailsShowmanTitle, mDetailsCastingTitle, mDetailsGenreTitle, mDetailsInfoAgeTitle, mDetailsInfoEmissionTitle, mDetailsInfoChannelTitle, mDetailsInfoDescriptionTitle, mAgeRangeText;
    @ViewById
    public CardView mAgeRangeCard, mPromoCard, mWatch;
    @ViewById
    public ProgressBar mWatchProgress;
    @ViewById
    public CastView mCastView;
    @ViewById
    public TabLayout mTabLayout;
    @ViewById
    public RecyclerView mRecycler;
    /**
     * Two of these views carry state in their tags: mSeasonContainer holds the selected season
     * index as an Integer, and mCleanSearch holds the search URL as a String.
     */
    @ViewById
    public View mRelatedContainer, mClipsContainer, mMenu, mSeasonContainer, mBackButton, mCleanSearch, mDetailsContainer, mDetailsInfoContainer;
    @ViewById
    public StyledPlayerView mPlayerView;
    @ViewById
    public TextView mDetailsInfoShowMan, mDetailsInfoShowManTitle;

    private Context mContext;
    /**
     * -1 until configureViewSection runs for the first time. While it is -1, a PlayEvent matches
     * no case and is ignored.
     */
    private int mViewSection = -1;
    /**
     * Null when the program id is "-1" or the seasons call returns null. The episodes section then
     * lists program videos without a season picker.
     */
    private List<Item> mSeasons;
    /**
     * Set by configureInitialItem and read by almost every other method. Many of them check it for
     * null and do nothing when it is missing.
     */
    private Item mProgram;
    /**
     * The paging listener for the current list. It is kept here so that resetList, or an empty
     * page, can remove it and stop further page requests.
     */
    private RecyclerView.OnScrollListener mListScrollListener;
    /**
     * True while a get method is fetching. The scroll listeners check it so that a load already in
     * progress does not trigger another page request.
     */
    private boolean isRecyclerLoading;
    /**
     * Number of rows from the end at which the phone-layout listeners request the next page.
     */
    private final int recyclerVisibleThreshold = 3;
    private int recyclerTotalItemCount;
    private int recyclerLastVisibleItem;
    /**
     * 1-based page number sent to the API. resetList sets it back to 1, and a scroll listener
     * raises it just before each further fetch.
     */
    private int recyclerLastPage = 1;

    @AfterViews
    public void afterViews() {
        // Every later UI call and API call uses this Context. Several methods cast it to
        // MainActivity or BaseActivity, so the fragment must be hosted by such an activity.
        mContext = getContext();
        setupCast();

        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            try {
                // The app bar's y goes from 0 down to minus its scroll range as it collapses. With
                // a range of 400 and y of -100, alpha = 1 - 0.25 = 0.75, and the header reaches 0
                // when fully collapsed.
                float alpha = 1 + (appBarLayout.getY() / (float) mAppBarLayout.getTotalScrollRange());
                mImageContainer.setAlpha(alpha);
            } catch (Exception e) {
            }
        });


        // TabLayout's first child is the strip of tab views, so child 2 is the RELATEDS tab. It is
        // hidden only for logged-in users whose stored OTT flag is true.
        if (GigyaUtils.isLogin()) {
            boolean isOtt = PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false);
            if (isOtt) {

                try {
                    ViewGroup viewGroup = (ViewGroup) mTabLayout.getChildAt(0);
                    viewGroup.getChildAt(2).setVisibility(View.GONE); // Ocultamos la pestaña de relacionados
                } catch (Exception e) {
                }
            }
        }

        // Runs last, after cast and tab setup, because it fills the header and selects the first
        // section.
        configureInitialItem();
    }

    /**
     * Starts a muted header preview for the given response item. It does nothing when the view or
     * item is null, when autoplay trailers are turned off in preferences (default on), or when
     * less than 500 MB of RAM is available. Any exception, such as an empty CDN list, is swallowed
     * and no preview plays.
     */
    public void configPreview(SparkGetPreviewsResponseItem sparkGetPreviewsResponseItem) {
        try {
            if (null != mPlayerView && null != sparkGetPreviewsResponseItem) {
                boolean autoplayEnabled = PreferencesManager.getBoolean("es.sytenex.playradio.autoplay_trailers", true);
                if (autoplayEnabled) { // ¿Usuario desea ver la previsualización?
                    //Compruebo memoria del dispositivo
                    double deviceAvailableRAM = DeviceUtils.getAvaliableDeviceRAMInMB(mContext);
                    // The value comes from DeviceUtils in megabytes, so 499.9 skips the preview
                    // and 500 allows it.
                    if (deviceAvailableRAM >= 500) {
                        //build exoplayermedia sources
                        String urlStreaming = "https://" + sparkGetPreviewsResponseItem.getCdns().get(0).getHostname()
                                + sparkGetPreviewsResponseItem.getUrl() + "&size=640x360";
                        // The stream URL is an https address built from the first CDN hostname
                        // plus the item's URL path, with a 640x360 size parameter appended. The
                        // HTTP source allows redirects between http and https and gives up
                        // connecting or reading after 8 seconds.
                        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                                new DefaultHttpDataSource.Factory()
                                        .setUserAgent(Util.getUserAgent(mContext, getString(R.string.app_name)))
                                        .setAllowCrossProtocolRedirects(true)
                                        .setConnectTimeoutMs(8000)
                                        .setReadTimeoutMs(8000))
                                .createMediaSource(MediaItem.fromUri(Uri.parse(urlStreaming)));
                        //config player and mediaSource
                        isPlayerLoaded = false; //reset isPlayerLoaded flag
                        // Both flags are reset before a new player is built, so a new preview
                        // fades in again and gets its full repeat count.
                        mActualPlayerRepeatTimes = 1; //reset mActualPlayerRepeatTimes times
                        // This fragment registers itself as the listener, so
                        // onPlaybackStateChanged and onPlayerError drive fade-in, looping and
                        // release for this player.
                        mPlayer = new ExoPlayer.Builder(mContext).build();
                        mPlayer.addListener(this);
                        // The view stays hidden until the first STATE_READY, so no black or empty
                        // frame shows while the video buffers.
                        mPlayerView.setVisibility(View.GONE);
                        mPlayerView.setUseController(false);
                        mPlayerView.setPlayer(mPlayer);
                        // Tablets fit the video to the view's width and phones fit it to the
                        // height, matching the different header proportions.
                        if (DeviceUtils.isTablet(mContext)) {
                            mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                        } else {
                            mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                        }

                        // Volume 0 and play-when-ready make the preview start silently as soon as
                        // it is prepared; prepare must come after setMediaSource.
                        mPlayer.setVolume(0.0F);
                        mPlayer.setPlayWhenReady(true);
                        mPlayer.setMediaSource(mediaSource);
                        mPlayer.prepare();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void getPreview(String id) {
    }

    /**
     * Called for VideoPrevEvent code 0. It keeps the player and its buffer, only stopping
     * playback.
     */
    private void pausePreviewPlayer() {
        try {
            if (null != mPlayer) {
                mPlayer.setPlayWhenReady(false);
            }
        } catch (Exception e) {
        }
    }

    private void playPreviewPlayer() {
        try {
            if (null != mPlayer) {
                mPlayer.setPlayWhenReady(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases the player and drops the reference, so pause and play calls become no-ops until
     * configPreview builds a new one. Both the player and the view must be non-null for anything
     * to happen.
     */
    private void resetPreviewPlayer() {
        try {
            if (null != mPlayer && null != mPlayerView) {
                mPlayerView.setVisibility(View.GONE);
                isPlayerLoaded = false;
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Becomes true on the first STATE_READY. STATE_ENDED is acted on only after this, so an end
     * before any frame was shown is ignored.
     */
    private boolean isPlayerLoaded;
    /**
     * Counts plays of the current preview, starting at 1. With PLAYER_REPEAT_TIMES at 2, the first
     * end seeks back and replays, and the second end releases the player.
     */
    private int mActualPlayerRepeatTimes = 1;
    private final int PLAYER_REPEAT_TIMES = 2;
    private ExoPlayer mPlayer;

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        try {
            switch (playbackState) {
                // Example: first end, 1 < 2, so the counter becomes 2 and playback restarts from
                // 0. Second end, 2 < 2 is false, so resetPreviewPlayer hides and frees it.
                case Player.STATE_ENDED:
                    if (isPlayerLoaded) {
                        if (mActualPlayerRepeatTimes < PLAYER_REPEAT_TIMES) {
                            mActualPlayerRepeatTimes++;
                            mPlayer.seekTo(0);
                            mPlayer.setPlayWhenReady(true);
                        } else {
                            resetPreviewPlayer();
                        }
                    }
                    break;
                // Only the first ready state fades the view in. Later ready states, after the loop
                // seek, leave it visible without animating again.
                case Player.STATE_READY:
                    if (!isPlayerLoaded) {
                        isPlayerLoaded = true;
                        mPlayerView.setVisibility(View.VISIBLE);
                        mPlayerView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_long));
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPlayerError(final PlaybackException error) {
        resetPreviewPlayer();
    }

    private void setupCast() {
        // Hands the toolbar cast button to the host activity. It runs from afterViews and again on
        // every onFragmentResume.
        if(null != mContext && null != mCastView) ((MainActivity)mContext).setupCast(mCastView);
    }

    /**
     * Loads the program (and the video, if the argument is a video), fills the header, fetches
     * seasons, then starts the watch button setup and the episodes section. If the program is null
     * or anything throws, the fragment closes itself with an error toast.
     */
    public void configureInitialItem() {
        try {
            Item loadedItem = null;
            // This comparison ignores case. The video is fetched first because its program
            // reference gives the program id, and the video is kept so the header shows the video
            // image.
            if (initialItemContentType != null && initialItemContentType.equalsIgnoreCase("video")) {
                Item item = Calls.getVideo(initialItemId);
                mProgram = Calls.getProgram(item.getProgramIdByProgramRef());
                loadedItem = item;
            } else {
                mProgram = Calls.getProgram(initialItemId);
            }
            if (mProgram != null) {
                try {
                    // A missing title becomes an empty string in the accessibility text, so the
                    // content description is always set.
                    mMenu.setContentDescription(getString(R.string.accesibility_view_more_info_of, mProgram.getTitle() != null ? mProgram.getTitle() : ""));
                    mShareImg.setContentDescription(String.format(mContext.getString(R.string.accesibility_program_share), mProgram.getTitle()));
                } catch (Exception e) {
                }
                // loadedItem is null for program arguments, so setTopInfo then shows program
                // artwork instead of video artwork.
                setTopInfo(loadedItem, mProgram);

                List<Item> seasons = null;
                // An id of "-1" skips the seasons request, leaving mSeasons null. The order string
                // depends on program type, whether the program is still airing, and whether it is
                // complete.
                if (!mProgram.getId().equals("-1") && !mProgram.getId().equals("-1")) {
                    String seasonsOrder = ProgramaFragmentOrderUtils.getOrderForSeason(mProgram.getProgramTypeID(), !mProgram.isOutOfEmission(), mProgram.isComplete(), false);
                    seasons = Calls.getSeasons(mProgram, seasonsOrder);
                }
                mSeasons = seasons;

                // Watch info is requested before the section is built, but it may finish later
                // because it can wait on the login-token check.
                prepareToConfigureWatchInfo();
                configureViewSection(0);
            } else {
                // Closing the screen through clickBack happens before the toast, so the user
                // returns to the previous screen and sees the error there.
                showErrorGetInfo();
            }
        } catch (Exception e) {
            showErrorGetInfo();
        }
    }

    /**
     * For logged-in users, waits on the token check before configureWatchInfo. Both success and
     * error continue, so the button is always filled and only the resume data may be missing.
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
     * Sets the watch button's text, progress bar and target video. The defaults are "watch now"
     * with a full bar, and only a resume entry changes them to "keep watching" with a partial bar.
     */
    public void configureWatchInfo() {
        try {
            Item video = null;
            int percentProgress = 100;
            int text = R.string.watch_now;

            // Only the exact lowercase "video" takes this branch. Any other value, including null,
            // goes to the program branch below.
            if (initialItemContentType != null && initialItemContentType.equals("video")) {
                video = Calls.getVideo(initialItemId);
                if (video != null) {
                    if (GigyaUtils.isLogin()) {
                        // A non-null resume entry for this video means it was started before. Its
                        // stored progress becomes the bar's percentage.
                        Api resumeApi = Calls.resumeHistoricId(video.getId());
                        if (resumeApi != null) {
                            text = R.string.keep_watching;
                            try {
                                // The duration is turned from milliseconds to seconds before
                                // dividing. Example: duration 1,800,000 ms gives 1800 s; progress
                                // 450 gives 450 / 1800 * 100 = 25 percent. If this fails, the text
                                // still changes and the bar stays at 100.
                                float videoTotalDuration = video.getDuration() / 1000;
                                percentProgress = (int) (resumeApi.getPage().getItems().get(0).getMediaStatus().getProgress() / videoTotalDuration * 100f);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else {
                // For a program, logged-in users get the video they watched last. Everyone else,
                // and anyone without viewing history, gets the program's first listed episode.
                Item program = Calls.getProgram(initialItemId);
                if (program != null) {
                    if (GigyaUtils.isLogin()) {
                        Api pHistoric = Calls.getProgramHistoric(program.getId(), 1);
                        if (pHistoric != null) {
                            // Page 1 of the program history is requested, and its first item is
                            // taken as the most recent video.
                            video = Calls.getVideo(pHistoric.getPage().getItems().get(0).getId());
                            if (video != null) {
                                text = R.string.keep_watching;
                                try {
                                    float videoTotalDuration = video.getDuration() / 1000;
                                    percentProgress = (int) (pHistoric.getPage().getItems().get(0).getMediaStatus().getProgress() / videoTotalDuration * 100f);
                                } catch (Exception e) {
                                }
                                // Returns early so that the first-episode fallback below cannot
                                // replace the resume target.
                                postConfigureWatchInfo(text, percentProgress, video);
                                return;
                            }
                        }
                    }
                    // Uses the same season order as configureInitialItem, so the button targets
                    // the first episode shown in the list.
                    List<Item> seasons = null;
                    if (!program.getId().equals("-1") && !program.getId().equals("-1")) {
                        String seasonsOrder = ProgramaFragmentOrderUtils.getOrderForSeason(program.getProgramTypeID(), !program.isOutOfEmission(), program.isComplete(), false);
                        seasons = Calls.getSeasons(program, seasonsOrder);
                    }
                    String videosOrder = ProgramaFragmentOrderUtils.getOrderForVideos(program.getProgramTypeID(), !program.isOutOfEmission(), program.isComplete(), false);
                    Api videosApi = null;
                    if (seasons != null) {
                        // With seasons, the first episode comes from page 1 of the first season.
                        // Without seasons, it comes from page 1 of the program's videos.
                        videosApi = Calls.getSeasonItems(program.getId(), seasons.get(0).getId(), 1, videosOrder);
                    } else {
                        videosApi = Calls.getProgramVideos(program.getId(), 39816, videosOrder, 1);
                    }
                    if (videosApi != null) {
                        video = videosApi.getPage().getItems().get(0);
                    }
                }
            }
            // A null video, for example when no list returned items, leaves the button without a
            // target; clickWatch and clickMenu then do nothing.
            if (video != null) {
                postConfigureWatchInfo(text, percentProgress, video);
            } else {
                postConfigureWatchInfo(R.string.watch_now, 100, null);
            }
        } catch (Exception e) {
            // Any exception, such as an empty items list at get(0), falls back to "watch now" at
            // 100 percent with no target.
            postConfigureWatchInfo(R.string.watch_now, 100, null);
        }
    }

    /**
     * Applies the watch results to the header. The video is stored in the button's tag, and the
     * title, age badge and, for documentaries, the header image are set from it.
     */
    public void postConfigureWatchInfo(int text, int percentProgress, Item video) {
        try {
            // Both clickWatch and clickMenu read this tag, and they check that it is an Item
            // before using it.
            mWatch.setTag(video);
            try {
                // If the video or its program info is null, building the description throws. The
                // inner catch skips only the description, so text and progress below are still
                // applied.
                mWatch.setContentDescription(
                        String.format(mContext.getString(R.string.accesibility_open_of), video.getTitle(), video.getProgramInfo().getTitle()));
            } catch (Exception error) {
            }
            mWatchText.setText(text);
            mWatchProgress.setProgress(percentProgress);
            // With a null video, the title and age views keep their earlier state; only the text
            // and progress change.
            if (video != null) {
                if (video.getTitle() != null && !video.getTitle().isEmpty()) {
                    mLogoTitle.setVisibility(View.VISIBLE);
                    // Shows "<season short title> - <title>" when the video has a season short
                    // title, and just the title otherwise.
                    mLogoTitle.setText(video.getTemporadaShortTitle() != null ? video.getTemporadaShortTitle() + " - " + video.getTitle() : video.getTitle());
                } else {
                    mLogoTitle.setVisibility(View.GONE);
                }

                if (video.getAgeRangeUid() != null) {
                    mAgeRangeCard.setVisibility(View.VISIBLE);
                    mAgeRangeCard.setCardBackgroundColor(AgeRangeUtils.getAgeRangeColor(video.getAgeRangeUid()));
                    mAgeRangeText.setText(AgeRangeUtils.getAgeRangeText(video.getAgeRangeUid()));
                } else {
                    mAgeRangeCard.setVisibility(View.GONE);
                }

                // For a program argument whose type contains "documental" in any case, the header
                // switches to the watch target's video image. Without this, setTopInfo leaves a
                // documentary's background untouched.
                if (initialItemContentType != null && !initialItemContentType.equalsIgnoreCase("video")) {
                    // Setear top informacion de video cuando el programa sea documental
                    if (mProgram != null && mProgram.getProgramType() != null && mProgram.getProgramType().toLowerCase().contains("Documental".toLowerCase())) {
                        setTopInfo(video, mProgram);
                    }
                }
            }
        } catch (Exception error) {
        }
    }

    /**
     * Sets header artwork and texts. A video shows video artwork and hides the program layers. A
     * non-documentary program with no video shows program artwork. Logo, promo subtitle, tablet
     * title and promo card come from the program when it is not null.
     */
    public void setTopInfo(Item videoItem, Item program) {
        try {
            if (videoItem != null) {
                mProgramBgImage.setVisibility(View.GONE);
                mProgramBgGradient.setVisibility(View.GONE);
                mProgramBgGradient2.setVisibility(View.GONE);
                mVideoBgImage.setVisibility(View.VISIBLE);
                mVideoBgGradient.setVisibility(View.VISIBLE);

                // Posting the load defers it until after the view is laid out; the requested sizes
                // here are fixed, but the same pattern is used for the logo and poster.
                mVideoBgImage.post(() -> {
                    try {
                        // Tablets request 2560x1260 video artwork and phones request 1080x605.
                        if (DeviceUtils.isTablet(mContext)) {
                            RTVEAudioGlide.with(mContext)
                                    .load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.sytenex.es/v/%s", videoItem.getId()), 2560, 1260))
                                    .into(mVideoBgImage);
                        } else {
                            RTVEAudioGlide.with(mContext)
                                    .load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.sytenex.es/v/%s", videoItem.getId()), 1080, 605))
                                    .into(mVideoBgImage);
                        }
                    } catch (Exception e) {
                    }
                });
                getPreview(videoItem.getId());
            } else { // Tipo programa
                if (null != program) {
                    // A documentary program passed without a video skips this block, so no
                    // background visibility changes here. postConfigureWatchInfo fills the header
                    // later from the watch target.
                    if (program.getProgramType() == null || !program.getProgramType().toLowerCase().contains("Documental".toLowerCase())) {
                        mProgramBgImage.setVisibility(View.VISIBLE);
                        mProgramBgGradient.setVisibility(View.VISIBLE);
                        mProgramBgGradient2.setVisibility(View.VISIBLE);
                        mVideoBgImage.setVisibility(View.GONE);
                        mVideoBgGradient.setVisibility(View.GONE);
                        mProgramBgImage.post(() -> {
                            try {
                                if (DeviceUtils.isTablet(mContext)) {
                                    // On tablets the cover image is requested first, and the
                                    // background image is the error fallback. Phones request only
                                    // the background image at 1080x908.
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPortada", program.getId()), 2560))
                                            .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", program.getId()), 2560))).into(mProgramBgImage);
                                } else {
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", program.getId()), 1080, 908)).into(mProgramBgImage);
                                }
                            } catch (Exception e) {
                            }
                        });
                    }
                }
            }

            if (program != null) {
                // The logo's width is only known after layout, so the URL is built inside post
                // with mLogoImg.getWidth().
                mLogoImg.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=logo", program.getId()), mLogoImg.getWidth())).into(mLogoImg);
                    } catch (Exception e) {
                    }
                });

                if (program.getPromoDesc() != null) {
                    mLogoSubtitle.setVisibility(View.VISIBLE);
                    mLogoSubtitle.setText(program.getPromoDesc());
                } else {
                    mLogoSubtitle.setVisibility(View.GONE);
                }
                if (mTabletProgramName != null) {
                    if (DeviceUtils.isTablet(mContext)) {
                        mTabletProgramName.setText(program.getTitle());
                    }
                }
                // The promo card reads from the mProgram field rather than the program argument.
                // It shows when either promo field is set, and the promo title wins over the promo
                // text.
                mPromoCard.setVisibility(mProgram.getPromoTitle() != null || mProgram.getPromoText() != null ? View.VISIBLE : View.GONE);
                mPromoText.setText(mProgram.getPromoTitle() != null ? mProgram.getPromoTitle() : mProgram.getPromoText());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches the lower area to the given section. It shows the matching container, clears the
     * list, loads page 1 for that section, and reinstalls the tab listener.
     */
    public void configureViewSection(int section) {
        try {
            // Child 1 of the tab strip is the CLIPS tab. It is hidden for programs that do not
            // show fragments, and the CLIPS case below also loads nothing for them.
            if (mProgram != null && !mProgram.isShowFragments()) {
                try {
                    ViewGroup viewGroup = (ViewGroup) mTabLayout.getChildAt(0);
                    viewGroup.getChildAt(1).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
            mViewSection = section;
            // The tab listener calls this method, so all listeners are removed first. Otherwise
            // each call would add another listener, and one tab tap would reload the section
            // several times.
            mTabLayout.clearOnTabSelectedListeners();
            try {
            switch (section) {
                case EPISODES:
                    if (mProgram != null) {
                        AdobeMobileSingleton.getInstance().sendScreenView(mContext, mProgram.getTitle() + " - Episodios", mProgram);
                    }
                    if (mSeasons != null && mProgram != null && mProgram.getId() != null) { //Si tiene temporadas muestro botón seleccionar temporadas
                        mSeasonContainer.setVisibility(View.VISIBLE);
                        mClipsContainer.setVisibility(View.GONE);
                        mRelatedContainer.setVisibility(View.GONE);
                        mDetailsContainer.setVisibility(View.GONE);
                        mCleanSearch.setVisibility(View.GONE);

                        // Selecting the episodes section always starts on the first season, index
                        // 0, whatever the seasons picker chose before.
                        mSeasonContainer.setTag(0);
                        mSeasonTitle.setText(mSeasons.get(0).getLongTitle() != null ? mSeasons.get(0).getLongTitle() : getString(R.string.season_without_name));
                        resetList();
                        getItemsOfSelectedSeason();
                    } else {
                        mSeasonContainer.setVisibility(View.GONE);
                        mClipsContainer.setVisibility(View.GONE);
                        mRelatedContainer.setVisibility(View.GONE);
                        mDetailsContainer.setVisibility(View.GONE);
                        mCleanSearch.setVisibility(View.GONE);
                        resetList();
                        getProgramVideos();
                    }
                    break;
                case CLIPS:
                    if (mProgram != null) {
                        AdobeMobileSingleton.getInstance().sendScreenView(mContext, mProgram.getTitle() + " - Clips", mProgram);
                    }
                    mSeasonContainer.setVisibility(View.GONE);
                    mRelatedContainer.setVisibility(View.GONE);
                    mDetailsContainer.setVisibility(View.GONE);
                    mCleanSearch.setVisibility(View.GONE);
                    resetList();
                    // The list is cleared whether or not clips are shown, so a program without
                    // fragments gets an empty area.
                    if (mProgram != null && mProgram.isShowFragments()) {
                        mClipsContainer.setVisibility(View.VISIBLE);
                        getClips();
                    }
                    break;
                case RELATEDS:
                    if (mProgram != null) {
                        AdobeMobileSingleton.getInstance().sendScreenView(mContext, mProgram.getTitle() + " - Relacionados", mProgram);
                    }
                    mSeasonContainer.setVisibility(View.GONE);
                    mClipsContainer.setVisibility(View.GONE);
                    mRelatedContainer.setVisibility(View.VISIBLE);
                    mDetailsContainer.setVisibility(View.GONE);
                    mCleanSearch.setVisibility(View.GONE);
                    resetList();
                    getRelateds();
                    break;
                case DETAILS:
                    if (mProgram != null) {
                        AdobeMobileSingleton.getInstance().sendScreenView(mContext, mProgram.getTitle() + " - Detalles", mProgram);
                    }
                    mSeasonContainer.setVisibility(View.GONE);
                    mClipsContainer.setVisibility(View.GONE);
                    mRelatedContainer.setVisibility(View.GONE);
                    mDetailsContainer.setVisibility(View.VISIBLE);
                    mCleanSearch.setVisibility(View.GONE);
                    resetList();
                    // Details need no RecyclerView. resetList hides mDetailsInfoContainer, and
                    // getDetails shows it again. The favorite icon is fetched here because it
                    // lives in the details area.
                    getDetails();
                    prepareToGetFavorites();
                    break;
                // No screen view is reported for search. getSearch uses the URL stored in
                // mCleanSearch's tag by ProgramaSearchFragmentEvent.
                case SEARCH:
                    mSeasonContainer.setVisibility(View.GONE);
                    mClipsContainer.setVisibility(View.GONE);
                    mRelatedContainer.setVisibility(View.GONE);
                    mDetailsContainer.setVisibility(View.GONE);
                    mCleanSearch.setVisibility(View.VISIBLE);
                    resetList();
                    getSearch();
                    break;
            }
            } catch (Exception e) {
            }
            // Only selection matters. Reselecting the active tab does not reload it.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab != null) {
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
        } catch (Exception e) {
        }

    }

    /**
     * Clears all list state so the next configure method sees no layout manager and no adapter and
     * builds them for the new section. The page counter goes back to 1 and the no-results view is
     * hidden.
     */
    private void resetList() {
        try {
            setResultErrorVisibility(false);
            recyclerLastPage = 1;
            recyclerTotalItemCount = 0;
            recyclerLastVisibleItem = 0;
            if (mListScrollListener != null) {
                mRecycler.removeOnScrollListener(mListScrollListener);
            }
            if (mRecycler.getItemDecorationCount() != 0) {
                for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            // Bottom padding goes back to the default dimension, since the section configure
            // methods pass their own padding to LayoutMarginDecoration.
            mRecycler.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.programa_fragment_recycler_margin_bottom));
            mListScrollListener = null;
            if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaItemAdapter) {
                // Item adapters are registered for download updates elsewhere. Unregistering here,
                // before setAdapter(null), keeps the singleton from holding the discarded adapter.
                VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener) mRecycler.getAdapter());
            }
            // Null layout manager and adapter are the signals that make each configure method
            // build fresh ones on its next page.
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
            mDetailsInfoContainer.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches page recyclerLastPage of the program's videos in the program's sort order. The
     * loading flag and touch-blocking overlay are on for the whole fetch and cleared on every
     * path.
     */
    public void getProgramVideos() {
        try {
            isRecyclerLoading = true;
            setDisableTouchVisibility(true);
            if (mProgram != null) {
                String videosOrder = ProgramaFragmentOrderUtils.getOrderForVideos(mProgram.getProgramTypeID(), !mProgram.isOutOfEmission(), mProgram.isComplete(), false);
                // 39816 here and 39978 in getClips are the only argument that differs between the
                // episode and clip listings apart from order and page.
                Api playlistItems = Calls.getProgramVideos(mProgram.getId(), 39816, videosOrder, recyclerLastPage);
                configureProgramVideos(playlistItems);
            }
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        } catch (Exception e) {
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        }
    }

    /**
     * Adds one page of program videos to the list. The first non-empty page creates the layout,
     * the paging listener and the adapter; later pages are appended; an empty or missing page
     * stops paging.
     */
    public void configureProgramVideos(Api playlistItems) {
        try {
            // The no-results view appears only when page 1 fails. A failure on a later page keeps
            // the items already shown.
            if (null == playlistItems && 1 == recyclerLastPage) {
                setResultErrorVisibility(true);
            }
            if (playlistItems != null && playlistItems.getPage() != null && playlistItems.getPage().getItems() != null
                    && !playlistItems.getPage().getItems().isEmpty()) {
                // Built only on the first page after resetList. Later pages reuse the layout and
                // the listener.
                if (mRecycler.getLayoutManager() == null) {
                    if (DeviceUtils.isTablet(mContext)) {
                        // Tablets use a 3-column grid with margin decoration. The endless listener
                        // raises the page and fetches when the grid reaches its end.
                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
                        LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(3, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin));
                        layoutMarginDecoration.setPadding(mRecycler, 0, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin), getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_start), getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_end));
                        mRecycler.addItemDecoration(layoutMarginDecoration);
                        mRecycler.setLayoutManager(layoutManager);
                        mListScrollListener = new IEndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onScrolledToEnd() {
                                try {
                                    if (!isRecyclerLoading) {
                                        recyclerLastPage++;
                                        getProgramVideos();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                    } else {
                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                        mRecycler.setLayoutManager(layoutManager);
                        mListScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                try {
                                    recyclerTotalItemCount = mRecycler.getLayoutManager().getItemCount();
                                    recyclerLastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                    // Loads the next page when the last visible row is within 3 of
                                    // the end. Example: 20 rows and last visible position 17 gives
                                    // 17 + 3 = 20, and 20 <= 20 fetches page 2; position 16 gives
                                    // 19 and waits.
                                    if (!isRecyclerLoading && recyclerTotalItemCount <= (recyclerLastVisibleItem + recyclerVisibleThreshold)) {
                                        recyclerLastPage++;
                                        getProgramVideos();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                    }
                    mRecycler.addOnScrollListener(mListScrollListener);
                }
                // The adapter is created once with the program so that rows can use program data.
                // Later pages go through addItems so that scroll position is kept.
                if (mRecycler.getAdapter() == null) {
                    ProgramaItemAdapter programaItemAdapter = new ProgramaItemAdapter(mContext, playlistItems.getPage().getItems(), mProgram);
                    programaItemAdapter.setHasStableIds(true);
                    mRecycler.setAdapter(programaItemAdapter);
                } else {
                    ((ProgramaItemAdapter) mRecycler.getAdapter()).addItems(playlistItems.getPage().getItems());
                }
            } else {
                // An empty or null page is treated as the end of the list; removing the listener
                // stops further page requests.
                if (this.mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(this.mListScrollListener);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills the details panel from mProgram. Each title label and its value are shown only when
     * the value exists, and the poster is loaded after layout.
     */
    public void getDetails() {
        try {
            mDetailsInfoContainer.setVisibility(View.VISIBLE);
            if (mProgram != null) {
                mDetailsInfoEmissionTitle.setVisibility(mProgram.getEmission() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoEmission.setVisibility(mProgram.getEmission() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoEmission.setText(mProgram.getEmission() != null ? mProgram.getEmission().trim() : "");

                mDetailsInfoChannelTitle.setVisibility(mProgram.getChannel() != null && mProgram.getChannel().getTitle() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoChannel.setVisibility(mProgram.getChannel() != null && mProgram.getChannel().getTitle() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoChannel.setText(mProgram.getChannel() != null && mProgram.getChannel().getTitle() != null ? mProgram.getChannel().getTitle().trim() : "");

                mDetailsInfoAgeTitle.setVisibility(mProgram.getAgeRange() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoAge.setVisibility(mProgram.getAgeRange() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoAge.setText(mProgram.getAgeRange() != null ? mProgram.getAgeRange().trim() : "");

                // The literal string "null" from the API is treated as absent, the same as a real
                // null. HTML is stripped before the text is shown.
                mDetailsInfoDescriptionTitle.setVisibility(mProgram.getLongDescription() != null && !mProgram.getLongDescription().equals("null") ? View.VISIBLE : View.GONE);
                mDetailsInfoDescription.setVisibility(mProgram.getLongDescription() != null && !mProgram.getLongDescription().equals("null") ? View.VISIBLE : View.GONE);
                mDetailsInfoDescription.setText(mProgram.getLongDescription() != null && !mProgram.getLongDescription().equals("null") ? TextUtils.stripHtml(mProgram.getLongDescription()).trim() : "");

                mDetailsDirectorTitle.setVisibility(mProgram.getDirector() != null ? View.VISIBLE : View.GONE);
                mDetailsDirector.setVisibility(mProgram.getDirector() != null ? View.VISIBLE : View.GONE);
                if (mProgram.getDirector() != null) {
                    // Multi-person fields are pipe-separated. "A | B|C" becomes three trimmed
                    // lines, A, B and C. The same split is used for producers, showman and casting
                    // below.
                    String[] directors = mProgram.getDirector().split("\\|");
                    if (directors != null) {
                        StringBuilder directorsText = new StringBuilder();
                        for (int i = 0; i < directors.length; i++) {
                            if (i != 0) {
                                directorsText.append("\n");
                            }
                            directorsText.append(directors[i].trim());
                        }
                        mDetailsDirector.setText(directorsText);
                    }
                }

                mDetailsProducedByTitle.setVisibility(mProgram.getProducedBy() != null ? View.VISIBLE : View.GONE);
                mDetailsProducedBy.setVisibility(mProgram.getProducedBy() != null ? View.VISIBLE : View.GONE);
                if (mProgram.getProducedBy() != null) {
                    String[] producedBy = mProgram.getProducedBy().split("\\|");
                    if (producedBy != null) {
                        StringBuilder producedByText = new StringBuilder();
                        for (int i = 0; i < producedBy.length; i++) {
                            if (i != 0) {
                                producedByText.append("\n");
                            }
                            producedByText.append(producedBy[i].trim());
                        }
                        mDetailsProducedBy.setText(producedByText);
                    }
                }

                mDetailsShowmanTitle.setVisibility(mProgram.getShowMan() != null ? View.VISIBLE : View.GONE);
                mDetailsShowman.setVisibility(mProgram.getShowMan() != null ? View.VISIBLE : View.GONE);
                if (mProgram.getShowMan() != null) {
                    String[] showman = mProgram.getShowMan().split("\\|");
                    if (showman != null) {
                        StringBuilder showmanText = new StringBuilder();
                        for (int i = 0; i < showman.length; i++) {
                            if (i != 0) {
                                showmanText.append("\n");
                            }
                            showmanText.append(showman[i].trim());
                        }
                        mDetailsShowman.setText(showmanText);
                    }
                }

                mDetailsCastingTitle.setVisibility(mProgram.getCasting() != null ? View.VISIBLE : View.GONE);
                mDetailsCasting.setVisibility(mProgram.getCasting() != null ? View.VISIBLE : View.GONE);
                if (mProgram.getCasting() != null) {
                    String[] casting = mProgram.getCasting().split("\\|");
                    if (casting != null) {
                        StringBuilder castingText = new StringBuilder();
                        for (int i = 0; i < casting.length; i++) {
                            if (i != 0) {
                                castingText.append("\n");
                            }
                            castingText.append(casting[i].trim());
                        }
                        mDetailsCasting.setText(castingText);
                    }
                }

                // The label needs a non-empty list, but entries with a null name are skipped.
                // Newlines go only between names actually added, so skipped entries leave no blank
                // lines.
                mDetailsGenreTitle.setVisibility(mProgram.getGeneros() != null && !mProgram.getGeneros().isEmpty() ? View.VISIBLE : View.GONE);
                mDetailsGenre.setVisibility(mProgram.getGeneros() != null && !mProgram.getGeneros().isEmpty() ? View.VISIBLE : View.GONE);
                if (mProgram.getGeneros() != null) {
                    List<Genero> genero = mProgram.getGeneros();
                    if (genero != null) {
                        StringBuilder generoText = new StringBuilder();
                        for (int i = 0; i < genero.size(); i++) {
                            if (genero.get(i).getGeneroInf() != null) {
                                if (generoText.length() != 0) {
                                    generoText.append("\n");
                                }
                                generoText.append(genero.get(i).getGeneroInf().trim());
                            }
                        }
                        mDetailsGenre.setText(generoText);
                    }
                }
                // The poster URL uses the view's measured width and height, which are only known
                // after layout, so it is built inside post.
                mDetailsInfoImg.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", mProgram.getId()), mDetailsInfoImg.getWidth(), mDetailsInfoImg.getHeight())).into(mDetailsInfoImg);
                    } catch (Exception error) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logged-in users get the real favorite state after the token check. Logged-out users, or a
     * failed check, get the "not favorite" icon.
     */
    private void prepareToGetFavorites() {
        if (GigyaUtils.isLogin()) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    getFavorites();
                }

                @Override
                public void onError() {
                    setFav(false);
                }
            });
        } else {
            setFav(false);
        }
    }

    /**
     * Collects every page of the user's favorites and marks the program as a favorite if any
     * item's id matches mProgram's id. A null response ends the loop and keeps the items already
     * collected.
     */
    public void getFavorites() {
        if (GigyaUtils.isLogin() && mProgram != null) {
            List<Item> items = new ArrayList();
            int index = 1;
            Api favoritesApi;
            // Favorite pages are fetched from 1 upwards until Calls.myFavorites returns null or the
            // last page it reports has been read.
            do {
                favoritesApi = Calls.myFavorites(index);
                if (favoritesApi != null) {
                    items.addAll(favoritesApi.getPage().getItems());
                }
                index++;
            } while (favoritesApi != null && index <= favoritesApi.getPage().getTotalPages());
            // The icon is first set to "not favorite", then switched to "favorite" on each match,
            // so duplicates make no difference.
            if (!items.isEmpty()) {
                setFav(false);
                for (Item item : items) {
                    if (item.getId().equals(mProgram.getId())) {
                        setFav(true);
                    }
                }
            } else {
                setFav(false);
            }
        } else {
            setFav(false);
        }
    }

    /**
     * Related items come from one request with no paging. Documentaries use a separate endpoint;
     * all other programs use the program-related endpoint.
     */
    public void getRelateds() {
        try {
            isRecyclerLoading = true;
            setDisableTouchVisibility(true);
            if (mProgram != null) {
                if (mProgram.getProgramType() != null && mProgram.getProgramType().toLowerCase().contains("Documental".toLowerCase())) { // Si es DOCUMENTAL se utiliza otro API
                    // The documentary endpoint receives initialItemId, which is a video id when
                    // the screen was opened from a video, not mProgram's id.
                    Api api = Calls.getDocumentalRelateds(mContext, initialItemId);
                    configureRelateds(api);
                } else {
                    Api relatedApi = Calls.getProgramRelateds(mContext, mProgram.getId());
                    configureRelateds(relatedApi);
                }
            }
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        } catch (Exception e) {
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        }
    }

    /**
     * Shows related items in a grid whose column count comes from resources. Items are added only
     * while the adapter is null, so a second call after setup adds nothing.
     */
    public void configureRelateds(Api relatedApi) {
        try {
            if (null == relatedApi && 1 == recyclerLastPage) {
                setResultErrorVisibility(true);
            }
            if (relatedApi != null && relatedApi.getPage() != null && relatedApi.getPage().getItems() != null
                    && !relatedApi.getPage().getItems().isEmpty()) {
                if (mRecycler.getLayoutManager() == null) {
                    // Columns and margins come from integer and dimension resources, so they can
                    // vary by screen configuration without changing code.
                    GridLayoutManager layoutManager = new GridLayoutManager(mContext, getResources().getInteger(R.integer.programa_related_grid_columns));
                    LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(getResources().getInteger(R.integer.programa_related_grid_columns), getResources().getDimensionPixelSize(R.dimen.programa_related_adapter_margin));
                    layoutMarginDecoration.setPadding(mRecycler, 0, getResources().getDimensionPixelSize(R.dimen.programa_related_adapter_margin), getResources().getDimensionPixelSize(R.dimen.programa_related_adapter_margin_start), getResources().getDimensionPixelSize(R.dimen.programa_related_adapter_margin_end));
                    mRecycler.addItemDecoration(layoutMarginDecoration);
                    mRecycler.setLayoutManager(layoutManager);
                }
                List<Item> relateds = new ArrayList();
                // Keeps only items with a main topic that does not contain "Radio". Items with a
                // null main topic are dropped too.
                for (Item itemRelated : relatedApi.getPage().getItems()) {
                    if (null != itemRelated.getMainTopic() && !itemRelated.getMainTopic().contains("Radio"))
                        relateds.add(itemRelated);
                }
                // No scroll listener is created here, so related items never page past the first
                // response.
                if (mRecycler.getAdapter() == null) {
                    ProgramaRelatedAdapter programaRelatedAdapter = new ProgramaRelatedAdapter(mContext, relateds);
                    programaRelatedAdapter.setHasStableIds(true);
                    mRecycler.setAdapter(programaRelatedAdapter);
                }
            } else {
                if (this.mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(this.mListScrollListener);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clips are always ordered by emission date, newest first, whatever the program's type or
     * airing state.
     */
    public void getClips() {
        try {
            isRecyclerLoading = true;
            setDisableTouchVisibility(true);
            if (mProgram != null) {
                // Fetches page recyclerLastPage of clips with the same loading flag and overlay
                // handling as getProgramVideos.
                Api clipsApi = Calls.getProgramVideos(mProgram.getId(), 39978, "multimedia_date_emission,desc", recyclerLastPage);
                configureClips(clipsApi);
            }
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        } catch (Exception e) {
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        }
    }

    /**
     * Same layout, paging and stop rules as configureProgramVideos. Clip margins and
     * ProgramaClipsAdapter are used instead, and no program is passed to the adapter.
     */
    public void configureClips(Api clipsApi) {
        try {
            if (null == clipsApi && 1 == recyclerLastPage) {
                setResultErrorVisibility(true);
            }
            if (clipsApi != null && clipsApi.getPage() != null && clipsApi.getPage().getItems() != null
                    && !clipsApi.getPage().getItems().isEmpty()) {
                if (mRecycler.getLayoutManager() == null) {
                    if (DeviceUtils.isTablet(mContext)) {
                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
                        LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(3, getResources().getDimensionPixelSize(R.dimen.programa_clips_adapter_margin));
                        layoutMarginDecoration.setPadding(mRecycler, 0, getResources().getDimensionPixelSize(R.dimen.programa_clips_adapter_margin), getResources().getDimensionPixelSize(R.dimen.programa_clips_adapter_margin_start), getResources().getDimensionPixelSize(R.dimen.programa_clips_adapter_margin_end));
                        mRecycler.addItemDecoration(layoutMarginDecoration);
                        mRecycler.setLayoutManager(layoutManager);
                        mListScrollListener = new IEndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onScrolledToEnd() {
                                try {
                                    if (!isRecyclerLoading) {
                                        recyclerLastPage++;
                                        getClips();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                    } else {
                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                        mRecycler.setLayoutManager(layoutManager);
                        mListScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                try {
                                    recyclerTotalItemCount = mRecycler.getLayoutManager().getItemCount();
                                    recyclerLastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                    if (!isRecyclerLoading && recyclerTotalItemCount <= (recyclerLastVisibleItem + recyclerVisibleThreshold)) {
                                        recyclerLastPage++;
                                        getClips();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                    }
                    mRecycler.addOnScrollListener(mListScrollListener);
                }
                if (mRecycler.getAdapter() == null) {
                    // Stable ids are set before the adapter is attached, which RecyclerView
                    // requires.
                    ProgramaClipsAdapter programaClipsAdapter = new ProgramaClipsAdapter(mContext, clipsApi.getPage().getItems());
                    programaClipsAdapter.setHasStableIds(true);
                    mRecycler.setAdapter(programaClipsAdapter);
                } else {
                    ((ProgramaClipsAdapter) mRecycler.getAdapter()).addItems(clipsApi.getPage().getItems());
                }
            } else {
                if (this.mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(this.mListScrollListener);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches page recyclerLastPage of the search URL stored in mCleanSearch's tag. With no String
     * tag, nothing is fetched and the list stays empty.
     */
    public void getSearch() {
        try {
            isRecyclerLoading = true;
            setDisableTouchVisibility(true);
            // The full URL comes from ProgramaSearchFragmentEvent, and getApi adds the page number
            // to it.
            if (mCleanSearch.getTag() != null && mCleanSearch.getTag() instanceof String) {
                Api searchApi = Calls.getApi(mCleanSearch.getTag().toString(), recyclerLastPage);
                configureSearch(searchApi);
            }
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        } catch (Exception e) {
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        }
    }

    /**
     * Same layout, paging and stop rules as configureProgramVideos. Results appear as
     * ProgramaItemAdapter rows tied to mProgram.
     */
    public void configureSearch(Api searchApi) {
        try {
            if (null == searchApi && 1 == recyclerLastPage) {
                setResultErrorVisibility(true);
            }
            if (searchApi != null && searchApi.getPage() != null && searchApi.getPage().getItems() != null
                    && !searchApi.getPage().getItems().isEmpty()) {
                if (mRecycler.getLayoutManager() == null) {
                    if (DeviceUtils.isTablet(mContext)) {
                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
                        LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(3, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin));
                        layoutMarginDecoration.setPadding(mRecycler, 0, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin), getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_start), getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_end));
                        mRecycler.addItemDecoration(layoutMarginDecoration);
                        mRecycler.setLayoutManager(layoutManager);
                        mListScrollListener = new IEndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onScrolledToEnd() {
                                try {
                                    if (!isRecyclerLoading) {
                                        recyclerLastPage++;
                                        getSearch();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                    } else {
                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                        mRecycler.setLayoutManager(layoutManager);
                        mListScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                try {
                                    recyclerTotalItemCount = mRecycler.getLayoutManager().getItemCount();
                                    recyclerLastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                    if (!isRecyclerLoading && recyclerTotalItemCount <= (recyclerLastVisibleItem + recyclerVisibleThreshold)) {
                                        recyclerLastPage++;
                                        getSearch();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                    }
                    mRecycler.addOnScrollListener(mListScrollListener);
                }
                if (mRecycler.getAdapter() == null) {
                    // Search results share the episodes adapter, so they look like episode rows.
                    ProgramaItemAdapter programaItemAdapter = new ProgramaItemAdapter(mContext, searchApi.getPage().getItems(), mProgram);
                    programaItemAdapter.setHasStableIds(true);
                    mRecycler.setAdapter(programaItemAdapter);
                } else {
                    ((ProgramaItemAdapter) mRecycler.getAdapter()).addItems(searchApi.getPage().getItems());
                }
            } else {
                if (this.mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(this.mListScrollListener);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches page recyclerLastPage of the season whose index is in mSeasonContainer's tag.
     * Program, seasons and an Integer tag must all be present, or nothing loads.
     */
    public void getItemsOfSelectedSeason() {
        try {
            isRecyclerLoading = true;
            setDisableTouchVisibility(true);
            // The index is used unchecked against mSeasons. Only configureViewSection (index 0)
            // and ProgramSeasonsEvent set it.
            if (mProgram != null && mSeasons != null && mSeasonContainer.getTag() != null && mSeasonContainer.getTag() instanceof Integer) {
                int selectedIndexSeason = (int) mSeasonContainer.getTag();
                Item selectedSeason = mSeasons.get(selectedIndexSeason);
                // The last order argument is true for every season except the first, so later
                // seasons can get a different sort order from the current one.
                String videosOrder = ProgramaFragmentOrderUtils.getOrderForVideos(mProgram.getProgramTypeID(), !mProgram.isOutOfEmission(), mProgram.isComplete(), !selectedSeason.equals(mSeasons.get(0)));
                Api playlistItems = Calls.getSeasonItems(mProgram.getId(), selectedSeason.getId(), recyclerLastPage, videosOrder);
                configureItemsOfSelectedSeason(playlistItems);
            }
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        } catch (Exception e) {
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        }
    }

    /**
     * Same layout, paging and stop rules as configureProgramVideos. The scroll listeners here call
     * back into getItemsOfSelectedSeason so that paging stays on the selected season.
     */
    public void configureItemsOfSelectedSeason(Api playlistItems) {
        try {
            if (null == playlistItems && 1 == recyclerLastPage) {
                setResultErrorVisibility(true);
            }
            if (playlistItems != null && playlistItems.getPage() != null && playlistItems.getPage().getItems() != null
                    && !playlistItems.getPage().getItems().isEmpty()) {
                if (mRecycler.getLayoutManager() == null) {
                    if (DeviceUtils.isTablet(mContext)) {
                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
                        LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(3, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin));
                        layoutMarginDecoration.setPadding(mRecycler, 0, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin), getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_start), getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_end));
                        mRecycler.addItemDecoration(layoutMarginDecoration);
                        mRecycler.setLayoutManager(layoutManager);
                        mListScrollListener = new IEndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onScrolledToEnd() {
                                try {
                                    if (!isRecyclerLoading) {
                                        recyclerLastPage++;
                                        getItemsOfSelectedSeason();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                    } else {
                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                        mRecycler.setLayoutManager(layoutManager);
                        mListScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                try {
                                    recyclerTotalItemCount = mRecycler.getLayoutManager().getItemCount();
                                    recyclerLastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                    if (!isRecyclerLoading && recyclerTotalItemCount <= (recyclerLastVisibleItem + recyclerVisibleThreshold)) {
                                        recyclerLastPage++;
                                        getItemsOfSelectedSeason();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                    }
                    mRecycler.addOnScrollListener(mListScrollListener);
                }
                if (mRecycler.getAdapter() == null) {
                    ProgramaItemAdapter programaItemAdapter = new ProgramaItemAdapter(mContext, playlistItems.getPage().getItems(), mProgram);
                    programaItemAdapter.setHasStableIds(true);
                    mRecycler.setAdapter(programaItemAdapter);
                } else {
                    ((ProgramaItemAdapter) mRecycler.getAdapter()).addItems(playlistItems.getPage().getItems());
                }
            } else {
                if (this.mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(this.mListScrollListener);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Leaves search by rebuilding the episodes section; the stored search URL stays in the tag.
     */
    @Click
    public void clickCleanSearch() {
        try {
            configureViewSection(EPISODES);
        } catch (Exception e) {
        }
    }

    /**
     * The host activity shows the in-program search. Its result comes back as
     * ProgramaSearchFragmentEvent.
     */
    @Click
    public void clickSearch() {
        try {
            if (null != mProgram) {
                ((MainActivity) mContext).setVisibilityOfProgramaFragmentSearch(mProgram, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays the watch button's target video. When a cast session is connected, it goes to the cast
     * device; otherwise, to the local player. A missing target does nothing.
     */
    @Click
    public void clickWatch() {
        try {
            if (mContext != null && mWatch.getTag() != null && mWatch.getTag() instanceof Item) {
                Item item = (Item) mWatch.getTag();
                // The cast check needs the host to be a BaseActivity; a failed cast lands in the
                // catch below and shows the player error toast.
                if (((BaseActivity) mContext).isCastConnected()) {
                    CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, item.getId());
                } else {
                    PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, item.getId());
                }
            }
        } catch (Exception e) {
            // The toast sits in its own try so that an error while showing it cannot escape the
            // click handler.
            try {
                MaterialToast.makeText(((Activity) mContext), R.string.error_init_player, Toast.LENGTH_LONG).setBackgroundColor(Color.parseColor("#E2E2E2")).show();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Opens the activity's multimedia menu for the same video the watch button would play.
     */
    @Click
    public void clickMenu() {
        try {
            if (mContext != null && mWatch.getTag() != null && mWatch.getTag() instanceof Item) {
                Item item = (Item) mWatch.getTag();
                ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(item, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the activity's season picker with the current index. The choice comes back as
     * ProgramSeasonsEvent, which updates the tag and reloads the list.
     */
    @Click
    public void clickSeasonContainer() {
        try {
            if (mProgram != null && mSeasons != null && mSeasonContainer.getTag() != null && mSeasonContainer.getTag() instanceof Integer) {
                int seasonSelected = (int) mSeasonContainer.getTag();
                ((MainActivity) mContext).setVisibilityOfSeasonsInclude(mProgram != null ? mProgram.getTitle() : "", mSeasons, seasonSelected, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The configure methods call this with true only when page 1 is null, and resetList clears it
     * before each section loads.
     */
    public void setResultErrorVisibility(boolean visible) {
        try {
            mNoResult.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Each get method turns this overlay on before its fetch and off afterwards, including on
     * exceptions.
     */
    public void setDisableTouchVisibility(boolean visible) {
        try {
            mDisableTouch.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Used when the program cannot be loaded. Leaving the screen first means the user is not left
     * on an empty detail page.
     */
    public void showErrorGetInfo() {
        try {
            clickBack();
            MaterialToast.makeText(((Activity) mContext), R.string.error_get_info_element, Toast.LENGTH_LONG).setBackgroundColor(Color.parseColor("#E2E2E2")).show();
        } catch (Exception e) {
        }
    }

    /**
     * Updates the favorite icon, its Boolean tag and its accessibility text. The description needs
     * mProgram's title; with mProgram null the exception is swallowed after the icon and tag are
     * already set.
     */
    public void setFav(boolean isFav) {
        try {
            mFavImg.setImageResource(isFav ? R.drawable.icon_favoritoadded_blanco : R.drawable.icon_favorito_blanco);
            // clickFav reads this Boolean tag to decide between removing and adding, so the icon
            // and the action always match.
            mFavImg.setTag(isFav);
            String contentDescription = isFav ? String.format(mContext.getString(R.string.accesibility_program_del_fav), mProgram.getTitle()) : String.format(mContext.getString(R.string.accesibility_program_add_fav), mProgram.getTitle());
            mFavImg.setContentDescription(contentDescription);
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the favorite after an internet check, which shows its own error toast. Logged-out
     * users are sent to the registration screen, and only adding reports the analytics event.
     */
    @Click
    public void clickFav() {
        try {
            if (InternetUtils.checkInternetWithErrorToast(mContext)) {
                if (GigyaUtils.isLogin() && mProgram != null) {
                    // Removal happens only when the tag is exactly Boolean true. A missing tag,
                    // for example before getFavorites has finished, is treated as "add".
                    if (mFavImg.getTag() != null && mFavImg.getTag() instanceof Boolean && Boolean.parseBoolean(String.valueOf(mFavImg.getTag()))) {
                        prepareDeleteFavorite(mProgram.getId());
                    } else {
                        prepareAddFavorite(mProgram.getId());
                        AdobeMobileSingleton.getInstance().sendRF4_3(mContext, mProgram.getTitle(), mProgram);
                    }
                } else {
                    // The underscore class is the AndroidAnnotations-generated activity, started
                    // through its intent builder.
                    RegisterAdvActivity_.intent(mContext).start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the favorite only after the token check succeeds. On error nothing happens and the
     * icon stays unchanged.
     */
    public void prepareDeleteFavorite(String idAsset) {
        if (mProgram != null && idAsset != null && GigyaUtils.isLogin()) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    deleteFavorite(idAsset);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Adds the favorite only after the token check succeeds. On error nothing happens and the icon
     * stays unchanged.
     */
    public void prepareAddFavorite(String idAsset) {
        if (mProgram != null && idAsset != null && GigyaUtils.isLogin()) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    addFavorite(idAsset);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Blocks the UI with a progress dialog around the API call. The icon changes only if the call
     * reports success.
     */
    public void deleteFavorite(String idAsset) {
        ((BaseActivity) mContext).showIndeterminateProgressDialog(true);
        boolean resultApi = Calls.delFavorite(idAsset);
        postDeleteFavorite(resultApi);
        ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
    }

    /**
     * Same as deleteFavorite, for adding: dialog on, API call, icon updated on success, dialog
     * off.
     */
    public void addFavorite(String idAsset) {
        ((BaseActivity) mContext).showIndeterminateProgressDialog(true);
        boolean resultApi = Calls.addFavorite(idAsset);
        postAddFavorite(resultApi);
        ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
    }

    /**
     * A failed removal leaves the icon as "favorite", so it still matches the server state.
     */
    public void postDeleteFavorite(boolean resultApi) {
        if (resultApi) {
            setFav(false);
        }
    }

    public void postAddFavorite(boolean resultApi) {
        if (resultApi) {
            setFav(true);
        }
    }

    /**
     * Shares the program's details; it needs both the Context and mProgram.
     */
    @Click
    public void clickShare() {
        try {
            if (mContext != null && mProgram != null) {
                ShareUtils.shareDetailsProgram(mContext, mProgram);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Delegates to the host activity's back handling, which showErrorGetInfo also uses to close
     * the screen.
     */
    @Click
    public void clickBack() {
        try {
            ((MainActivity) mContext).onBackPressed();
        } catch (Exception e) {
        }
    }

    /**
     * Receives every EventBus message on the main thread while the fragment is between onStart and
     * onStop, and acts by runtime type. Unknown types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object) {
        try {
            // The event's index becomes the selected season: the title is updated, the list
            // cleared, and page 1 of that season loaded.
            if (object instanceof ProgramSeasonsEvent) {
                mSeasonContainer.setTag(((ProgramSeasonsEvent) object).getSeasonSelected());
                mSeasonTitle.setText(mSeasons.get(((ProgramSeasonsEvent) object).getSeasonSelected()).getLongTitle() != null ? mSeasons.get(((ProgramSeasonsEvent) object).getSeasonSelected()).getLongTitle() : getString(R.string.season_without_name));
                resetList();
                getItemsOfSelectedSeason();
            } else if (object instanceof PlayEvent) {
                PlayEvent event = (PlayEvent) object;
                if (mContext != null && event.getItem() != null) {
                    // PlayEvent is handled per section. Episodes launch by video id; search and
                    // clips launch with the event's playlist; related items and details ignore it.
                    switch (mViewSection) {
                        case EPISODES:
                            if (((BaseActivity) mContext).isCastConnected()) {
                                CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, event.getItem().getId());
                            } else {
                                PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, event.getItem().getId());
                            }
                            break;
                        case SEARCH:
                            // The video lookup runs on a new thread, and the launch runs on that
                            // thread too.
                            new Thread(() -> {
                                Item itemResume = Calls.getVideo(event.getItem().getId());
                                if (itemResume != null) {
                                    if (event.getPlaylist() != null) {
                                        for (Item i : event.getPlaylist()) {
                                            // Availability and paid flags from the freshly fetched
                                            // video are copied to every playlist item, so the
                                            // player gets current values. A null lookup launches
                                            // nothing.
                                            i.setAllowedInCountry(itemResume.isAllowedInCountry());
                                            i.setPaidContent(itemResume.isPaidContent());
                                        }
                                    }
                                    if (((BaseActivity) mContext).isCastConnected()) {
                                        CastLauncherUtils.prepareOttAndLaunchVodVideo(mContext, mProgram, event.getPlaylist(), event.getItem(), 0);
                                    } else {
                                        PlayerLauncherUtils.prepareOttAndLaunchVodVideo(mContext, mProgram, null, mSeasons, event.getPlaylist(), VodPlayer.PLAYLIST_TYPE_EPISODES, event.getItem());
                                    }
                                }
                            }).start();
                            break;
                        // Clips launch with the event's playlist as a clips playlist, and no
                        // seasons are passed.
                        case CLIPS:
                            if (((BaseActivity) mContext).isCastConnected()) {
                                CastLauncherUtils.prepareOttAndLaunchVodVideo(mContext, mProgram, event.getPlaylist(), event.getItem(), 0);
                            } else {
                                PlayerLauncherUtils.prepareOttAndLaunchVodVideo(mContext, mProgram, null, null, event.getPlaylist(), VodPlayer.PLAYLIST_TYPE_CLIPS, event.getItem());
                            }
                            break;
                    }
                }
            } else if (object instanceof FavoritesRefreshEvent) {
                FavoritesRefreshEvent event = (FavoritesRefreshEvent) object;
                // Only applies when the event's asset id equals this program's id, so favorite
                // changes made on other screens update this icon.
                if (mProgram != null && mProgram.getId().equals(event.getIdAsset())) {
                    setFav(event.isFavorite());
                }
            } else if (object instanceof VideoPrevEvent) {
                VideoPrevEvent event = (VideoPrevEvent) object;
                // Code 0 pauses the preview and keeps the player. Code 1 releases it. Other codes
                // are ignored.
                switch (event.getEvent()) {
                    case 0:
                        pausePreviewPlayer();
                        break;
                    case 1:
                        resetPreviewPlayer();
                        break;
                }
            } else if (object instanceof ProgramaSearchFragmentEvent) {
                // Stores the search URL for getSearch, then switches to the search section, which
                // reads it from this tag.
                mCleanSearch.setTag(((ProgramaSearchFragmentEvent) object).getSearchUrl());
                configureViewSection(SEARCH);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Unregisters an item adapter from download updates before the views go away, the same cleanup
     * resetList does.
     */
    @Override
    public void onDestroyView() {
        try {
            if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaItemAdapter) {
                VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener) mRecycler.getAdapter());
            }
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    /**
     * Runs each time the fragment comes back. It restores the cast button, refreshes the watch
     * button and, in the details section, the favorite icon, and updates continue-watching rows in
     * an item list.
     */
    @Override
    public void onFragmentResume() {
        setupCast();
        if (mWatch != null) {
            prepareToConfigureWatchInfo();
        }
        if(mFavImg != null && mViewSection == DETAILS ){
            prepareToGetFavorites();
        }
        if (mRecycler != null && mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaItemAdapter){
            ((ProgramaItemAdapter)mRecycler.getAdapter()).refreshSeguirViendo();
        }
    }

    /**
     * Registering here and unregistering in onStop means events are only delivered while the
     * fragment is started. The catch ignores errors from registering twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    /**
     * After this, events sent while the fragment is stopped are not delivered to it.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

    /**
     * The preview player is released whenever the fragment pauses, so it never plays in the
     * background; a new preview must be configured afterwards.
     */
    @Override
    public void onPause() {
        resetPreviewPlayer();
        super.onPause();
    }
}
