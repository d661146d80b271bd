/*
 * Concrete registration activity. onCreate registers this instance on its own notifier while the
 * base onCreate runs, then sets register_adv_activity, and the setContentView override fires
 * onViewChanged. That callback wires the close, register and have-account views to the parent's
 * three click handlers, each after passing the click to ViewInstrumentation, and then calls the
 * parent's empty afterViews. showIndeterminateProgressDialog is handed to UiThreadExecutor so the
 * parent's dialog code runs on the UI thread. IntentBuilder_ launches the screen from a context or
 * a fragment.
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

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterAdvActivity_ extends RegisterAdvActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before init_ so the static registration call attaches this activity to its own
        // notifier rather than to the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before the layout is set, so the notification goes out through this instance's
        // field only.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so the click wiring happens at the end of
        // onCreate.
        setContentView(R.layout.register_adv_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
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

    public static RegisterAdvActivity_ .IntentBuilder_ intent(Context context) {
        return new RegisterAdvActivity_ .IntentBuilder_(context);
    }

    public static RegisterAdvActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new RegisterAdvActivity_ .IntentBuilder_(fragment);
    }

    /**
     * One object per class key. A repeated putBean replaces the earlier bean, and getBean returns
     * null for an unknown key.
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
        // All three lookups happen before any wiring. A view id absent from the layout leaves that
        // button with no handler instead of failing.
        View view_close = hasViews.internalFindViewById(R.id.close);
        View view_register = hasViews.internalFindViewById(R.id.register);
        View view_have_account = hasViews.internalFindViewById(R.id.have_account);
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    clickClose();
                }

            });
        }
        if (view_register!= null) {
            view_register.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    clickRegister();
                }

            });
        }
        if (view_have_account!= null) {
            view_have_account.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    clickHaveAccount();
                }

            });
        }
        // afterViews in RegisterAdvActivity has an empty body, so this call has no effect.
        afterViews();
    }

    @Override
    public void showIndeterminateProgressDialog(final boolean cancelable) {
        // Queued with zero delay. The cancelable flag is final so the Runnable can capture it and
        // pass it on to the parent.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches the parent's implementation. Calling this
                // override instead would just queue the task again, over and over.
                RegisterAdvActivity_.super.showIndeterminateProgressDialog(cancelable);
            }

        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegisterAdvActivity_ .IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor. When it is non-null, startForResult launches
         * through the fragment so the result comes back to it.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegisterAdvActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RegisterAdvActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: the fragment first, then an Activity context with the request code
            // and options, else a plain startActivity that does not use either.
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
