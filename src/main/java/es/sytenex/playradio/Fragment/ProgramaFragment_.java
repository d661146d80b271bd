/*
 * Connects the program fragment to the Android fragment lifecycle. When the fragment is created it
 * copies launch arguments into fields and inflates the programa_fragment layout. Once the view
 * exists it binds the view fields and click handlers, then hands control to afterViews. Arguments
 * travel from FragmentBuilder_ through the fragment's Bundle into initialItemId and
 * initialItemContentType during onCreate. View binding runs from onViewCreated through this
 * instance's own notifier. Methods that update the screen are reposted to the UI thread, and
 * loading, favorite and lookup methods run on a background executor.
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
 * Acts as its own view source (HasViews) and its own binding listener (OnViewChangedListener), and
 * keeps a class-keyed object store (BeanHolder); all three contracts are served by the fields
 * below.
 */
public final class ProgramaFragment_ extends ProgramaFragment implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by FragmentBuilder_.initialItemContentType and injectFragmentArguments_;
     * both sides read the same constant, so renaming it keeps them in step, but changing the
     * literal breaks fragments restored from previously saved arguments.
     */
    public final static String INITIAL_ITEM_CONTENT_TYPE_ARG = "initialItemContentType";
    /**
     * Bundle key for the initial item id, written by FragmentBuilder_.initialItemId and read back
     * in injectFragmentArguments_.
     */
    public final static String INITIAL_ITEM_ID_ARG = "initialItemId";
    /**
     * Root of the inflated hierarchy; it is non-null only between onCreateView and onDestroyView,
     * and every view lookup goes through it.
     */
    private View contentView_;
    /**
     * Per-instance notifier, so the listener registered in init_ is told only about this
     * fragment's view and not about another fragment's.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for getBean/putBean, keyed by the requested class; one value per class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ targets whichever notifier is current, so this
        // instance's notifier is swapped in first; the previous one is kept so it can be restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are copied into fields before super.onCreate runs, so the base class already
        // sees initialItemId and initialItemContentType during its own onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the outer notifier even though only this fragment registered, so nesting with
        // other fragments being created is left undisturbed.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView; the cast is unchecked, so a
        // wrong target type only fails where the result is assigned or used.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class takes precedence; the layout below is inflated only
        // when the base returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; passing true would attach it twice.
            contentView_ = inflater.inflate(R.layout.programa_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root makes internalFindViewById return null from here on, and the lines
        // below drop every bound view so the destroyed hierarchy is not retained while the
        // fragment instance lives on.
        contentView_ = null;
        // Any code that runs after this point, such as queued UI tasks, finds these view fields
        // null.
        mCastView = null;
        mImageContainer = null;
        mProgramBgImage = null;
        mVideoBgImage = null;
        mProgramBgGradient = null;
        mProgramBgGradient2 = null;
        mVideoBgGradient = null;
        mPlayerView = null;
        mLogoImg = null;
        mLogoTitle = null;
        mLogoSubtitle = null;
        mTabletProgramName = null;
        mSeasonContainer = null;
        mClipsContainer = null;
        mRelatedContainer = null;
        mDetailsContainer = null;
        mSeasonTitle = null;
        mRecycler = null;
        mNoResult = null;
        mAppBarLayout = null;
        mBackButton = null;
        mTabLayout = null;
        mDetailsInfoContainer = null;
        mDetailsInfoImg = null;
        mFavImg = null;
        mShareImg = null;
        mDetailsInfoEmissionTitle = null;
        mDetailsInfoEmission = null;
        mDetailsInfoShowManTitle = null;
        mDetailsInfoShowMan = null;
        mDetailsDirectorTitle = null;
        mDetailsDirector = null;
        mDetailsProducedByTitle = null;
        mDetailsProducedBy = null;
        mDetailsShowmanTitle = null;
        mDetailsShowman = null;
        mDetailsCastingTitle = null;
        mDetailsCasting = null;
        mDetailsGenreTitle = null;
        mDetailsGenre = null;
        mDetailsInfoChannelTitle = null;
        mDetailsInfoChannel = null;
        mDetailsInfoAgeTitle = null;
        mDetailsInfoAge = null;
        mDetailsInfoDescriptionTitle = null;
        mDetailsInfoDescription = null;
        mWatch = null;
        mWatchProgress = null;
        mWatchText = null;
        mDisableTouch = null;
        mAgeRangeCard = null;
        mAgeRangeText = null;
        mPromoCard = null;
        mPromoText = null;
        mCleanSearch = null;
        mMenu = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this instance on the notifier swapped in by onCreate; nothing is bound yet,
        // the listener only fires from onViewCreated.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs on each onCreate, so values are re-read from the arguments Bundle whenever the
        // fragment is recreated.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class handles its part of onViewCreated first; binding and afterViews follow.
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged(this) on the registered listener, which fills every view field from
        // contentView_ and attaches the click handlers.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        // Starting point for creating the fragment with arguments; the builder's setters store
        // values in the Bundle, and build attaches that Bundle.
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Unchecked cast of whatever was stored for the key; a class never stored yields null.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // Replaces any earlier value for the same class.
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's type, so a layout whose view under an id is of
        // another class throws ClassCastException here; an id absent from the layout simply leaves
        // the field null.
        mCastView = ((CastView) hasViews.internalFindViewById(R.id.castview));
        mImageContainer = hasViews.internalFindViewById(R.id.image_container);
        mProgramBgImage = ((ImageView) hasViews.internalFindViewById(R.id.program_bg_img));
        mVideoBgImage = ((ImageView) hasViews.internalFindViewById(R.id.video_bg_img));
        mProgramBgGradient = hasViews.internalFindViewById(R.id.program_bg_gradient);
        mProgramBgGradient2 = hasViews.internalFindViewById(R.id.program_bg_gradient2);
        mVideoBgGradient = hasViews.internalFindViewById(R.id.video_bg_gradient);
        mPlayerView = ((StyledPlayerView) hasViews.internalFindViewById(R.id.video_player_view));
        mLogoImg = ((ImageView) hasViews.internalFindViewById(R.id.logo_img));
        mLogoTitle = ((TextView) hasViews.internalFindViewById(R.id.logo_title));
        mLogoSubtitle = ((TextView) hasViews.internalFindViewById(R.id.logo_subtitle));
        mTabletProgramName = ((TextView) hasViews.internalFindViewById(R.id.tablet_program_name));
        mSeasonContainer = hasViews.internalFindViewById(R.id.season_container);
        mClipsContainer = hasViews.internalFindViewById(R.id.clips_container);
        mRelatedContainer = hasViews.internalFindViewById(R.id.related_container);
        mDetailsContainer = hasViews.internalFindViewById(R.id.details_container);
        mSeasonTitle = ((TextView) hasViews.internalFindViewById(R.id.season_title));
        mRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
        mNoResult = ((TextView) hasViews.internalFindViewById(R.id.no_result));
        mAppBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.app_bar_layout));
        mBackButton = hasViews.internalFindViewById(R.id.back);
        mTabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        mDetailsInfoContainer = hasViews.internalFindViewById(R.id.details_info_container);
        mDetailsInfoImg = ((ImageView) hasViews.internalFindViewById(R.id.details_info_img));
        mFavImg = ((ImageView) hasViews.internalFindViewById(R.id.fav));
        mShareImg = ((ImageView) hasViews.internalFindViewById(R.id.share));
        mDetailsInfoEmissionTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_emission_title));
        mDetailsInfoEmission = ((TextView) hasViews.internalFindViewById(R.id.details_info_emission));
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
        mWatch = ((CardView) hasViews.internalFindViewById(R.id.watch));
        mWatchProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.watch_progress));
        mWatchText = ((TextView) hasViews.internalFindViewById(R.id.watch_text));
        mDisableTouch = hasViews.internalFindViewById(R.id.disable_touch);
        mAgeRangeCard = ((CardView) hasViews.internalFindViewById(R.id.age_range_card));
        mAgeRangeText = ((TextView) hasViews.internalFindViewById(R.id.age_range_text));
        mPromoCard = ((CardView) hasViews.internalFindViewById(R.id.promo_card));
        mPromoText = ((TextView) hasViews.internalFindViewById(R.id.promo_text));
        mCleanSearch = hasViews.internalFindViewById(R.id.clean_search);
        mMenu = hasViews.internalFindViewById(R.id.menu);
        // The search view is only needed to attach a listener, so it is kept as a local rather
        // than a field.
        View view_search = hasViews.internalFindViewById(R.id.search);

        // Each listener is attached only if its view was found, so a layout lacking one of these
        // ids skips that handler instead of crashing.
        if (mCleanSearch != null) {
            mCleanSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is reported to the instrumentation library before the fragment's
                    // own handler runs, and the same order is used for every listener below.
                    ViewInstrumentation.onClick(view);
                    ProgramaFragment_.this.clickCleanSearch();
                }
            });
        }
        if (view_search != null) {
            view_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaFragment_.this.clickSearch();
                }
            });
        }
        if (mWatch != null) {
            mWatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaFragment_.this.clickWatch();
                }
            });
        }
        if (mMenu != null) {
            mMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaFragment_.this.clickMenu();
                }
            });
        }
        if (mSeasonContainer != null) {
            mSeasonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaFragment_.this.clickSeasonContainer();
                }
            });
        }
        if (mFavImg != null) {
            mFavImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaFragment_.this.clickFav();
                }
            });
        }
        if (mShareImg != null) {
            mShareImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaFragment_.this.clickShare();
                }
            });
        }
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaFragment_.this.clickBack();
                }
            });
        }
        // The showman fields take the same views as the details-info showman fields, so both pairs
        // refer to one set of TextViews and writes through either pair update the same widgets.
        mDetailsShowmanTitle = mDetailsInfoShowManTitle;
        mDetailsShowman = mDetailsInfoShowMan;
        // Runs last, after every field and listener is in place, so afterViews can rely on the
        // bindings above.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // A fragment created without the builder has no arguments, in which case both fields keep
        // their current values.
        Bundle args = getArguments();
        if (args!= null) {
            // A key is applied only when present; a key stored with a null value still overwrites
            // the field with null.
            if (args.containsKey(INITIAL_ITEM_ID_ARG)) {
                initialItemId = args.getString(INITIAL_ITEM_ID_ARG);
            }
            if (args.containsKey(INITIAL_ITEM_CONTENT_TYPE_ARG)) {
                initialItemContentType = args.getString(INITIAL_ITEM_CONTENT_TYPE_ARG);
            }
        }
    }

    @Override
    public void configPreview(final SparkGetPreviewsResponseItem prev) {
        // Queues the base implementation on the UI thread with zero delay, so callers on a
        // background thread can safely trigger view updates.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The call goes through super explicitly; calling the overriding method would
                // queue itself again instead of doing the work.
                ProgramaFragment_.super.configPreview(prev);
            }
        }, 0L);
    }

    @Override
    public void postConfigureWatchInfo(final int resourceText, final int progress, final Item video) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.postConfigureWatchInfo(resourceText, progress, video);
            }
        }, 0L);
    }

    @Override
    public void setTopInfo(final Item video, final Item program) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.setTopInfo(video, program);
            }
        }, 0L);
    }

    @Override
    public void configureViewSection(final int section) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.configureViewSection(section);
            }
        }, 0L);
    }

    @Override
    public void configureProgramVideos(final Api api) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.configureProgramVideos(api);
            }
        }, 0L);
    }

    @Override
    public void getDetails() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.getDetails();
            }
        }, 0L);
    }

    @Override
    public void configureRelateds(final Api api) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.configureRelateds(api);
            }
        }, 0L);
    }

    @Override
    public void configureClips(final Api api) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.configureClips(api);
            }
        }, 0L);
    }

    @Override
    public void configureSearch(final Api api) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.configureSearch(api);
            }
        }, 0L);
    }

    @Override
    public void configureItemsOfSelectedSeason(final Api api) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.configureItemsOfSelectedSeason(api);
            }
        }, 0L);
    }

    @Override
    public void setResultErrorVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.setResultErrorVisibility(visible);
            }
        }, 0L);
    }

    @Override
    public void setDisableTouchVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.setDisableTouchVisibility(visible);
            }
        }, 0L);
    }

    @Override
    public void showErrorGetInfo() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.showErrorGetInfo();
            }
        }, 0L);
    }

    @Override
    public void setFav(final boolean isFav) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.setFav(isFav);
            }
        }, 0L);
    }

    @Override
    public void postDeleteFavorite(final boolean result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.postDeleteFavorite(result);
            }
        }, 0L);
    }

    @Override
    public void postAddFavorite(final boolean result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaFragment_.super.postAddFavorite(result);
            }
        }, 0L);
    }

    @Override
    public void configureInitialItem() {
        // Runs the base implementation on a background executor and returns immediately, so the
        // caller cannot rely on the work being done when this method returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Work on the background thread must not touch views directly; screen updates
                    // belong in the UI-thread methods above.
                    ProgramaFragment_.super.configureInitialItem();
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught exception handler instead of
                    // being lost inside the executor, so it surfaces as an uncaught error.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void configureWatchInfo() {
        // Runs the base implementation on the background executor, with failures routed the same
        // way as above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaFragment_.super.configureWatchInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getPreview(final String videoId) {
        // The video id is captured when the call is made and used unchanged by the background
        // task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaFragment_.super.getPreview(videoId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getProgramVideos() {
        // Runs the program-video load off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaFragment_.super.getProgramVideos();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getFavorites() {
        // Runs the favorites load off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaFragment_.super.getFavorites();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getRelateds() {
        // Runs the related-items load off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaFragment_.super.getRelateds();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getClips() {
        // Runs the clips load off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaFragment_.super.getClips();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getSearch() {
        // Runs the search off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaFragment_.super.getSearch();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getItemsOfSelectedSeason() {
        // Runs the selected season's load off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaFragment_.super.getItemsOfSelectedSeason();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void deleteFavorite(final String idProgram) {
        // Removal runs in the background, and the program id is captured when the call is made.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaFragment_.super.deleteFavorite(idProgram);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void addFavorite(final String idProgram) {
        // Addition runs in the background, with the same capture and failure handling as
        // deleteFavorite.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaFragment_.super.addFavorite(idProgram);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder: each setter writes one argument into the inherited args Bundle and returns
     * the builder for chaining.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ProgramaFragment>
    {


        @Override
        public ProgramaFragment build() {
            // The concrete subclass is created so that the lifecycle wiring above applies, even
            // though the declared return type is the base fragment.
            ProgramaFragment_ fragment_ = new ProgramaFragment_();
            // Arguments must be set here, before the fragment is attached, because onCreate reads
            // them from getArguments().
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ initialItemId(String initialItemId) {
            // Stored under INITIAL_ITEM_ID_ARG and copied into initialItemId during onCreate.
            args.putString(INITIAL_ITEM_ID_ARG, initialItemId);
            return this;
        }

        public FragmentBuilder_ initialItemContentType(String initialItemContentType) {
            // Stored under INITIAL_ITEM_CONTENT_TYPE_ARG and copied into initialItemContentType
            // during onCreate.
            args.putString(INITIAL_ITEM_CONTENT_TYPE_ARG, initialItemContentType);
            return this;
        }

    }
}
