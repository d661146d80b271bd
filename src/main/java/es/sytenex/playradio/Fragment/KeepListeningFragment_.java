/*
 * Binds the parent's views, reads the title argument and moves the parent's work onto background
 * or UI threads. onCreate installs this fragment's notifier while init_ registers the fragment and
 * copies argTitle from the arguments; after onViewCreated the notifier calls onViewChanged, which
 * looks up each view, wires the back button and then calls afterViews. getSeguirEscuchando and
 * deleteSeguirEscuchando run on BackgroundExecutor, while postGetSeguirEscuchando,
 * postDeleteSeguirEscuchando and setResultErrorVisibility are queued on the UI thread, so the
 * parent's load and delete chains cross threads at these calls. FragmentBuilder_ creates instances
 * with argTitle stored in the arguments bundle.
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

public final class KeepListeningFragment_
        extends KeepListeningFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle key written by FragmentBuilder_.argTitle and read by injectFragmentArguments_; both
     * must use the same value.
     */
    public static final String ARG_TITLE_ARG = "argTitle";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * One object per class for getBean and putBean; putting a second object for the same class
     * replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier for the length of init_ makes
        // registerOnViewChangedListener attach to it, and the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then bind
        // nothing.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes priority; the layout is inflated only when the
        // parent returns none.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.keep_listening_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bound views lets checks such as mRecycler != null in onFragmentResume skip
        // the reload while no view exists.
        contentView_ = null;
        mTitle = null;
        mRecycler = null;
        mMenuContainer = null;
        mMultimediaCount = null;
        mNoResult = null;
        mCastView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which was registered with this notifier in
        // init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings({
            "unchecked",
            "rawtypes"
    })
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
        mTitle = (TextView) hasViews.internalFindViewById(R.id.title);
        mRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.recycler);
        mMenuContainer = (View) hasViews.internalFindViewById(R.id.menu_container);
        mMultimediaCount = (TextView) hasViews.internalFindViewById(R.id.multimedia_count);
        mNoResult = (View) hasViews.internalFindViewById(R.id.no_result);
        mCastView = (CastView) hasViews.internalFindViewById(R.id.castview);
        // The back button is optional in the layout; without it no click listener is set.
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view); // Conviva
                    KeepListeningFragment_.this.clickBack();
                }
            });
        }
        // Called last, because afterViews writes to mTitle and starts a load that uses the other
        // bound views.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // argTitle stays null when the key is absent or there are no arguments.
            if (args_.containsKey(ARG_TITLE_ARG)) {
                argTitle = args_.getString(ARG_TITLE_ARG);
            }
        }
    }

    @Override
    public void postGetSeguirEscuchando(final Api api) {
        // Queued on the UI thread with no delay, since these methods touch views and are reached
        // from the background load.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                KeepListeningFragment_.super.postGetSeguirEscuchando(api);
            }
        }, 0L);
    }

    @Override
    public void postDeleteSeguirEscuchando() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                KeepListeningFragment_.super.postDeleteSeguirEscuchando();
            }
        }, 0L);
    }

    @Override
    public void setResultErrorVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                KeepListeningFragment_.super.setResultErrorVisibility(visible);
            }
        }, 0L);
    }

    @Override
    public void getSeguirEscuchando() {
        // Runs the parent's fetch off the UI thread; any Throwable is passed to the default
        // uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    KeepListeningFragment_.super.getSeguirEscuchando();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void deleteSeguirEscuchando(final String idAsset) {
        // Runs the delete off the UI thread; the follow-up postDeleteSeguirEscuchando is then
        // queued back on the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    KeepListeningFragment_.super.deleteSeguirEscuchando(idAsset);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, KeepListeningFragment> {

        @Override
        public KeepListeningFragment build() {
            KeepListeningFragment_ fragment_ = new KeepListeningFragment_();
            // args is the bundle filled by argTitle; injectFragmentArguments_ reads it back during
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ argTitle(String argTitle) {
            args.putString(ARG_TITLE_ARG, argTitle);
            return this;
        }

    }

}
