/*
 * Subclass of NotificationActivity that loads the notification_activity layout in onCreate and
 * then calls the parent's afterViews. While init_ and the parent's onCreate run, onCreate installs
 * this instance's OnViewChangedNotifier as the current one, so the static listener registration
 * lands on it, and then restores the previous notifier. Each setContentView overload passes the
 * layout on to the platform and then notifies, which reaches onViewChanged and so afterViews. The
 * static intent methods return an IntentBuilder_ aimed at this class, and a class-keyed map backs
 * getBean and putBean.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationActivity_ extends NotificationActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to come before init_, because registerOnViewChangedListener is static and
        // attaches to whichever notifier is current at that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before the layout is set, so the notification below goes out only through this
        // instance's field, not through the shared current slot.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate means the parent's onCreate runs with no content view,
        // and afterViews is reached through the overridden setContentView.
        setContentView(R.layout.notification_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result, not inside this method.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Each layout change notifies again, so calling setContentView a second time runs
        // afterViews a second time.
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

    public static NotificationActivity_ .IntentBuilder_ intent(Context context) {
        return new NotificationActivity_ .IntentBuilder_(context);
    }

    public static NotificationActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new NotificationActivity_ .IntentBuilder_(fragment);
    }

    /**
     * Holds one object per class key. putBean with an existing key replaces the earlier bean, and
     * getBean returns null for a key that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No views are bound for this screen, so the notification only hands control to
        // afterViews.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NotificationActivity_ .IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor. When it is non-null, startForResult launches
         * through the fragment so the result comes back to it.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NotificationActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NotificationActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: the fragment first, then an Activity context with the request code
            // and options, else a plain startActivity. In that last case requestCode and
            // lastOptions are not used.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context 
                    instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
