/*
 * Subclass of SubMenuItemView that inflates sub_menu_item_view into itself and fills its mRoot and
 * mTitle fields. Each constructor registers the view with its own change notifier. onFinishInflate
 * inflates the layout once and fires that notifier, which calls onViewChanged to look up the two
 * views. The build factories call onFinishInflate themselves, because a view constructed in code
 * does not receive that callback from XML inflation.
 */
package es.sytenex.playradio.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import es.sytenex.playradio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubMenuItemView_ extends SubMenuItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes the layout be added only once, even if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SubMenuItemView_(Context context) {
        super(context);
        init_();
    }

    public SubMenuItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SubMenuItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static SubMenuItemView build(Context context) {
        SubMenuItemView_ view = new SubMenuItemView_(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.sub_menu_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier
                = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view with that id, or a
        // ClassCastException is raised where the result is used.
        return (T) findViewById(id);
    }

    public static SubMenuItemView build(Context context, AttributeSet attrs) {
        SubMenuItemView_ view = new SubMenuItemView_(context, attrs);
        view.onFinishInflate();
        return view;
    }

    public static SubMenuItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SubMenuItemView_ view = new SubMenuItemView_(context, attrs, defStyleAttr);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs only after inflation, so mRoot and mTitle stay null until onFinishInflate has run.
        mRoot = hasViews.internalFindViewById(R.id.root);
        mTitle = (TextView) hasViews.internalFindViewById(R.id.title);
    }
}
