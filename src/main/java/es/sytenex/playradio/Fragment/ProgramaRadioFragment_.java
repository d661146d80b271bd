/*
 * Adds lifecycle plumbing to ProgramaRadioFragment. In onCreate it copies two optional string
 * arguments into the parent's fields. In onCreateView it inflates the programa_radio_fragment
 * layout when the parent returns no view. Once the view exists, it finds every view by id,
 * attaches click handlers and calls afterViews. View lookup runs through an OnViewChangedNotifier:
 * onCreate registers this fragment with its own notifier, and onViewCreated fires it. Several
 * parent methods are re-routed so UI updates go through the main-thread executor and loading
 * methods run on a background executor, and instances are built with arguments through the nested
 * builder.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.material.tabs.TabLayout;

import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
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

public final class ProgramaRadioFragment_ extends ProgramaRadioFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Argument key shared by the builder, which writes it, and injectFragmentArguments_, which
     * reads it, so both sides must keep the same string.
     */
    public final static String INITIAL_ITEM_ID_ARG = "initialItemId";

    /**
     * Second argument key, used in the same two places as the item id key.
     */
    public final static String INITIAL_ITEM_CONTENT_TYPE_ARG = "initialItemContentType";

    /**
     * Notifier owned by this fragment; after onCreate it holds this fragment as its listener and
     * is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Root view, held only between onCreateView and onDestroyView; outside that window every
     * internalFindViewById lookup returns null.
     */
    private View contentView_;

    /**
     * Per-fragment store used by getBean and putBean; an absent key yields null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration inside init_ lands in
        // it; the previous notifier is put back afterwards so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the parent's onCreate already sees initialItemId and
        // initialItemContentType filled from the arguments.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before the view is created or after it is destroyed, so onViewChanged would then
        // leave every field null and skip every null-guarded listener.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may build its own view; the layout below is only a fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.programa_radio_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping every view reference lets the old view tree be collected while the fragment
        // instance lives on, for example on the back stack; onViewChanged assigns them again when
        // a new view is created.
        super.onDestroyView();
        contentView_ = null;
        mImage = null;
        mTitle = null;
        mSubtitle = null;
        mEmission = null;
        mDescription = null;
        mCastView = null;
        mEmissionsContainer = null;
        mClipsContainer = null;
        mRelatedContainer = null;
        mDetailsContainer = null;
        mRecycler = null;
        mNoResult = null;
        mBackButton = null;
        mTabLayout = null;
        mDisableTouch = null;
        mFilterAgeMonthText = null;
        mDetailsInfoContainer = null;
        mDetailsInfoImg = null;
        mDetailsInfoEmissionTitle = null;
        mDetailsInfoEmission = null;
        mDetailsInfoShowManTitle = null;
        mDetailsInfoShowMan = null;
        mDetailsDirectorTitle = null;
        mDetailsDirector = null;
        mDetailsProducedByTitle = null;
        mDetailsProducedBy = null;
        // These two fields share the same objects as the showman fields above (see onViewChanged),
        // so both pairs are cleared.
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
        mTwitter = null;
        mInstagram = null;
        mFacebook = null;
        mYoutube = null;
        mMenu = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whatever notifier is current at this moment, which is this fragment's own
        // only because onCreate swapped it in first; calling init_ outside that window would
        // register elsewhere.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, so the parent runs before any field lookup. It
        // then calls onViewChanged with this fragment as the HasViews source, so lookups go
        // through contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments; see FragmentBuilder_.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Unchecked cast; it matches the key only because putBean stores values under their own
        // class.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout has no view with that id. A view of a different
        // type than the cast expects throws ClassCastException here.
        mImage = ((ImageView) hasViews.internalFindViewById(R.id.image));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mSubtitle = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
        mEmission = ((TextView) hasViews.internalFindViewById(R.id.emission));
        mDescription = ((TextView) hasViews.internalFindViewById(R.id.description));
        mCastView = ((CastView) hasViews.internalFindViewById(R.id.castview));
        // Fields without a cast take their type from the generic return of internalFindViewById.
        mEmissionsContainer = hasViews.internalFindViewById(R.id.emissions_container);
        mClipsContainer = hasViews.internalFindViewById(R.id.clips_container);
        mRelatedContainer = hasViews.internalFindViewById(R.id.related_container);
        mDetailsContainer = hasViews.internalFindViewById(R.id.details_container);
        mRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
        mNoResult = ((TextView) hasViews.internalFindViewById(R.id.no_result));
        mBackButton = hasViews.internalFindViewById(R.id.back);
        mTabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        mDisableTouch = hasViews.internalFindViewById(R.id.disable_touch);
        mFilterAgeMonthText = ((TextView) hasViews.internalFindViewById(R.id.filter_by_age_and_month));
        mDetailsInfoContainer = hasViews.internalFindViewById(R.id.details_info_container);
        mDetailsInfoImg = ((ImageView) hasViews.internalFindViewById(R.id.details_info_img));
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
        mTwitter = ((ImageView) hasViews.internalFindViewById(R.id.twitter));
        mInstagram = ((ImageView) hasViews.internalFindViewById(R.id.instagram));
        mFacebook = ((ImageView) hasViews.internalFindViewById(R.id.facebook));
        mYoutube = ((ImageView) hasViews.internalFindViewById(R.id.youtube));
        mMenu = hasViews.internalFindViewById(R.id.menu);
        // The arrow and search views are not kept in fields; they are looked up only to attach
        // listeners.
        View view_ = hasViews.internalFindViewById(R.id.filter_by_age_and_month_arrow);
        View view2 = hasViews.internalFindViewById(R.id.search);
        
        
        // The filter text and its arrow (below) both trigger clickFilterByAgeAndMonth, so either
        // is a tap target for the same action.
        if (mFilterAgeMonthText!= null) {
            mFilterAgeMonthText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // Each listener reports the click to the instrumentation hook first, then
                    // calls the parent's handler.
                    ViewInstrumentation.onClick(view);
                    ProgramaRadioFragment_.this.clickFilterByAgeAndMonth();
                }
            });
        }
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaRadioFragment_.this.clickFilterByAgeAndMonth();
                }
            });
        }
        // Listener for the menu view, which is kept in mMenu.
        if (mMenu!= null) {
            mMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaRadioFragment_.this.clickMenu();
                }
            });
        }
        // The search view is a local here, so its listener is the only reference this class keeps
        // to it.
        if (view2!= null) {
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaRadioFragment_.this.clickSearch();
                }
            });
        }
        if (mTwitter!= null) {
            mTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaRadioFragment_.this.clickTwitter();
                }
            });
        }
        if (mInstagram!= null) {
            mInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaRadioFragment_.this.clickInstagram();
                }
            });
        }
        if (mFacebook!= null) {
            mFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaRadioFragment_.this.clickFacebook();
                }
            });
        }
        if (mYoutube!= null) {
            mYoutube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaRadioFragment_.this.clickYoutube();
                }
            });
        }
        // Back button listener; like the others, it is attached only when the view exists in the
        // layout.
        if (mBackButton!= null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaRadioFragment_.this.clickBack();
                }
            });
        }
        // The second showman field pair is pointed at the same TextView objects as the first, so
        // writes through either field change the same views.
        mDetailsShowmanTitle = mDetailsInfoShowManTitle;
        mDetailsShowman = mDetailsInfoShowMan;
        // Runs last, after every field and listener is set, so afterViews can rely on them; it
        // runs again each time a new view is created.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Arguments are null when the fragment was created without the builder or setArguments;
        // the fields then keep their existing values.
        Bundle args = getArguments();
        if (args!= null) {
            // The containsKey check leaves the field unchanged when the key is absent. A key
            // stored with a null value still sets the field to null.
            if (args.containsKey(INITIAL_ITEM_ID_ARG)) {
                initialItemId = args.getString(INITIAL_ITEM_ID_ARG);
            }
            if (args.containsKey(INITIAL_ITEM_CONTENT_TYPE_ARG)) {
                initialItemContentType = args.getString(INITIAL_ITEM_CONTENT_TYPE_ARG);
            }
        }
    }

    @Override
    public void setTopInfo(final Item program) {
        // Hands the parent call to the main-thread executor with no delay, so this method returns
        // without waiting and the view update happens on the main thread whatever thread called
        // it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaRadioFragment_.super.setTopInfo(program);
            }
        }, 0L);
    }

    @Override
    public void configureViewSection(final int position) {
        // Same main-thread routing, applied to the section chosen by position.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaRadioFragment_.super.configureViewSection(position);
            }
        }, 0L);
    }

    @Override
    public void getDetails() {
        // getDetails also runs through the main-thread executor, although its name reads like a
        // load.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaRadioFragment_.super.getDetails();
            }
        }, 0L);
    }

    @Override
    public void configureProgramMultimedias(final Api response) {
        // Takes a response, presumably produced by the background loaders below, and applies it on
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaRadioFragment_.super.configureProgramMultimedias(response);
            }
        }, 0L);
    }

    @Override
    public void configureRelateds(final Api response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaRadioFragment_.super.configureRelateds(response);
            }
        }, 0L);
    }

    @Override
    public void configureClips(final Api response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaRadioFragment_.super.configureClips(response);
            }
        }, 0L);
    }

    @Override
    public void configureFromToItems(final Api response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaRadioFragment_.super.configureFromToItems(response);
            }
        }, 0L);
    }

    @Override
    public void setResultErrorVisibility(final boolean visible) {
        // The flag is captured as final so the queued task sees the value from the moment of the
        // call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaRadioFragment_.super.setResultErrorVisibility(visible);
            }
        }, 0L);
    }

    @Override
    public void setDisableTouchVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaRadioFragment_.super.setDisableTouchVisibility(visible);
            }
        }, 0L);
    }

    @Override
    public void showErrorGetInfo() {
        // Error display is also routed to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaRadioFragment_.super.showErrorGetInfo();
            }
        }, 0L);
    }

    @Override
    public void configureInitialItem() {
        // Runs the parent method on a background thread; the call returns at once, and this code
        // sets no order between separate background tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaRadioFragment_.super.configureInitialItem();
                } catch (Throwable e) {
                    // Anything thrown inside the task is passed to the process-wide default
                    // handler on the worker thread, so a failure is reported instead of
                    // disappearing in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getProgramMultimedias() {
        // Loads run off the main thread; results reach the views only through the main-thread
        // overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaRadioFragment_.super.getProgramMultimedias();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getRelateds() {
        // Same background pattern for related items.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaRadioFragment_.super.getRelateds();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getClips() {
        // Same background pattern for clips.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaRadioFragment_.super.getClips();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getFromToItems() {
        // Same background pattern for the from-to items.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaRadioFragment_.super.getFromToItems();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments in the args bundle inherited from FragmentBuilder, then creates the
     * fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ProgramaRadioFragment>
    {


        @Override
        public ProgramaRadioFragment build() {
            // Instantiates this subclass so the lifecycle wiring is present, returned as the
            // parent type.
            ProgramaRadioFragment_ fragment_ = new ProgramaRadioFragment_();
            // Arguments must be set before the fragment is attached; onCreate reads them through
            // injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ initialItemId(String initialItemId) {
            // Calling this twice keeps only the last value, since putString overwrites the key.
            args.putString(INITIAL_ITEM_ID_ARG, initialItemId);
            return this;
        }

        public FragmentBuilder_ initialItemContentType(String initialItemContentType) {
            // Stores the content type under its key for the fragment to read in onCreate.
            args.putString(INITIAL_ITEM_CONTENT_TYPE_ARG, initialItemContentType);
            return this;
        }

    }

}
