/*
 * Extends ListFragment by binding its view fields, wiring a click handler and moving selected
 * superclass methods onto the right thread. During onCreate it installs its own
 * OnViewChangedNotifier so that init_ registers this fragment as a listener. Once onViewCreated
 * runs, that notifier calls onViewChanged. onViewChanged looks up each view field under
 * contentView_, attaches the account click handler and then calls afterViews. Status and
 * post-result overrides replay the superclass method through UiThreadExecutor, while fetch and
 * delete overrides run it as a BackgroundExecutor task. Instances come from builder(), whose build
 * copies the collected arguments onto a new ListFragment_.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.material.appbar.AppBarLayout;

import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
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

public final class ListFragment_ extends ListFragment
    implements HasViews, BeanHolder, OnViewChangedListener {

    /**
     * Owned by this instance; it holds the listeners registered while onCreate had it installed as
     * the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class, so storing a second bean for the same class
     * replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Root view returned by onCreateView; it is null before that call and after onDestroyView, so
     * lookups then yield null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier the current one and returns the previous
        // one, so the registration in init_ lands here; init_ must run before super.onCreate and
        // before the restore below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations by other components from
        // attaching to this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast means a caller expecting the wrong view type gets a
        // ClassCastException where the result is assigned, not here.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; list_fragment is inflated only when it returns
        // null, with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.list_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the superclass tears down, the view references are dropped so a fragment kept
        // alive without a view does not hold the old hierarchy; onViewChanged assigns them again
        // when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        mNoLoginContainer = null;
        mAllEmptyContainer = null;
        mContentProgramContainer = null;
        mContentKeepWatchingContainer = null;
        mContentVideoContainer = null;
        mContentContainer = null;
        mListEmptyContainer = null;
        mCountProgramInfo = null;
        mCountKeepWatchingInfo = null;
        mCountMultimediaInfo = null;
        mProgramRecycler = null;
        mKeepWatchingRecycler = null;
        mMultimediasRecycler = null;
        mAppBarLayout = null;
        mTextInfo = null;
        mTextInfo2 = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the superclass's own onViewCreated cannot rely on the
        // bound fields, while afterViews, reached through onViewChanged, sees all of them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ListFragment_.FragmentBuilder_ builder() {
        return new ListFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout yields null, and the casts below pass null through
        // without throwing, so the superclass must tolerate null fields.
        mNoLoginContainer = hasViews.internalFindViewById(R.id.no_login_container);
        mAllEmptyContainer = hasViews.internalFindViewById(R.id.all_empty_container);
        mContentProgramContainer = hasViews.internalFindViewById(R.id.content_program_container);
        mContentKeepWatchingContainer = hasViews.internalFindViewById(R.id.content_keep_watching_container);
        mContentVideoContainer = hasViews.internalFindViewById(R.id.content_multimedia_container);
        mContentContainer = hasViews.internalFindViewById(R.id.content_container);
        mListEmptyContainer = hasViews.internalFindViewById(R.id.list_empty_container);
        mCountProgramInfo = ((TextView) hasViews.internalFindViewById(R.id.count_program_info));
        mCountKeepWatchingInfo = ((TextView) hasViews.internalFindViewById(R.id.count_keep_watching_info));
        mCountMultimediaInfo = ((TextView) hasViews.internalFindViewById(R.id.count_multimedia_info));
        mProgramRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.program_recycler));
        mKeepWatchingRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.keep_watching_recycler));
        mMultimediasRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.multimedias_recycler));
        mAppBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.app_bar_layout));
        mTextInfo = ((TextView) hasViews.internalFindViewById(R.id.text_info));
        mTextInfo2 = ((TextView) hasViews.internalFindViewById(R.id.text_info_2));
        // The account view is optional; when it is absent no listener is set and
        // clickGoOrCreateYourAccount is never reached from a click.
        View view = hasViews.internalFindViewById(R.id.go_or_create_your_account);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Click is reported to the Conviva instrumentation before the superclass
                    // handler runs.
                    ViewInstrumentation.onClick(view);
                    ListFragment_.this.clickGoOrCreateYourAccount();
                }
            });
        }
        afterViews();
    }

    @Override
    public void checkStatus() {
        // The superclass version is queued through UiThreadExecutor with zero delay, so the caller
        // may return before the status check has run.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListFragment_.super.checkStatus();
            }
        }, 0L);
    }

    @Override
    public void postGetPrograms(final Api api) {
        // api is captured as final so the queued runnable can pass the same object to the
        // superclass version once it runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListFragment_.super.postGetPrograms(api);
            }
        }, 0L);
    }

    @Override
    public void postGetHistoric(final Api api) {
        // Same UI-thread dispatch as postGetPrograms, applied to the historic result.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListFragment_.super.postGetHistoric(api);
            }
        }, 0L);
    }

    @Override
    public void postGetMultimedias(final Api api) {
        // Same UI-thread dispatch, applied to the multimedia result.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListFragment_.super.postGetMultimedias(api);
            }
        }, 0L);
    }

    @Override
    public void setNoLoginContainerVisibility(final boolean visibility) {
        // The flag is forwarded unchanged; each visibility setter below follows this pattern, so
        // calls made from background tasks are replayed through UiThreadExecutor rather than
        // touching views directly.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListFragment_.super.setNoLoginContainerVisibility(visibility);
            }
        }, 0L);
    }

    @Override
    public void setContentProgramContainerVisibility(final boolean visibility) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListFragment_.super.setContentProgramContainerVisibility(visibility);
            }
        }, 0L);
    }

    @Override
    public void setContentKeepWatchingContainerVisibility(final boolean visibility) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListFragment_.super.setContentKeepWatchingContainerVisibility(visibility);
            }
        }, 0L);
    }

    @Override
    public void setContentVideoContainerVisibility(final boolean visibility) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListFragment_.super.setContentVideoContainerVisibility(visibility);
            }
        }, 0L);
    }

    @Override
    public void setAllEmptyContainerVisibility(final boolean visibility) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListFragment_.super.setAllEmptyContainerVisibility(visibility);
            }
        }, 0L);
    }

    @Override
    public void setContentContainerVisibility(final boolean visibility) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListFragment_.super.setContentContainerVisibility(visibility);
            }
        }, 0L);
    }

    @Override
    public void setListEmptyContainerVisibility(final boolean visibility) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListFragment_.super.setListEmptyContainerVisibility(visibility);
            }
        }, 0L);
    }

    @Override
    public void checkFirstContents() {
        // The superclass work runs as a BackgroundExecutor task, so this method returns at once
        // and any results must come back through the post or visibility methods, which hop back to
        // the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ListFragment_.super.checkFirstContents();
                } catch (Throwable e) {
                    // A Throwable from the background work is handed to the thread's default
                    // uncaught exception handler instead of being swallowed, keeping failures
                    // visible as they would be on an ordinary thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getPrograms() {
        // Program fetch runs off the calling thread with the same error forwarding as
        // checkFirstContents.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ListFragment_.super.getPrograms();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getMultimedias() {
        // Multimedia fetch runs off the calling thread with the same error forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ListFragment_.super.getMultimedias();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void deleteProgram(final String idProgram) {
        // idProgram is captured as final and passed unchanged to the superclass delete, which runs
        // on a background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ListFragment_.super.deleteProgram(idProgram);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void deleteItem(final Item item) {
        // item is captured as final for the background deletion; the caller keeps its reference
        // while the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ListFragment_.super.deleteItem(item);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder returning the ListFragment type, so callers get a ListFragment while the instance is
     * this subclass with its bindings.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<ListFragment_.FragmentBuilder_, ListFragment> {
        @Override
        public ListFragment build() {
            ListFragment_ fragment_ = new ListFragment_();
            // args are the arguments collected by the FragmentBuilder base; they become the
            // fragment's arguments before it is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
