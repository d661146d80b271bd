/*
 * Binds the mini station picker screen to its layout and divides its work between threads.
 * onCreate registers for view changes, and setContentView triggers onViewChanged, which takes the
 * wheel picker, attaches accept, cancel and close handlers, and then calls afterViews.
 * getProvinciales and saveProvincial run the superclass bodies on a background thread, and
 * setProvinciales, showError and postSaveProvincial are posted to the main thread. A load started
 * from afterViews therefore returns to the picker on the main thread, and an accept makes the same
 * two hops, saving in the background and reporting on the main thread. This screen reads no intent
 * extras.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.content.Context;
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

public final class MiniLiveRadioSelectActivity_ extends MiniLiveRadioSelectActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Target of the view-change registration made in init_; each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed store for getBean and putBean; unknown classes return null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object> ( );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's notifier while init_ and
        // super.onCreate run, then restored, so only registrations made in that window attach
        // here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged, so the picker and click handlers exist only
        // from this point, and afterViews runs from here.
        setContentView(R.layout.mini_live_radio_select_activity);
    }

    @Override
    public <T extends View >T internalFindViewById(int id) {
        // Resolves ids against the activity content; returns null when the id is not in the
        // layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier current at that moment, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later content change binds views and handlers again and calls afterViews again,
        // which starts another load.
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

    public static MiniLiveRadioSelectActivity_ .IntentBuilder_ intent(Context context) {
        return new MiniLiveRadioSelectActivity_ .IntentBuilder_(context);
    }

    public static MiniLiveRadioSelectActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new MiniLiveRadioSelectActivity_ .IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        // Unchecked cast of whatever putBean stored under this class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // mLocalPicker is assigned without a null check; the three buttons below get listeners
        // only when found.
        mLocalPicker = ((WheelPicker) hasViews.internalFindViewById(R.id.local_picker));
        View view_accept = hasViews.internalFindViewById(R.id.accept);
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        View view_closeClickArea = hasViews.internalFindViewById(R.id.closeClickArea);
        if (view_accept!= null) {
            view_accept.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Reports the tap to ViewInstrumentation, then runs the accept logic on the
                    // main thread.
                    ViewInstrumentation.onClick(view);
                    MiniLiveRadioSelectActivity_.this.clickAccept();
                }

            }
            );
        }
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MiniLiveRadioSelectActivity_.this.clickCancel();
                }

            }
            );
        }
        if (view_closeClickArea!= null) {
            view_closeClickArea.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MiniLiveRadioSelectActivity_.this.clickClose();
                }

            }
            );
        }
        // Called after the picker and listeners are set, so the load it starts can fill the
        // picker.
        afterViews();
    }

    @Override
    public void setProvinciales(final List<Provinciales> results, final LiveRadioSaveObj liveLivesaveObj) {
        // Posted with no delay; setProvinciales touches the picker, so it runs on the main thread
        // even when the background load calls it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MiniLiveRadioSelectActivity_.super.setProvinciales(results, liveLivesaveObj);
            }

        }
        , 0);
    }

    @Override
    public void showError() {
        // showError shows a toast, so it is posted to the main thread like the other view updates.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MiniLiveRadioSelectActivity_.super.showError();
            }

        }
        , 0);
    }

    @Override
    public void postSaveProvincial(final boolean result) {
        // Posted so that after a background save, the autoplay launch and finish run on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MiniLiveRadioSelectActivity_.super.postSaveProvincial(result);
            }

        }
        , 0);
    }

    @Override
    public void getProvinciales() {
        // Runs the structure read and storage lookup off the main thread; a Throwable goes to the
        // default uncaught exception handler for the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MiniLiveRadioSelectActivity_.super.getProvinciales();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void saveProvincial(final Provinciales local) {
        // Saves on a background thread; the superclass reports the outcome through
        // postSaveProvincial, which returns to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MiniLiveRadioSelectActivity_.super.saveProvincial(local);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent that opens this screen; it adds no extras of its own.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MiniLiveRadioSelectActivity_ .IntentBuilder_>
    {

        /**
         * Set only when built from a fragment, which then receives the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MiniLiveRadioSelectActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MiniLiveRadioSelectActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first, then an Activity context through ActivityCompat with lastOptions;
            // any other context starts the screen without a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
