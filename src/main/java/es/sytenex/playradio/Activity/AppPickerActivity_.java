/*
 * Concrete picker activity that binds views and clicks to AppPickerActivity. onCreate installs its
 * own view-change notifier while super.onCreate runs, so this object registers itself as a
 * listener, then restores the previous notifier and sets the layout. Every setContentView overload
 * fires the notifier, which calls onViewChanged to bind the radio group and the back button and
 * then run afterViews. A static intent builder starts the activity from a Context or a support
 * Fragment.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppPickerActivity_
    extends AppPickerActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it holds the listener registered in init_ and fires after each
     * content view change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs BeanHolder with one object per class key; a second put for the same class replaces the
     * first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_ and super.onCreate, so registrations
        // made then land on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored, yet still reaches onViewChanged
        // because setContentView notifies the instance field directly.
        setContentView(R.layout.app_picker_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static AppPickerActivity_.IntentBuilder_ intent(Context context) {
        return new AppPickerActivity_.IntentBuilder_(context);
    }

    public static AppPickerActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AppPickerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; returns null when no bean was put for the class.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up on every view change, so afterViews always sees the group from the current
        // layout.
        mAppThemeRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.app_theme_radio_group));
        View view_ = hasViews.internalFindViewById(R.id.back);
        // The back listener is attached only when the layout has a view with this id.
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    AppPickerActivity_.this.clickBack();
                }

            }
            );
        }
        // Runs last because afterViews dereferences the radio group bound above.
        afterViews();
    }

    @Override
    public void showIndeterminateProgressDialog(final boolean show) {
        // Posts the superclass call to the UI thread with no delay, so it can be called from any
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AppPickerActivity_.super.showIndeterminateProgressDialog(show);
            }

        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AppPickerActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppPickerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context, and the fragment is kept so that
            // results go back to it.
            super(fragment.getActivity(), AppPickerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start takes priority so the result reaches the fragment. Otherwise an
            // Activity context starts for a result with any stored options, and a plain Context
            // starts normally with requestCode ignored.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
