/*
 * Subclass of VodAudioPlayer that inflates vod_audio_player once and binds seven view fields. It
 * follows the same sequence as the larger player: the constructor registers with the notifier,
 * onFinishInflate inflates and notifies, and onViewChanged binds the fields and then calls
 * afterViews. Unlike the larger player, it attaches no click listeners.
 */
package es.sytenex.playradio.Player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import es.sytenex.playradio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VodAudioPlayer_
        extends VodAudioPlayer
        implements HasViews, OnViewChangedListener
{

    /**
     * Makes the inflate and bind step run only once for each instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VodAudioPlayer_(Context context) {
        super(context);
        init_();
    }

    public VodAudioPlayer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public VodAudioPlayer_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Calls onFinishInflate so that a view built in code gets its layout and fields before it is
     * returned.
     */
    public static VodAudioPlayer build(Context context) {
        VodAudioPlayer_ instance = new VodAudioPlayer_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Later calls skip inflation and only reach the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vod_audio_player, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier, registers with it and then restores the previous one,
        // so registration is tied to this view only.
        OnViewChangedNotifier onViewChangedNotifier__1 = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier__1);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static VodAudioPlayer build(Context context, AttributeSet attrs) {
        VodAudioPlayer_ instance = new VodAudioPlayer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static VodAudioPlayer build(Context context, AttributeSet attrs, int defStyleAttr) {
        VodAudioPlayer_ instance = new VodAudioPlayer_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id that is absent from the layout leaves its field null.
        mRootLayout = hasViews.internalFindViewById(R.id.root_layout);
        mImage1 = ((ImageView) hasViews.internalFindViewById(R.id.image1));
        mPlay = ((ImageView) hasViews.internalFindViewById(R.id.play));
        mClose = ((ImageView) hasViews.internalFindViewById(R.id.close));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mSubtitle = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
        mSeekbar = ((SeekBar) hasViews.internalFindViewById(R.id.seekbar));
        // Called only after all seven fields have been assigned.
        afterViews();
    }

}
