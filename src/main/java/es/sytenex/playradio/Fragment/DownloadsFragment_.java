/*
 * Connects DownloadsFragment to its layout and to its threads. It inflates
 * R.layout.downloads_fragment when the parent returns no view. Once the view is created, it finds
 * the views by id, attaches click listeners that call the parent's click methods, and then calls
 * afterViews. It overrides the load methods so that database reads run on BackgroundExecutor,
 * while list building, reset and visibility changes run on the UI thread through UiThreadExecutor.
 * Instances come from builder(), and view references are cleared after the parent's onDestroyView.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Database.Tables.PodcastDownloaded;
import es.sytenex.playradio.Database.Tables.VideoDownloaded;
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

public final class DownloadsFragment_
    extends DownloadsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's own notifier is swapped in while init_ runs, so the listener registers
        // on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.downloads_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent unregisters its listeners first, while mRecycler still holds the adapter;
        // only then are the references cleared.
        super.onDestroyView();
        contentView_ = null;
        mRecycler = null;
        mNoResult = null;
        mMenuContainer = null;
        mMultimediaCount = null;
        mDelete = null;
        mFilter = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying here calls onViewChanged, which binds the views and ends in afterViews, so the
        // parent's setup runs only once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DownloadsFragment_.FragmentBuilder_ builder() {
        return new DownloadsFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class never stored with putBean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view whose id is missing from the layout stays null, and click listeners are attached
        // only to the views that were found.
        mRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
        mNoResult = hasViews.internalFindViewById(R.id.no_result);
        mMenuContainer = hasViews.internalFindViewById(R.id.menu_container);
        mMultimediaCount = ((TextView) hasViews.internalFindViewById(R.id.multimedia_count));
        mDelete = ((ImageView) hasViews.internalFindViewById(R.id.delete));
        mFilter = ((ImageView) hasViews.internalFindViewById(R.id.filter));
        View view_go_search = hasViews.internalFindViewById(R.id.go_search);
        View view_close = hasViews.internalFindViewById(R.id.close);
        {
            if (mMultimediaCount!= null) {
                mMultimediaCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click is reported to ViewInstrumentation before the fragment's
                        // handler runs.
                        ViewInstrumentation.onClick(view);
                        DownloadsFragment_.this.clickMultimediaCount();
                    }
                });
            }
            if (mFilter!= null) {
                mFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewInstrumentation.onClick(view);
                        DownloadsFragment_.this.clickFilter();
                    }
                });
            }
            if (mDelete!= null) {
                mDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewInstrumentation.onClick(view);
                        DownloadsFragment_.this.clickDelete();
                    }
                });
            }
            if (view_go_search!= null) {
                view_go_search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewInstrumentation.onClick(view);
                        DownloadsFragment_.this.clickGoSearch();
                    }
                });
            }
            if (view_close!= null) {
                view_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewInstrumentation.onClick(view);
                        DownloadsFragment_.this.clickClose();
                    }
                });
            }
        }
        // Called last, after every field and listener above is set, because afterViews uses the
        // bound views.
        afterViews();
    }

    @Override
    public void configureAudioDownloaded(final List<PodcastDownloaded> podcastDownloadedList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DownloadsFragment_.super.configureAudioDownloaded(podcastDownloadedList);
            }
        }, 0L);
    }

    @Override
    public void configureVideoDownloaded(final List<VideoDownloaded> videoDownloadedList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DownloadsFragment_.super.configureVideoDownloaded(videoDownloadedList);
            }
        }, 0L);
    }

    @Override
    public void resetList() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DownloadsFragment_.super.resetList();
            }
        }, 0L);
    }

    @Override
    public void setResultErrorVisibility(final boolean showError) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DownloadsFragment_.super.setResultErrorVisibility(showError);
            }
        }, 0L);
    }

    @Override
    public void getAudioDownloaded() {
        // The database read runs on BackgroundExecutor. Any throwable is passed to the default
        // uncaught exception handler, so it is not lost on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DownloadsFragment_.super.getAudioDownloaded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getVideoDownloaded() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DownloadsFragment_.super.getVideoDownloaded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static class FragmentBuilder_
        extends FragmentBuilder<DownloadsFragment_.FragmentBuilder_, DownloadsFragment>
    {


        @Override
        public DownloadsFragment build() {
            DownloadsFragment_ fragment_ = new DownloadsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
