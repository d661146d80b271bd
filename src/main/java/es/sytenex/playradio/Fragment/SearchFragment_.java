package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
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

public final class SearchFragment_
    extends SearchFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate and is fired later from onViewCreated. It
     * is the current static notifier only while init_ and super.onCreate run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView. internalFindViewById searches only under it, and it is
     * nulled in onDestroyView so later lookups return null.
     */
    private View contentView_;
    /**
     * Holds one bean per class for BeanHolder, so a second putBean with the same class replaces
     * the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current before, so it can be restored
        // after onCreate. Without the restore, listeners registered later by other components
        // would attach to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null rather than throwing before onCreateView or after onDestroyView. The cast
        // to T is unchecked, so a wrong expected type fails with ClassCastException where the
        // caller assigns it.
        return (T)((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply the view first; search_fragment is inflated only if it returns
        // null. attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.search_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling these after super.onDestroyView lets the old view hierarchy be collected while
        // the fragment object lives on. onViewChanged binds them again when a new view is created.
        contentView_ = null;
        mText = null;
        mProgramNumberInfo = null;
        mProgramRecycler = null;
        mProgramRecyclerShadow = null;
        mTagTitle = null;
        mTagRecycler = null;
        mTagRecyclerShadow = null;
        mMultimediaRecyclerShadow = null;
        mMultimediaNumberInfo = null;
        mMultimediaRecycler = null;
        mProgramContainer = null;
        mTagItemsContainer = null;
        mMultimediaContainer = null;
        mLoMasBuscadoContainer = null;
        mLoMasBuscadoRecycler = null;
        mLoMasBuscadoTitle = null;
        mErrorView = null;
        mErrorText = null;
        mScroll = null;
        mTitle = null;
        mTopBarBg = null;
        mTagContainerLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged for the listeners registered in onCreate, which here is this
        // fragment, after the superclass has handled the view. contentView_ is already set at this
        // point, so the lookups find their views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creates instances through FragmentBuilder_. build returns this subclass, so the view binding
     * and thread routing here are active.
     */
    public static SearchFragment_ .FragmentBuilder_ builder() {
        return new SearchFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Returns null when nothing was stored for beanClass. The cast is unchecked, but putBean's
        // signature ties each key to a bean of that type.
        return ((T)(beans_.get(beanClass)));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the id is missing from the layout, and the cast then just
        // stores null. A view of another type throws ClassCastException here.
        mText = ((EditText) hasViews.internalFindViewById(R.id.text));
        mProgramNumberInfo = ((TextView) hasViews.internalFindViewById(R.id.program_number_info));
        mProgramRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.program_recycler));
        mProgramRecyclerShadow = (hasViews.internalFindViewById(R.id.program_recycler_shadow));
        mTagTitle = ((TextView) hasViews.internalFindViewById(R.id.tag_title));
        mTagRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.tag_recycler));
        mTagRecyclerShadow = (hasViews.internalFindViewById(R.id.tag_recycler_shadow));
        mMultimediaRecyclerShadow = (hasViews.internalFindViewById(R.id.multimedia_recycler_shadow));
        mMultimediaNumberInfo = ((TextView) hasViews.internalFindViewById(R.id.multimedia_number_info));
        mMultimediaRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.multimedia_recycler));
        mProgramContainer = (hasViews.internalFindViewById(R.id.program_container));
        mTagItemsContainer = (hasViews.internalFindViewById(R.id.tag_items_container));
        mMultimediaContainer = (hasViews.internalFindViewById(R.id.multimedia_container));
        mLoMasBuscadoContainer = (hasViews.internalFindViewById(R.id.lomasbuscado_container));
        mLoMasBuscadoRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.lomasbuscado_recycler));
        mLoMasBuscadoTitle = ((TextView) hasViews.internalFindViewById(R.id.lomasbuscado_title));
        mErrorView = (hasViews.internalFindViewById(R.id.error_view));
        mErrorText = ((TextView) hasViews.internalFindViewById(R.id.error_text));
        mScroll = ((NestedScrollView) hasViews.internalFindViewById(R.id.scroll));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mTopBarBg = (hasViews.internalFindViewById(R.id.top_bar_bg));
        mTagContainerLayout = ((TagContainerLayout) hasViews.internalFindViewById(R.id.tag_container_layout));
        // These three views are kept only as locals. A listener is attached only when its view
        // exists, so a layout without one of these ids gets no click handler.
        View view_deleteTextIcon = hasViews.internalFindViewById(R.id.delete_text_icon);
        View view_searchIcon = hasViews.internalFindViewById(R.id.search_icon);
        View view_close = hasViews.internalFindViewById(R.id.close);
        if (view_deleteTextIcon!= null) {
            view_deleteTextIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Passes the click to the instrumentation hook before the fragment's own
                    // handler runs.
                    ViewInstrumentation.onClick(view);
                    SearchFragment_ .this.clickDeleteTextIcon();
                }

            }
            );
        }
        if (view_searchIcon!= null) {
            view_searchIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    SearchFragment_ .this.clickSearchIcon();
                }

            }
            );
        }
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    SearchFragment_ .this.clickClose();
                }

            }
            );
        }
        // afterViews runs last, so every field above is bound (or null) and the click listeners
        // are in place when its setup code reads them.
        afterViews();
    }

    @Override
    public void postSearch(final String str) {
        // Queues the superclass body on the main thread with zero delay instead of running it on
        // the caller's thread, so the background tasks below can call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // SearchFragment_.super reaches the superclass method directly. Calling postSearch
                // here would post itself again without end.
                SearchFragment_.super.postSearch(str);
            }

        }
        , 0);
    }

    @Override
    public void setProgramaAdapter() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.setProgramaAdapter();
            }

        }
        , 0);
    }

    @Override
    public void setMultimediaAdapter() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.setMultimediaAdapter();
            }

        }
        , 0);
    }

    @Override
    public void postMoreProgramSearch(final Api items) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.postMoreProgramSearch(items);
            }

        }
        , 0);
    }

    @Override
    public void postMoreMultimediaSearch(final Api items) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.postMoreMultimediaSearch(items);
            }

        }
        , 0);
    }

    @Override
    public void postGetTagSearch(final Api items) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.postGetTagSearch(items);
            }

        }
        , 0);
    }

    @Override
    public void postGetLoMasBuscado(final Api items, final String title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.postGetLoMasBuscado(items, title);
            }

        }
        , 0);
    }

    @Override
    public void postGetTags(final List<Item> list) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.postGetTags(list);
            }

        }
        , 0);
    }

    /**
     * visible and errorMsg are captured when the method is called. Calls queued from one thread
     * run in order, so the last one posted sets the final visibility and message.
     */
    @Override
    public void setErrorViewVisibility(final boolean visible, final String errorMsg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.setErrorViewVisibility(visible, errorMsg);
            }

        }
        , 0);
    }

    @Override
    public void getSearch(final String str) {
        // Runs the superclass body on BackgroundExecutor instead of the caller's thread. Any view
        // work it does has to go through the main-thread overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // A Throwable from the superclass body is handed to the default uncaught-exception
                // handler instead of being lost inside the executor; on Android that default
                // normally ends the process.
                try {
                    SearchFragment_.super.getSearch(str);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getMoreProgramSearch() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchFragment_.super.getMoreProgramSearch();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getMoreMultimediaSearch() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchFragment_.super.getMoreMultimediaSearch();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getTagSearch() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchFragment_.super.getTagSearch();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getLoMasBuscado() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchFragment_.super.getLoMasBuscado();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getTags() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchFragment_.super.getTags();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * build attaches args, the Bundle collected by the base FragmentBuilder, before returning the
     * fragment, so the fragment can read it through getArguments from onCreate on.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SearchFragment_.FragmentBuilder_, SearchFragment>
    {


        @Override
        public SearchFragment build() {
            SearchFragment_ fragment_ = new SearchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
