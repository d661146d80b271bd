/*
 * Builds and wires the phone TV-guide screen on top of GuiaTVFragment. The title argument is read
 * in onCreate. The guide layout is inflated only if the parent provides no view. After the view is
 * created, the title, channel and day containers, day scroller, recycler, no-result view, "now"
 * button and cast view are bound and their clicks attached, and then afterViews runs. Channel,
 * day, list, scroll and visibility updates are queued onto the main thread. getSchedule runs on a
 * background executor, so the schedule fetch and the view updates it may trigger happen on
 * different threads.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.ApiObject.Api.GuiaTV;
import es.sytenex.playradio.ApiObject.Estructura.Agrupadores;
import es.sytenex.playradio.ApiObject.Estructura.Canales;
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
import org.joda.time.DateTime;

/**
 * Callers typed as GuiaTVFragment get the threading behaviour through ordinary virtual dispatch.
 */
public final class GuiaTVFragment_
        extends GuiaTVFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Key written by FragmentBuilder_.argTitle and read by injectFragmentArguments_; both sides
     * must use the same string.
     */
    public static final String ARG_TITLE_ARG = "argTitle";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set in onCreateView and cleared in onDestroyView; any lookup outside that span returns null.
     */
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment registers itself in init_ with the static current notifier, so its own
        // notifier is swapped in around that call and the previous one put back to avoid leaking
        // the registration elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Arguments are injected before this call, so the parent's onCreate can read argTitle.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The fallback inflation passes attachToRoot false because the returned view is added to
        // the container by the fragment manager.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.guia_tv_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing happens after the parent's onDestroyView, so the parent can still use its views
        // there.
        super.onDestroyView();
        contentView_ = null;
        mTitle = null;
        mTvsContainer = null;
        mCanalesContainer = null;
        mDaysContainer = null;
        mDaysScroll = null;
        // Releasing the recycler and the other references lets the destroyed hierarchy be
        // collected while the fragment itself survives.
        mRecycler = null;
        mNoResult = null;
        mNow = null;
        mCastView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged for this fragment; the parent's onViewCreated has already returned
        // and saw no bound views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GuiaTVFragment_.FragmentBuilder_ builder() {
        return new GuiaTVFragment_.FragmentBuilder_();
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
        mTitle = hasViews.internalFindViewById(R.id.title);
        mTvsContainer = hasViews.internalFindViewById(R.id.tvs_container);
        mCanalesContainer = hasViews.internalFindViewById(R.id.canales_container);
        mDaysContainer = hasViews.internalFindViewById(R.id.days_container);
        // All nine lookups may yield null when an id is absent; only mNow and the back view are
        // guarded before a listener is set.
        mDaysScroll = hasViews.internalFindViewById(R.id.days_scroll);
        mRecycler = hasViews.internalFindViewById(R.id.recycler);
        mNoResult = hasViews.internalFindViewById(R.id.no_result);
        mNow = hasViews.internalFindViewById(R.id.now);
        mCastView = hasViews.internalFindViewById(R.id.castview);
        View view_back = hasViews.internalFindViewById(R.id.back);

        // The "now" button gets its click handler only when the layout contains it.
        if (mNow != null) {
            mNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click is logged through the Conviva instrumentation hook before the
                    // fragment's handler is invoked.
                    ViewInstrumentation.onClick(view);
                    GuiaTVFragment_.this.clickNow();
                }
            });
        }
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    GuiaTVFragment_.this.clickBack();
                }
            });
        }
        // Placed after all bindings and listeners so afterViews sees a fully wired screen.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A fragment created without arguments leaves argTitle at its existing value.
        if (args != null) {
            if (args.containsKey(ARG_TITLE_ARG)) {
                argTitle = args.getString(ARG_TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<GuiaTVFragment_.FragmentBuilder_, GuiaTVFragment> {

        @Override
        public GuiaTVFragment build() {
            // Always creates this subclass, so the builder's caller receives an instance with the
            // threading overrides even though the declared type is GuiaTVFragment.
            GuiaTVFragment_ fragment_ = new GuiaTVFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public GuiaTVFragment_.FragmentBuilder_ argTitle(String argTitle) {
            // Stores the title under ARG_TITLE_ARG in the builder's bundle; calling it twice keeps
            // the last value.
            args.putString(ARG_TITLE_ARG, argTitle);
            return this;
        }
    }

    @Override
    public void configAgrupators() {
        // Zero delay and empty id: the parent method is queued to the main thread and runs after
        // the current call returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragment_.super.configAgrupators();
            }
        }, 0L);
    }

    @Override
    public void configCanales(final Agrupadores agrupador) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragment_.super.configCanales(agrupador);
            }
        }, 0L);
    }

    @Override
    public void configDays(final GuiaTV response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragment_.super.configDays(response);
            }
        }, 0L);
    }

    @Override
    public void configItemList(final DateTime now) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragment_.super.configItemList(now);
            }
        }, 0L);
    }

    @Override
    public void recyclerScrollToPosition(final int position) {
        // position is captured by value, so the scroll uses the index given at call time even
        // though it runs later.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragment_.super.recyclerScrollToPosition(position);
            }
        }, 0L);
    }

    @Override
    public void scrollToDayToday() {
        // Like the other UI overrides, repeated calls queue one run each; they are not merged.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragment_.super.scrollToDayToday();
            }
        }, 0L);
    }

    @Override
    public void setNowVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragment_.super.setNowVisibility(visible);
            }
        }, 0L);
    }

    @Override
    public void setResultErrorVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GuiaTVFragment_.super.setResultErrorVisibility(visible);
            }
        }, 0L);
    }

    @Override
    public void getSchedule(final Canales canal) {
        // The schedule load runs off the main thread; the canal reference is captured and passed
        // unchanged to the parent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GuiaTVFragment_.super.getSchedule(canal);
                } catch (Throwable e) {
                    // A throwable from the parent is passed to the default uncaught-exception
                    // handler rather than being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
