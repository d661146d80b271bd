/*
 * Fills a detail screen for one video, fetched with Calls.getVideo(initialItemId). afterViews
 * attaches cast and the fading header, then configureInitialItem fills the header, the watch
 * button and the details section in that order, and each part fetches the video again. The watch
 * button's tag holds the last fetched Item and is the only input of the watch, share and menu
 * clicks. An optional muted preview clip plays in mPlayerView with this fragment as its
 * Player.Listener; it is paused or released through VideoPrevEvent messages and released on pause.
 * Almost every step catches its own exceptions, so a failure leaves that part of the screen
 * unchanged.
 */
package es.sytenex.playradio.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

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
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Genero;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItem;
import es.sytenex.playradio.Event.VideoPrevEvent;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Player.VodPlayer;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Detail screen for a video that has no program: header art with the video's own title and promo,
 * a watch/resume button and the details section. The fragment is also the listener of its own
 * preview player.
 */
public class VideoWithoutProgramaFragment extends BaseFragment implements Player.Listener {
    /**
     * Set in afterViews from getContext and later cast to MainActivity, BaseActivity or Activity
     * by the cast and click code; a failed cast is caught and that action does nothing.
     */
    private Context mContext;

    /**
     * The public view fields are bound from outside before afterViews runs; most methods assume
     * they are set, and a null one ends up in the surrounding catch.
     */
    public TabLayout mTabLayout;
    public View mImageContainer;

    public AppBarLayout mAppBarLayout;
    public ImageView mVideoBgImage;
    public View mVideoBgGradient;
    public View mBackButton;
    public ImageView mLogoImg;
    public TextView mLogoTitle;
    public TextView mLogoSubtitle;
    public CastView mCastView;
    public CardView mPromoCard;
    public TextView mPromoText;
    public CardView mAgeRangeCard;
    public TextView mAgeRangeText;

    // Preview video player.
    public StyledPlayerView mPlayerView;
    /**
     * Becomes true once the current clip has reached STATE_READY. It gates both the fade-in and
     * the counting of finished plays.
     */
    private boolean isPlayerLoaded;
    /**
     * Null before configPreview and again after resetPreviewPlayer; the pause, play and reset
     * methods check for this before touching it.
     */
    private ExoPlayer mPlayer;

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
     * Id of the video to show. It must be set before afterViews, because every fetch on this
     * screen uses it.
     */
    public String initialItemId;

    /**
     * Result of the first fetch, used for the share label, the header and the screen-view event;
     * the watch info and the details fetch their own copy.
     */
    private Item mVideo;

    //----------------------------
    // Tab layout
    //----------------------------
    private final static int DETAILS = 0;

    /**
     * Total plays of the preview, counting the first one.
     */
    private final int PLAYER_REPEAT_TIMES = 2;
    /**
     * Starts at 1 because the first play counts, and configPreview sets it back to 1 for each new
     * clip.
     */
    private int mActualPlayerRepeatTimes = 1;

