/*
 * Wraps the tablet radio guide fragment with lifecycle glue: it reads the title argument, supplies
 * the tablet guide layout when the superclass gives no view, binds the view fields and the
 * back-button click, and then calls afterViews. The binding runs through a per-instance notifier:
 * onCreate registers this fragment on it, and onViewCreated fires it, which lands in
 * onViewChanged. Overridden guide methods are moved onto threads: getEPG and getSchedules run the
 * superclass body on a background executor, while the day, EPG and visibility updates run the
 * superclass body on the main thread. onDestroyView clears every bound view reference.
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

public final class GuiaRadioFragmentTablet_ extends GuiaRadioFragmentTablet
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's argTitle writer and injectFragmentArguments_ reader; if
     * the two disagree the title never reaches the field.
     */
    public final static String ARG_TITLE_ARG = "argTitle";
    /**
     * Per-fragment notifier; onCreate registers this fragment on it and onViewCreated fires it, so
     * each instance binds only its own views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed store behind getBean/putBean; looking up a class that was never put returns
     * null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Root of this fragment's views; null before onCreateView and after onDestroyView, which makes
     * every lookup in internalFindViewById return null then.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own while init_ and
        // super.onCreate run, so registration lands on onViewChangedNotifier_; the previous one is
        // restored afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so argTitle is already filled when the superclass's onCreate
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
            // The superclass view takes precedence; passing false uses the container only for
            // layout parameters and leaves attaching the view to the fragment host.
            contentView_ = inflater.inflate(R.layout.guia_radio_fragment_tablet, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references keeps the destroyed view tree from being held by the fragment,
        // which can outlive its view.
        contentView_ = null;
        mTitle = null;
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
        // Binding happens after the superclass's onViewCreated returns, so the view fields and
        // afterViews are only ready once this call is made.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives a null field, not an error, because internalFindViewById returns null
        // and casting null succeeds.
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mDaysContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.days_container));
        mNoResult = ((TextView) hasViews.internalFindViewById(R.id.no_result));
        mEPG = ((EPG) hasViews.internalFindViewById(R.id.epg));
        mCastView = ((CastView) hasViews.internalFindViewById(R.id.castview));
        {
            View view = hasViews.internalFindViewById(R.id.back);
            // The click listener is only attached when the layout contains the back view.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewInstrumentation.onClick(view);
                        GuiaRadioFragmentTablet_.this.clickBack();
                    }

                }
                );
            }
            
        }
        // Called last, so afterViews sees every field bound and the click wired.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no title key, argTitle keeps whatever value it already had.
        if (args_!= null) {
            if (args_.containsKey(ARG_TITLE_ARG)) {
                argTitle = args_.getString(ARG_TITLE_ARG);
            }
        }
    }

    @Override
    public void configDays(final GuiaTV guiaTV) {
        // The superclass body runs on the main thread whatever thread calls configDays, so it can
        // touch the views safely from background work.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GuiaRadioFragmentTablet_.super.configDays(guiaTV);
            }
        }
        , 0);
    }

    @Override
    public void configEPG(final LinkedHashMap<EPGChannel, List<EPGEvent>> result, final LocalDateTime dtMadrid) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GuiaRadioFragmentTablet_.super.configEPG(result, dtMadrid);
            }
        }
        , 0);
    }

    @Override
    public void setEPGVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GuiaRadioFragmentTablet_.super.setEPGVisibility(visible);
            }
        }
        , 0);
    }

    @Override
    public void setResultErrorVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GuiaRadioFragmentTablet_.super.setResultErrorVisibility(visible);
            }
        }
        , 0);
    }

    @Override
    public void getEPG(final DateTime date) {
        // The superclass body runs off the main thread and this call returns at once; results must
        // come back through the main-thread wrappers above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GuiaRadioFragmentTablet_.super.getEPG(date);
                } catch (Throwable e) {
                    // A failure in the background work is handed to the process-wide
                    // uncaught-exception handler, as an uncaught exception on that thread would
                    // be.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void getSchedules(final Agrupadores agrupador) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GuiaRadioFragmentTablet_.super.getSchedules(agrupador);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, GuiaRadioFragmentTablet> {


        @Override
        public GuiaRadioFragmentTablet build() {
            // Builds this subclass rather than the superclass, so the threading and binding above
            // apply; e.g. builder().argTitle("Radio").build() yields a fragment whose argTitle is
            // "Radio" after onCreate.
            GuiaRadioFragmentTablet_ fragment_ = new GuiaRadioFragmentTablet_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ argTitle(String argTitle) {
            args.putString(ARG_TITLE_ARG, argTitle);
            return this;
        }

    }

}
