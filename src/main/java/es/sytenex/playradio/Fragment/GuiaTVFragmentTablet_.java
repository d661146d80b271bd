/*
 * Builds and wires the tablet TV-guide screen on top of GuiaTVFragmentTablet. onCreate reads the
 * title argument. onCreateView inflates the tablet guide layout when the parent returns no view.
 * onViewCreated then binds the title, containers, no-result view, EPG grid and cast view, attaches
 * the back click and calls afterViews. The config and visibility methods are posted to the main
 * thread, while getEPG, getSchedules and checkIdAssetAndHour run the parent body on a background
 * executor, so a call to any of them returns before the parent code runs.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.ApiObject.Api.GuiaTV;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Agrupadores;
import es.sytenex.playradio.R;
import es.sytenex.playradio.View.CastView;
import es.sytenex.playradio.View.TabletEPG.EPG;
import es.sytenex.playradio.View.TabletEPG.domain.EPGChannel;
import es.sytenex.playradio.View.TabletEPG.domain.EPGEvent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

/**
 * Each override keeps the parent signature, so callers holding a GuiaTVFragmentTablet reference
 * get the thread switching without knowing this class.
 */
public final class GuiaTVFragmentTablet_
        extends GuiaTVFragmentTablet
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by FragmentBuilder_.argTitle, which writes it, and
     * injectFragmentArguments_, which reads it back.
     */
    public static final String ARG_TITLE_ARG = "argTitle";
    /**
     * One notifier per instance; it collects only listeners registered while it is the current
     * notifier during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root used by internalFindViewById; it is null before onCreateView and after onDestroyView,
     * and view lookups yield null in that window.
     */
    private View contentView_;
    /**
     * Beans keyed by class; a second put for the same class replaces the first, and getBean
     * returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so
        // this instance's notifier must be installed first and the previous one restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so argTitle is already filled when the parent's onCreate
        // executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent wins; inflation with attachToRoot false only happens as
        // a fallback, because the fragment manager adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.guia_tv_fragment_tablet, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old hierarchy be released while the fragment
        // instance stays alive, for example on the back stack; onViewChanged binds them again for
        // the next view.
        contentView_ = null;
        mTitle = null;
        mTvsContainer = null;
        mDaysContainer = null;
        mNoResult = null;
        mEPG = null;
        mCastView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after super.onViewCreated, so the parent's onViewCreated still sees the
        // view fields unset.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GuiaTVFragmentTablet_.FragmentBuilder_ builder() {
        return new GuiaTVFragmentTablet_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids missing from the layout; only the back view is null-checked
        // before use.
        mTitle = hasViews.internalFindViewById(R.id.title);
        mTvsContainer = hasViews.internalFindViewById(R.id.tvs_container);
        mDaysContainer = hasViews.internalFindViewById(R.id.days_container);
        mNoResult = hasViews.internalFindViewById(R.id.no_result);
        mEPG = hasViews.internalFindViewById(R.id.epg);
        mCastView = hasViews.internalFindViewById(R.id.castview);
        View view_back = hasViews.internalFindViewById(R.id.back);

        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is reported to the Conviva instrumentation before the back handler
                    // runs.
                    ViewInstrumentation.onClick(view);
                    GuiaTVFragmentTablet_.this.clickBack();
                }
            });
        }
        // Called last so afterViews can rely on every field bound above and on the back listener
        // being in place.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments, or without the title key, argTitle keeps whatever value it already
        // had.
        if (args != null) {
            if (args.containsKey(ARG_TITLE_ARG)) {
                argTitle = args.getString(ARG_TITLE_ARG);
            }
        }
    }

    /**
     * For example builder().argTitle("Guide").build() returns an instance whose arguments map
     * "argTitle" to "Guide", which onCreate later copies into argTitle.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<GuiaTVFragmentTablet_.FragmentBuilder_, GuiaTVFragmentTablet> {

        @Override
        public GuiaTVFragmentTablet build() {
            GuiaTVFragmentTablet_ fragment_ = new GuiaTVFragmentTablet_();
            // Arguments are set on the fresh instance before it is ever attached, as the platform
            // requires.
            fragment_.setArguments(args);
            return fragment_;
        }

        public GuiaTVFragmentTablet_.FragmentBuilder_ argTitle(String argTitle) {
            args.putString(ARG_TITLE_ARG, argTitle);
            return this;
        }
    }

    @Override
    public void configAgrupators() {
        // Empty id and zero delay: the parent body is queued on the main thread, not run inline,
        // even when the caller is already on that thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragmentTablet_.super.configAgrupators();
            }
        }, 0L);
    }

    @Override
    public void configDays(final GuiaTV response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragmentTablet_.super.configDays(response);
            }
        }, 0L);
    }

    @Override
    public void configEPG(final LinkedHashMap<EPGChannel, List<EPGEvent>> epg, final LocalDateTime dtMadrid) {
        // The map reference is captured, not copied, so changes made to it before the queued task
        // runs are visible to the parent's configEPG.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragmentTablet_.super.configEPG(epg, dtMadrid);
            }
        }, 0L);
    }

    @Override
    public void setEPGVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragmentTablet_.super.setEPGVisibility(visible);
            }
        }, 0L);
    }

    @Override
    public void setResultErrorVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragmentTablet_.super.setResultErrorVisibility(visible);
            }
        }, 0L);
    }

    @Override
    public void launchVodAsset(final Item item) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragmentTablet_.super.launchVodAsset(item);
            }
        }, 0L);
    }

    @Override
    public void getEPG(final DateTime dateTime) {
        // The parent's loader runs on a worker thread, so it must not touch views directly; it can
        // use the UI-posting overrides above instead.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GuiaTVFragmentTablet_.super.getEPG(dateTime);
                } catch (Throwable e) {
                    // Any failure is handed to the default uncaught-exception handler on the
                    // worker thread rather than being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void getSchedules(final Agrupadores agrupador) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Same pattern as getEPG: worker thread, with failures routed to the default
                    // handler.
                    GuiaTVFragmentTablet_.super.getSchedules(agrupador);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkIdAssetAndHour(final String idAsset, final long startTime) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // idAsset and startTime are captured as finals and passed unchanged to the
                    // parent on the worker thread.
                    GuiaTVFragmentTablet_.super.checkIdAssetAndHour(idAsset, startTime);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
