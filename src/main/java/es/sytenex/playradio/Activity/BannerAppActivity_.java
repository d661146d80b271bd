/*
 * Adds view binding, click wiring and intent builders to BannerAppActivity using the
 * AndroidAnnotations notifier pattern. During onCreate this activity's notifier is the current
 * one, so the activity registers itself as a listener. The previous notifier is restored before
 * banner_app_activity is inflated. Each setContentView overload then calls onViewChanged, which
 * assigns mImage, binds the image and close area to clickImage and clickClose, and calls
 * afterViews.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BannerAppActivity_ extends BannerAppActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity; it reaches the listeners registered while it was current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean; one entry per class, with later puts replacing earlier ones.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only around init_ and super.onCreate so that registration lands on this
        // instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This inflation runs onViewChanged through the overridden setContentView.
        setContentView(R.layout.banner_app_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives onViewChanged view lookup through the HasViews interface.
        return findViewById(id);
    }

    public static BannerAppActivity_.IntentBuilder_ intent(Context context) {
        return new BannerAppActivity_.IntentBuilder_(context);
    }

    public static BannerAppActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new BannerAppActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Relies on onCreate having made onViewChangedNotifier_ current first.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notify after inflating so the lookups see the new views; the other overloads follow the
        // same order.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Null when no bean of that class was stored.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T b) {
        beans_.put(beanClass, b);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Re-read on each content change; null if the layout lacks this id.
        mImage = ((android.widget.ImageView) hasViews.internalFindViewById(R.id.image));
        android.view.View view_closeClickArea = hasViews.internalFindViewById(R.id.closeClickArea);
        // The image itself is the tap target that opens the advertised app.
        if (mImage != null) {
            mImage.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // The tap is reported to the view instrumentation tracker before clickImage
                    // runs.
                    ViewInstrumentation.onClick(view);
                    clickImage();
                }
            });
        }
        if (view_closeClickArea != null) {
            view_closeClickArea.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    clickClose();
                }
            });
        }
        // Runs last, once mImage is assigned, because afterViews loads the image into it.
        afterViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<BannerAppActivity_.IntentBuilder_> {

        /**
         * Non-null only when built from a fragment; it then starts the activity and receives the
         * result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BannerAppActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BannerAppActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first, then an Activity context with ActivityCompat and any options; a
            // non-activity context falls back to startActivity, which drops requestCode and
            // options.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
