/*
 * Extends VODNotificationActivity with the wiring it relies on: it reads five string extras from
 * the launching intent into fields, inflates the vod_notification_activity layout, binds views and
 * click handlers, and moves some calls to other threads. In onCreate the extras are read before
 * the base onCreate runs. The layout is set only afterwards, which triggers onViewChanged to look
 * up the views, attach the watch, go_rtve_play and close listeners, and finally call afterViews.
 * setVideo and configPreview are sent through UiThreadExecutor, while getVideo and getPreview go
 * to BackgroundExecutor. IntentBuilder_ builds the launching intent with the same extra keys that
 * injectExtras_ reads.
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
import com.google.android.exoplayer2.ui.StyledPlayerView;

import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItem;
import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VODNotificationActivity_
    extends VODNotificationActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them;
     * each key string matches the name of the field it fills.
     */
    public final static String NOTIFICATION_TITLE_EXTRA = "notificationTitle";
    public final static String NOTIFICATION_MESSAGE_EXTRA = "notificationMessage";
    public final static String NOTIFICATION_SOURCE_EXTRA = "notificationSource";
    public final static String NOTIFICATION_TYPE_EXTRA = "notificationType";
    public final static String NOTIFICATION_IMAGE_EXTRA = "notificationImage";
    /**
     * Notifier owned by this activity; onCreate makes it current so init_ registers this activity
     * on it, and every setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity storage behind getBean and putBean, keyed by class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registerOnViewChangedListener call in
        // init_ attach to it; the returned previous notifier is put back once the base onCreate
        // finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the notification fields already hold the intent's values
        // by the time the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so the view fields are still null during the base onCreate;
        // this call triggers onViewChanged, which binds them and then calls afterViews.
        setContentView(R.layout.vod_notification_activity);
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
        // Unchecked cast: a class never passed to putBean gives null, and a mismatched type only
        // fails where the result is used.
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup can yield null if the layout lacks the id; the three clickable views are
        // null-checked before listeners are attached, but the view fields are assigned as found.
        mVideoBgImage = ((ImageView) hasViews.internalFindViewById(R.id.video_bg_img));
        mVideoPlayerView = ((StyledPlayerView) hasViews.internalFindViewById(R.id.video_player_view));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mWatch = ((CardView) hasViews.internalFindViewById(R.id.watch));
        mMessage = ((TextView) hasViews.internalFindViewById(R.id.message));
        View view_go_rtve_play = hasViews.internalFindViewById(R.id.go_rtve_play);
        View view_closeClickArea = hasViews.internalFindViewById(R.id.closeClickArea);
        if (mWatch!= null) {
            mWatch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Reports the click to the Conviva instrumentation before delegating to the
                    // base handler.
                    ViewInstrumentation.onClick(view);
                    VODNotificationActivity_.this.clickWatch();
                }

            }
            );
        }
        if (view_go_rtve_play!= null) {
            view_go_rtve_play.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VODNotificationActivity_.this.clickGoRtvePlay();
                }

            }
            );
        }
        if (view_closeClickArea!= null) {
            view_closeClickArea.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    VODNotificationActivity_.this.clickClose();
                }

            }
            );
        }
        // Runs last, after every view field is assigned and every listener attached, so afterViews
        // can use them; it runs again on any later setContentView call.
        afterViews();
    }

    private void injectExtras_() {
        // A null extras bundle leaves all five fields unchanged; each present key overwrites its
        // field, an absent key keeps the field's earlier value, and Bundle.getString gives null
        // for a key holding a non-String value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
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
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so the fields follow the new intent; keys missing from it keep their
        // earlier values, and nothing here refreshes the views.
        injectExtras_();
    }

    @Override
    public void setVideo(final Api api) {
        // Hands the base setVideo to the main-thread executor with no delay, so it runs on the UI
        // thread whatever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VODNotificationActivity_.super.setVideo(api);
            }

        }
        , 0);
    }

    @Override
    public void configPreview(final SparkGetPreviewsResponseItem prev) {
        // Same main-thread handoff as setVideo, for the base configPreview.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VODNotificationActivity_.super.configPreview(prev);
            }

        }
        , 0);
    }

    @Override
    public void getVideo() {
        // Runs the base getVideo on a BackgroundExecutor thread, so this call returns at once;
        // anything thrown is passed to the default uncaught exception handler instead of being
        // dropped inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VODNotificationActivity_.super.getVideo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getPreview(final String videoIdPlaying) {
        // Same background handoff as getVideo; videoIdPlaying is final so the task can capture it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VODNotificationActivity_.super.getPreview(videoIdPlaying);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder for intents that start this activity; its five setters put extras under the
     * keys that injectExtras_ reads.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VODNotificationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Takes the fragment's host activity as context, so the fragment has to be attached
            // when the builder is made; the fragment is kept so results can return to it.
            super(fragment.getActivity(), VODNotificationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts through the fragment so its onActivityResult gets the result, through
            // ActivityCompat with any stored options when the context is an Activity, or else by
            // plain startActivity, where requestCode is unused and no result comes back.
            if (fragmentSupport_ != null) {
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

        public IntentBuilder_ notificationTitle(String value) {
            return super.extra(NOTIFICATION_TITLE_EXTRA, value);
        }

        public IntentBuilder_ notificationMessage(String value) {
            return super.extra(NOTIFICATION_MESSAGE_EXTRA, value);
        }

        public IntentBuilder_ notificationSource(String value) {
            return super.extra(NOTIFICATION_SOURCE_EXTRA, value);
        }

        public IntentBuilder_ notificationType(String value) {
            return super.extra(NOTIFICATION_TYPE_EXTRA, value);
        }

        public IntentBuilder_ notificationImage(String value) {
            return super.extra(NOTIFICATION_IMAGE_EXTRA, value);
        }

    }

}
