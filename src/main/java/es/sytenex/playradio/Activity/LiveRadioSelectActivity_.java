/*
 * Wires the live radio selection screen to its layout and divides its work between threads.
 * onCreate reads the navigateFromConfig and shortcut extras into inherited fields. setContentView
 * then fires onViewChanged, which looks up the picker and the other views, attaches the continue
 * and close click handlers, and calls afterViews. getProvinciales and saveProvincial run the
 * superclass bodies on a background thread, while setProvinciales, showError and
 * postSaveProvincial are posted to the main thread, so results loaded in the background reach the
 * views on the thread that owns them. IntentBuilder_ builds the Intent that opens this screen with
 * the same two extras.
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

import com.aigestudio.wheelpicker.WheelPicker;
import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.ApiObject.Api.Provinciales;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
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

public final class LiveRadioSelectActivity_ extends LiveRadioSelectActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys used by both injectExtras_ and IntentBuilder_, so the sender and the reader of
     * the Intent agree on the names.
     */
    public final static String NAVIGATE_FROM_CONFIG_EXTRA = "navigateFromConfig";
    public final static String SHORTCUT_EXTRA = "shortcut";
    /**
     * Per-instance notifier; the listener registered during init_ attaches here, and each
     * setContentView overload fires it to bind views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed store behind getBean and putBean; a class that was never put returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object> ( );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the static target so the registration inside init_ lands
        // on it; the previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the superclass already sees
        // navigateFromConfig and shortcut when its own onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout triggers notifyViewChanged and, through it, onViewChanged and
        // afterViews, so views are bound only after this call.
        setContentView(R.layout.live_radio_select_activity);
    }

    @Override
    public <T extends View >T internalFindViewById(int id) {
        // Lets onViewChanged resolve views through the HasViews interface; yields null for an id
        // absent from the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current at this moment, which onCreate has just set
        // to onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change re-runs onViewChanged, so view fields and click handlers are bound
        // again and afterViews is called again each time.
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

    public static LiveRadioSelectActivity_ .IntentBuilder_ intent(Context context) {
        return new LiveRadioSelectActivity_ .IntentBuilder_(context);
    }

    public static LiveRadioSelectActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new LiveRadioSelectActivity_ .IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        // Unchecked cast: the value is whatever putBean stored under that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may yield null if the layout lacks the id; only continue_txt and
        // mClickCloseArea are null-checked before a listener is attached.
        mLocalPicker = ((WheelPicker) hasViews.internalFindViewById(R.id.local_picker));
        mRne = hasViews.internalFindViewById(R.id.rne);
        mRadio5 = hasViews.internalFindViewById(R.id.radio5);
        mRadio3 = hasViews.internalFindViewById(R.id.radio3);
        mRadioClasica = hasViews.internalFindViewById(R.id.radio_clasica);
        mRadio4 = hasViews.internalFindViewById(R.id.radio4);
        mRadioExterior = hasViews.internalFindViewById(R.id.radio_exterior);
        mClickCloseArea = hasViews.internalFindViewById(R.id.closeClickArea);
        // Gets a listener but is not kept in a field.
        View view_continue_txt = hasViews.internalFindViewById(R.id.continue_txt);
        if (view_continue_txt!= null) {
            view_continue_txt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The tap is reported to ViewInstrumentation before the screen's own handler
                    // runs.
                    ViewInstrumentation.onClick(view);
                    LiveRadioSelectActivity_.this.clickContinue();
                }

            }
            );
        }
        if (mClickCloseArea!= null) {
            mClickCloseArea.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LiveRadioSelectActivity_.this.clickClose();
                }

            }
            );
        }
        // Runs last, after every field and listener above is set, so afterViews can rely on them.
        afterViews();
    }

    private void injectExtras_() {
        // Only keys present in the bundle overwrite the fields; absent keys leave earlier values
        // in place, and a null bundle changes nothing.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NAVIGATE_FROM_CONFIG_EXTRA)) {
                navigateFromConfig = extras_.getBoolean(NAVIGATE_FROM_CONFIG_EXTRA);
            }
            if (extras_.containsKey(SHORTCUT_EXTRA)) {
                shortcut = extras_.getString(SHORTCUT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads its extras so the fields follow the new intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setProvinciales(final List<Provinciales> results, final LiveRadioSaveObj liveLivesaveObj) {
        // Posts the superclass body to the main thread with no delay, so a background load can
        // hand its results to the views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveRadioSelectActivity_.super.setProvinciales(results, liveLivesaveObj);
            }

        }
        , 0);
    }

    @Override
    public void showError() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveRadioSelectActivity_.super.showError();
            }

        }
        , 0);
    }

    @Override
    public void postSaveProvincial(final boolean result) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveRadioSelectActivity_.super.postSaveProvincial(result);
            }

        }
        , 0);
    }

    @Override
    public void getProvinciales() {
        // Runs the superclass load on a background thread; any Throwable it raises goes to the
        // default uncaught exception handler for the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LiveRadioSelectActivity_.super.getProvinciales();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void saveProvincial(final Provinciales local) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LiveRadioSelectActivity_.super.saveProvincial(local);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent for this screen; the chained setters below add extras to the Intent held
     * by the base builder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LiveRadioSelectActivity_ .IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when present, that fragment receives the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LiveRadioSelectActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is used as the context for the Intent.
            super(fragment.getActivity(), LiveRadioSelectActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses how to start: a fragment receives the result itself, an Activity context
            // goes through ActivityCompat with lastOptions, and any other context starts the
            // screen with no result, dropping requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so the caller can chain a post-start step on the same context.
            return new PostActivityStarter(context);
        }

        public LiveRadioSelectActivity_ .IntentBuilder_ navigateFromConfig(boolean navigateFromConfig) {
            // Stored under NAVIGATE_FROM_CONFIG_EXTRA, the key injectExtras_ reads back.
            return super.extra(NAVIGATE_FROM_CONFIG_EXTRA, navigateFromConfig);
        }

        public LiveRadioSelectActivity_ .IntentBuilder_ shortcut(String shortcut) {
            return super.extra(SHORTCUT_EXTRA, shortcut);
        }

    }

}
