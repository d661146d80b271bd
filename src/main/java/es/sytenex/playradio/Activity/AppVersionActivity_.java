/*
 * Extends AppVersionActivity by filling its fields from the launching intent and binding its views
 * once a layout is set. During onCreate, init_ runs with this activity's own notifier installed as
 * the current one, so the listener registered there is this activity, and the extras are copied
 * into inherited fields before the base onCreate runs. Every setContentView overload then notifies
 * that listener, and onViewChanged looks up the views, attaches click handlers and calls
 * afterViews. IntentBuilder_ writes the same extra keys that injectExtras_ reads and chooses how
 * to start the activity from what it was built with.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppVersionActivity_
    extends AppVersionActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by injectExtras_ and the IntentBuilder_ setters, so a value put by the
     * builder is read back under the same name.
     */
    public final static String NOTIFICATION_TITLE_EXTRA = "notificationTitle";
    public final static String NOTIFICATION_MESSAGE_EXTRA = "notificationMessage";
    public final static String NOTIFICATION_SOURCE_EXTRA = "notificationSource";
    public final static String NOTIFICATION_TYPE_EXTRA = "notificationType";
    public final static String NOTIFICATION_IMAGE_EXTRA = "notificationImage";
    public final static String DEEPLINK_DATA_EXTRA = "deeplinkData";
    public final static String DEEPLINK_TYPE_EXTRA = "deeplinkType";
    public final static String SHORTCUT_EXTRA = "shortcut";
    /**
     * Holds the listeners registered while it is the current notifier in onCreate, and fires them
     * after each setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean storage keyed by class: putBean replaces an earlier bean of the same class, and getBean
     * returns null for a class never stored.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The replacement must come before init_, because registerOnViewChangedListener attaches
        // to whichever notifier is current. Restoring the previous notifier afterwards leaves the
        // shared current notifier as it was before this activity was created.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the previous notifier is restored; the overridden
        // setContentView then runs onViewChanged on this activity.
        setContentView(R.layout.appversion_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives onViewChanged its view lookup through HasViews; an id not present in the current
        // layout yields null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are injected before super.onCreate, so the inherited fields already hold intent
        // values when the base onCreate runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView ensures the new layout's views exist when
        // onViewChanged looks them up. Each call repeats the binding and afterViews.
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

    /**
     * Each factory returns a builder. The two fragment variants also make startForResult go
     * through that fragment.
     */
    public static AppVersionActivity_.IntentBuilder_ intent(Context context) {
        return new AppVersionActivity_.IntentBuilder_(context);
    }

    public static AppVersionActivity_.IntentBuilder_ intent(Fragment fragments) {
        return new AppVersionActivity_.IntentBuilder_(fragments);
    }

    public static AppVersionActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragmentSupport) {
        return new AppVersionActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; it is correct when the bean was stored with putBean under the same
        // class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // mText is assigned even when the layout lacks that id. The three clickable views are
        // null-checked, so a missing button only skips its handler.
        mText = hasViews.internalFindViewById(R.id.text);
        View view_update = hasViews.internalFindViewById(R.id.update);
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        View view_area = hasViews.internalFindViewById(R.id.closeClickArea);
        if (view_update!= null) {
            view_update.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppVersionActivity_.this.clickUpdate();
                }

            }
            );
        }
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppVersionActivity_.this.clickCancel();
                }

            }
            );
        }
        if (view_area!= null) {
            view_area.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppVersionActivity_.this.clickClose();
                }

            }
            );
        }
        // afterViews runs only after all handlers are bound, once for every setContentView call.
        afterViews();
    }

    private void injectExtras_() {
        // With no extras bundle, every field keeps its current value. Otherwise only keys that are
        // present overwrite their field.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEEPLINK_DATA_EXTRA)) {
                this.deeplinkData = ((String) extras_.getString(DEEPLINK_DATA_EXTRA));
            }
            if (extras_.containsKey(DEEPLINK_TYPE_EXTRA)) {
                // Bundle.getInt returns 0 when the stored value under this key is not an int.
                this.deeplinkType = ((int) extras_.getInt(DEEPLINK_TYPE_EXTRA));
            }
            if (extras_.containsKey(NOTIFICATION_TITLE_EXTRA)) {
                this.notificationTitle = ((String) extras_.getString(NOTIFICATION_TITLE_EXTRA));
            }
            if (extras_.containsKey(NOTIFICATION_MESSAGE_EXTRA)) {
                this.notificationMessage = ((String) extras_.getString(NOTIFICATION_MESSAGE_EXTRA));
            }
            if (extras_.containsKey(NOTIFICATION_SOURCE_EXTRA)) {
                this.notificationSource = ((String) extras_.getString(NOTIFICATION_SOURCE_EXTRA));
            }
            if (extras_.containsKey(NOTIFICATION_TYPE_EXTRA)) {
                this.notificationType = ((String) extras_.getString(NOTIFICATION_TYPE_EXTRA));
            }
            if (extras_.containsKey(NOTIFICATION_IMAGE_EXTRA)) {
                this.notificationImage = ((String) extras_.getString(NOTIFICATION_IMAGE_EXTRA));
            }
            if (extras_.containsKey(SHORTCUT_EXTRA)) {
                this.shortcut = ((String) extras_.getString(SHORTCUT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injecting makes the fields follow the new intent. Keys absent from it leave the
        // values injected earlier.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AppVersionActivity_.IntentBuilder_>
    {

        /**
         * The constructor used decides which of these is set. Both stay null when the builder was
         * made from a Context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppVersionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AppVersionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AppVersionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Preference order is support fragment, then platform fragment, then Activity context.
            // The support-fragment path does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and a plain start is made.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter returns the builder for chaining. For example,
         * intent(ctx).deeplinkType(2).deeplinkData(s) puts 2 and s under the keys that
         * injectExtras_ later copies into deeplinkType and deeplinkData.
         */
        public AppVersionActivity_.IntentBuilder_ deeplinkData(String deeplinkData) {
            return super.extra(DEEPLINK_DATA_EXTRA, deeplinkData);
        }

        public AppVersionActivity_.IntentBuilder_ deeplinkType(int deeplinkType) {
            return super.extra(DEEPLINK_TYPE_EXTRA, deeplinkType);
        }

        public AppVersionActivity_.IntentBuilder_ notificationTitle(String notificationTitle) {
            return super.extra(NOTIFICATION_TITLE_EXTRA, notificationTitle);
        }

        public AppVersionActivity_.IntentBuilder_ notificationMessage(String notificationMessage) {
            return super.extra(NOTIFICATION_MESSAGE_EXTRA, notificationMessage);
        }

        public AppVersionActivity_.IntentBuilder_ notificationSource(String notificationSource) {
            return super.extra(NOTIFICATION_SOURCE_EXTRA, notificationSource);
        }

        public AppVersionActivity_.IntentBuilder_ notificationType(String notificationType) {
            return super.extra(NOTIFICATION_TYPE_EXTRA, notificationType);
        }

        public AppVersionActivity_.IntentBuilder_ notificationImage(String notificationImage) {
            return super.extra(NOTIFICATION_IMAGE_EXTRA, notificationImage);
        }

        public AppVersionActivity_.IntentBuilder_ shortcut(String shortcut) {
            return super.extra(SHORTCUT_EXTRA, shortcut);
        }

    }

}
