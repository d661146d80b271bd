/*
 * Subclass of FavoritesFragment used at run time and built on the AndroidAnnotations API. It
 * inflates favorites_fragment, binds the views and the back button, and then calls afterViews. The
 * blocking calls getMyFavoritesList and deleteFavorite move onto BackgroundExecutor, while their
 * result handlers postGetMyFavoritesList and postDeleteFavorite run on the UI thread. As a result
 * network work stays off the main thread and views are touched only from it. Instances come from
 * builder().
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

public final class FavoritesFragment_
        extends FavoritesFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{


    /**
     * Holds this fragment's view listeners; onViewCreated fires it once the content view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so init_ registers this fragment on its own notifier; the previous notifier
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private View contentView_;

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which leaves the bound fields
        // null at those times.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates favorites_fragment only when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(
                    R.layout.favorites_fragment, container, false
            );
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields makes onFragmentResume skip reloading until the views are bound
        // again.
        contentView_ = null;
        mCastView = null;
        mRecycler = null;
        mNoFavorites = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }


    public static FavoritesFragment_.FragmentBuilder_ builder() {
        return new FavoritesFragment_.FragmentBuilder_();
    }


    /**
     * Per-fragment bean store keyed by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @SuppressWarnings("unchecked")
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
        mCastView = (CastView) hasViews.internalFindViewById(R.id.castview);
        mRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.recycler);
        mNoFavorites = (TextView) hasViews.internalFindViewById(R.id.no_favorites);
        // The back view is optional, and without it no click handler is set.
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    FavoritesFragment_.this.clickBack();
                }
            }
            );
        }
        // Runs last so afterViews sees every bound field.
        afterViews();
    }

    @Override
    public void postGetMyFavoritesList(final Api api) {
        // Posted to the UI thread with no delay because callers reach it from the background task
        // and it changes views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FavoritesFragment_.super.postGetMyFavoritesList(api);
            }
        }, 0L);
    }

    @Override
    public void postDeleteFavorite(final boolean isDeleted) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FavoritesFragment_.super.postDeleteFavorite(isDeleted);
            }
        }, 0L);
    }

    @Override
    public void getMyFavoritesList() {
        // Runs off the main thread; any throwable goes to the default uncaught exception handler
        // instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FavoritesFragment_.super.getMyFavoritesList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void deleteFavorite(final String idProgram) {
        // Same pattern as getMyFavoritesList; the result reaches postDeleteFavorite on the UI
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override

            public void execute() {

                try {
                    FavoritesFragment_.super.deleteFavorite(idProgram);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }


    public static class FragmentBuilder_
            extends FragmentBuilder<FavoritesFragment_.FragmentBuilder_, FavoritesFragment> {


        @Override
        public FavoritesFragment build() {
            // Builds this subclass rather than FavoritesFragment so the view binding and threading
            // above apply, then attaches the builder's arguments.
            FavoritesFragment_ fragment_ = new FavoritesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
