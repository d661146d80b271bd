/*
 * Binds ColeccionDestacadoFragment to its layout. onCreateView inflates
 * coleccion_destacado_fragment when the parent returns no view. onViewCreated then notifies this
 * instance, and onViewChanged looks up each view, attaches click handlers and finally calls
 * afterViews. onDestroyView drops the view references. configSeguirViendo is moved onto the UI
 * thread, and FragmentBuilder_ creates instances carrying arguments.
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

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ColeccionDestacadoFragment_
    extends ColeccionDestacadoFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This notifier is only in effect during onCreate, so the listener registered there belongs to
     * this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Beans are keyed by class; getBean casts without a check and returns null for an absent
     * class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the previous notifier so it can be restored once init_ has
        // registered this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups then return
        // null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T)(T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.coleccion_destacado_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the fields stops the fragment holding destroyed views; after this, afterViews
        // and the click handlers would find them null.
        contentView_ = null;
        mProgramBgImage = null;
        mVideoBgImage = null;
        mProgramBgGradient = null;
        mProgramBgGradient2 = null;
        mVideoBgGradient = null;
        mLogoImg = null;
        mTitle = null;
        mWatch = null;
        mWatchProgress = null;
        mWatchText = null;
        mPromoCard = null;
        mPromoText = null;
        mOptionsContainer = null;
        mPlayerView = null;
        mIconPlayerPrev = null;
        mImageContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying this notifier calls onViewChanged on this fragment, which binds the fields
        // against the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ColeccionDestacadoFragment_ .FragmentBuilder_ builder() {
        return new ColeccionDestacadoFragment_ .FragmentBuilder_();
    }

    public<T > T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mProgramBgImage = ((ImageView) hasViews.internalFindViewById(R.id.program_bg_img));
        mVideoBgImage = ((ImageView) hasViews.internalFindViewById(R.id.video_bg_img));
        mProgramBgGradient = hasViews.internalFindViewById(R.id.program_bg_gradient);
        mProgramBgGradient2 = hasViews.internalFindViewById(R.id.program_bg_gradient2);
        mVideoBgGradient = hasViews.internalFindViewById(R.id.video_bg_gradient);
        mLogoImg = ((ImageView) hasViews.internalFindViewById(R.id.logo_img));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mWatch = ((CardView) hasViews.internalFindViewById(R.id.watch));
        mWatchProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.watch_progress));
        mWatchText = ((TextView) hasViews.internalFindViewById(R.id.watch_text));
        mPromoCard = ((CardView) hasViews.internalFindViewById(R.id.promo_card));
        mPromoText = ((TextView) hasViews.internalFindViewById(R.id.promo_text));
        mOptionsContainer = hasViews.internalFindViewById(R.id.options_container);
        mPlayerView = ((StyledPlayerView) hasViews.internalFindViewById(R.id.video_player_view));
        mIconPlayerPrev = ((ImageView) hasViews.internalFindViewById(R.id.icon_player_prev));
        mImageContainer = hasViews.internalFindViewById(R.id.image_container);
        // The menu view is not kept in a field; it is only given a click handler.
        View view_menu = hasViews.internalFindViewById(R.id.menu);
        // A listener is attached only when the view exists in the layout; each click is reported
        // to ViewInstrumentation before the handler runs.
        if (mWatch != null) {
            mWatch.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);

                    ColeccionDestacadoFragment_ .this.clickWatch();
                }

            }
            );
        }
        if (view_menu!= null) {
            view_menu.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ColeccionDestacadoFragment_ .this.clickMenu();
                }
            });
        }
        if (mImageContainer!= null) {
            mImageContainer.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ColeccionDestacadoFragment_ .this.clickImageContainer();
                }
            });
        }
        if (mIconPlayerPrev!= null) {
            mIconPlayerPrev.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ColeccionDestacadoFragment_ .this.clickIconPrev();
                }
            });
        }
        // Called last so afterViews sees every bound field.
        afterViews();
    }

    @Override
    public void configSeguirViendo(final Item seguirViendo) {
        // Runs the parent method on the main thread with no delay, so callers on background
        // threads can still update the progress views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ColeccionDestacadoFragment_ .super.configSeguirViendo(seguirViendo);
            }
        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ColeccionDestacadoFragment_ .FragmentBuilder_, ColeccionDestacadoFragment>
    {


        @Override
        public ColeccionDestacadoFragment build() {
            // Each build makes a new fragment and gives it the builder's accumulated arguments.
            ColeccionDestacadoFragment_ fragment_ = new ColeccionDestacadoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
