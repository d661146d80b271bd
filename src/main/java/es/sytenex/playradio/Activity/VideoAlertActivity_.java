/*
 * Extends VideoAlertActivity with the wiring it relies on: it copies the mProgramId and mVideoId
 * extras into fields, inflates the video_alert_activity layout, binds mImage and the more_info and
 * closeClickArea click handlers, and then calls afterViews. onCreate reads the extras before the
 * base onCreate, then sets the layout, which fires onViewChanged. IntentBuilder_ writes the extras
 * under the same keys that injectExtras_ reads.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public final class VideoAlertActivity_
    extends VideoAlertActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys shared by IntentBuilder_ and injectExtras_; each matches the name of the field it
     * fills.
     */
    public final static String M_PROGRAM_ID_EXTRA = "mProgramId";
    public final static String M_VIDEO_ID_EXTRA = "mVideoId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while init_ registers the listener and the base
        // onCreate runs, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires onViewChanged, so mImage is bound and
        // afterViews runs only from here on; before this, mImage is null.
        setContentView(R.layout.video_alert_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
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

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Returns null for any class never given to putBean; the cast is unchecked.
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // mImage is assigned without a null check, and afterViews posts to it whenever an id extra
        // is set, so the layout needs an image view with this id.
        mImage = ((ImageView) hasViews.internalFindViewById(R.id.image));
        View view_more_info = hasViews.internalFindViewById(R.id.more_info);
        View view_closeClickArea = hasViews.internalFindViewById(R.id.closeClickArea);
        if (view_more_info!= null) {
            view_more_info.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Reports the click to the Conviva instrumentation before calling the base
                    // handler.
                    ViewInstrumentation.onClick(view);
                    VideoAlertActivity_.this.clickMoreInfo();
                }

            }
            );
        }
        if (view_closeClickArea!= null) {
            view_closeClickArea.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VideoAlertActivity_.this.clickClose();
                }

            }
            );
        }
        // Runs after mImage and both listeners are in place, so afterViews sees the bound view and
        // the ids read from the extras.
        afterViews();
    }

    private void injectExtras_() {
        // With no extras both ids stay as they were; a present key overwrites its field, an absent
        // key leaves it alone, and a key holding a non-String value yields null.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_PROGRAM_ID_EXTRA)) {
                this.mProgramId = ((String) extras_.getString(M_PROGRAM_ID_EXTRA));
            }
            if (extras_.containsKey(M_VIDEO_ID_EXTRA)) {
                this.mVideoId = ((String) extras_.getString(M_VIDEO_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the id extras from the new intent; the image already shown is not reloaded
        // here.
        injectExtras_();
    }

    /**
     * Builder for intents that open this activity, carrying the program or video id extras.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VideoAlertActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as context, so the fragment has to be attached;
            // the fragment is kept so results come back to it.
            super(fragment.getActivity(), VideoAlertActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts through the fragment when one was given, through ActivityCompat with stored
            // options for an Activity context, and otherwise by plain startActivity, which ignores
            // requestCode and returns no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ mProgramId(String value) {
            return super.extra(M_PROGRAM_ID_EXTRA, value);
        }

        public IntentBuilder_ mVideoId(String value) {
            return super.extra(M_VIDEO_ID_EXTRA, value);
        }

    }

}
