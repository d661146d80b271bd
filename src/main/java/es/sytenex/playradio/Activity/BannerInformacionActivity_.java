/*
 * Adds view binding, intent-extra injection and a typed intent builder to
 * BannerInformacionActivity. Before super.onCreate, init_ registers this activity on its own
 * notifier and copies the deep-link, notification and shortcut extras into the inherited fields.
 * After the previous notifier is restored, banner_informacion_activity is inflated. The overridden
 * setContentView then triggers onViewChanged, which assigns the three text views, wires the button
 * to clickButton and calls afterViews. IntentBuilder_ writes extras under the same keys that
 * injectExtras_ reads, so values set on the builder arrive in the fields.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public final class BannerInformacionActivity_ extends BannerInformacionActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by the builder setters and injectExtras_; each key equals the name of the
     * field it fills.
     */
    public static final String DEEPLINK_DATA_EXTRA = "deeplinkData";
    public static final String DEEPLINK_TYPE_EXTRA = "deeplinkType";
    public static final String NOTIFICATION_IMAGE_EXTRA = "notificationImage";
    public static final String NOTIFICATION_MESSAGE_EXTRA = "notificationMessage";
    public static final String NOTIFICATION_SOURCE_EXTRA = "notificationSource";
    public static final String NOTIFICATION_TITLE_EXTRA = "notificationTitle";
    public static final String NOTIFICATION_TYPE_EXTRA = "notificationType";
    public static final String SHORTCUT_EXTRA = "shortcut";
    /**
     * Notifier owned by this activity; onCreate makes it current while init_ registers the
     * listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in around init_ and super.onCreate only, then the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.banner_informacion_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static BannerInformacionActivity_.IntentBuilder_ intent(Context context) {
        return new BannerInformacionActivity_.IntentBuilder_(context);
    }

    public static BannerInformacionActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new BannerInformacionActivity_.IntentBuilder_(supportFragment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are copied during init_, before super.onCreate, so the fields are set before any
        // view or click code runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after inflation lets onViewChanged find the new views; the two other overloads
        // do the same.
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
        // A missing id leaves the field null, and the matching setText in afterViews would then
        // throw.
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mText = ((TextView) hasViews.internalFindViewById(R.id.text));
        mButton = ((TextView) hasViews.internalFindViewById(R.id.button));
        // Only the button gets a listener; a tap is reported to the view instrumentation tracker
        // before clickButton runs.
        if (mButton != null) {
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    clickButton();
                }
            });
        }
        // Runs after the three views are assigned because afterViews writes text into all of them.
        afterViews();
    }

    private void injectExtras_() {
        // An intent without extras yields null here, and then every field keeps its previous
        // value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is copied only when present, so an absent key leaves the field unchanged,
            // while a key present with a null value sets the field to null.
            if (extras_.containsKey(DEEPLINK_DATA_EXTRA)) {
                deeplinkData = extras_.getString(DEEPLINK_DATA_EXTRA);
            }
            if (extras_.containsKey(DEEPLINK_TYPE_EXTRA)) {
                // Bundle.getInt returns 0 if the stored value is not an int.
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
            if (extras_.containsKey(SHORTCUT_EXTRA)) {
                shortcut = extras_.getString(SHORTCUT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-runs injection, so its extras overwrite the fields, and keys
        // absent from it keep the old values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<BannerInformacionActivity_.IntentBuilder_> {

        /**
         * Set only by the fragment constructor; when present, the fragment starts the activity and
         * receives the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BannerInformacionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BannerInformacionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first, then an Activity context with ActivityCompat and any options; any
            // other context uses startActivity, which drops requestCode and options.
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

        /**
         * Each setter stores its value under the matching key for injectExtras_ to read back. For
         * example, deeplinkType(3) puts int 3 under deeplinkType, and the started activity reads
         * it with getInt.
         */
        public BannerInformacionActivity_.IntentBuilder_ deeplinkData(String deeplinkData) {
            return super.extra(DEEPLINK_DATA_EXTRA, deeplinkData);
        }

        public BannerInformacionActivity_.IntentBuilder_ deeplinkType(int deeplinkType) {
            return super.extra(DEEPLINK_TYPE_EXTRA, deeplinkType);
        }

        public BannerInformacionActivity_.IntentBuilder_ notificationTitle(String notificationTitle) {
            return super.extra(NOTIFICATION_TITLE_EXTRA, notificationTitle);
        }

        public BannerInformacionActivity_.IntentBuilder_ notificationMessage(String notificationMessage) {
            return super.extra(NOTIFICATION_MESSAGE_EXTRA, notificationMessage);
        }

        public BannerInformacionActivity_.IntentBuilder_ notificationSource(String notificationSource) {
            return super.extra(NOTIFICATION_SOURCE_EXTRA, notificationSource);
        }

        public BannerInformacionActivity_.IntentBuilder_ notificationType(String notificationType) {
            return super.extra(NOTIFICATION_TYPE_EXTRA, notificationType);
        }

        public BannerInformacionActivity_.IntentBuilder_ notificationImage(String notificationImage) {
            return super.extra(NOTIFICATION_IMAGE_EXTRA, notificationImage);
        }

        public BannerInformacionActivity_.IntentBuilder_ shortcut(String shortcut) {
            return super.extra(SHORTCUT_EXTRA, shortcut);
        }

    }

}
