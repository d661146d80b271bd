/*
 * Wires VideoDetalleFragment to its layout, its argument and its threads. onCreate registers this
 * instance as view listener and copies the selectedItemId argument. onCreateView inflates
 * video_detalle_fragment, and onViewCreated triggers onViewChanged, which binds the view fields,
 * attaches the click listeners and finally calls afterViews. Overrides move setItemDetails and
 * getSeguirViendo onto BackgroundExecutor, and postSetItemDetails, postSeguirViendo and
 * resetWatchProgress onto the UI thread. onDestroyView drops the view references, and
 * FragmentBuilder_ creates instances carrying the id argument.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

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

public final class VideoDetalleFragment_
    extends VideoDetalleFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Made the current notifier only during onCreate, so the registration in init_ is recorded on
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bundle key shared by FragmentBuilder_.selectedItemId and injectFragmentArguments_.
     */
    public final static String SELECTED_ITEM_ID_ARG = "selectedItemId";
    /**
     * Null before onCreateView and after onDestroyView. While it is null, internalFindViewById
     * returns null.
     */
    private View contentView_;
    /**
     * Per-instance store for getBean and putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so init_ registers here, then restores the previous
        // notifier so objects created later are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before super.onCreate, so selectedItemId is already set when the base
        // onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast. A view of another type fails with ClassCastException where the caller
        // assigns it.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the base class returns no view. attachToRoot is false
        // because the container adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.video_detalle_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the old view hierarchy be released while the fragment
        // instance lives on. The fields stay null until the next onViewChanged.
        contentView_ = null;
        mVideoBgImage = null;
        mLogoImg = null;
        mWatch = null;
        mWatchProgress = null;
        mWatchText = null;
        mDetailsTitleTitle = null;
        mDetailsTitle = null;
        mDetailsDescriptionTitle = null;
        mDetailsDescription = null;
        mDetailsDurationTitle = null;
        mDetailsDuration = null;
        mDetailsEmissionTitle = null;
        mDetailsEmission = null;
        mDetailsInfoExpirationDateTitle = null;
        mDetailsInfoExpirationDate = null;
        mDetailsAgeTitle = null;
        mDetailsAge = null;
        mDetailsDirectorTitle = null;
        mDetailsDirector = null;
        mDetailsProducedByTitle = null;
        mDetailsProducedBy = null;
        mDetailsShowmanTitle = null;
        mDetailsShowman = null;
        mDetailsCastingTitle = null;
        mDetailsCasting = null;
        mDetailsGenreTitle = null;
        mDetailsGenre = null;
        mInfoScroll = null;
        mImageContainer = null;
        mInfoContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The argument is read in onCreate, before any view exists.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as the view source to onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use: builder().selectedItemId(id).build().
     */
    public static VideoDetalleFragment_.FragmentBuilder_ builder() {
        return new VideoDetalleFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends Object> T getBean(Class<T> beanClass) {
        // Returns null when nothing was stored for that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        mVideoBgImage = ((ImageView) hasViews.internalFindViewById(R.id.video_bg_img));
        mLogoImg = ((ImageView) hasViews.internalFindViewById(R.id.logo_img));
        mWatch = ((CardView) hasViews.internalFindViewById(R.id.watch));
        mWatchProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.watch_progress));
        mWatchText = ((TextView) hasViews.internalFindViewById(R.id.watch_text));
        mDetailsTitleTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_title_title));
        mDetailsTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_title));
        mDetailsDescriptionTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_description_title));
        mDetailsDescription = ((TextView) hasViews.internalFindViewById(R.id.details_info_description));
        mDetailsDurationTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_duration_title));
        mDetailsDuration = ((TextView) hasViews.internalFindViewById(R.id.details_info_duration));
        mDetailsEmissionTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_emission_title));
        mDetailsEmission = ((TextView) hasViews.internalFindViewById(R.id.details_info_emission));
        mDetailsInfoExpirationDateTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_expiration_date_title));
        mDetailsInfoExpirationDate = ((TextView) hasViews.internalFindViewById(R.id.details_info_expiration_date));
        mDetailsAgeTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_age_title));
        mDetailsAge = ((TextView) hasViews.internalFindViewById(R.id.details_info_age));
        mDetailsDirectorTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_director_title));
        mDetailsDirector = ((TextView) hasViews.internalFindViewById(R.id.details_info_director));
        mDetailsProducedByTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_producedby_title));
        mDetailsProducedBy = ((TextView) hasViews.internalFindViewById(R.id.details_info_producedby));
        mDetailsShowmanTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_showman_title));
        mDetailsShowman = ((TextView) hasViews.internalFindViewById(R.id.details_info_showman));
        mDetailsCastingTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_casting_title));
        mDetailsCasting = ((TextView) hasViews.internalFindViewById(R.id.details_info_casting));
        mDetailsGenreTitle = ((TextView) hasViews.internalFindViewById(R.id.details_info_genre_title));
        mDetailsGenre = ((TextView) hasViews.internalFindViewById(R.id.details_info_genre));
        mInfoScroll = ((NestedScrollView) hasViews.internalFindViewById(R.id.details_info_scroll));
        mImageContainer = hasViews.internalFindViewById(R.id.image_container);
        mInfoContainer = hasViews.internalFindViewById(R.id.info_container);
        // The back control is only given a listener and is not kept as a field.
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (mWatch!= null) {
            mWatch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The instrumentation hook runs before the fragment's own action.
                    ViewInstrumentation.onClick(view);
                    VideoDetalleFragment_.this.clickWatch();

                }

            });
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VideoDetalleFragment_.this.clickBack();

                }

            });
        }
        // Called last, so every view and listener is bound before scrolling and data loading
        // start.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves selectedItemId null, so setItemDetails loads nothing.
        if (args_!= null) {
            if (args_.containsKey(SELECTED_ITEM_ID_ARG)) {
                selectedItemId = args_.getString(SELECTED_ITEM_ID_ARG);
            }
        }
    }

    @Override
    public void postSetItemDetails() {
        // Touches views, so the base version is queued to the UI thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoDetalleFragment_.super.postSetItemDetails();
            }

        }
        , 0);
    }

    @Override
    public void postSeguirViendo(final Api historicApi) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoDetalleFragment_.super.postSeguirViendo(historicApi);
            }

        }
        , 0);
    }

    @Override
    public void setItemDetails() {
        // Keeps the base method's Calls lookups off the UI thread. Any Throwable is passed to the
        // thread's default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VideoDetalleFragment_.super.setItemDetails();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getSeguirViendo() {
        // Resume history is also fetched in the background, with the same Throwable handling as
        // setItemDetails.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VideoDetalleFragment_.super.getSeguirViendo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void resetWatchProgress() {
        // Updates views, so it has to run on the UI thread
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoDetalleFragment_.super.resetWatchProgress();
            }

        }
        , 0);
    }

    /**
     * Collects arguments in the inherited args bundle until build is called.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<VideoDetalleFragment_.FragmentBuilder_, VideoDetalleFragment>
    {


        @Override
        public VideoDetalleFragment build() {
            // Creates a new VideoDetalleFragment_ on each call, so view binding and thread
            // dispatch always apply.
            VideoDetalleFragment_ fragment_ = new VideoDetalleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns this, so calls can be chained before build.
         */
        public VideoDetalleFragment_.FragmentBuilder_ selectedItemId(String selectedItemId) {
            args.putString(SELECTED_ITEM_ID_ARG, selectedItemId);
            return this;
        }

    }

}
