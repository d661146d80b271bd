/*
 * Adds view binding, click wiring and intent builders to BannerAccionActivity, following the
 * AndroidAnnotations view-injection contract. In onCreate it makes its own notifier the current
 * one while the superclass runs and registers itself as a listener on it. It then restores the
 * previous notifier and inflates banner_accion_activity. Every setContentView overload notifies
 * the listener, so onViewChanged looks up the views, binds their clicks to the superclass handlers
 * and then calls afterViews. The nested IntentBuilder_ starts the activity from a fragment, an
 * activity or a plain context.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public final class BannerAccionActivity_ extends BannerAccionActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Owned by this activity; listeners registered while it is the current notifier are told each
     * time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance store behind BeanHolder, keyed by class, so a second putBean for the same class
     * replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made the current one so that init_ registers on it; the
        // previous one is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after the restore still reaches this activity because setContentView notifies
        // onViewChangedNotifier_ directly, which runs onViewChanged.
        setContentView(R.layout.banner_accion_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static BannerAccionActivity_.IntentBuilder_ intent(Context context) {
        return new BannerAccionActivity_.IntentBuilder_(context);
    }

    public static BannerAccionActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new BannerAccionActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Registers with whichever notifier is current, which is onViewChangedNotifier_ only because
     * onCreate installed it first.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after inflation means the lookups in onViewChanged see the new hierarchy; the
        // other two overloads do the same.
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
        // Returns null when nothing was put for that class; the unchecked cast relies on putBean
        // storing a T under Class<T>.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T b) {
        beans_.put(beanClass, b);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up again on every content change; a missing id leaves the field null,
        // and a cast fails if the view has another type.
        mImage = ((ImageView) hasViews.internalFindViewById(R.id.image));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mText = ((TextView) hasViews.internalFindViewById(R.id.text));
        mButton = ((TextView) hasViews.internalFindViewById(R.id.button));
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        View view_closeClickArea = hasViews.internalFindViewById(R.id.closeClickArea);
        // A listener is set only on views present in the current layout, so a layout without an id
        // simply has no handler for it.
        if (mButton != null) {
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click is reported to the view instrumentation tracker before the
                    // activity's own handler runs.
                    ViewInstrumentation.onClick(view);
                    clickButton();
                }
            });
        }
        if (view_cancel != null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    clickCancel();
                }
            });
        }
        if (view_closeClickArea != null) {
            view_closeClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    clickClose();
                }
            });
        }
        // Called last so afterViews can use every field assigned above.
        afterViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<BannerAccionActivity_.IntentBuilder_> {

        /**
         * Set only by the fragment constructor; when present, the fragment starts the activity and
         * receives the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BannerAccionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BannerAccionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the fragment starts it for a result. With an Activity context,
            // ActivityCompat is used with any builder options. With any other context only
            // startActivity is possible, so requestCode and options are dropped.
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
