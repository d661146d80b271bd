/*
 * Subclass of VodAudioPlayerMaxi that inflates its layout and wires its views. Each constructor
 * registers the instance as a listener on its own notifier. The first call to onFinishInflate
 * inflates vod_audio_player_maxi into this view and fires that notifier, which calls
 * onViewChanged. onViewChanged assigns the superclass view fields, attaches click handlers and
 * finally calls afterViews. The static build methods create an instance in code and run the same
 * inflation path right away.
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

public final class VodAudioPlayerMaxi_
        extends VodAudioPlayerMaxi
        implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being inflated and bound twice if onFinishInflate runs more than once,
     * for example from build and again from the framework.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Owned by this instance; it is only made the static current notifier briefly inside init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VodAudioPlayerMaxi_(Context context) {
        super(context);
        init_();
    }

    public VodAudioPlayerMaxi_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public VodAudioPlayerMaxi_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * A view created with new is not inflated from XML, so onFinishInflate is called here by hand
     * to load the layout and bind the fields before the caller uses the view.
     */
    public static VodAudioPlayerMaxi build(Context context) {
        VodAudioPlayerMaxi_ instance = new VodAudioPlayerMaxi_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates and notifies; later calls go straight to the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children to this view, so
            // findViewById finds them on this instance.
            inflate(getContext(), R.layout.vod_audio_player_maxi, this);
            // Calls onViewChanged on this instance, because init_ registered it with this
            // notifier.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, and on the first call only after the fields have been bound.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier makes this instance's notifier the current one and returns the previous
        // notifier. This listener is registered while its own notifier is current, and the
        // previous one is then put back, so any other registration in progress keeps its own
        // notifier.
        OnViewChangedNotifier onViewChangedNotifier__1 = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier__1);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A wrong target type fails with ClassCastException at the caller's
        // assignment, and an id missing from the layout gives null.
        return ((T) findViewById(id));
    }

    public static VodAudioPlayerMaxi build(Context context, AttributeSet attrs) {
        VodAudioPlayerMaxi_ instance = new VodAudioPlayerMaxi_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static VodAudioPlayerMaxi build(Context context, AttributeSet attrs, int defStyleAttr) {
        VodAudioPlayerMaxi_ instance = new VodAudioPlayerMaxi_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field takes the view with the matching id from the inflated layout, and an id
        // missing from the layout leaves that field null.
        mImage = ((ImageView) hasViews.internalFindViewById(R.id.image));
        mAudioTitle = ((TextView) hasViews.internalFindViewById(R.id.audio_title));
        mAudioTitle2 = ((TextView) hasViews.internalFindViewById(R.id.audio_title2));
        mSeekbar = ((SeekBar) hasViews.internalFindViewById(R.id.seekbar));
        mSeekbar2 = ((ProgressBar) hasViews.internalFindViewById(R.id.seekbar2));
        mClose = hasViews.internalFindViewById(R.id.close);
        mClose2 = hasViews.internalFindViewById(R.id.close2);
        mInfo = hasViews.internalFindViewById(R.id.info);
        mRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
        mPrev = ((ImageView) hasViews.internalFindViewById(R.id.prev));
        mPlay = ((ImageView) hasViews.internalFindViewById(R.id.play));
        mPlay2 = ((ImageView) hasViews.internalFindViewById(R.id.play2));
        mNext = ((ImageView) hasViews.internalFindViewById(R.id.next));
        mMinus = ((ImageView) hasViews.internalFindViewById(R.id.minus));
        mMore = ((ImageView) hasViews.internalFindViewById(R.id.more));
        mDuration = ((TextView) hasViews.internalFindViewById(R.id.duration));
        mProgress = ((TextView) hasViews.internalFindViewById(R.id.progress));
        mAppBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.app_bar_layout));
        mTempInfo = ((TextView) hasViews.internalFindViewById(R.id.temp_info));
        mSpeedInfo = ((TextView) hasViews.internalFindViewById(R.id.speed_info));
        mSubtitleContainer = hasViews.internalFindViewById(R.id.subtitle_container);
        mSubtitleButton = ((TextView) hasViews.internalFindViewById(R.id.subtitle_button));
        mSubtitleList = ((RecyclerView) hasViews.internalFindViewById(R.id.subtitle_list));
        mSubtitlesText = ((TextView) hasViews.internalFindViewById(R.id.subtitles_text));
        mExoSubtitleContainer = hasViews.internalFindViewById(R.id.exo_subtitles_container);
        mMiniPlayer = hasViews.internalFindViewById(R.id.mini_player);
        mMiniPlayerSpace = hasViews.internalFindViewById(R.id.mini_player_space);
        mToContinue = hasViews.internalFindViewById(R.id.to_continue);
        // These four views are kept only as locals, because they are needed just to attach click
        // listeners.
        View view_subtitleClose = hasViews.internalFindViewById(R.id.subtitle_close);
        View view_exoSubtitlesClose = hasViews.internalFindViewById(R.id.exo_subtitles_close);
        View view_tempIcon = hasViews.internalFindViewById(R.id.temp_icon);
        View view_speedButton = hasViews.internalFindViewById(R.id.speed_button);
        // Each listener is attached only if its view was found, so a missing view is skipped and
        // does not throw.
        if (mSubtitleButton!= null) {
            mSubtitleButton.setOnClickListener(new OnClickListener() {


                public void onClick(android.view.View view) {
                    // Each click is first passed to ViewInstrumentation and then forwarded to the
                    // matching handler method of the superclass.
                    ViewInstrumentation.onClick(view);
                    VodAudioPlayerMaxi_.this.clickSubtitleButton();
                }

            }
            );
        }
        if (view_subtitleClose!= null) {
            view_subtitleClose.setOnClickListener(new OnClickListener() {


                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    VodAudioPlayerMaxi_.this.clickSubtitleClose();
                }

            }
            );
        }
        // Tapping the whole container calls clickSubtitlesContainer, while its close view has a
        // separate handler just below.
        if (mExoSubtitleContainer!= null) {
            mExoSubtitleContainer.setOnClickListener(new OnClickListener() {


                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    VodAudioPlayerMaxi_.this.clickSubtitlesContainer();
                }

            }
            );
        }
        if (view_exoSubtitlesClose!= null) {
            view_exoSubtitlesClose.setOnClickListener(new OnClickListener() {


                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    VodAudioPlayerMaxi_.this.clickExoSubtitlesClose();
                }

            }
            );
        }
        if (view_tempIcon!= null) {
            view_tempIcon.setOnClickListener(new OnClickListener() {


                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    VodAudioPlayerMaxi_.this.clickTempIcon();
                }

            }
            );
        }
        if (view_speedButton!= null) {
            view_speedButton.setOnClickListener(new OnClickListener() {


                public void onClick(android.view.View view) {
                    ViewInstrumentation.onClick(view);
                    VodAudioPlayerMaxi_.this.clickSpeedButton();
                }

            }
            );
        }
        // Runs last, once every field and listener has been set, so it can read any view the
        // layout holds.
        afterViews();
    }

}
