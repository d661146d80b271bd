/*
 * Extends the video detail fragment so that its arguments, views, click handlers and threading are
 * set up without the base class doing it. onCreate reads the initial item id from the arguments
 * and registers this fragment with its own view-change notifier. onCreateView keeps the root view,
 * and onViewCreated fires that notifier, which runs onViewChanged to look up every widget, attach
 * four click listeners and then call afterViews. Overridden work methods either post the inherited
 * body to the main thread or run it on a background executor. onDestroyView drops every view
 * reference so none outlives the view hierarchy.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItem;
import es.sytenex.playradio.R;
import es.sytenex.playradio.View.CastView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds lookup, injection and thread dispatch to the base fragment; the nested builder creates
 * instances of this subclass, so the argument injection in onCreate takes place.
 */
public final class VideoWithoutProgramaFragment_
        extends VideoWithoutProgramaFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument key for the initial item id; the builder writes the same literal, so both must stay
     * identical for injectFragmentArguments_ to find the value.
     */
    public final static String INITIAL_ITEM_ID_ARG = "initialItemId";
    /**
     * Root view, held from onCreateView until onDestroyView; internalFindViewById looks up widgets
     * only through this field, so lookups return null outside that window.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance; init_ registers the fragment on it, and onViewCreated fires
     * it once per created view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance bean map keyed by class; putBean overwrites an earlier bean of the same class,
     * and getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = (new HashMap<Class<?> , Object>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one, so that
        // registerOnViewChangedListener inside init_ attaches to it, and then restores the
        // previous notifier so later registrations elsewhere are not redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so initialItemId is already filled from the arguments
        // when the base onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no root view exists yet or it has been destroyed. The cast is
        // unchecked, so a widget of another type fails only at the caller's cast in onViewChanged.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may return its own view; only when it returns null is the fixed layout
        // inflated, with attachToRoot false because the fragment manager attaches the returned
        // view itself.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.video_without_programa_arte_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base onDestroyView runs first, while the fields still point at views; afterwards
        // every reference set in onViewChanged, including the two showman aliases, is cleared.
        super.onDestroyView();
        this.contentView_ = null;
        this.mCastView = null;
        this.mImageContainer = null;
        this.mVideoBgImage = null;
        this.mVideoBgGradient = null;
        this.mPlayerView = null;
        this.mLogoImg = null;
        this.mLogoTitle = null;
        this.mLogoSubtitle = null;
        this.mAppBarLayout = null;
        this.mBackButton = null;
        this.mTabLayout = null;
        this.mDetailsInfoContainer = null;
        this.mDetailsInfoImg = null;
        this.mShareImg = null;
        this.mDetailsInfoEmissionTitle = null;
        this.mDetailsInfoEmission = null;
        this.mDetailsInfoExpirationDateTitle = null;
        this.mDetailsInfoExpirationDate = null;
        this.mDetailsInfoShowManTitle = null;
        this.mDetailsInfoShowMan = null;
        this.mDetailsDirectorTitle = null;
        this.mDetailsDirector = null;
        this.mDetailsProducedByTitle = null;
        this.mDetailsProducedBy = null;
        this.mDetailsShowmanTitle = null;
        this.mDetailsShowman = null;
        this.mDetailsCastingTitle = null;
        this.mDetailsCasting = null;
        this.mDetailsGenreTitle = null;
        this.mDetailsGenre = null;
        this.mDetailsInfoChannelTitle = null;
        this.mDetailsInfoChannel = null;
        this.mDetailsInfoAgeTitle = null;
        this.mDetailsInfoAge = null;
        this.mDetailsInfoDescriptionTitle = null;
        this.mDetailsInfoDescription = null;
        this.mDetailsDurationTitle = null;
        this.mDetailsDuration = null;
        this.mWatch = null;
        this.mWatchProgress = null;
        this.mWatchText = null;
        this.mAgeRangeCard = null;
        this.mAgeRangeText = null;
        this.mPromoCard = null;
        this.mPromoText = null;
    }

    /**
     * Called from onCreate while this fragment's notifier is current; it registers the listener
     * and then copies the arguments into fields.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the HasViews source, so every lookup goes
        // through contentView_, which onCreateView has already set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments; see FragmentBuilder_.
     */
    public static VideoWithoutProgramaFragment_.FragmentBuilder_ builder() {
        return new VideoWithoutProgramaFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T >T getBean(Class<T> clazz) {
        // Unchecked cast of the stored bean; it returns null when nothing was put for the class.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the current layout, and each cast
        // throws ClassCastException when the widget has a different type.
        mCastView = ((CastView) hasViews.internalFindViewById(R.id.castview));
        mImageContainer = hasViews.internalFindViewById(R.id.image_container);
        mVideoBgImage = ((ImageView) hasViews.internalFindViewById(R.id.video_bg_img));
        mVideoBgGradient = hasViews.internalFindViewById(R.id.video_bg_gradient);
        mPlayerView = ((StyledPlayerView) hasViews.internalFindViewById(R.id.video_player_view));
        mLogoImg = ((ImageView) hasViews.internalFindViewById(R.id.logo_img));
        mLogoTitle = ((TextView) hasViews.internalFindViewById(R.id.logo_title));
        mLogoSubtitle = ((TextView) hasViews.internalFindViewById(R.id.logo_subtitle));
        mAppBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.app_bar_layout));
        mBackButton = hasViews.internalFindViewById(R.id.back);
        mTabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        mDetailsInfoContainer = hasViews.internalFindViewById(R.id.details_info_container);
        mDetailsInfoImg = ((ImageView) hasViews.internalFindViewById(R.id.details_info_img));
        mShareImg = ((ImageView) hasViews.internalFindViewById(R.id.share));
        mDetailsInfoEmissionTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_emission_title));
        mDetailsInfoEmission = ((TextView) hasViews.internalFindViewById(R.id.details_info_emission));
        mDetailsInfoExpirationDateTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_expiration_date_title));
        mDetailsInfoExpirationDate = ((TextView) hasViews.internalFindViewById(R.id.details_info_expiration_date));
        mDetailsInfoShowManTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_showman_title));
        mDetailsInfoShowMan = ((TextView) hasViews.internalFindViewById(R.id.details_info_showman));
        mDetailsDirectorTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_director_title));
        mDetailsDirector = ((TextView) hasViews.internalFindViewById(R.id.details_info_director));
        mDetailsProducedByTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_producedby_title));
        mDetailsProducedBy = ((TextView) hasViews.internalFindViewById(R.id.details_info_producedby));
        mDetailsCastingTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_casting_title));
        mDetailsCasting = ((TextView) hasViews.internalFindViewById(R.id.details_info_casting));
        mDetailsGenreTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_genre_title));
        mDetailsGenre = ((TextView) hasViews.internalFindViewById(R.id.details_info_genre));
        mDetailsInfoChannelTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_channel_title));
        mDetailsInfoChannel = ((TextView) hasViews.internalFindViewById(R.id.details_info_channel));
        mDetailsInfoAgeTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_age_title));
        mDetailsInfoAge = ((TextView) hasViews.internalFindViewById(R.id.details_info_age));
        mDetailsInfoDescriptionTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_description_title));
        mDetailsInfoDescription = ((TextView) hasViews.internalFindViewById(R.id.details_info_description));
        mDetailsDurationTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_duration_title));
        mDetailsDuration = ((TextView) hasViews.internalFindViewById(R.id.details_info_duration));
        mWatch = ((CardView) hasViews.internalFindViewById(R.id.watch));
        mWatchProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.watch_progress));
        mWatchText = ((TextView) hasViews.internalFindViewById(R.id.watch_text));
        mAgeRangeCard = ((CardView) hasViews.internalFindViewById(R.id.age_range_card));
        mAgeRangeText = ((TextView) hasViews.internalFindViewById(R.id.age_range_text));
        mPromoCard = ((CardView) hasViews.internalFindViewById(R.id.promo_card));
        mPromoText = ((TextView) hasViews.internalFindViewById(R.id.promo_text));
        // The menu view is only needed to attach its listener, so it is kept in a local rather
        // than a field.
        View view_menu = hasViews.internalFindViewById(R.id.menu);
        // Each listener is attached only when its view was found, so a layout without that id
        // simply has no handler for it.
        if (mWatch!= null) {
            mWatch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoWithoutProgramaFragment_.this.clickWatch();
                }

            });
        }
        if (view_menu != null) {
            // A tap on the menu view calls clickMenu on this fragment.
            view_menu.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoWithoutProgramaFragment_.this.clickMenu();
                }

            });
        }
        if (mShareImg!= null) {
            // A tap on the share image calls clickShare.
            mShareImg.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoWithoutProgramaFragment_.this.clickShare();
                }

            });
        }
        if (mBackButton!= null) {
            // A tap on the back view calls clickBack.
            mBackButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoWithoutProgramaFragment_.this.clickBack();
                }

            });
        }
        // The two showman fields are aliases of the info showman views found above, so both names
        // refer to the same TextView instances.
        this.mDetailsShowmanTitle = mDetailsInfoShowManTitle;
        this.mDetailsShowman = this.mDetailsInfoShowMan;
        // afterViews runs last, after every field and listener is in place, so it can use any of
        // them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments bundle, or no entry for the key, initialItemId keeps whatever value
        // the base class gives it.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(INITIAL_ITEM_ID_ARG)) {
                initialItemId = args_.getString(INITIAL_ITEM_ID_ARG);
            }
        }
    }

    @Override
    public void configPreview(final SparkGetPreviewsResponseItem preview) {
        // Posts the inherited body to the main thread with no delay; callers on a background
        // thread can call it, and the call returns before the UI changes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoWithoutProgramaFragment_.super.configPreview(preview);
            }
        }
        , 0);
    }

    @Override
    public void postConfigureWatchInfo(final int resourceText, final int progress, final Item videoResponse) {
        // Same main-thread posting; the three parameters are final so the runnable can capture
        // them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoWithoutProgramaFragment_.super.postConfigureWatchInfo(resourceText, progress, videoResponse);
            }
        }
        , 0);
    }

    @Override
    public void setTopInfo(final Item videoResponse) {
        // The top info is applied on the main thread with the captured item.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoWithoutProgramaFragment_.super.setTopInfo(videoResponse);
            }
        }
        , 0);
    }

    @Override
    public void configureViewSection(final int section) {
        // The section change is applied on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoWithoutProgramaFragment_.super.configureViewSection(section);
            }
        }
        , 0);
    }

    @Override
    public void postGetDetails(final Item data) {
        // Details received from getDetails are applied to the views on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoWithoutProgramaFragment_.super.postGetDetails(data);
            }
        }
        , 0);
    }

    @Override
    public void showErrorGetInfo() {
        // The error display is posted to the main thread, so background loaders can call it
        // directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoWithoutProgramaFragment_.super.showErrorGetInfo();
            }
        }
        , 0);
    }

    @Override
    public void configureInitialItem() {
        // Runs the inherited body on the background executor and returns at once, so callers must
        // not expect the item to be configured when this call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VideoWithoutProgramaFragment_.super.configureInitialItem();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler with the
                    // worker thread, so failures reach it instead of ending silently inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void configureWatchInfo() {
        // Watch info is computed off the main thread; the base class can then report the result
        // through postConfigureWatchInfo, which switches back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VideoWithoutProgramaFragment_.super.configureWatchInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getPreview(final String id) {
        // The preview fetch for the given id runs on the background executor; configPreview is the
        // main-thread path for its result.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VideoWithoutProgramaFragment_.super.getPreview(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getDetails() {
        // Details are loaded off the main thread; postGetDetails and showErrorGetInfo switch back
        // to it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VideoWithoutProgramaFragment_.super.getDetails();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fills an arguments bundle and returns a new instance of this subclass; the declared return
     * type stays the base fragment.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<VideoWithoutProgramaFragment_.FragmentBuilder_, VideoWithoutProgramaFragment>
    {


        @Override
        public VideoWithoutProgramaFragment build() {
            VideoWithoutProgramaFragment_ fragment_ = new VideoWithoutProgramaFragment_();
            // The fragment gets the bundle built so far, which onCreate later reads in
            // injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public VideoWithoutProgramaFragment_.FragmentBuilder_ initialItemId(String initialItemId) {
            // Writes the id under the same key INITIAL_ITEM_ID_ARG holds, and returns the builder
            // so calls can be chained.
            args.putString("initialItemId", initialItemId);
            return this;
        }

    }

}
