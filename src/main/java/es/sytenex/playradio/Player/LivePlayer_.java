/*
 * Binds the live-player screen's views and click handlers onto LivePlayer, and moves a set of its
 * playback and visibility methods onto the main thread. In onCreate a private
 * OnViewChangedNotifier is swapped in so that this activity registers itself as its listener. Each
 * later setContentView call then fires onViewChanged, which looks up every view by id into the
 * inherited fields, attaches click listeners that route to the parent's click methods, and finally
 * calls afterViews. The overridden player methods wrap the parent's version in a Runnable queued
 * with UiThreadExecutor. The static intent builders start the activity from a Context or from a
 * support Fragment.
 */
package es.sytenex.playradio.Player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.View.CastView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LivePlayer_
    extends LivePlayer
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only listeners registered while it is the current notifier get
     * view-changed callbacks from it, and here that is this activity during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by class, holding one bean per class; a second putBean for the same class
     * replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the old one,
        // so the registration in init_ lands on onViewChangedNotifier_ rather than on whatever
        // notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate and while the swap is in effect; registering after the
        // restore below would attach the listener to the previous notifier, and onViewChanged
        // would never fire.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so this swap does not carry over to objects created
        // afterwards.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate so the parent's setup has run before the overridden
        // setContentView triggers onViewChanged, and with it afterViews.
        setContentView(es.sytenex.playradio.R.layout.live_player);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the id is absent from the current layout, which is why onViewChanged
        // checks each view for null before attaching a listener.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this activity as a listener of whichever notifier is current at call time, which
        // onCreate has made onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each of the three setContentView overloads notifies only after the content is in place.
        // As a result, onViewChanged rebinds all fields and listeners and reruns afterViews every
        // time the content view is replaced, not just once.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for starting this screen; the returned builder carries the Intent and its start
     * options.
     */
    public static LivePlayer_ .IntentBuilder_ intent(Context context) {
        return new LivePlayer_ .IntentBuilder_(context);
    }

    /**
     * The builder takes its Context from the fragment's activity, so the fragment must be attached
     * when this is called.
     */
    public static LivePlayer_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new LivePlayer_ .IntentBuilder_(supportFragment);
    }

    @Override
    public<T >T getBean(Class<T> clazz) {
        // Unchecked cast of the stored bean; returns null when no bean was put for that class.
        return((T) beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts throw ClassCastException if the layout declares a view of another type under
        // one of these ids; ids missing from the layout just leave the field null.
        mCastView = ((CastView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.castview));
        mPlayerView = ((StyledPlayerView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.player_view));
        mPlayerShadow = hasViews.internalFindViewById(es.sytenex.playradio.R.id.player_shadow);
        mRoot = hasViews.internalFindViewById(es.sytenex.playradio.R.id.root);
        mTitleContainer = hasViews.internalFindViewById(es.sytenex.playradio.R.id.title_container);
        mLogo = ((ImageView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.logo));
        mTitle = ((TextView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.title));
        mTopEndContainer = hasViews.internalFindViewById(es.sytenex.playradio.R.id.top_end_container);
        mControlsContainer = hasViews.internalFindViewById(es.sytenex.playradio.R.id.controls_container);
        mPrev = ((ImageView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.prev));
        mPlay = ((ImageView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.play));
        mNext = ((ImageView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.next));
        mVideoProgressSeekInfoContainer = hasViews.internalFindViewById(es.sytenex.playradio.R.id.video_progress_seek_info_container);
        mPipButton = ((ImageView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.pip_button));
        mBackToLive = ((TextView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.back_to_live));
        mInLive = ((TextView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.in_live));
        mProgress = ((TextView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.progress));
        mDuration = ((TextView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.duration));
        mSeekBar = ((AppCompatSeekBar) hasViews.internalFindViewById(es.sytenex.playradio.R.id.seekbar));
        mBottomContainer = hasViews.internalFindViewById(es.sytenex.playradio.R.id.bottom_container);
        mBuffer = hasViews.internalFindViewById(es.sytenex.playradio.R.id.buffer);
        mViewFromInit = hasViews.internalFindViewById(es.sytenex.playradio.R.id.view_from_init);
        mLoading = hasViews.internalFindViewById(es.sytenex.playradio.R.id.loading);
        mChannelSelectorInclude = hasViews.internalFindViewById(es.sytenex.playradio.R.id.live_channel_selector_include);
        mChannelSelectorList = ((RecyclerView) hasViews.internalFindViewById(es.sytenex.playradio.R.id.live_channel_selector_list));
        mLiveMenuInclude = hasViews.internalFindViewById(es.sytenex.playradio.R.id.live_menu_include);
        mLiveMenuShare = hasViews.internalFindViewById(es.sytenex.playradio.R.id.live_menu_share);
        // These four views are kept only as locals because they are used solely to attach the
        // click listeners below.
        View menuView = hasViews.internalFindViewById(es.sytenex.playradio.R.id.menu);
        View closeView = hasViews.internalFindViewById(es.sytenex.playradio.R.id.close);
        View channelSelectorCloseView = hasViews.internalFindViewById(es.sytenex.playradio.R.id.live_channel_selector_close);
        View liveMenuCloseView = hasViews.internalFindViewById(es.sytenex.playradio.R.id.live_menu_close);
        // A listener is attached only when the view exists. A layout without one of these ids
        // therefore still binds without failing, and the matching click method is simply never
        // called.
        if (mPlay!= null) {
            mPlay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // In every listener here the instrumentation hook runs before the screen's
                    // handler, so the click is recorded even if the handler throws.
                    ViewInstrumentation.onClick(view);
                    LivePlayer_.this.clickPlayPause();
                }

            }
            );
        }
        if (mNext!= null) {
            mNext.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LivePlayer_.this.clickNext();
                }

            }
            );
        }
        if (mPrev!= null) {
            mPrev.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LivePlayer_.this.clickPrev();
                }

            }
            );
        }
        if (mBackToLive!= null) {
            mBackToLive.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LivePlayer_.this.clickBackToLive();
                }

            }
            );
        }
        if (menuView != null) {
            menuView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LivePlayer_.this.clickMenu();
                }

            }
            );
        }
        if (mRoot!= null) {
            mRoot.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LivePlayer_.this.clickRoot();
                }

            }
            );
        }
        if (mPipButton!= null) {
            mPipButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    // Unlike the other handlers, the picture-in-picture handler receives the
                    // clicked view.
                    LivePlayer_.this.clickPipButton(view);
                }

            }
            );
        }
        if (mTitleContainer!= null) {
            mTitleContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LivePlayer_.this.clickTitleContainer();
                }

            }
            );
        }
        if (mViewFromInit!= null) {
            mViewFromInit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LivePlayer_.this.clickViewFromInit();
                }

            }
            );
        }
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LivePlayer_.this.clickClose();
                }

            }
            );
        }
        if (channelSelectorCloseView != null) {
            channelSelectorCloseView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LivePlayer_.this.clickChannelSelectorClose();
                }

            }
            );
        }
        if (mLiveMenuShare!= null) {
            mLiveMenuShare.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LivePlayer_.this.clickLiveMenuShare();
                }

            }
            );
        }
        if (liveMenuCloseView != null) {
            liveMenuCloseView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LivePlayer_.this.clickLiveMenuClose();
                }

            }
            );
        }
        // Called last so that every field above is bound and every listener attached before the
        // parent's afterViews runs.
        afterViews();
    }

    /**
     * Like each override below, this queues the parent's implementation on the main thread through
     * UiThreadExecutor with zero delay. The call returns at once and the parent's code runs later,
     * so callers on any thread may use it but must not expect its effects on return.
     */
    @Override
    public void showIndeterminateProgressDialog(final boolean isLiveStart) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // LivePlayer_.super is needed inside the anonymous Runnable to reach the parent's
                // version; a plain call would hit this override again and keep queuing itself.
                LivePlayer_.super.showIndeterminateProgressDialog(isLiveStart);
            }

        }
        , 0L);
    }

    /**
     * The parameters are final so the Runnable can capture them; their values are fixed at call
     * time and passed unchanged to the parent when the task runs.
     */
    @Override
    public void playM3U8Video(final String urchin, final String id, final String refreshTo, final String counterToce, final String psToken) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.playM3U8Video(urchin, id, refreshTo, counterToce, psToken);
            }

        }
        , 0L);
    }

    @Override
    public void pauseVideo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.pauseVideo();
            }

        }
        , 0L);
    }

    @Override
    public void resumeVideo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.resumeVideo();
            }

        }
        , 0L);
    }

    @Override
    public void nextVideo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.nextVideo();
            }

        }
        , 0L);
    }

    @Override
    public void prevVideo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.prevVideo();
            }

        }
        , 0L);
    }

    @Override
    public void refreshButtonBackPrev() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.refreshButtonBackPrev();
            }

        }
        , 0L);
    }

    @Override
    public void setViewsVisibility(final boolean isVisible, final boolean isFromAutotime) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.setViewsVisibility(isVisible, isFromAutotime);
            }

        }
        , 0L);
    }

    @Override
    public void showLiveErrorAndExit() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.showLiveErrorAndExit();
            }

        }
        , 0L);
    }

    @Override
    public void showVideoErrorRightsAndExit() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.showVideoErrorRightsAndExit();
            }

        }
        , 0L);
    }

    @Override
    public void setBufferVisibility(final boolean isVisible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.setBufferVisibility(isVisible);
            }

        }
        , 0L);
    }

    /**
     * Queued like the others, so it runs only after main-thread tasks already posted, including
     * earlier calls to the methods in this class.
     */
    @Override
    public void finalizePlayer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.finalizePlayer();
            }

        }
        , 0L);
    }

    /**
     * itemList and the current item are captured by reference, so the parent sees any changes made
     * to the list between this call and the task running.
     */
    @Override
    public void configureChannelSelectorAndShow(final List<Item> itemList, final Item channelSelecItemCurrent) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.configureChannelSelectorAndShow(itemList, channelSelecItemCurrent);
            }

        }
        , 0L);
    }

    @Override
    public void channelSelectorListScrollToPosition(final int pos) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.channelSelectorListScrollToPosition(pos);
            }

        }
        , 0L);
    }

    @Override
    public void hideChannelSelector() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.hideChannelSelector();
            }

        }
        , 0L);
    }

    @Override
    public void setVisibilityOfLiveMenu(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LivePlayer_.super.setVisibilityOfLiveMenu(visible);
            }

        }
        , 0L);
    }

    /**
     * Builder returned by intent(); ActivityIntentBuilder supplies the Intent, the Context and the
     * last start options used below.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LivePlayer_ .IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when non-null, results are delivered to the
         * fragment instead of an activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LivePlayer_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LivePlayer_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment path: the result comes back to the fragment with the given request code.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // With an Activity context, the request code and lastOptions go through
                // ActivityCompat, so the result returns to that activity.
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // Any other Context, such as an application context, starts the activity
                    // plainly; requestCode and lastOptions are dropped and no result is delivered.
                    context.startActivity(intent);
                }
            }
            // Returned in every branch and built on the builder's Context, so callers can chain
            // follow-up calls after starting.
            return new PostActivityStarter(context);
        }

    }

}
