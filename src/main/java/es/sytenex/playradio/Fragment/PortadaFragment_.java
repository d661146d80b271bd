/*
 * Subclasses PortadaFragment to inflate the portada_fragment layout and bind its four views before
 * calling afterViews(). onCreate registers this fragment with its own OnViewChangedNotifier, and
 * onViewCreated fires it so onViewChanged runs once per view creation. UI-touching methods are
 * posted to the main thread through UiThreadExecutor. The banner check and the network load run on
 * BackgroundExecutor, so a fetch result travels back to the UI through the overridden
 * postGetPortada.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.ApiObject.Estructura.CustomPortada;
import es.sytenex.playradio.R;
import es.sytenex.playradio.View.CastView;
import es.sytenex.playradio.View.LoginBannerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PortadaFragment_
    extends PortadaFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ runs, so the listener registers on this
        // fragment's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, so binding in those windows leaves
     * fields null.
     */
    @Override
    public <T extends View > T internalFindViewById(int id) {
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
            // The layout is inflated only when the parent class supplies no view of its own.
            contentView_ = inflater.inflate(R.layout.portada_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mCastView = null;
        mRecycler = null;
        mNoResult = null;
        mLoginBannerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PortadaFragment_.FragmentBuilder_ builder() {
        return new PortadaFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClazz) {
        return ((T) beans_.get(beanClazz));
    }

    @Override
    public<T >void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    /**
     * The fields must be assigned before afterViews(), which reads mRecycler, mCastView and
     * mLoginBannerView.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mCastView = hasViews.internalFindViewById(R.id.castview);
        mRecycler = hasViews.internalFindViewById(R.id.recycler);
        mNoResult = hasViews.internalFindViewById(R.id.no_result);
        mLoginBannerView = hasViews.internalFindViewById(R.id.login_banner_view);
        afterViews();
    }

    /**
     * Posts to the main thread because checkBanner() calls this from a background task.
     */
    @Override
    public void showBanner(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortadaFragment_.super.showBanner(message);
            }
        }
        , 0L);
    }

    @Override
    public void hideBanner() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortadaFragment_.super.hideBanner();
            }
        }
        , 0L);
    }

    /**
     * Posts to the main thread because the content arrives from the background getPortada() task.
     */
    @Override
    public void postGetPortada(final CustomPortada customPortada) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortadaFragment_.super.postGetPortada(customPortada);
            }
        }
        , 0L);
    }

    @Override
    public void setResultErrorVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortadaFragment_.super.setResultErrorVisibility(visible);
            }
        }
        , 0L);
    }

    @Override
    public void checkBanner() {
        // Runs off the main thread, and any Throwable escaping the parent method goes to the
        // default uncaught-exception handler rather than being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PortadaFragment_.super.checkBanner();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The blocking Calls.getPortada runs on the background executor; its exceptions, which the
     * parent does not catch, reach the default uncaught-exception handler.
     */
    @Override
    public void getPortada(final String url) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PortadaFragment_.super.getPortada(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PortadaFragment_.FragmentBuilder_, PortadaFragment >
    {


        /**
         * Each build creates a new fragment carrying the builder's accumulated arguments bundle.
         */
        @Override
        public PortadaFragment build() {
            PortadaFragment_ fragment_ = new PortadaFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
