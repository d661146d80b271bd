/*
 * Subclass of DirectosFragment that binds its views, click handlers and arguments, and moves its
 * work onto the right threads. onCreate registers the fragment for view callbacks and copies
 * argTitle from the arguments. onViewCreated then triggers onViewChanged, which looks up each view
 * by id, attaches the three click listeners and calls afterViews. getDirectos runs on a background
 * executor and configureDirectos is posted to the UI thread, so the base class fetches off the
 * main thread and updates views on it. FragmentBuilder_ creates instances carrying the title
 * argument.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.material.appbar.AppBarLayout;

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

public final class DirectosFragment_
    extends DirectosFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument key; it equals the literal that FragmentBuilder_.argTitle uses, and both must match
     * for the title to arrive.
     */
    public static final String ARG_TITLE_ARG = "argTitle";
    /**
     * Root view from onCreateView, null before it and after onDestroyView; internalFindViewById
     * returns null in those states.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed bean store; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers the listener on it, then restores
        // the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from super is kept; otherwise directos_fragment is inflated without attaching it
        // to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.directos_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Super first cancels the header timer; then the root and every bound view are dropped,
        // which also makes onFragmentResume skip reloads until views are bound again.
        super.onDestroyView();
        contentView_ = null;
        mRecycler = null;
        mCastView = null;
        mTitle = null;
        mLogoImg = null;
        mBgImg = null;
        mAppBarLayout = null;
        mLogoTitle = null;
        mLogoSubtitle = null;
        mWatch = null;
        mWatchText = null;
        mWatchProgress = null;
        mViewFromInit = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and ends by calling afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The Fragment builder for the {@link DirectosFragment} fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DirectosFragment>
    {


        @Override
        public DirectosFragment build() {
            // The arguments collected by argTitle are attached before the fragment is returned.
            DirectosFragment_ fragment_ = new DirectosFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ argTitle(String argTitle) {
            args.putString("argTitle", argTitle);
            return this;
        }

    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
        mCastView = ((CastView) hasViews.internalFindViewById(R.id.castview));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mLogoImg = ((ImageView) hasViews.internalFindViewById(R.id.logo_img));
        mBgImg = ((ImageView) hasViews.internalFindViewById(R.id.bg_img));
        mAppBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.app_bar_layout));
        mLogoTitle = ((TextView) hasViews.internalFindViewById(R.id.logo_title));
        mLogoSubtitle = ((TextView) hasViews.internalFindViewById(R.id.logo_subtitle));
        mWatch = hasViews.internalFindViewById(R.id.watch);
        mWatchText = ((TextView) hasViews.internalFindViewById(R.id.watch_text));
        mWatchProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.watch_progress));
        mViewFromInit = hasViews.internalFindViewById(R.id.view_from_init);
        View view_back = hasViews.internalFindViewById(R.id.back);
        // Each listener is attached only if its view exists in the layout, and each click is
        // reported to ViewInstrumentation before the handler runs.
        if (mViewFromInit!= null) {
            mViewFromInit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    DirectosFragment_.this.clickViewFromInit();
                }

            }
            );
        }
        if (mWatch!= null) {
            mWatch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    DirectosFragment_.this.clickWatch();
                }

            }
            );
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    DirectosFragment_.this.clickBack();
                }

            }
            );
        }
        // Called after every field is bound, since afterViews uses them at once.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(ARG_TITLE_ARG)) {
                argTitle = args_.getString(ARG_TITLE_ARG);
            }
        }
    }

    @Override
    public void configureDirectos(final DateTime now) {
        // Runs the base method on the UI thread with zero delay, since it touches views and is
        // called from the background thread of getDirectos.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectosFragment_.super.configureDirectos(now);
            }

        }
        , 0);
    }

    @Override
    public void getDirectos() {
        // Runs the base load on a background thread; any Throwable is passed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DirectosFragment_.super.getDirectos();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
