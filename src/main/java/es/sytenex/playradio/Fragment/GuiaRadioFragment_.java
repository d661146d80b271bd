/*
 * Wraps the phone radio guide fragment with lifecycle glue: it reads the title argument, supplies
 * the guide layout when the superclass gives no view, binds the channel, day, list and "now"
 * views, wires the now and back clicks, and then calls afterViews. Binding runs through a
 * per-instance notifier that onCreate registers this fragment on and onViewCreated fires, landing
 * in onViewChanged. getSchedule runs the superclass body on a background executor, while the
 * channel, day, list, scroll and visibility updates run the superclass body on the main thread.
 * onDestroyView clears every bound view reference.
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

public final class GuiaRadioFragment_
    extends GuiaRadioFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key written by the builder's argTitle and read by injectFragmentArguments_; both
     * sides must use the same key.
     */
    public final static String ARG_TITLE_ARG = "argTitle";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed store behind getBean/putBean; a class never put returns null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Root of this fragment's views; null outside the span from onCreateView to onDestroyView, so
     * lookups then return null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ land on
        // onViewChangedNotifier_; restoring the previous one afterwards leaves other components'
        // notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so argTitle is set by the time the superclass's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The superclass view wins when present; false means the container only supplies
            // layout parameters and the host attaches the view.
            contentView_ = inflater.inflate(R.layout.guia_radio_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed view tree so the fragment, which can outlive its view, no longer
        // holds it.
        contentView_ = null;
        mTitle = null;
        mCanalesContainer = null;
        mDaysContainer = null;
        mDaysScroll = null;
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
        // Fires onViewChanged only after the superclass's onViewCreated, so views are bound and
        // afterViews runs at this point.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Safe to cast because putBean only accepts a value typed to its own key.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mCanalesContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.canales_container));
        mDaysContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.days_container));
        mDaysScroll = ((HorizontalScrollView) hasViews.internalFindViewById(R.id.days_scroll));
        mRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
        mNoResult = ((TextView) hasViews.internalFindViewById(R.id.no_result));
        // No cast: the generic return type of internalFindViewById is inferred from the field's
        // declared type.
        mNow = hasViews.internalFindViewById(R.id.now);
        mCastView = ((CastView) hasViews.internalFindViewById(R.id.castview));
        {
            // The back view is looked up before either listener is wired; each listener is
            // attached only if its view exists in the layout.
            View view = hasViews.internalFindViewById(R.id.back);
            if (mNow!= null) {
                mNow.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewInstrumentation.onClick(view);
                        GuiaRadioFragment_.this.clickNow();
                    }

                }
                );
            }
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewInstrumentation.onClick(view);
                        GuiaRadioFragment_.this.clickBack();
                    }

                }
                );
            }
            
        }
        // Runs after all fields are bound and both clicks wired.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments or a title key, argTitle is left unchanged.
        if (args_!= null) {
            if (args_.containsKey(ARG_TITLE_ARG)) {
                argTitle = args_.getString(ARG_TITLE_ARG);
            }
        }
    }

    @Override
    public void configCanales(final Agrupadores agrupador) {
        // Each of these wrappers runs the superclass body on the main thread, whatever thread
        // calls it, so view updates never happen off it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GuiaRadioFragment_.super.configCanales(agrupador);
            }
        }
        , 0);
    }

    @Override
    public void configDays(final GuiaTV guiaTV) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GuiaRadioFragment_.super.configDays(guiaTV);
            }
        }
        , 0);
    }

    @Override
    public void configItemList(final DateTime dia) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GuiaRadioFragment_.super.configItemList(dia);
            }
        }
        , 0);
    }

    @Override
    public void recyclerScrollToPosition(final int position) {
        // The position is captured as a final copy so the queued task scrolls to the value passed
        // in.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GuiaRadioFragment_.super.recyclerScrollToPosition(position);
            }
        }
        , 0);
    }

    @Override
    public void scrollToDayToday() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GuiaRadioFragment_.super.scrollToDayToday();
            }
        }
        , 0);
    }

    @Override
    public void setNowVisibility(final boolean isShow) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GuiaRadioFragment_.super.setNowVisibility(isShow);
            }
        }
        , 0);
    }

    @Override
    public void setResultErrorVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GuiaRadioFragment_.super.setResultErrorVisibility(visible);
            }
        }
        , 0);
    }

    @Override
    public void getSchedule(final Canales canal) {
        // The call returns at once; the superclass body runs on a background thread and has to
        // reach the views through the main-thread wrappers above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GuiaRadioFragment_.super.getSchedule(canal);
                } catch (Throwable e) {
                    // A failure in the background work goes to the process-wide uncaught-exception
                    // handler, as an uncaught exception on that thread would.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, GuiaRadioFragment> {


        @Override
        public GuiaRadioFragment build() {
            // Creates this subclass so the threading and binding apply; e.g.
            // builder().argTitle("Guía").build() yields a fragment whose argTitle reads "Guía"
            // once onCreate has run.
            GuiaRadioFragment_ fragment_ = new GuiaRadioFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ argTitle(String argTitle) {
            // Stored under ARG_TITLE_ARG in the builder's arguments Bundle, which build hands to
            // the fragment.
            args.putString(ARG_TITLE_ARG, argTitle);
            return this;
        }

    }

}
