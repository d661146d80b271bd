/*
 * Concrete form of ColeccionDestacadoView that fills itself from R.layout.coleccion_destacado.
 * Construction registers the instance with its own OnViewChangedNotifier. onFinishInflate inflates
 * the layout once and notifies, which calls onViewChanged to bind mPager and mTabLayout and then
 * run afterViews. The build methods call onFinishInflate right away for views created in code;
 * views inflated from XML get that call from the framework.
 */
package es.sytenex.playradio.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import es.sytenex.playradio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ColeccionDestacadoView_
    extends ColeccionDestacadoView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when build and the framework both call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ColeccionDestacadoView_(Context context) {
        super(context);
        init_();
    }

    public ColeccionDestacadoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ColeccionDestacadoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ColeccionDestacadoView build(Context context) {
        ColeccionDestacadoView_ instance = new ColeccionDestacadoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.coleccion_destacado, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only long enough to register itself, then restores the
        // previous one, so the listener lands on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static ColeccionDestacadoView build(Context context, AttributeSet attrs) {
        ColeccionDestacadoView_ instance = new ColeccionDestacadoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ColeccionDestacadoView build(Context context, AttributeSet attrs, int defStyle) {
        ColeccionDestacadoView_ instance = new ColeccionDestacadoView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after inflation, so these lookups find the layout's views before afterViews uses
        // them.
        mPager = hasViews.internalFindViewById(R.id.pager);
        mTabLayout = hasViews.internalFindViewById(R.id.tab_layout);
        afterViews();
    }

}
