/*
 * Extends ShortsFragment with argument injection, view binding and thread routing. onCreate
 * registers the fragment for view callbacks and reads argTitle and argUrl from the arguments.
 * onCreateView inflates shorts_fragment when the superclass gives no view. onViewCreated binds the
 * views, wires the back button and calls afterViews. getItems is moved to a background executor,
 * while configureItems, setSwipeRefreshing and setResultErrorVisibility are posted to the UI
 * thread. The builder stores the title and URL in the argument Bundle under the same keys the
 * injection reads.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.ApiObject.Api.Api;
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

public final class ShortsFragment_ extends ShortsFragment implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys link the builder setters to injectFragmentArguments_.
     */
    public static final String ARG_TITLE_ARG = "argTitle";
    public static final String ARG_URL_ARG = "argUrl";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.shorts_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first because ShortsFragment.onDestroyView dereferences mPager. Nulling the
        // views beforehand would make it throw, and the caught error would skip detaching the
        // adapter.
        super.onDestroyView();
        contentView_ = null;
        mTitle = null;
        mPager = null;
        mNoResult = null;
        mSwipeRefreshLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The arguments are read in onCreate, so argTitle and argUrl are set before afterViews
        // uses them.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ShortsFragment_.FragmentBuilder_ builder() {
        return new ShortsFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitle = hasViews.internalFindViewById(R.id.title);
        // These bindings precede afterViews, which dereferences mTitle, mPager and
        // mSwipeRefreshLayout.
        mPager = hasViews.internalFindViewById(R.id.pager);
        mNoResult = hasViews.internalFindViewById(R.id.no_result);
        mSwipeRefreshLayout = hasViews.internalFindViewById(R.id.swipe_refresh_layout);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ShortsFragment_.this.clickBack();
                }
            });
        }
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Only keys that are present overwrite the fields, so a missing key leaves the field
            // null.
            if (args.containsKey(ARG_TITLE_ARG)) {
                argTitle = args.getString(ARG_TITLE_ARG);
            }
            if (args.containsKey(ARG_URL_ARG)) {
                argUrl = args.getString(ARG_URL_ARG);
            }
        }
    }

    @Override
    public void setSwipeRefreshing(final boolean refreshing) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Calling through super reaches the base implementation instead of this override,
                // which would post the task again.
                ShortsFragment_.super.setSwipeRefreshing(refreshing);
            }
        }, 0L);
    }

    @Override
    public void configureItems(final Api api) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // api is captured as final, so the background result is handed to the UI thread
                // unchanged.
                ShortsFragment_.super.configureItems(api);
            }
        }, 0L);
    }

    @Override
    public void setResultErrorVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ShortsFragment_.super.setResultErrorVisibility(visible);
            }
        }, 0L);
    }

    @Override
    public void getItems() {
        // super.getItems does its network call here, off the main thread. Its calls to
        // configureItems and setSwipeRefreshing come back through the overrides above and run on
        // the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ShortsFragment_.super.getItems();
                } catch (Throwable e) {
                    // Any Throwable is forwarded to the default uncaught handler instead of dying
                    // silently in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<ShortsFragment_.FragmentBuilder_, ShortsFragment>
    {


        @Override
        public ShortsFragment build() {
            // args already holds any values set through argTitle or argUrl.
            ShortsFragment_ fragment_ = new ShortsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ShortsFragment_.FragmentBuilder_ argTitle(String argTitle) {
            // The setter returns the builder for chaining, as in
            // builder().argTitle(t).argUrl(u).build().
            args.putString(ARG_TITLE_ARG, argTitle);
            return this;
        }

        public ShortsFragment_.FragmentBuilder_ argUrl(String argUrl) {
            args.putString(ARG_URL_ARG, argUrl);
            return this;
        }

    }

}
