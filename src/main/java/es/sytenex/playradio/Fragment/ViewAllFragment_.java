/*
 * Subclass of ViewAllFragment that carries out its annotations: it reads the fragment arguments in
 * onCreate, inflates the layout, binds the views and the back click once the view exists, and then
 * calls afterViews. getItems runs on BackgroundExecutor, while configureItems and
 * setResultErrorVisibility are posted to the UI thread, each calling the parent's body. The nested
 * builder writes arguments under the same keys that injectFragmentArguments_ reads, so instances
 * made through builder() receive their arguments.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.ApiObject.Api.Api;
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

public final class ViewAllFragment_ extends ViewAllFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_; changing only one side
     * loses that argument.
     */
    public static final String ARG_TITLE_ARG = "argTitle";

    public static final String ARG_TYPE_ARG = "argType";

    public static final String ARG_URL_ARG = "argUrl";

    /**
     * Root view from onCreateView; it is null before that and after onDestroyView, when
     * internalFindViewById returns null for every id.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so registerOnViewChangedListener inside it
        // attaches this fragment to its own notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so argTitle, argType and argUrl are already set when the
        // parent's creation code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T> T getBean(Class<T> type) {
        // Beans are keyed by class, and a class that was never stored yields null.
        return (T) beans_.get(type);
    }

    @Override
    public <T> void putBean(Class<T> type, T instance) {
        beans_.put(type, instance);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        return ((T) ((view == null)?null:view.findViewById(id)));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the annotated layout when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.view_all_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bound views releases the old hierarchy. A configureItems still queued by
        // getItems can run after this, and the try blocks in the parent catch the resulting null
        // dereference.
        contentView_ = null;
        mCastView = null;
        mTitle = null;
        mRecycler = null;
        mNoResult = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below, which binds the views and calls afterViews, so afterViews
        // runs once per created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ViewAllFragment_.FragmentBuilder_ builder() {
        return new ViewAllFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mCastView = (CastView) hasViews.internalFindViewById(R.id.castview);
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
        mNoResult = ((TextView) hasViews.internalFindViewById(R.id.no_result));
        // The back view is optional; without it, no click listener is set.
        View view_back = (View) hasViews.internalFindViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is reported to ViewInstrumentation before clickBack runs.
                    ViewInstrumentation.onClick(view);
                    clickBack();
                }
            });
        }
        // Called last, so every view field is bound before afterViews uses it.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Missing arguments keep the field defaults; for example, argType stays -1 and afterViews
        // shows the no-result text.
        if (args_ != null) {
            if (args_.containsKey(ARG_TITLE_ARG)) {
                argTitle = args_.getString(ARG_TITLE_ARG);
            }
            if (args_.containsKey(ARG_TYPE_ARG)) {
                argType = args_.getInt(ARG_TYPE_ARG);
            }
            if (args_.containsKey(ARG_URL_ARG)) {
                argUrl = args_.getString(ARG_URL_ARG);
            }
        }
    }

    @Override
    public void configureItems(final Api api) {
        // Posts the parent's body to the main thread with no delay and returns at once, so the
        // background fetch in getItems does not wait for UI work.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ViewAllFragment_.super.configureItems(api);
            }
        }
                , 0);
    }

    @Override
    public void setResultErrorVisibility(final boolean error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ViewAllFragment_.super.setResultErrorVisibility(error);
            }
        }
                , 0);
    }

    @Override
    public void getItems() {
        // The parent's body, including the blocking Calls.getApi, runs on a BackgroundExecutor
        // thread; any Throwable it raises is passed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ViewAllFragment_.super.getItems();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ViewAllFragment_.FragmentBuilder_, ViewAllFragment> {

        @Override
        public ViewAllFragment build() {
            // Each build gets the builder's accumulated args bundle; for example,
            // builder().argTitle(t).argType(TIPO_AUDIOS).argUrl(u).build() gives a fragment whose
            // injectFragmentArguments_ sets all three fields.
            ViewAllFragment_ fragment_ = new ViewAllFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ViewAllFragment_.FragmentBuilder_ argTitle(String argTitle) {
            args.putString(ARG_TITLE_ARG, argTitle);
            return this;
        }

        public ViewAllFragment_.FragmentBuilder_ argType(int argType) {
            args.putInt(ARG_TYPE_ARG, argType);
            return this;
        }

        public ViewAllFragment_.FragmentBuilder_ argUrl(String argUrl) {
            args.putString(ARG_URL_ARG, argUrl);
            return this;
        }
    }
}
