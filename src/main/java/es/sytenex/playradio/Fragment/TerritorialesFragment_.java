/*
 * Concrete TerritorialesFragment that adds argument injection, view binding and thread switching.
 * onCreate copies the title argument and registers for view-change notification. onCreateView
 * inflates territoriales_fragment, and onViewCreated fires onViewChanged, which binds the views,
 * hooks the back button and calls afterViews. getTerritoriales is moved onto BackgroundExecutor,
 * and setTerritoriales is posted to the UI thread, so the fetch runs off the main thread and the
 * list is built on it. Instances come from builder().
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.ApiObject.Api.Territoriales;
import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TerritorialesFragment_
    extends TerritorialesFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder setter and injectFragmentArguments_.
     */
    public static final String ARG_TITLE_ARG = "argTitle";
    /**
     * Holds this fragment's view-change listener from onCreate until onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view used by internalFindViewById; null before onCreateView and after onDestroyView.
     */
    private View contentView_;
    /**
     * Per-instance object store for getBean and putBean, keyed by class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_ and super.onCreate, so the listener
        // registers on this instance's notifier. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a content view, every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; only when it is null is the layout
        // inflated, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.territoriales_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the root and bound views; a list that arrives later makes setTerritoriales throw,
        // and the exception is ignored there.
        super.onDestroyView();
        contentView_ = null;
        mTitle = null;
        mCastView = null;
        mRecycler = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated; this binds the views and finally calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TerritorialesFragment_.FragmentBuilder_ builder() {
        return new TerritorialesFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitle = hasViews.internalFindViewById(R.id.title);
        mCastView = hasViews.internalFindViewById(R.id.castview);
        mRecycler = hasViews.internalFindViewById(R.id.recycler);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    TerritorialesFragment_.this.clickBack();
                }

            }
            );
        }
        afterViews();
    }

    /**
     * argTitle is overwritten only when its key is present; otherwise it stays null.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(ARG_TITLE_ARG)) {
                argTitle = args.getString(ARG_TITLE_ARG);
            }
        }
    }

    @Override
    public void setTerritoriales(final List<Territoriales> list) {
        // Posts list setup to the UI thread with no delay, so getTerritoriales can call it from
        // its background task.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TerritorialesFragment_.super.setTerritoriales(list);
            }

        }, 0L);
    }

    @Override
    public void getTerritoriales() {
        // Runs the fetch on BackgroundExecutor. Any throwable goes to the default uncaught
        // exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TerritorialesFragment_.super.getTerritoriales();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        });
    }

    /**
     * argTitle writes into the bundle and returns the builder; build() attaches that bundle to a
     * new TerritorialesFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TerritorialesFragment_.FragmentBuilder_, TerritorialesFragment>
    {


        @Override
        public TerritorialesFragment build() {
            TerritorialesFragment_ fragment_ = new TerritorialesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TerritorialesFragment_.FragmentBuilder_ argTitle(String argTitle) {
            args.putString(ARG_TITLE_ARG, argTitle);
            return this;
        }

    }

}
