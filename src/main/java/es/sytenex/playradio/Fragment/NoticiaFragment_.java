/*
 * Connects NoticiaFragment to the Android lifecycle. It reads initialItemId from the arguments in
 * onCreate, inflates noticia_fragment, binds every view field and click handler once the view is
 * created, and then calls afterViews. It overrides getInitialItem to run on a background thread,
 * and configureInitialItem and showErrorGetInfo to run on the UI thread. As a result, the base
 * class's lookup runs off the UI thread while its view updates are handed back to the UI thread.
 * Instances carrying the item id are created through builder().
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.R;
import es.sytenex.playradio.View.CastView;
import es.sytenex.playradio.View.DetalleNoticia.DetalleRecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoticiaFragment_
    extends NoticiaFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Same key as the literal read in injectFragmentArguments_ and written by the builder.
     */
    public static final String INITIAL_ITEM_ID_ARG = "initialItemId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped for this fragment's own while init_ registers the
        // listener, then restored, so registration lands on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.noticia_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All view references are dropped with the view; onViewChanged binds them again the next
        // time a view is created.
        contentView_ = null;
        mCastView = null;
        mBackButton = null;
        mImage = null;
        mMultimediaIcon = null;
        mHeaderText = null;
        mTvShortTitle = null;
        mTvTitle = null;
        mTvSummary = null;
        mContainerAuthor = null;
        mImgAuthor = null;
        mTvDate = null;
        mTvAuthor = null;
        mRecycler = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, the listener registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NoticiaFragment_.FragmentBuilder_ builder() {
        return new NoticiaFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends Object> T getBean(Class<T> clazz) {
        // Returns null for any class never stored with putBean.
        return ((T)beans_.get(clazz));
    }

    @Override
    public<T extends Object> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound by id; click listeners are attached only to views that were found, and
        // afterViews runs last so every field is set first.
        mCastView = ((CastView) hasViews.internalFindViewById(R.id.castview));
        mBackButton = ((View) hasViews.internalFindViewById(R.id.back));
        mImage = ((ImageView) hasViews.internalFindViewById(R.id.image));
        mMultimediaIcon = ((ImageView) hasViews.internalFindViewById(R.id.multimedia_icon));
        mHeaderText = ((TextView) hasViews.internalFindViewById(R.id.header_text));
        mTvShortTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_short_title));
        mTvTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        mTvSummary = ((TextView) hasViews.internalFindViewById(R.id.tv_summary));
        mContainerAuthor = ((View) hasViews.internalFindViewById(R.id.container_author));
        mImgAuthor = ((ImageView) hasViews.internalFindViewById(R.id.img_author));
        mTvDate = ((TextView) hasViews.internalFindViewById(R.id.tv_date));
        mTvAuthor = ((TextView) hasViews.internalFindViewById(R.id.tv_author));
        mRecycler = ((DetalleRecyclerView) hasViews.internalFindViewById(R.id.recycler));
        if (mMultimediaIcon != null) {
            mMultimediaIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reports the click to the instrumentation library before delegating to the
                    // fragment's handler.
                    ViewInstrumentation.onClick(view);
                    NoticiaFragment_.this.clickMultimediaIcon();
                }

            });
        }
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    NoticiaFragment_.this.clickBack();
                }

            });
        }
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        // Without arguments or the key, initialItemId keeps its current value, null by default,
        // which leads to the error path.
        if (args != null) {
            if (args.containsKey("initialItemId")) {
                initialItemId = ((String) args.getString("initialItemId"));
            }
        }
    }

    // Runs on the UI thread
    @Override
    public void configureInitialItem() {
        // Hands the base implementation to the UI thread with no delay, so calls made from the
        // background lookup can update views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NoticiaFragment_.super.configureInitialItem();
            }

        }, 0L);
    }

    // Runs on the UI thread
    @Override
    public void showErrorGetInfo() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NoticiaFragment_.super.showErrorGetInfo();
            }

        }, 0L);
    }

    // Runs on a background thread
    @Override
    public void getInitialItem() {
        // The base getInitialItem already catches Exception, so only other Throwables reach this
        // catch; they are passed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NoticiaFragment_.super.getInitialItem();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NoticiaFragment>
    {


        @Override
        public NoticiaFragment build() {
            // Builds the subclass so the lifecycle wiring applies, with the arguments collected by
            // the builder.
            NoticiaFragment_ fragment_ = new NoticiaFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ initialItemId(String initialItemId) {
            // Stores the id under the key that injectFragmentArguments_ reads in onCreate.
            args.putString("initialItemId", initialItemId);
            return this;
        }

    }

}