    /**
     * mContext is assigned first because setupCast and every later step read it.
     */
    public void afterViews() {
        mContext = getContext();

        setupCast();

        // Listener on scroll.
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            try {
                // If the bar sits at y 0 when expanded and at minus the scroll range when
                // collapsed, the alpha runs from 1 down to 0. For example, a range of 400 and y of
                // -100 give 1 - 0.25 = 0.75.
                float i = 1f - ((appBarLayout.getY() / mAppBarLayout.getTotalScrollRange()) * -1);
                mImageContainer.setAlpha(i);
            } catch (Exception e) {}
        });

        // Get info.
        configureInitialItem();
    }

    /**
     * Builds a muted preview player without controls. This only happens when trailer autoplay is
     * enabled (default true) and the device reports at least 500 MB of available RAM. Any
     * exception, including an empty CDN list, leaves the screen without a preview.
     */
    public void configPreview(SparkGetPreviewsResponseItem preview) {
        try {
            if (mPlayerView != null && preview != null && PreferencesManager.getBoolean("es.sytenex.playradio.autoplay_trailers", true)) {
                if (DeviceUtils.getAvaliableDeviceRAMInMB(mContext) >= 500.0) {

                    // Only the first CDN host is used. The size parameter is appended with '&', so
                    // preview.getUrl() must already carry a query string.
                    Uri uri = Uri.parse("https://" + preview.getCdns().get(0).getHostname() + preview.getUrl() + "&size=640x360");

                    // The HTTP source follows redirects between http and https and gives up after
                    // 8 seconds on connect or on read. The user agent carries the app name.
                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory()
                            .setUserAgent(Util.getUserAgent(mContext, getString(R.string.app_name)))
                            .setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(8 * 1000).setReadTimeoutMs(8 * 1000)).createMediaSource(MediaItem.fromUri(uri));

                    // Cleared before the new player starts, so the ready/ended handling and the
                    // replay count apply to this clip from scratch.
                    isPlayerLoaded = false;
                    mActualPlayerRepeatTimes = 1;

                    // Each call builds a new player and overwrites mPlayer, then registers this
                    // fragment for its state and error callbacks.
                    mPlayer = new ExoPlayer.Builder(mContext).build();
                    mPlayer.addListener(this);
                    // Kept hidden until onPlaybackStateChanged sees STATE_READY, so no empty or
                    // buffering frame is shown.
                    mPlayerView.setVisibility(View.GONE);
                    mPlayerView.setUseController(false);
                    mPlayerView.setPlayer(mPlayer);
                    // With fixed height the clip fills the view's height and its width follows the
                    // clip's aspect ratio.
                    mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    // The volume is set to 0 so the preview is silent. playWhenReady is set before
                    // prepare, so playback begins as soon as enough is buffered.
                    mPlayer.setVolume(0);
                    mPlayer.setPlayWhenReady(true);
                    mPlayer.setMediaSource(mediaSource);
                    mPlayer.prepare();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Does nothing once the player has been released, because release also sets mPlayer to null.
     */
    private void pausePreviewPlayer() {
        try {
            if (mPlayer != null) {
                // Keeps the player and its position, so playback can go on from the same point
                // later.
                mPlayer.setPlayWhenReady(false);
            }
        } catch (Exception e) {}
    }

    /**
     * Counterpart of pausePreviewPlayer; it is a no-op when mPlayer is null.
     */
    private void playPreviewPlayer() {
        try {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(true);
            }
        } catch (Exception e) {}
    }

    private void resetPreviewPlayer() {
        try {
            // Both references must be non-null or nothing is released. Nulling mPlayer turns later
            // pause/play calls into no-ops.
            if (mPlayer != null && mPlayerView != null) {
                // The view is hidden and the flag cleared before release, so a later clip starts
                // unseen and fades in again at its own STATE_READY.
                mPlayerView.setVisibility(View.GONE);
                isPlayerLoaded = false;
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {}
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        try {
            // STATE_ENDED counts only after STATE_READY has been seen. Each end seeks back to 0
            // until the counter reaches PLAYER_REPEAT_TIMES; the next end releases and hides the
            // player.
            if (Player.STATE_ENDED == state && isPlayerLoaded) {
                // With PLAYER_REPEAT_TIMES at 2: on the first end the counter goes from 1 to 2 and
                // the clip replays. On the second end 2 < 2 fails and the player is released, so
                // the clip plays twice in all.
                if (mActualPlayerRepeatTimes < PLAYER_REPEAT_TIMES) {
                    mActualPlayerRepeatTimes += 1;
                    mPlayer.seekTo(0);
                    mPlayer.setPlayWhenReady(true);
                } else {
                    resetPreviewPlayer();
                }
            } else if (Player.STATE_READY == state && !isPlayerLoaded) {
                // STATE_READY can come again after the seek back to 0, so the flag makes the view
                // show and fade in only once per clip.
                isPlayerLoaded = true;
                mPlayerView.setVisibility(View.VISIBLE);
                mPlayerView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_long));
            }
        } catch (Exception e) {}
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Any playback error drops the preview for good; nothing retries it.
        resetPreviewPlayer();
    }

    //----------------------------
    // Cast.
    //----------------------------
    private void setupCast() {
        // Runs from afterViews and again from onFragmentResume, so the cast button is tied to the
        // host activity each time the screen returns.
        if (mContext != null && mCastView != null) {
            ((MainActivity)mContext).setupCast(mCastView);
        }
    }

    //----------------------------
    // Logic configure view.
    //----------------------------
    public void configureInitialItem() {
        // Obtenemos el vídeo y se setea la información superior.
        try {
            // Calls.getVideo returns the Item directly. A null result or an exception sends the
            // user back with an error toast.
            mVideo = Calls.getVideo(initialItemId);
            if (null != mVideo) {
                try {
                    // The share button's accessibility label embeds the video title; a failure
                    // here does not stop the rest of the setup.
                    mShareImg.setContentDescription(String.format(mContext.getString(R.string.accesibility_program_share), mVideo.getTitle()));
                } catch (Exception e) {}

                // The header, the watch button and the details are filled in this order.
                // setTopInfo and configureWatchInfo catch their own errors, so a problem there
                // does not send the user back.
                setTopInfo(mVideo);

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

    private void prepareToConfigureWatchInfo() {
        // A signed-in user's saved token is checked first. configureWatchInfo runs in both
        // callbacks, so a token problem does not leave the button unset.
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
     * "Keep watching" with a progress value appears only for a logged-in user who has history for
     * this video; every other path shows "watch now" at 100.
     */
    public void configureWatchInfo() {
        try {
            // Fetched here rather than taken from mVideo, so the result does not depend on
            // configureInitialItem having run; onFragmentResume reaches this path too.
            Item video = Calls.getVideo(initialItemId);
            Api historico = null;
            int percentage = 100;

            if (null == video) {
                // The null item becomes the button's tag, so the watch, share and menu clicks then
                // do nothing.
                postConfigureWatchInfo(R.string.watch_now, percentage, null);
                return;
            }

            // Check if we must set "Keep watching" button.
            if (!GigyaUtils.isLogin()) {
                postConfigureWatchInfo(R.string.watch_now, percentage, video);
                return;
            }

            // Resume data for this video from the history call. A null result keeps "watch now" at
            // 100.
            historico = Calls.resumeHistoricId(video.getId());
            if (null == historico) {
                postConfigureWatchInfo(R.string.watch_now, percentage, video);
                return;
            }

            try {
                // The duration is divided by 1000 before comparing it with the stored progress.
                // For example, 3,600,000 gives 3600, and a progress of 900 gives (900 / 3600) *
                // 100 = 25. An empty item list throws and is caught, which leaves 100 while the
                // text still switches to "keep watching".
                float duration = (video.getDuration() / 1000);
                percentage = (int) ((historico.getPage().getItems().get(0).getMediaStatus().getProgress() / duration) * 100);
            } catch (Exception ignored) {
                // If the duration is wrong.
            }

            postConfigureWatchInfo(R.string.keep_watching, percentage, video);
        } catch (Exception e) {
            postConfigureWatchInfo(R.string.watch_now, 100, null);
        }
    }

    public void postConfigureWatchInfo(int resourceText, int progress, Item videoResponse) {
        try {
            // This tag is the only source for clickWatch, clickShare and clickMenu.
            mWatch.setTag(videoResponse);
            mWatchText.setText(resourceText);
            mWatchProgress.setProgress(progress);
            if (videoResponse != null) {
                // The header title line is set here and not in setTopInfo; a null or empty title
                // hides it.
                if (videoResponse.getTitle() != null && !videoResponse.getTitle().isEmpty()) {
                    mLogoTitle.setVisibility(View.VISIBLE);
                    mLogoTitle.setText(videoResponse.getTitle());
                } else {
                    mLogoTitle.setVisibility(View.GONE);
                }

                // Age range.
                if (videoResponse.getAgeRangeUid() != null) {
                    mAgeRangeCard.setVisibility(View.VISIBLE);
                    mAgeRangeCard.setCardBackgroundColor(AgeRangeUtils.getAgeRangeColor(videoResponse.getAgeRangeUid()));
                    mAgeRangeText.setText(AgeRangeUtils.getAgeRangeText(videoResponse.getAgeRangeUid()));
                } else {
                    mAgeRangeCard.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Without a program there is no program logo: the header shows the video's art, its promo
     * description and its promo card.
     */
    public void setTopInfo(Item videoResponse) {
        try {
            if (null != videoResponse) {
                // Set img element.
                mVideoBgImage.post(() -> {
                    try {
                        if (DeviceUtils.isTablet(mContext)) {
                            RTVEAudioGlide
                                    .with(mContext)
                                    .load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.media.example/v/%s", videoResponse.getId()), 2560, 1260))
                                    .into(mVideoBgImage);
                        } else {
                            RTVEAudioGlide
                                    .with(mContext)
                                    .load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.media.example/v/%s", videoResponse.getId()), 1080, 605))
                                    .into(mVideoBgImage);
                        }
                    } catch (Exception ignored) {
                    }
                });

                // Video preview.
                getPreview(videoResponse.getId());

                // There is no program logo. The title line next to it is filled later by
                // postConfigureWatchInfo.
                mLogoImg.setVisibility(View.GONE);

                //Logo subtitle with the promo desc.
                if (null != videoResponse.getPromoDesc()) {
                    mLogoSubtitle.setVisibility(View.VISIBLE);
                    mLogoSubtitle.setText(videoResponse.getPromoDesc());
                } else {
                    mLogoSubtitle.setVisibility(View.GONE);
                }

                // Promo info.
                mPromoCard.setVisibility(videoResponse.getPromoTitle() != null || videoResponse.getPromoText() != null ? View.VISIBLE : View.GONE);
                // The card shows when either promo field exists, and the promo title wins over the
                // promo text when both are set.
                mPromoText.setText(videoResponse.getPromoTitle() != null ? videoResponse.getPromoTitle() : videoResponse.getPromoText());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The video has only the details section.
     */
    public void configureViewSection(int section) {
        try {
            // Any other section value leaves the screen unchanged.
            if (DETAILS == section) {
                if (null != mVideo) {
                    // A screen view is reported only when mVideo is set, named with the title
                    // followed by " - Detalles".
                    AdobeMobileSingleton.getInstance().sendScreenView(mContext, mVideo.getTitle() + " - Detalles", mVideo);
                }

                // Hidden until postGetDetails has a video; with a null video it stays hidden.
                mDetailsInfoContainer.setVisibility(View.GONE);
                getDetails();
            }
        } catch (Exception ignored) {
        }
    }

    public void getDetails() {
        // Fetches the same id again. A null result leaves the details container hidden.
        Item video = Calls.getVideo(initialItemId);
        postGetDetails(video);
    }

    /**
     * Each row's title and value are shown only when the value is present. A date that does not
     * fit the pattern throws, and the outer catch then skips every row after it.
     */
    public void postGetDetails(Item video) {
        if (null != video) {
            try {
                // Made visible before the rows are filled, so a row that throws leaves the rows
                // above it visible and the ones below untouched.
                mDetailsInfoContainer.setVisibility(View.VISIBLE);

                // Emission date.
                CharSequence emissionDate = "";
                mDetailsInfoEmissionTitle.setVisibility(video.getDateOfEmission() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoEmission.setVisibility(video.getDateOfEmission() != null ? View.VISIBLE : View.GONE);
                if (null != video.getDateOfEmission()) {
                    // Input such as "05-03-2021 22:00:00" becomes "05 MAR 2021"; the month
                    // abbreviation follows the default locale.
                    DateTime emissionObj = DateTime.parse(video.getDateOfEmission(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss"));
                    emissionDate = emissionObj.toString("dd MMM yyyy").toUpperCase();
                }
                mDetailsInfoEmission.setText(emissionDate);

                // Expiration date.
                CharSequence expirationDate = "";
                mDetailsInfoExpirationDateTitle.setVisibility(video.getExpirationDate() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoExpirationDate.setVisibility(video.getExpirationDate() != null ? View.VISIBLE : View.GONE);
                if (null != video.getExpirationDate()) {
                    // Same pattern and output as the emission date, for example "05 MAR 2021".
                    DateTime expirationDateObj = DateTime.parse(video.getExpirationDate(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss"));
                    expirationDate = expirationDateObj.toString("dd MMM yyyy").toUpperCase();
                }
                mDetailsInfoExpirationDate.setText(expirationDate);

                // Channel.
                mDetailsInfoChannelTitle.setVisibility(video.getChannel() != null && video.getChannel().getTitle() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoChannel.setVisibility(video.getChannel() != null && video.getChannel().getTitle() != null ? View.VISIBLE : View.GONE);
                // The channel rows need both the channel and its title. The title is trimmed
                // before display.
                mDetailsInfoChannel.setText(video.getChannel() != null && video.getChannel().getTitle() != null ? video.getChannel().getTitle().trim() : "");

                // Age range.
                mDetailsInfoAgeTitle.setVisibility(video.getAgeRange() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoAge.setVisibility(video.getAgeRange() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoAge.setText(video.getAgeRange() != null ? video.getAgeRange().trim() : "");

                // Description.
                mDetailsInfoDescriptionTitle.setVisibility(video.getDescription() != null && !video.getDescription().equals("null") ? View.VISIBLE : View.GONE);
                // A literal "null" string counts as missing, the same as a null value. HTML tags
                // are stripped with TextUtils.stripHtml before the text is shown.
                mDetailsInfoDescription.setVisibility(video.getDescription() != null && !video.getDescription().equals("null") ? View.VISIBLE : View.GONE);
                mDetailsInfoDescription.setText(video.getDescription() != null && !video.getDescription().equals("null") ? TextUtils.stripHtml(video.getDescription()).trim() : "");

                // Duration.
                CharSequence durationText = "";
                // A duration of 0 hides the row.
                mDetailsDurationTitle.setVisibility(0 != video.getDuration() ? View.VISIBLE : View.GONE);
                mDetailsDuration.setVisibility(0 != video.getDuration() ? View.VISIBLE : View.GONE);
                // VideoDurationUtils formats the raw duration value for display.
                durationText = 0 != video.getDuration() ? VideoDurationUtils.getDurationWellFormed(video.getDuration()) : "";
                mDetailsDuration.setText(durationText);

                // Director.
                mDetailsDirectorTitle.setVisibility(video.getDirector() != null ? View.VISIBLE : View.GONE);
                mDetailsDirector.setVisibility(video.getDirector() != null ? View.VISIBLE : View.GONE);
                if (video.getDirector() != null) {
                    // Pipe-separated names are listed one per line, each trimmed: "A | B" becomes
                    // "A\nB". The same applies to producer, showman and casting.
                    String[] tokens = video.getDirector().split("\\|");
                    if (tokens != null) {
                        CharSequence director = "";
                        for (int i = 0; i < tokens.length; i++) {
                            if (i != 0) {
                                director += "\n";
                            }

                            director += tokens[i].trim();
                        }
                        // With a director such as "A | B | C" the text becomes "A\nB\nC".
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
                mDetailsGenre.setVisibility(video.getGeneros() != null ? View.VISIBLE : View.GONE);
                // The genre rows show whenever the list exists, even when every entry lacks
                // getGeneroInf, which leaves the text empty.
                if (video.getGeneros() != null) {
                    final List<Genero> genre = video.getGeneros();
                    if (genre != null) {
                        CharSequence genreString = "";
                        for (int i = 0; i < genre.size(); i++) {
                            // Entries without getGeneroInf are left out.
                            if (null != genre.get(i).getGeneroInf()) {
                                // A newline goes in only before an entry that follows one already
                                // kept. Entries "Drama", none and "Comedy" give "Drama\nComedy"
                                // with no blank line.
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
                                // Tries the vertical image first, sized to the view's width and
                                // height when the posted task runs. If that load fails, the plain
                                // video image at the same size is used instead.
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
     * Plays the tagged video on the cast device when one is connected, otherwise in the local
     * player, with no program and no playlist. Any exception shows an error toast.
     */
    public void clickWatch() {
        try {
            // The tag is set by postConfigureWatchInfo. Before that, or when it holds null, a
            // click does nothing.
            if (mContext != null && mWatch.getTag() != null && mWatch.getTag() instanceof Item) {
                Item video = (Item) mWatch.getTag();
                if (((BaseActivity) mContext).isCastConnected()) {
                    CastLauncherUtils.prepareOttAndLaunchVodVideo(mContext, null, null, video, 0);
                } else {
                    PlayerLauncherUtils.prepareOttAndLaunchVodVideo(mContext, null, null, null, null, VodPlayer.PLAYLIST_TYPE_NONE, video);
                }
            }
        } catch (Exception ignored) {
            try {
                // The toast needs the context to be an Activity; if showing it also fails, nothing
                // is shown.
                MaterialToast.makeText((Activity) mContext, R.string.error_init_player, Toast.LENGTH_LONG).setBackgroundColor(Color.parseColor("#E2E2E2")).show();
            } catch (Exception e) {}
        }
    }

    public void clickBack() {
        // Goes back through MainActivity. Any other host makes the cast throw, and that is
        // ignored.
        try {
            ((MainActivity) mContext).onBackPressed();
        } catch (Exception ignored) {
        }
    }

    public void clickShare() {
        try {
            // Shares the tagged Item, so sharing works only after the watch info has been set with
            // a video.
            if (mWatch != null && mWatch.getTag() != null && mWatch.getTag() instanceof Item) {
                ShareUtils.shareApiItem(mContext, (Item) mWatch.getTag());
            }
        } catch (Exception ignored) {
        }
    }

    public void clickMenu() {
        try {
            // Opens the host's multimedia menu for the tagged video; this needs MainActivity as
            // host.
            if (mContext != null && mWatch.getTag() != null && mWatch.getTag() instanceof Item) {
                Item video = (Item) mWatch.getTag();
                ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(video, true);
            }
        } catch (Exception ignored) {
        }
    }

    public void showErrorGetInfo() {
        try {
            // Leaves the screen first and then shows the error toast. Both use mContext, so
            // afterViews must already have run.
            clickBack();

            MaterialToast.makeText((Activity) mContext, R.string.error_get_info_element, Toast.LENGTH_LONG).setBackgroundColor(Color.parseColor("#E2E2E2")).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Delivered on the main thread, and only while the fragment is registered between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        try {
            // Other event types are ignored. EVENT_PAUSE keeps the player for a later resume,
            // while EVENT_RESET releases it.
            if (event instanceof VideoPrevEvent) {
                VideoPrevEvent ev = (VideoPrevEvent) event;

                switch (ev.getEvent()) {
                    case VideoPrevEvent.EVENT_PAUSE:
                        pausePreviewPlayer();
                        break;
                    case VideoPrevEvent.EVENT_RESET:
                        resetPreviewPlayer();
                        break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onFragmentResume() {
        // Attaches the cast button to the host again on every return to this screen.
        setupCast();

        // mWatch is null while the views are not bound, and then nothing is rebuilt.
        if (mWatch != null) {
            // Rebuilt on every return, since playback in between may have moved the resume point.
            prepareToConfigureWatchInfo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // EventBus throws when the same subscriber registers twice, and the catch keeps
            // onStart from failing on that.
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Paired with the register call in onStart, so events stop arriving once the fragment
            // is stopped.
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        // Released before super.onPause, so the clip does not play on behind other screens.
        // onFragmentResume does not build it again.
        resetPreviewPlayer();
        super.onPause();
    }

    /**
     * The body is empty, so setTopInfo's call starts no preview here; configPreview is the method
     * that builds a player from a preview item.
     */
    public void getPreview(String id) {
        // No preview by default.
    }
}
