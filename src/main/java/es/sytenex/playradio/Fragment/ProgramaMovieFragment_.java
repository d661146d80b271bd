/*
 * Extends ProgramaMovieFragment to wire up its lifecycle, view binding, argument reading and
 * threading. During onCreate it reads the initialItemId argument and registers itself with its own
 * OnViewChangedNotifier. onCreateView keeps the root view, and onViewCreated fires that notifier
 * so onViewChanged looks up each view field, attaches click handlers and then calls afterViews.
 * UI-updating overrides are re-posted to the main thread through UiThreadExecutor, while
 * data-loading overrides run on BackgroundExecutor and forward any throwable to the default
 * uncaught exception handler. onDestroyView drops the root and every bound view reference, and
 * FragmentBuilder_ creates instances with the argument bundle filled in.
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
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import es.sytenex.playradio.ApiObject.Api.Api;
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
 * Final subclass that the rest of the app instantiates instead of ProgramaMovieFragment, so the
 * threading wrappers below take effect only when calls go through an instance of this class, for
 * example one made by FragmentBuilder_.
 */
public final class ProgramaMovieFragment_ extends ProgramaMovieFragment implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Bundle key read in injectFragmentArguments_; FragmentBuilder_.initialItemId writes the same
     * literal, so both must change together.
     */
    public static final String INITIAL_ITEM_ID_ARG = "initialItemId";
    /**
     * Root returned by onCreateView; it is null before that call and after onDestroyView, and
     * internalFindViewById depends on that.
     */
    private View contentView_;
    /**
     * Per-fragment registry behind getBean and putBean, keyed by class, so each class holds at
     * most one bean and a second put replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();
    /**
     * Owned by this fragment; it is installed as the current notifier only for the duration of
     * onCreate, and it calls onViewChanged back from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry point for creating the fragment with arguments, such as
     * builder().initialItemId(id).build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registerOnViewChangedListener call in init_
        // lands on it and not on whatever notifier was current; the previous one is kept for
        // restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Runs before super.onCreate so initialItemId is already set from the arguments when the
        // base class's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier even though this fragment stays registered with its own,
        // leaving any outer component's binding unaffected.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lookup used by onViewChanged through the HasViews interface; the caller chooses the view
     * type T.
     */
    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView_;
        // Returns null when no view exists yet or it has been destroyed, so view lookups made
        // outside that window yield null rather than throwing.
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the base class supply its own view first; the layout below is used only if it
        // returns null.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            // Inflated with attachToRoot false because the fragment manager adds the returned view
            // to the container itself.
            this.contentView_ = inflater.inflate(R.layout.programa_movie_fragment, container, false);
        }
        return this.contentView_;
    }

    /**
     * Clears the root and every bound view so a fragment kept alive without a view, for example on
     * the back stack, does not hold on to the old view tree; onViewChanged rebinds them when a new
     * view is created.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        // Includes the two showman fields that onViewChanged aliases to the info showman views, so
        // no reference to the old tree survives.
        this.mCastView = null;
        this.mImageContainer = null;
        this.mVideoBgImage = null;
        this.mVideoBgGradient = null;
        this.mPlayerView = null;
        this.mLogoImg = null;
        this.mLogoTitle = null;
        this.mLogoSubtitle = null;
        this.mTabletProgramName = null;
        this.mNoSeasonAgeMonthContainer = null;
        this.mFilterAgeMonthText = null;
        this.mRecommendedContainer = null;
        this.mDetailsContainer = null;
        this.mRecycler = null;
        this.mNoResult = null;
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
        this.mDisableTouch = null;
        this.mAgeRangeCard = null;
        this.mAgeRangeText = null;
        this.mPromoCard = null;
        this.mPromoText = null;
    }

    /**
     * Called only from onCreate while this fragment's notifier is the current one.
     */
    private void init_(Bundle savedInstanceState) {
        // Registration must happen here, inside the notifier swap, or onViewCreated's
        // notifyViewChanged would not reach onViewChanged and no view fields would be bound.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    /**
     * Binding happens after super.onViewCreated, so the base implementation runs before any view
     * field has been assigned.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the HasViews source, which finds views through
        // contentView_.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Reads the initial item id passed through the builder; onCreate calls it on every creation,
     * so after a restore the value comes from the retained argument bundle.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // If there are no arguments or the key is absent, initialItemId keeps whatever value the
        // field already had instead of being reset to null; a key stored with a null value does
        // set the field to null.
        if (args_ != null && args_.containsKey(INITIAL_ITEM_ID_ARG)) {
            this.initialItemId = args_.getString(INITIAL_ITEM_ID_ARG);
        }
    }

    /**
     * Returns null for a class that was never put; the unchecked cast relies on putBean storing a
     * T under Class<T>.
     */
    public <T> T getBean(Class<T> clazz) {
        return (T) this.beans_.get(clazz);
    }

    /**
     * Stores a bean under its class, replacing any earlier bean registered for the same class.
     */
    public <T> void putBean(Class<T> clazz, T bean) {
        this.beans_.put(clazz, bean);
    }

    /**
     * Binds every view field of the base class from the current root, then wires click handlers
     * and finishes with afterViews; each lookup may return null when the layout has no view with
     * that id.
     */
    public void onViewChanged(HasViews hasViews) {
        // Casts are unchecked at lookup time, so a layout element of the wrong type under one of
        // these ids throws ClassCastException here.
        this.mCastView = (CastView) hasViews.internalFindViewById(R.id.castview);
        this.mImageContainer = hasViews.internalFindViewById(R.id.image_container);
        this.mVideoBgImage = (ImageView) hasViews.internalFindViewById(R.id.video_bg_img);
        this.mVideoBgGradient = hasViews.internalFindViewById(R.id.video_bg_gradient);
        this.mPlayerView = (StyledPlayerView) hasViews.internalFindViewById(R.id.video_player_view);
        this.mLogoImg = (ImageView) hasViews.internalFindViewById(R.id.logo_img);
        this.mLogoTitle = (TextView) hasViews.internalFindViewById(R.id.logo_title);
        this.mLogoSubtitle = (TextView) hasViews.internalFindViewById(R.id.logo_subtitle);
        this.mTabletProgramName = (TextView) hasViews.internalFindViewById(R.id.tablet_program_name);
        this.mNoSeasonAgeMonthContainer = hasViews.internalFindViewById(R.id.no_season_age_month_container);
        this.mFilterAgeMonthText = (TextView) hasViews.internalFindViewById(R.id.filter_by_age_and_month);
        this.mRecommendedContainer = hasViews.internalFindViewById(R.id.recommended_container);
        this.mDetailsContainer = hasViews.internalFindViewById(R.id.details_container);
        this.mRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.recycler);
        this.mNoResult = (TextView) hasViews.internalFindViewById(R.id.no_result);
        this.mAppBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.app_bar_layout);
        this.mBackButton = hasViews.internalFindViewById(R.id.back);
        this.mTabLayout = (TabLayout) hasViews.internalFindViewById(R.id.tab_layout);
        this.mDetailsInfoContainer = hasViews.internalFindViewById(R.id.details_info_container);
        this.mDetailsInfoImg = (ImageView) hasViews.internalFindViewById(R.id.details_info_img);
        this.mShareImg = (ImageView) hasViews.internalFindViewById(R.id.share);
        this.mDetailsInfoEmissionTitle = (TextView) hasViews.internalFindViewById(R.id.details_info_emission_title);
        this.mDetailsInfoEmission = (TextView) hasViews.internalFindViewById(R.id.details_info_emission);
        this.mDetailsInfoExpirationDateTitle = (TextView) hasViews.internalFindViewById(R.id.details_info_expiration_date_title);
        this.mDetailsInfoExpirationDate = (TextView) hasViews.internalFindViewById(R.id.details_info_expiration_date);
        this.mDetailsInfoShowManTitle = (TextView) hasViews.internalFindViewById(R.id.details_info_showman_title);
        this.mDetailsInfoShowMan = (TextView) hasViews.internalFindViewById(R.id.details_info_showman);
        this.mDetailsDirectorTitle = (TextView) hasViews.internalFindViewById(R.id.details_info_director_title);
        this.mDetailsDirector = (TextView) hasViews.internalFindViewById(R.id.details_info_director);
        this.mDetailsProducedByTitle = (TextView) hasViews.internalFindViewById(R.id.details_info_producedby_title);
        this.mDetailsProducedBy = (TextView) hasViews.internalFindViewById(R.id.details_info_producedby);
        this.mDetailsCastingTitle = (TextView) hasViews.internalFindViewById(R.id.details_info_casting_title);
        this.mDetailsCasting = (TextView) hasViews.internalFindViewById(R.id.details_info_casting);
        this.mDetailsGenreTitle = (TextView) hasViews.internalFindViewById(R.id.details_info_genre_title);
        this.mDetailsGenre = (TextView) hasViews.internalFindViewById(R.id.details_info_genre);
        this.mDetailsInfoChannelTitle = (TextView) hasViews.internalFindViewById(R.id.details_info_channel_title);
        this.mDetailsInfoChannel = (TextView) hasViews.internalFindViewById(R.id.details_info_channel);
        this.mDetailsInfoAgeTitle = (TextView) hasViews.internalFindViewById(R.id.details_info_age_title);
        this.mDetailsInfoAge = (TextView) hasViews.internalFindViewById(R.id.details_info_age);
        this.mDetailsInfoDescriptionTitle = (TextView) hasViews.internalFindViewById(R.id.details_info_description_title);
        this.mDetailsInfoDescription = (TextView) hasViews.internalFindViewById(R.id.details_info_description);
        this.mDetailsDurationTitle = (TextView) hasViews.internalFindViewById(R.id.details_info_duration_title);
        this.mDetailsDuration = (TextView) hasViews.internalFindViewById(R.id.details_info_duration);
        this.mWatch = (CardView) hasViews.internalFindViewById(R.id.watch);
        this.mWatchProgress = (ProgressBar) hasViews.internalFindViewById(R.id.watch_progress);
        this.mWatchText = (TextView) hasViews.internalFindViewById(R.id.watch_text);
        this.mDisableTouch = hasViews.internalFindViewById(R.id.disable_touch);
        this.mAgeRangeCard = (CardView) hasViews.internalFindViewById(R.id.age_range_card);
        this.mAgeRangeText = (TextView) hasViews.internalFindViewById(R.id.age_range_text);
        this.mPromoCard = (CardView) hasViews.internalFindViewById(R.id.promo_card);
        this.mPromoText = (TextView) hasViews.internalFindViewById(R.id.promo_text);
        // The menu view is kept only as a local, since it is needed just to attach its click
        // handler.
        View view_menu = hasViews.internalFindViewById(R.id.menu);
        // Each handler is attached only when its view was found, so a layout without one of these
        // views skips that handler rather than crashing.
        if (this.mWatch != null) {
            this.mWatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Reports the click to the Conviva view instrumentation before the fragment's
                    // own handler runs.
                    ViewInstrumentation.onClick(view);
                    ProgramaMovieFragment_.this.clickWatch();
                }
            });
        }
        if (view_menu != null) {
            view_menu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaMovieFragment_.this.clickMenu();
                }
            });
        }
        if (this.mFilterAgeMonthText != null) {
            this.mFilterAgeMonthText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaMovieFragment_.this.clickFilterByAgeAndMonth();
                }
            });
        }
        if (this.mShareImg != null) {
            this.mShareImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaMovieFragment_.this.clickShare();
                }
            });
        }
        if (this.mBackButton != null) {
            this.mBackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaMovieFragment_.this.clickBack();
                }
            });
        }
        // The two showman field pairs end up pointing at the same views, so updating either pair
        // changes the same widgets.
        this.mDetailsShowmanTitle = this.mDetailsInfoShowManTitle;
        this.mDetailsShowman = this.mDetailsInfoShowMan;
        // Called last so the base class's setup code sees every field and click handler already in
        // place.
        afterViews();
    }

    /**
     * Posted through UiThreadExecutor so it touches views on the main thread even when called from
     * one of the background loaders below; the base method therefore runs later, not before this
     * call returns.
     */
    public void configPreview(final SparkGetPreviewsResponseItem prev) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProgramaMovieFragment_.super.configPreview(prev);
            }
        }, 0);
    }

    /**
     * Same main-thread hand-off; the arguments are captured as finals so the queued Runnable can
     * use them after this method has returned.
     */
    public void postConfigureWatchInfo(final int resourceText, final int progress, final Item video) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProgramaMovieFragment_.super.postConfigureWatchInfo(resourceText, progress, video);
            }
        }, 0);
    }

    /**
     * Main-thread hand-off for the base setTopInfo, with the video and program items captured for
     * the queued call.
     */
    public void setTopInfo(final Item video, final Item program) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProgramaMovieFragment_.super.setTopInfo(video, program);
            }
        }, 0);
    }

    /**
     * Main-thread hand-off for the base configureViewSection with the captured section value.
     */
    public void configureViewSection(final int section) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProgramaMovieFragment_.super.configureViewSection(section);
            }
        }, 0);
    }

    /**
     * Main-thread hand-off so the base class can apply a result loaded on a background thread.
     */
    public void configureFromToItems(final Api apiResult) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProgramaMovieFragment_.super.configureFromToItems(apiResult);
            }
        }, 0);
    }

    public void configureOthers(final Api apiResult) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProgramaMovieFragment_.super.configureOthers(apiResult);
            }
        }, 0);
    }

    /**
     * Main-thread hand-off for the base postGetDetails with the captured movie item.
     */
    public void postGetDetails(final Item movie) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProgramaMovieFragment_.super.postGetDetails(movie);
            }
        }, 0);
    }

    public void configureRelateds(final Api apiResult) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProgramaMovieFragment_.super.configureRelateds(apiResult);
            }
        }, 0);
    }

    /**
     * Main-thread hand-off; several of these calls queue in order, so a later visibility change is
     * applied after an earlier one.
     */
    public void setResultErrorVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProgramaMovieFragment_.super.setResultErrorVisibility(visible);
            }
        }, 0);
    }

    public void setDisableTouchVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProgramaMovieFragment_.super.setDisableTouchVisibility(visible);
            }
        }, 0);
    }

    /**
     * Main-thread hand-off with no arguments for the base showErrorGetInfo.
     */
    public void showErrorGetInfo() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProgramaMovieFragment_.super.showErrorGetInfo();
            }
        }, 0);
    }

    /**
     * Runs the base configureInitialItem on BackgroundExecutor so its work stays off the calling
     * thread; this call returns at once, and results reach views only through the main-thread
     * wrappers above.
     */
    public void configureInitialItem() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                // Catching Throwable stops the executor task from swallowing the failure quietly
                // and hands it to the process-wide handler instead.
                try {
                    ProgramaMovieFragment_.super.configureInitialItem();
                } catch (Throwable e) {
                    // Forwards the failure to the default uncaught exception handler with the
                    // worker thread, just as if the exception had escaped that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Background wrapper for the base configureWatchInfo, using the same error forwarding.
     */
    public void configureWatchInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ProgramaMovieFragment_.super.configureWatchInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Background wrapper with videoId captured as final for use inside the task.
     */
    public void getPreview(final String videoId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ProgramaMovieFragment_.super.getPreview(videoId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Background wrapper for the base getFromToItems, using the same error forwarding.
     */
    public void getFromToItems() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ProgramaMovieFragment_.super.getFromToItems();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Background wrapper for the base getOthers, using the same error forwarding.
     */
    public void getOthers() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ProgramaMovieFragment_.super.getOthers();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Background wrapper for the base getDetails, using the same error forwarding.
     */
    public void getDetails() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ProgramaMovieFragment_.super.getDetails();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Background wrapper for the base getRelateds, using the same error forwarding.
     */
    public void getRelateds() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ProgramaMovieFragment_.super.getRelateds();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder that collects arguments in the inherited args bundle before creating the
     * fragment.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ProgramaMovieFragment> {
        /**
         * Returns the type ProgramaMovieFragment, but the object is always a
         * ProgramaMovieFragment_, so its lifecycle hooks and thread wrappers apply.
         */
        public ProgramaMovieFragment build() {
            ProgramaMovieFragment_ fragment_ = new ProgramaMovieFragment_();
            // The bundle is attached before the fragment is added, so injectFragmentArguments_ can
            // read it during onCreate.
            fragment_.setArguments(this.args);
            return fragment_;
        }

        /**
         * Stores the id under the same key that injectFragmentArguments_ reads; a null id is
         * stored as given and then sets the field to null.
         */
        public FragmentBuilder_ initialItemId(String initialItemId) {
            this.args.putString("initialItemId", initialItemId);
            return this;
        }
    }
}
