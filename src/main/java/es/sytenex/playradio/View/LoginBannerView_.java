/*
 * Concrete LoginBannerView that fills itself from R.layout.login_banner_view. Construction
 * registers it with its own OnViewChangedNotifier. onFinishInflate inflates once and notifies, so
 * onViewChanged binds the four views and wires clicks on the root and close views to clickRoot and
 * clickClose. Views built in code through build get onFinishInflate at once; views from XML get it
 * from the framework.
 */
package es.sytenex.playradio.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginBannerView_
    extends LoginBannerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LoginBannerView_(Context context) {
        super(context);
        init_();
    }

    public LoginBannerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LoginBannerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static LoginBannerView build(Context context) {
        LoginBannerView_ instance = new LoginBannerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view itself, so the layout's views become its children.
            inflate(getContext(), R.layout.login_banner_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers with onViewChangedNotifier_ by making it current briefly, then restores
        // whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static LoginBannerView build(Context context, AttributeSet attrs) {
        LoginBannerView_ instance = new LoginBannerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LoginBannerView build(Context context, AttributeSet attrs, int defStyle) {
        LoginBannerView_ instance = new LoginBannerView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are filled after inflation, which is why setData can use mText.
        mRoot = hasViews.internalFindViewById(R.id.root);
        mLogo = hasViews.internalFindViewById(R.id.logo);
        mClose = hasViews.internalFindViewById(R.id.close);
        mText = hasViews.internalFindViewById(R.id.text);
        // Listeners are attached only when the view exists in the layout; a missing view just
        // means no click handling for it.
        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Each click is reported to ViewInstrumentation before the banner's own
                    // handler runs.
                    ViewInstrumentation.onClick(view);
                    LoginBannerView_.this.clickRoot();
                }

            });
        }
        if (mClose != null) {
            mClose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    LoginBannerView_.this.clickClose();
                }

            });
        }
    }

}
