/*
 * Wires views, click handlers, intent extras and threading onto LiveRadioSelectedActivity. During
 * onCreate it installs its own OnViewChangedNotifier, registers itself, copies intent extras into
 * the superclass fields, and restores the previous notifier after super.onCreate. The later
 * setContentView then fires onViewChanged, which binds view fields, attaches listeners and calls
 * afterViews. The loading methods getTerritoriales and getRadio are moved onto BackgroundExecutor,
 * and view updates (progress dialog, territory list, alert) are posted through UiThreadExecutor.
 * The nested IntentBuilder_ builds the launching intent with the two extras.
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
import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.Territoriales;
import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LiveRadioSelectedActivity_ extends LiveRadioSelectedActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The builder setters write these keys and injectExtras_ reads them, so both sides go through
     * these constants.
     */
    public final static String SET_FROM_CONFIGURATION_EXTRA = "setFromConfiguration";
    public final static String SHORTCUT_EXTRA = "shortcut";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity store keyed by class; entries exist only for what putBean has added.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so the registration in init_ attaches to it and
        // not to whatever notifier was active before; the old one is put back right after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so setFromConfiguration and shortcut already
        // hold intent values while the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers notifyViewChanged, which runs onViewChanged and
        // afterViews only once the views exist.
        setContentView(R.layout.live_radio_selected_activity);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; if the caller expects a different view type, a ClassCastException
        // surfaces at the caller's assignment.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies the listener, so setting content again rebinds all
        // view fields and runs afterViews again.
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

    public static LiveRadioSelectedActivity_.IntentBuilder_ intent(Context context) {
        return new LiveRadioSelectedActivity_.IntentBuilder_(context);
    }

    public static LiveRadioSelectedActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new LiveRadioSelectedActivity_.IntentBuilder_(supportFragment);
    }

    public static LiveRadioSelectedActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new LiveRadioSelectedActivity_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was stored for that class.
        return ((T)(beans_.get(beanClass)));
    }

    @SuppressWarnings("unchecked")
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout leaves its field null; listeners below are attached only to
        // views that were found.
        territorialesInclude = hasViews.internalFindViewById(R.id.territoriales_include);
        territorialesRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
        mAlertAccept = hasViews.internalFindViewById(R.id.alert_accept);
        mAlertCancel = hasViews.internalFindViewById(R.id.alert_cancel);
        mAlertInclude = hasViews.internalFindViewById(R.id.alert_include);
        mAlertTitle = ((TextView) hasViews.internalFindViewById(R.id.alert_title));
        View view_close = hasViews.internalFindViewById(R.id.closeClickArea);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveRadioSelectedActivity_.this.clickClose();
                }

            }
            );
        }
        if (mAlertCancel!= null) {
            mAlertCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveRadioSelectedActivity_.this.clickAlertCancel();
                }

            }
            );
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveRadioSelectedActivity_.this.clickTerritorialesBack();
                }

            }
            );
        }
        // Called after all fields and listeners are in place, so afterViews can use them.
        afterViews();
    }

    private void injectExtras_() {
        // Without an extras bundle nothing changes; each key is applied only when present, so a
        // missing key keeps the field's previous value instead of resetting it.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SET_FROM_CONFIGURATION_EXTRA)) {
                super.setFromConfiguration = ((boolean) extras_.getBoolean(SET_FROM_CONFIGURATION_EXTRA));
            }
            if (extras_.containsKey(SHORTCUT_EXTRA)) {
                super.shortcut = ((String) extras_.getString(SHORTCUT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-runs extraction, overwriting only the fields whose keys that intent
        // carries.
        injectExtras_();
    }

    @Override
    public void showIndeterminateProgressDialog(final boolean isShow) {
        // Runs the superclass method inside a Runnable on the UI thread with zero delay, so
        // background code can call it to change views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveRadioSelectedActivity_.super.showIndeterminateProgressDialog(isShow);
            }

        }
        , 0L);
    }

    @Override
    public void setTerritoriales(final List<Territoriales> mTerritoriales) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveRadioSelectedActivity_.super.setTerritoriales(mTerritoriales);
            }

        }
        , 0L);
    }

    @Override
    public void setAlertAndSaveRadio(final Item mRadio, final String rootMetaName) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveRadioSelectedActivity_.super.setAlertAndSaveRadio(mRadio, rootMetaName);
            }

        }
        , 0L);
    }

    @Override
    public void getTerritoriales() {
        // Returns at once; the superclass load runs later on a background thread, so callers must
        // not expect its results when this returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LiveRadioSelectedActivity_.super.getTerritoriales();
                } catch (Throwable e) {
                    // Any failure is handed to the default uncaught exception handler instead of
                    // being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getRadio(final String rootMetaName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LiveRadioSelectedActivity_.super.getRadio(rootMetaName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder for the launch intent; which constructor was used decides who starts the
     * activity in startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LiveRadioSelectedActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LiveRadioSelectedActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from getActivity(), so the fragment must be attached or the
            // builder gets a null context.
            super(fragment.getActivity(), LiveRadioSelectedActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LiveRadioSelectedActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Preference order is support fragment, then platform fragment, then an Activity
            // context; the support fragment call is made without lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so it plainly
                        // starts the activity and the request code is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public LiveRadioSelectedActivity_.IntentBuilder_ setFromConfiguration(boolean setFromConfiguration) {
            // Casts back to this builder type so calls can be chained.
            return ((LiveRadioSelectedActivity_.IntentBuilder_) super.extra(SET_FROM_CONFIGURATION_EXTRA, setFromConfiguration));
        }

        public LiveRadioSelectedActivity_.IntentBuilder_ shortcut(String shortcut) {
            return ((LiveRadioSelectedActivity_.IntentBuilder_) super.extra(SHORTCUT_EXTRA, shortcut));
        }

    }

}
