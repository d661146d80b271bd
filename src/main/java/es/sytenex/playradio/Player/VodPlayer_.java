/*
 * Extends VodPlayer so that the vod_player layout is bound to its view fields, its controls get
 * click handlers, and a set of VodPlayer methods run either on the main thread or on a background
 * executor. In onCreate the activity makes its own OnViewChangedNotifier the current one,
 * registers itself as a listener, runs the superclass onCreate and then restores the earlier
 * notifier. The setContentView call that follows fires that notifier, so onViewChanged looks up
 * every view, sets the listeners and calls afterViews. The overridden UI methods post the
 * superclass body to the main thread, while the license, token, URL and season lookups run the
 * superclass body on a background thread. Because of virtual dispatch, a background body that
 * calls one of the UI overrides is handed back to the main thread. IntentBuilder_ builds the
 * launch intent from a Context or from a support Fragment.
 */
package es.sytenex.playradio.Player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.CustomObject.PlayerTrack;
import es.sytenex.playradio.Database.Tables.VideoDownloaded;
import es.sytenex.playradio.R;
import es.sytenex.playradio.View.CastView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VodPlayer_ extends VodPlayer
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Belongs to this activity alone. Each setContentView override fires it, and this activity is
     * its only listener, added in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds beans keyed by their exact Class object, for the BeanHolder contract.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the static current one so that
        // registerOnViewChangedListener in init_ attaches to it. The previous notifier is kept so
        // it can be put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration has to happen while the swap is in effect. If it happened after the
        // restore, the listener would go to whatever notifier was current before, and
        // onViewChanged would never fire for this activity.
        init_(savedInstanceState);
        // The superclass onCreate runs before any view is bound, so every view field and click
        // listener is still null at this point.
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so an outer component that was mid-setup
        // keeps receiving its own registrations.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here goes through the overridden setContentView, which fires the notifier.
        // That leads to onViewChanged, the listener wiring and afterViews, in that order.
        setContentView(R.layout.vod_player);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null when the layout has no view with that id. That is why onViewChanged
        // null-checks every view before attaching a listener.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this activity to the current notifier. onCreate has just made that
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is set first so the lookups in onViewChanged can find its views. Each call
        // rebinds every field, replaces the listeners and runs afterViews again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a builder for an intent that targets VodPlayer_ itself, so the view binding and
     * thread routing below take effect in the launched activity.
     */
    public static es.sytenex.playradio.Player.VodPlayer_.IntentBuilder_ intent(Context context) {
        return new es.sytenex.playradio.Player.VodPlayer_.IntentBuilder_(context);
    }

    /**
     * Same as the Context variant, but the Fragment is kept so that a result from startForResult
     * is delivered to the fragment.
     */
    public static es.sytenex.playradio.Player.VodPlayer_.IntentBuilder_ intent(Fragment supportFragment) {
        return new es.sytenex.playradio.Player.VodPlayer_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T> T getBean(Class<T> clazz) {
        // Returns null when no bean was stored under exactly this class. A bean stored under a
        // superclass or an interface key is not found by a subclass key.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        // Storing a second bean under the same class replaces the first.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout declares that id with a compatible view type; otherwise the
        // cast throws ClassCastException. An id missing from the layout leaves the field null.
        mCastView = ((CastView) hasViews.internalFindViewById(R.id.castview));
        mPlayerView = ((StyledPlayerView) hasViews.internalFindViewById(R.id.player_view));
        mPlayerShadow = hasViews.internalFindViewById(R.id.player_shadow);
        mRoot = hasViews.internalFindViewById(R.id.root);
        mAgeRangeCard = ((CardView) hasViews.internalFindViewById(R.id.age_range_card));
        mAgeRangeText = ((TextView) hasViews.internalFindViewById(R.id.age_range_text));
        mTitleContainer = hasViews.internalFindViewById(R.id.title_container);
        mLogo = ((ImageView) hasViews.internalFindViewById(R.id.logo));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mSubtitle = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
        mTopEndContainer = hasViews.internalFindViewById(R.id.top_end_container);
        mControlsContainer = hasViews.internalFindViewById(R.id.controls_container);
        mPrev = ((ImageView) hasViews.internalFindViewById(R.id.prev));
        mMinus = ((ImageView) hasViews.internalFindViewById(R.id.minus));
        mPlay = ((ImageView) hasViews.internalFindViewById(R.id.play));
        mMore = ((ImageView) hasViews.internalFindViewById(R.id.more));
        mNext = ((ImageView) hasViews.internalFindViewById(R.id.next));
        mEpisodes = hasViews.internalFindViewById(R.id.episodes);
        mEpisodesText = ((TextView) hasViews.internalFindViewById(R.id.episodes_text));
        mVideoProgressSeekInfoContainer = hasViews.internalFindViewById(R.id.video_progress_seek_info_container);
        mPipButton = ((ImageView) hasViews.internalFindViewById(R.id.pip_button));
        mProgress = ((TextView) hasViews.internalFindViewById(R.id.progress));
        mDuration = ((TextView) hasViews.internalFindViewById(R.id.duration));
        mSeekBar = ((AppCompatSeekBar) hasViews.internalFindViewById(R.id.seekbar));
        mBottomContainer = hasViews.internalFindViewById(R.id.bottom_container);
        mPreviewImage = ((ImageView) hasViews.internalFindViewById(R.id.previewImage));
        mEndContainer = hasViews.internalFindViewById(R.id.end_container);
        mVideoFormatInfo = ((TextView) hasViews.internalFindViewById(R.id.video_format_info));
        mVodIncludesShadow = hasViews.internalFindViewById(R.id.vod_includes_shadow);
        mBuffer = hasViews.internalFindViewById(R.id.buffer);
        mLoading = hasViews.internalFindViewById(R.id.loading);
        mEpisodesSelectorInclude = hasViews.internalFindViewById(R.id.vod_episodes_selector_include);
        mEpisodesSelectorList = ((RecyclerView) hasViews.internalFindViewById(R.id.vod_episodes_selector_list));
        mEpisodesSelectorSeasonContainer = hasViews.internalFindViewById(R.id.vod_episodes_selector_season_container);
        mEpisodesSelectorSeasonContainerTitle = ((TextView) hasViews.internalFindViewById(R.id.vod_episodes_selector_season_title));
        mVodSeasonsInclude = hasViews.internalFindViewById(R.id.vod_seasons_include);
        mVodSeasonsWheelPicker = ((WheelPicker) hasViews.internalFindViewById(R.id.vod_seasons_wheel_picker));
        mVodTrackSelectorInclude = hasViews.internalFindViewById(R.id.vod_track_selector_include);
        mVodTrackSelectorAudioList = ((RecyclerView) hasViews.internalFindViewById(R.id.vod_track_selector_audio_list));
        mVodTrackSelectorSubtitleList = ((RecyclerView) hasViews.internalFindViewById(R.id.vod_track_selector_subtitle_list));
        mVodQualitySelectorInclude = hasViews.internalFindViewById(R.id.vod_quality_selector_include);
        mVodQualitySelectorList = ((RecyclerView) hasViews.internalFindViewById(R.id.vod_quality_selector_list));
        mVodMenuInclude = hasViews.internalFindViewById(R.id.vod_menu_include);
        mVodMenuShare = hasViews.internalFindViewById(R.id.vod_menu_share);
        mVodMenuDownload = hasViews.internalFindViewById(R.id.vod_menu_download);
        mVodMenuListAdd = hasViews.internalFindViewById(R.id.vod_menu_list_add);
        mVodMenuListAddText = ((TextView) hasViews.internalFindViewById(R.id.vod_menu_list_add_text));
        mVodMenuListAddIcon = ((ImageView) hasViews.internalFindViewById(R.id.vod_menu_list_add_icon));
        mVodMenuDownloadText = ((TextView) hasViews.internalFindViewById(R.id.vod_menu_download_text));
        mVodMenuDownloadIcon = ((ImageView) hasViews.internalFindViewById(R.id.vod_menu_download_icon));
        // These views are only needed to attach click handlers, so they stay local rather than
        // becoming fields.
        View view_watch_credits = hasViews.internalFindViewById(R.id.watch_credits);
        View view_next_chapter = hasViews.internalFindViewById(R.id.next_chapter);
        View view_subtitles = hasViews.internalFindViewById(R.id.subtitles);
        View view_config = hasViews.internalFindViewById(R.id.config);
        View view_menu = hasViews.internalFindViewById(R.id.menu);
        View view_close = hasViews.internalFindViewById(R.id.close);
        View view_end_container_close = hasViews.internalFindViewById(R.id.end_container_close);
        View view_vod_episodes_selector_close = hasViews.internalFindViewById(R.id.vod_episodes_selector_close);
        View view_vod_seasons_accept = hasViews.internalFindViewById(R.id.vod_seasons_accept);
        View view_vod_seasons_cancel = hasViews.internalFindViewById(R.id.vod_seasons_cancel);
        View view_vod_seasons_close = hasViews.internalFindViewById(R.id.vod_seasons_close);
        View view_vod_track_selector_close = hasViews.internalFindViewById(R.id.vod_track_selector_close);
        View view_vod_quality_selector_close = hasViews.internalFindViewById(R.id.vod_quality_selector_close);
        View view_vod_menu_close = hasViews.internalFindViewById(R.id.vod_menu_close);
        // Each listener is attached only if its view exists, so a layout that leaves out a control
        // skips that control's wiring instead of throwing.
        if (mPlay!= null) {
            mPlay.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The clicked view goes to ViewInstrumentation before the activity's handler
                    // runs, and every listener below follows the same order.
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickPlayPause();
                }

            }
            );
        }
        if (mNext!= null) {
            mNext.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickNext();
                }

            }
            );
        }
        if (mPrev!= null) {
            mPrev.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickPrev();
                }

            }
            );
        }
        if (mMore!= null) {
            mMore.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickMore();
                }

            }
            );
        }
        if (mMinus!= null) {
            mMinus.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickMinus();
                }

            }
            );
        }
        if (view_watch_credits!= null) {
            view_watch_credits.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickWatchCredits();
                }

            }
            );
        }
        if (view_next_chapter!= null) {
            view_next_chapter.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickNextChapter();
                }

            }
            );
        }
        if (view_subtitles!= null) {
            view_subtitles.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickSubtitles();
                }

            }
            );
        }
        if (view_config!= null) {
            view_config.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickConfig();
                }

            }
            );
        }
        if (view_menu!= null) {
            view_menu.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickMenu();
                }

            }
            );
        }
        // The root container gets its own handler. A clickable child consumes its own click, so
        // clickRoot fires only for taps that no child handles.
        if (mRoot!= null) {
            mRoot.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickRoot();
                }

            }
            );
        }
        // This is the one handler that receives the clicked view; the others call argument-less
        // methods.
        if (mPipButton!= null) {
            mPipButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickPipButton(view);
                }

            }
            );
        }
        if (mEpisodes!= null) {
            mEpisodes.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickEpisodes();
                }

            }
            );
        }
        if (view_close!= null) {
            view_close.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickClose();
                }

            }
            );
        }
        if (view_end_container_close!= null) {
            view_end_container_close.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickEndContainerClose();
                }

            }
            );
        }
        // The season container in the episodes selector is clickable too, and it routes to its own
        // handler rather than to a close action.
        if (mEpisodesSelectorSeasonContainer!= null) {
            mEpisodesSelectorSeasonContainer.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickEpisodesSelectorSeasonContainer();
                }

            }
            );
        }
        if (view_vod_episodes_selector_close!= null) {
            view_vod_episodes_selector_close.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickEpisodesSelectorClose();
                }

            }
            );
        }
        if (view_vod_seasons_accept!= null) {
            view_vod_seasons_accept.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickVodSeasonsAccept();
                }

            }
            );
        }
        if (view_vod_seasons_cancel!= null) {
            view_vod_seasons_cancel.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickVodSeasonsCancel();
                }

            }
            );
        }
        // This handler calls clickVoidSeasonsClose, which differs from the accept and cancel
        // handlers above.
        if (view_vod_seasons_close!= null) {
            view_vod_seasons_close.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickVoidSeasonsClose();
                }

            }
            );
        }
        if (view_vod_track_selector_close!= null) {
            view_vod_track_selector_close.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickTrackSelectorClose();
                }

            }
            );
        }
        if (view_vod_quality_selector_close!= null) {
            view_vod_quality_selector_close.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickQualitySelectorClose();
                }

            }
            );
        }
        if (mVodMenuListAdd!= null) {
            mVodMenuListAdd.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickVodMenuListAdd();
                }

            }
            );
        }
        if (mVodMenuDownload!= null) {
            mVodMenuDownload.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickVodMenuDownload();
                }

            }
            );
        }
        if (mVodMenuShare!= null) {
            mVodMenuShare.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickVodMenuShare();
                }

            }
            );
        }
        if (view_vod_menu_close!= null) {
            view_vod_menu_close.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VodPlayer_ .this.clickVodMenuClose();
                }

            }
            );
        }
        // Runs only after every field is assigned and every listener set, so afterViews can rely
        // on the bound views. It runs again on each later setContentView call.
        afterViews();
    }

    /**
     * Builds the intent that launches VodPlayer_ and starts it from an Activity, a Fragment or any
     * other Context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<es.sytenex.playradio.Player.VodPlayer_.IntentBuilder_>
    {

        /**
         * Null when the builder was made from a Context. startForResult uses this to pick its
         * branch.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VodPlayer_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because getActivity supplies the context for the
            // intent.
            super(fragment.getActivity(), VodPlayer_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-built intent is started through the fragment, so the result comes back to
            // that fragment under requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    // From an Activity context, the request code and any options set on the
                    // builder (lastOptions) go through ActivityCompat.
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so requestCode is
                    // dropped and the activity is simply started.
                    context.startActivity(intent);
                }
            }
            // Returned in every branch so the caller can chain post-start steps on the same
            // context.
            return new PostActivityStarter(context);
        }

    }
    /**
     * Posts the superclass body to the main-thread handler instead of running it inline, so it can
     * be called from any thread. A caller already on the main thread sees the effect only after
     * its current task returns.
     */
    @Override
    public void showIndeterminateProgressDialog(final boolean show) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // VodPlayer_.super is required here. Calling the method on this would reach this
                // override again and post a new task indefinitely.
                VodPlayer_.super.showIndeterminateProgressDialog(show);
            }

        }
        , 0);
    }

    /**
     * The argument is captured by the Runnable, which is why it is final. The superclass receives
     * the same reference when the task runs.
     */
    @Override
    public void playVideoDownloaded(final VideoDownloaded videoDownloaded) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.playVideoDownloaded(videoDownloaded);
            }

        }
        , 0);
    }

    /**
     * All five arguments are passed to the superclass unchanged once the task reaches the main
     * thread.
     */
    @Override
    public void playDrmVideo(final String drmLicenseUrl, final String idAsset, final String uid, final String uids, final String uidst) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.playDrmVideo(drmLicenseUrl, idAsset, uid, uids, uidst);
            }

        }
        , 0);
    }

    /**
     * The subtitle list is captured by reference, so changes made to it before the task runs are
     * visible to the superclass body.
     */
    @Override
    public void playZotanerVideo(final String url, final List<Item> subtitleItems, final String idAsset, final String uid, final String uids, final String uidst) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.playZotanerVideo(url, subtitleItems, idAsset, uid, uids, uidst);
            }

        }
        , 0);
    }

    /**
     * Returns before the video is actually paused. The pause happens when the main thread
     * processes the posted task.
     */
    @Override
    public void pauseVideo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.pauseVideo();
            }

        }
        , 0);
    }

    /**
     * Queued with no delay. When several player calls are posted from one thread, they run in the
     * order they were posted.
     */
    @Override
    public void resumeVideo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.resumeVideo();
            }

        }
        , 0);
    }

    /**
     * nextVideo and prevVideo both defer their superclass body, so a rapid series of clicks queues
     * one step per call.
     */
    @Override
    public void nextVideo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.nextVideo();
            }

        }
        , 0);
    }

    @Override
    public void prevVideo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.prevVideo();
            }

        }
        , 0);
    }

    /**
     * The audio id is captured at call time, and the track adapter is configured later on the main
     * thread.
     */
    @Override
    public void configurePlayerTrackAdapter(final String audioPurposeId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.configurePlayerTrackAdapter(audioPurposeId);
            }

        }
        , 0);
    }

    @Override
    public void refreshButtonEpisodes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.refreshButtonEpisodes();
            }

        }
        , 0);
    }

    @Override
    public void refreshButtonBackPrev() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.refreshButtonBackPrev();
            }

        }
        , 0);
    }

    /**
     * Both flags are read when the call is made. If several calls are queued, the one posted last
     * decides the final visibility.
     */
    @Override
    public void setViewsVisibility(final boolean visibility, final boolean animated) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.setViewsVisibility(visibility, animated);
            }

        }
        , 0);
    }

    /**
     * Follows the same posting rule as setViewsVisibility, so the two can be queued together in a
     * fixed order.
     */
    @Override
    public void setEndContainerVisibility(final boolean visibility, final boolean animated) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.setEndContainerVisibility(visibility, animated);
            }

        }
        , 0);
    }

    /**
     * Background code can call this directly, because the error display and exit are moved onto
     * the main thread.
     */
    @Override
    public void showVideoErrorAndExit() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.showVideoErrorAndExit();
            }

        }
        , 0);
    }

    /**
     * Same routing as showVideoErrorAndExit, used by the superclass for its rights-specific error
     * path.
     */
    @Override
    public void showVideoErrorRightsAndExit() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.showVideoErrorRightsAndExit();
            }

        }
        , 0);
    }

    /**
     * This is often toggled by player state changes; posting keeps every visibility change on the
     * main thread.
     */
    @Override
    public void setBufferVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.setBufferVisibility(visible);
            }

        }
        , 0);
    }

    /**
     * Teardown is deferred. Code that runs after this call returns can still use the player until
     * the posted task executes.
     */
    @Override
    public void finalizePlayer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.finalizePlayer();
            }

        }
        , 0);
    }

    @Override
    public void showEpisodesSelectorWithoutSeasons() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.showEpisodesSelectorWithoutSeasons();
            }

        }
        , 0);
    }

    @Override
    public void showEpisodesSelectorWithSeasons() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.showEpisodesSelectorWithSeasons();
            }

        }
        , 0);
    }

    /**
     * The season and the episode list are captured together, so the superclass body sees the pair
     * as it was at call time.
     */
    @Override
    public void configureEpisodesSelectorList(final Item season, final List<Item> episodes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.configureEpisodesSelectorList(season, episodes);
            }

        }
        , 0);
    }

    @Override
    public void resetEpisodedSelectorList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.resetEpisodedSelectorList();
            }

        }
        , 0);
    }

    /**
     * The position is captured at call time. It should refer to the list set by an earlier
     * configureEpisodesSelectorList, because that task is posted first and so runs first.
     */
    @Override
    public void episodesSelectorListScrollToPosition(final int position) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.episodesSelectorListScrollToPosition(position);
            }

        }
        , 0);
    }

    @Override
    public void hideEpisodesSelector() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.hideEpisodesSelector();
            }

        }
        , 0);
    }

    /**
     * Takes the season as well as the flag, so the wheel picker can be set up for that season on
     * the main thread.
     */
    @Override
    public void setVisibilityOfSeasons(final Item season, final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.setVisibilityOfSeasons(season, visible);
            }

        }
        , 0);
    }

    /**
     * The audio and subtitle lists arrive together with the flag, and one task applies them all.
     */
    @Override
    public void setVisibilityOfTrackSelector(final List<PlayerTrack> audioPlayerTrackList, final List<PlayerTrack> subtitlePlayerTrackList, final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.setVisibilityOfTrackSelector(audioPlayerTrackList, subtitlePlayerTrackList, visible);
            }

        }
        , 0);
    }

    @Override
    public void setVisibilityOfQualitySelector(final List<PlayerTrack> qualityPlayerTrackList, final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.setVisibilityOfQualitySelector(qualityPlayerTrackList, visible);
            }

        }
        , 0);
    }

    @Override
    public void setVisibilityOfVodMenu(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.setVisibilityOfVodMenu(visible);
            }

        }
        , 0);
    }

    /**
     * The boolean picks the text and icon for the list-add menu entry; the superclass does the
     * work on the main thread.
     */
    @Override
    public void setVodMenuListAddTextIcon(final boolean idAdded) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.setVodMenuListAddTextIcon(idAdded);
            }

        }
        , 0);
    }

    @Override
    public void setVodMenuListAddVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.setVodMenuListAddVisibility(visible);
            }

        }
        , 0);
    }

    /**
     * Refreshes the download entry of the menu on the main thread, so a background download check
     * can call it directly.
     */
    @Override
    public void refreshMenuDownloadInclude() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VodPlayer_.super.refreshMenuDownloadInclude();
            }

        }
        , 0);
    }

    /**
     * Runs the superclass body on a BackgroundExecutor thread and returns at once. License checks
     * therefore never block the caller, including the main thread.
     */
    @Override
    public void checkVideoDownloadedLicense(final VideoDownloaded videoDownloaded) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // VodPlayer_.super targets the superclass body; calling this method on this
                    // would only schedule another background task.
                    VodPlayer_.super.checkVideoDownloadedLicense(videoDownloaded);
                } catch (Throwable e) {
                    // The executor would otherwise swallow the Throwable. Forwarding it to the
                    // default handler makes a background failure act like an uncaught exception on
                    // this thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The token lookup runs in the background. When the superclass then calls playDrmVideo,
     * dispatch reaches the override above, which posts playback back to the main thread.
     */
    @Override
    public void getDrmPlayTokenAndPlayVideo(final String idAsset, final String uid, final String uids, final String uidst) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VodPlayer_.super.getDrmPlayTokenAndPlayVideo(idAsset, uid, uids, uidst);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Follows the same route as the DRM path: the URL is fetched in the background, and a call to
     * playZotanerVideo from the superclass is posted to the main thread.
     */
    @Override
    public void getZotanerUrlAndPlayVideo(final String id, final String idAsset, final String uid, final String uids, final String uidst) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VodPlayer_.super.getZotanerUrlAndPlayVideo(id, idAsset, uid, uids, uidst);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The season's items are loaded off the main thread. Updating the episodes list through
     * configureEpisodesSelectorList then goes back to the main thread.
     */
    @Override
    public void getItemsOfSeason(final Item season) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VodPlayer_.super.getItemsOfSeason(season);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
