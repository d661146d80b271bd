/*
 * Binds LiveAudioPlayer to its layout. The constructors register the instance with its own
 * OnViewChangedNotifier, and onFinishInflate inflates live_audio_player into it once and fires
 * that notifier. onViewChanged then assigns the nine public view fields and calls afterViews to
 * attach the click listeners. The static build methods call onFinishInflate themselves, so
 * instances made in code get the same binding.
 */
package es.sytenex.playradio.Player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.sytenex.playradio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LiveAudioPlayer_
extends LiveAudioPlayer
implements HasViews, OnViewChangedListener {

    /**
     * Stops a second onFinishInflate call from inflating the layout again and adding duplicate
     * children.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LiveAudioPlayer_( Context context )
    {
        super(context);
        init_();
    }

    public LiveAudioPlayer_( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        init_();
    }

    public LiveAudioPlayer_( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * A view made in code is never passed through a layout inflater, so onFinishInflate is called
     * here to bind the views before returning.
     */
    public static LiveAudioPlayer build( Context context )
    {
        LiveAudioPlayer_ instance = new LiveAudioPlayer_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate()
    {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.live_audio_player, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_()
    {
        // The notifier is swapped into the static slot only for the registration, and the previous
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static LiveAudioPlayer build( Context context, AttributeSet attrs )
    {
        LiveAudioPlayer_ instance = new LiveAudioPlayer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LiveAudioPlayer build( Context context, AttributeSet attrs, int defStyleAttr )
    {
        LiveAudioPlayer_ instance = new LiveAudioPlayer_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from live_audio_player leaves its field null; the handlers in
        // LiveAudioPlayer that use it then fail inside their try blocks and do nothing.
        mRootLayout = hasViews.internalFindViewById(R.id.root_layout);
        mImage1 = (ImageView) hasViews.internalFindViewById(R.id.image1);
        mPlay = (ImageView) hasViews.internalFindViewById(R.id.play);
        mClose = (ImageView) hasViews.internalFindViewById(R.id.close);
        mImage2 = (ImageView) hasViews.internalFindViewById(R.id.image2);
        mLiveText1 = (TextView) hasViews.internalFindViewById(R.id.live_text1);
        mLiveText2 = (TextView) hasViews.internalFindViewById(R.id.live_text2);
        mLiveText3 = (TextView) hasViews.internalFindViewById(R.id.live_text3);
        mSeekBar = (ProgressBar) hasViews.internalFindViewById(R.id.seekbar);
        // Called after every field is set, because afterViews attaches click listeners to
        // mRootLayout, mImage1 and mClose.
        afterViews();
    }

}
