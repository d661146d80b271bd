/*
 * Subclass that fills LiveNotificationActivity's fields from intent extras, binds its views and
 * click handlers once the layout is set, and builds intents that open it. onCreate reads the
 * extras before super.onCreate. setContentView then makes the notifier call onViewChanged, which
 * looks up the views, hooks the watch, go-play and close areas to the parent's click methods, and
 * finally calls afterViews. The extra-key constants are shared by the builder that writes the
 * values and by injectExtras_, which reads them.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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

public final class LiveNotificationActivity_
    extends LiveNotificationActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public static final String NOTIFICATION_IMAGE_EXTRA = "notificationImage";
    public static final String NOTIFICATION_MESSAGE_EXTRA = "notificationMessage";
    public static final String NOTIFICATION_SOURCE_EXTRA = "notificationSource";
    public static final String NOTIFICATION_TITLE_EXTRA = "notificationTitle";
    public static final String NOTIFICATION_TYPE_EXTRA = "notificationType";
    /**
     * Notifier owned by this activity. onViewChanged is registered on it, and every setContentView
     * overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by class, filled only through putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to whichever notifier is current, so this one is
        // swapped in for init_ and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate and before the layout is set, so afterViews
        // finds the fields already filled.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds views and calls afterViews.
        // Without it, the view fields stay null and no click handler is wired.
        setContentView(R.layout.live_notification_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong target type fails with ClassCastException where the result is
        // assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set, so lookups find the new views. A later
        // call rebinds the views and runs afterViews again.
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

    public static LiveNotificationActivity_.IntentBuilder_ intent(Context context) {
        return new LiveNotificationActivity_.IntentBuilder_(context);
    }

    public static LiveNotificationActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new LiveNotificationActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put. A later putBean for the same class replaces
        // the earlier bean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout yields null. The three click areas are null-checked before
        // wiring, but the fields are stored as found.
        mLiveBgImage = ((ImageView) hasViews.internalFindViewById(R.id.live_bg_img));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mWatch = ((CardView) hasViews.internalFindViewById(R.id.watch));
        mMessage = ((TextView) hasViews.internalFindViewById(R.id.message));
        View view_go_rtve_play = hasViews.internalFindViewById(R.id.go_rtve_play);
        View view_closeClickArea = hasViews.internalFindViewById(R.id.closeClickArea);
        if (mWatch!= null) {
            mWatch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // ViewInstrumentation.onClick receives the view before the click is passed to
                    // the parent's handler.
                    ViewInstrumentation.onClick(view);
                    LiveNotificationActivity_.this.clickWatch();
                }
            });
        }
        if (view_go_rtve_play!= null) {
            view_go_rtve_play.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LiveNotificationActivity_.this.clickGoRtvePlay();
                }
            });
        }
        if (view_closeClickArea!= null) {
            view_closeClickArea.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LiveNotificationActivity_.this.clickClose();
                }
            });
        }
        // Called last, so every view and listener is in place before afterViews fills them.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // An absent key leaves its field unchanged. A key present with a null value sets the field
        // to null.
        if (extras_!= null) {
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
        // A new intent re-reads the extras into the fields. Views already filled by afterViews are
        // not refreshed by this call.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Collects extras under the same keys that injectExtras_ reads. Each setter returns the
     * builder for chaining.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LiveNotificationActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LiveNotificationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context. The fragment is kept so
            // startForResult can route the result to it.
            super(fragment.getActivity(), LiveNotificationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three routes. Built from a fragment, the intent starts through that
            // fragment. If the context is an Activity, it starts through ActivityCompat with the
            // last options. Otherwise a plain startActivity runs, the request code is dropped and
            // no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Wraps the same context that started the activity.
            return new PostActivityStarter(context);
        }

        public LiveNotificationActivity_.IntentBuilder_ notificationTitle(String notificationTitle) {
            return super.extra(NOTIFICATION_TITLE_EXTRA, notificationTitle);
        }

        public LiveNotificationActivity_.IntentBuilder_ notificationMessage(String notificationMessage) {
            return super.extra(NOTIFICATION_MESSAGE_EXTRA, notificationMessage);
        }

        public LiveNotificationActivity_.IntentBuilder_ notificationSource(String notificationSource) {
            return super.extra(NOTIFICATION_SOURCE_EXTRA, notificationSource);
        }

        public LiveNotificationActivity_.IntentBuilder_ notificationType(String notificationType) {
            return super.extra(NOTIFICATION_TYPE_EXTRA, notificationType);
        }

        public LiveNotificationActivity_.IntentBuilder_ notificationImage(String notificationImage) {
            return super.extra(NOTIFICATION_IMAGE_EXTRA, notificationImage);
        }

    }

}
