/*
 * Builds the full-size live audio player by inflating live_audio_player_maxi into itself and
 * binding the views that LiveAudioPlayerMaxi declares. Each constructor registers the instance
 * with its own OnViewChangedNotifier. onFinishInflate inflates the layout once and fires that
 * notifier. The notifier calls onViewChanged, which looks up the views, attaches click handlers
 * that forward to the parent's click methods, and finally runs afterViews. The static build
 * methods construct an instance and call onFinishInflate themselves for views made in code; views
 * inflated from XML reach onFinishInflate through the framework.
 */
package es.sytenex.playradio.Player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.material.appbar.AppBarLayout;

import es.sytenex.playradio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LiveAudioPlayerMaxi_
extends LiveAudioPlayerMaxi
implements HasViews, OnViewChangedListener {

    /**
     * Makes the layout inflate and the views bind only once, however many times onFinishInflate is
     * called.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier whose only listener is this view, so firing it binds just this
     * instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Each constructor mirrors the parent's and registers for view binding. No children exist yet,
     * so every view field stays null until onFinishInflate runs.
     */
    public LiveAudioPlayerMaxi_( Context context )
    {
        super(context);
        init_();
    }

    public LiveAudioPlayerMaxi_( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        init_();
    }

    public LiveAudioPlayerMaxi_( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * No layout inflater calls onFinishInflate for an instance made in code, so it is called here
     * to inflate and bind before the instance is returned.
     */
    public static LiveAudioPlayerMaxi build( Context context )
    {
        LiveAudioPlayerMaxi_ instance = new LiveAudioPlayerMaxi_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this view as the root, so the layout's children are attached directly
            // under it.
            inflate(getContext(), R.layout.live_audio_player_maxi, this);
            // Binding happens here, so the fields and click handlers are in place before
            // super.onFinishInflate runs and before build returns the view.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier sits in a static slot. This
        // notifier is swapped in just for the call and the previous one is put back, so later
        // registrations by other components do not land on this view's notifier.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static LiveAudioPlayerMaxi build( Context context, AttributeSet attrs )
    {
        LiveAudioPlayerMaxi_ instance = new LiveAudioPlayerMaxi_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LiveAudioPlayerMaxi build( Context context, AttributeSet attrs, int defStyleAttr )
    {
        LiveAudioPlayerMaxi_ instance = new LiveAudioPlayerMaxi_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Typed lookup used by onViewChanged. The cast is unchecked, so a view of the wrong type fails
     * with ClassCastException at the assignment, not here.
     */
    @Override
    @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the inflated layout; an id the layout lacks leaves its
        // field null.
        mImage1 = (ImageView) hasViews.internalFindViewById(R.id.image1);
        mImage2 = (ImageView) hasViews.internalFindViewById(R.id.image2);
        // Fields assigned without an explicit cast take their type from the field declaration.
        mInfo = hasViews.internalFindViewById(R.id.info);
        mAudioTitle = (TextView) hasViews.internalFindViewById(R.id.audio_title);
        mAudioTitle2 = (TextView) hasViews.internalFindViewById(R.id.audio_title2);
        mAudioSubtitle = (TextView) hasViews.internalFindViewById(R.id.audio_subtitle);
        mAudioSubtitle2 = (TextView) hasViews.internalFindViewById(R.id.audio_subtitle2);
        mNowPlayingLayout = hasViews.internalFindViewById(R.id.now_playing_layout);
        mNowPlayingTitle = (TextView) hasViews.internalFindViewById(R.id.now_playing_title);
        mNowPlayingSubtitle =
                (TextView) hasViews.internalFindViewById(R.id.now_playing_subtitle);
        mClose = hasViews.internalFindViewById(R.id.close);
        mClose2 = hasViews.internalFindViewById(R.id.close2);
        mPlay = (ImageView) hasViews.internalFindViewById(R.id.play);
        mPlay2 = (ImageView) hasViews.internalFindViewById(R.id.play2);
        mAppBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.app_bar_layout);
        mTempInfo = (TextView) hasViews.internalFindViewById(R.id.temp_info);
        mSpeedInfo = (TextView) hasViews.internalFindViewById(R.id.speed_info);
        mRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.recycler);
        mRadioExplorer = (TextView) hasViews.internalFindViewById(R.id.radio_explorer);
        mSubtitleContainer = hasViews.internalFindViewById(R.id.subtitle_container);
        mSubtitleButton = (TextView) hasViews.internalFindViewById(R.id.subtitle_button);
        mFromInitButton = (TextView) hasViews.internalFindViewById(R.id.from_init_button);
        mBackToLiveButton = (TextView) hasViews.internalFindViewById(R.id.back_to_live_button);
        mSeekBarInfo = hasViews.internalFindViewById(R.id.seekbar_info);
        mSeekBar = (SeekBar) hasViews.internalFindViewById(R.id.seekbar);
        mSeekBar2 = (ProgressBar) hasViews.internalFindViewById(R.id.seekbar2);
        mFakeSeekBar = hasViews.internalFindViewById(R.id.fake_seekbar);
        mFakeSeekBar2 = hasViews.internalFindViewById(R.id.fake_seekbar2);
        mProgress = (TextView) hasViews.internalFindViewById(R.id.progress);
        mDuration = (TextView) hasViews.internalFindViewById(R.id.duration);
        mSubtitleList = (RecyclerView) hasViews.internalFindViewById(R.id.subtitle_list);
        mSubtitlesText = (TextView) hasViews.internalFindViewById(R.id.subtitles_text);
        mExoSubtitleContainer = hasViews.internalFindViewById(R.id.exo_subtitles_container);
        mMiniPlayer = hasViews.internalFindViewById(R.id.mini_player);
        mMiniPlayerSpace = hasViews.internalFindViewById(R.id.mini_player_space);
        mToContinue = hasViews.internalFindViewById(R.id.to_continue);
        // These four views only receive click handlers, so they are held in locals instead of
        // fields.
        View view_9_ = hasViews.internalFindViewById(R.id.exo_subtitles_close);
        View view_10_ = hasViews.internalFindViewById(R.id.subtitle_close);
        View view_11_ = hasViews.internalFindViewById(R.id.temp_icon);
        View view_12_ = hasViews.internalFindViewById(R.id.speed_button);

        // Each handler is attached only when its view exists, so a layout without one of these ids
        // simply lacks that action.
        if (mFromInitButton != null) {
            mFromInitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					// Each handler first reports the tap to the instrumentation tracker, then
					// calls the matching click method of LiveAudioPlayerMaxi.
					com.conviva.instrumentation.tracker.ViewInstrumentation.onClick(view);
                    clickFromInitButton();
                }
            });
        }
        if (mBackToLiveButton != null) {
            mBackToLiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					com.conviva.instrumentation.tracker.ViewInstrumentation.onClick(view);
                    clickBackToLiveButton();
                }
            });
        }
        if (mSubtitleButton != null) {
            mSubtitleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					com.conviva.instrumentation.tracker.ViewInstrumentation.onClick(view);
                    clickSubtitleButton();
                }
            });
        }
        // The subtitle container itself is clickable, separately from the close views below it.
        if (mExoSubtitleContainer != null) {
            mExoSubtitleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					com.conviva.instrumentation.tracker.ViewInstrumentation.onClick(view);
                    clickSubtitlesContainer();
                }
            });
        }
        if (view_9_ != null) {
            view_9_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					com.conviva.instrumentation.tracker.ViewInstrumentation.onClick(view);
                    clickExoSubtitlesClose();
                }
            });
        }
        if (view_10_ != null) {
            view_10_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					com.conviva.instrumentation.tracker.ViewInstrumentation.onClick(view);
                    clickSubtitleClose();
                }
            });
        }
        if (view_11_ != null) {
            view_11_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					com.conviva.instrumentation.tracker.ViewInstrumentation.onClick(view);
                    clickTempIcon();
                }
            });
        }
        if (view_12_ != null) {
            view_12_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					com.conviva.instrumentation.tracker.ViewInstrumentation.onClick(view);
                    clickSpeedButton();
                }
            });
        }
        if (mRadioExplorer != null) {
            mRadioExplorer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					com.conviva.instrumentation.tracker.ViewInstrumentation.onClick(view);
                    clickRadioExplorer();
                }
            });
        }

        // Runs last, so afterViews in LiveAudioPlayerMaxi finds every field and click handler
        // already set.
        afterViews();

    }

}
