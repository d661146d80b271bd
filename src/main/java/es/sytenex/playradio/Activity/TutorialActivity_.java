/*
 * Extends TutorialActivity to wire up the tutorial screen. It reads an optional shortcut extra
 * into the inherited field, and once the content view is set it binds the pager and tab layout and
 * attaches click handlers to three areas. Uses the same onCreate order as the splash screen: it
 * swaps in its own notifier, registers and injects before super.onCreate, restores the notifier,
 * and then inflates the layout, which triggers onViewChanged and afterViews.
 * showIndeterminateProgressDialog is routed to the UI thread, and IntentBuilder_ builds the
 * launching Intent.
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
import androidx.viewpager2.widget.ViewPager2;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.material.tabs.TabLayout;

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

public final class TutorialActivity_
    extends TutorialActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * The one extra key this screen uses; injectExtras_ and IntentBuilder_.shortcut must agree on
     * it.
     */
    public final static String SHORTCUT_EXTRA = "shortcut";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_) ;
        // The shortcut extra is injected before super.onCreate, so the superclass already sees it
        // during creation.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating through the override below fires onViewChanged, so the pager, tabs and click
        // handlers are ready before onCreate returns.
        setContentView(R.layout.tutorial_activity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts throw ClassCastException if these ids point at views of some other type in the
        // layout.
        mPager = ((ViewPager2) hasViews.internalFindViewById(R.id.pager));
        mTabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        View view_closeClickArea = hasViews.internalFindViewById(R.id.closeClickArea);
        View view_register = hasViews.internalFindViewById(R.id.register);
        View view_have_account = hasViews.internalFindViewById(R.id.have_account);
        // The null checks mean that when the layout lacks one of the three ids, only that view's
        // click handler is skipped.
        if (view_closeClickArea!= null) {
            view_closeClickArea.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // ViewInstrumentation.onClick reports the click before the activity's own
                    // handler runs.
                    ViewInstrumentation.onClick(view);
                    TutorialActivity_.this.clickClose();
                }

            });
        }
        if (view_register!= null) {
            view_register.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    TutorialActivity_.this.clickRegister();
                }

            });
        }
        if (view_have_account!= null) {
            view_have_account.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    TutorialActivity_.this.clickHaveAccount();
                }

            });
        }
        // afterViews runs after every listener is attached; mPager or mTabLayout may still be null
        // if their ids are absent.
        afterViews();
    }

    private void injectExtras_() {
        // With no extras, shortcut keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(SHORTCUT_EXTRA)) {
                // An Intent without this key leaves the earlier shortcut value in place.
                shortcut = extras_.getString(SHORTCUT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are read again whenever the Intent is replaced.
        injectExtras_();
    }

    @Override
    public void showIndeterminateProgressDialog(final boolean show) {
        // Forwards to the superclass on the UI thread, so callers on background threads can use
        // it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TutorialActivity_.super.showIndeterminateProgressDialog(show);
            }

        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TutorialActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TutorialActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result when one was given; an Activity context starts with
            // lastOptions; any other context starts without a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent,requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ shortcut(String shortcut) {
            // Writes the string under the same key that injectExtras_ reads.
            return super.extra(SHORTCUT_EXTRA, shortcut);
        }

    }

}
