/*
 * Concrete SubPortadaFragment that adds argument injection, view binding and thread switching.
 * onCreate copies the bundle arguments into the arg fields and registers for view-change
 * notification. onCreateView inflates subportada_fragment, and onViewCreated fires onViewChanged,
 * which binds the views, hooks the back button and calls afterViews. getPortada is moved onto
 * BackgroundExecutor, while postGetPortada and setResultErrorVisibility are posted to the UI
 * thread, so the load runs off the main thread and rendering runs on it. Instances come from
 * builder(), which stores the four arguments in the bundle.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.ApiObject.Estructura.CustomPortada;
import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubPortadaFragment_
    extends SubPortadaFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys that match the field names, shared by the builder setters and
     * injectFragmentArguments_.
     */
    public static final String ARG_ADD_PARAMS_ARG = "argAddParams";
    public static final String ARG_TITLE_ARG = "argTitle";
    public static final String ARG_URL_CONTENT_ARG = "argUrlContent";
    public static final String ARG_URL_LOGO_ARG = "argUrlLogo";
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
        // The static notifier is swapped in only around init_ and super.onCreate, so
        // registerOnViewChangedListener lands on this instance's notifier. The previous notifier
        // is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a content view, every lookup returns null, and onViewChanged would then bind
        // nulls.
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
            contentView_ = inflater.inflate(R.layout.subportada_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the root and every bound view. Code that runs afterwards, such as a late
        // setResultErrorVisibility, sees null fields.
        super.onDestroyView();
        contentView_ = null;
        mCastView = null;
        mRecycler = null;
        mTitle = null;
        mLogo = null;
        mTopBarBg = null;
        mNoResult = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated; this binds the views and finally calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SubPortadaFragment_.FragmentBuilder_ builder() {
        return new SubPortadaFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    /**
     * Binds views by id and wires the back click, which is reported to ViewInstrumentation before
     * clickBack. afterViews comes last because it uses the bound views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mCastView = hasViews.internalFindViewById(R.id.castview);
        mRecycler = hasViews.internalFindViewById(R.id.recycler);
        mTitle = hasViews.internalFindViewById(R.id.title);
        mLogo = hasViews.internalFindViewById(R.id.logo);
        mTopBarBg = hasViews.internalFindViewById(R.id.top_bar_bg);
        mNoResult = hasViews.internalFindViewById(R.id.no_result);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    SubPortadaFragment_.this.clickBack();
                }

            }
            );
        }
        afterViews();
    }

    /**
     * Only keys present in the bundle overwrite the fields; missing keys leave null strings and
     * false for argAddParams.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(ARG_TITLE_ARG)) {
                argTitle = args.getString(ARG_TITLE_ARG);
            }
            if (args.containsKey(ARG_URL_CONTENT_ARG)) {
                argUrlContent = args.getString(ARG_URL_CONTENT_ARG);
            }
            if (args.containsKey(ARG_URL_LOGO_ARG)) {
                argUrlLogo = args.getString(ARG_URL_LOGO_ARG);
            }
            if (args.containsKey(ARG_ADD_PARAMS_ARG)) {
                argAddParams = args.getBoolean(ARG_ADD_PARAMS_ARG);
            }
        }
    }

    @Override
    public void postGetPortada(final CustomPortada response) {
        // Posts the rendering to the UI thread with no delay, so getPortada can call it from its
        // background task.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SubPortadaFragment_.super.postGetPortada(response);
            }

        }, 0L);
    }

    @Override
    public void setResultErrorVisibility(final boolean visible) {
        // Posts to the UI thread so the label can be changed from any thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SubPortadaFragment_.super.setResultErrorVisibility(visible);
            }

        }, 0L);
    }

    @Override
    public void getPortada(final String portadaUrl) {
        // Runs the load on BackgroundExecutor. Any throwable is handed to the default uncaught
        // exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SubPortadaFragment_.super.getPortada(portadaUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        });
    }

    /**
     * Setters write into the bundle and return the builder for chaining; build() attaches that
     * bundle to a new SubPortadaFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SubPortadaFragment_.FragmentBuilder_, SubPortadaFragment>
    {


        @Override
        public SubPortadaFragment build() {
            SubPortadaFragment_ fragment_ = new SubPortadaFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SubPortadaFragment_.FragmentBuilder_ argTitle(String argTitle) {
            args.putString(ARG_TITLE_ARG, argTitle);
            return this;
        }

        public SubPortadaFragment_.FragmentBuilder_ argUrlContent(String argUrlContent) {
            args.putString(ARG_URL_CONTENT_ARG, argUrlContent);
            return this;
        }

        public SubPortadaFragment_.FragmentBuilder_ argUrlLogo(String argUrlLogo) {
            args.putString(ARG_URL_LOGO_ARG, argUrlLogo);
            return this;
        }

        public SubPortadaFragment_.FragmentBuilder_ argAddParams(boolean argAddParams) {
            args.putBoolean(ARG_ADD_PARAMS_ARG, argAddParams);
            return this;
        }

    }

}
