/*
 * Extends SplashActivity to wire up the splash screen. It copies deep-link and notification values
 * from the launch Intent extras into inherited fields, binds the layout's view once the content
 * view is set, and moves three inherited methods onto the UI thread or a background executor.
 * onCreate installs this activity's own OnViewChangedNotifier so that init_ can register the
 * activity as a listener before super.onCreate runs. It then restores the previous notifier and
 * inflates the layout, and the setContentView override fires onViewChanged, which in turn calls
 * afterViews. IntentBuilder_ writes the same extra keys into an Intent and starts this activity.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashActivity_
    extends SplashActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These extra keys are read by injectExtras_ and written by IntentBuilder_, so both sides
     * depend on the same strings.
     */
    public final static String DEEPLINK_DATA_EXTRA = "deeplinkData";

    public final static String DEEPLINK_TYPE_EXTRA = "deeplinkType";

    public final static String NOTIFICATION_TITLE_EXTRA = "notificationTitle";

    public final static String NOTIFICATION_MESSAGE_EXTRA = "notificationMessage";

    public final static String NOTIFICATION_SOURCE_EXTRA = "notificationSource";

    public final static String NOTIFICATION_TYPE_EXTRA = "notificationType";

    public final static String NOTIFICATION_IMAGE_EXTRA = "notificationImage";

    /**
     * Notifier that belongs only to this activity: listeners registered during init_ collect here
     * and are told when a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    /**
     * Per-class storage for BeanHolder; each class maps to at most one bean, and a later putBean
     * for the same class replaces the earlier one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so the registration in init_ goes into
        // it; the notifier that was current before is kept for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_) ;
        // Extras are injected before super.onCreate, so superclass code that runs there already
        // sees the deep-link and notification fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back, so registrations made elsewhere after this point do not
        // go into this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This goes through the override below, which fires onViewChanged, so views are bound and
        // afterViews runs at the very end of onCreate.
        setContentView(R.layout.splash_activity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the caller's expected type does not match the real view class, the
        // ClassCastException appears at the caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after super sets the content, so lookups in onViewChanged find
        // the new views; every setContentView call binds again and runs afterViews again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field is null if the current layout has no view with this id; afterViews runs only
        // after the binding.
        mSellosEuropeos = hasViews.internalFindViewById(R.id.sellos_europeos);
        afterViews();
    }

    private void injectExtras_() {
        // When there are no extras at all, getExtras returns null and every field keeps its
        // current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Only keys that are present overwrite a field. For example, a new Intent that carries
            // only notificationTitle leaves the deeplinkData from the first launch in place.
            if (extras_.containsKey(DEEPLINK_DATA_EXTRA)) {
                deeplinkData = extras_.getString(DEEPLINK_DATA_EXTRA);
            }
            if (extras_.containsKey(DEEPLINK_TYPE_EXTRA)) {
                // Read as an int; Bundle.getInt gives 0 when the key holds a value of another
                // type.
                deeplinkType = extras_.getInt(DEEPLINK_TYPE_EXTRA);
            }
            if (extras_.containsKey(NOTIFICATION_TITLE_EXTRA)) {
                notificationTitle = extras_.getString(NOTIFICATION_TITLE_EXTRA);
            }
            if (extras_.containsKey(NOTIFICATION_MESSAGE_EXTRA)) {
                notificationMessage = extras_.getString(NOTIFICATION_MESSAGE_EXTRA);
            }
            if (extras_.containsKey(NOTIFICATION_SOURCE_EXTRA)) {
                notificationSource = extras_.getString(NOTIFICATION_SOURCE_EXTRA);
            }
            if (extras_.containsKey(NOTIFICATION_TYPE_EXTRA)) {
                notificationType = extras_.getString(NOTIFICATION_TYPE_EXTRA);
            }
            if (extras_.containsKey(NOTIFICATION_IMAGE_EXTRA)) {
                notificationImage = extras_.getString(NOTIFICATION_IMAGE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extras again every time the Intent is replaced, so the fields follow the
        // newest Intent for every key it carries.
        injectExtras_();
    }

    @Override
    public void showIndeterminateProgressDialog(final boolean show) {
        // Hands the superclass call to the UI thread, so callers on any thread can use this
        // method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SplashActivity_.super.showIndeterminateProgressDialog(show);
            }

        }, 0L);
    }

    @Override
    public void postSyncApp(final boolean showDialog) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The superclass postSyncApp also runs through the UI thread executor, which keeps
                // it on the main thread even when syncApp calls it from the background task.
                SplashActivity_.super.postSyncApp(showDialog);
            }

        }, 0L);
    }

    @Override
    public void syncApp() {
        // The superclass syncApp runs on a BackgroundExecutor thread, and this method returns
        // before the sync has finished.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SplashActivity_.super.syncApp();
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught-exception handler instead of
                    // staying inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context, and the fragment is kept so that results
            // from startForResult come back to it.
            super(fragment.getActivity(), SplashActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks where the result goes: the fragment if there is one, otherwise an Activity
            // context with lastOptions, otherwise a plain startActivity that returns no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent,requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter is bound to the builder's context, not to the fragment.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ deeplinkData(String deeplinkData) {
            return super.extra(DEEPLINK_DATA_EXTRA, deeplinkData);
        }

        public IntentBuilder_ deeplinkType(int deeplinkType) {
            // Stored as an int, which matches the getInt read in injectExtras_.
            return super.extra(DEEPLINK_TYPE_EXTRA, deeplinkType);
        }

        public IntentBuilder_ notificationTitle(String notificationTitle) {
            return super.extra(NOTIFICATION_TITLE_EXTRA, notificationTitle);
        }

        public IntentBuilder_ notificationMessage(String notificationMessage) {
            return super.extra(NOTIFICATION_MESSAGE_EXTRA, notificationMessage);
        }

        public IntentBuilder_ notificationSource(String notificationSource) {
            return super.extra(NOTIFICATION_SOURCE_EXTRA, notificationSource);
        }

        public IntentBuilder_ notificationType(String notificationType) {
            return super.extra(NOTIFICATION_TYPE_EXTRA, notificationType);
        }

        public IntentBuilder_ notificationImage(String notificationImage) {
            return super.extra(NOTIFICATION_IMAGE_EXTRA, notificationImage);
        }

    }

}
