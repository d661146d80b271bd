/*
 * Extends ShortFragment with view binding and click wiring for one page of the shorts pager.
 * During onCreate it swaps in its own notifier and registers itself on it. onViewCreated then
 * fires that notifier, which calls onViewChanged. onViewChanged looks up the page views, attaches
 * three click listeners and finally calls afterViews. onCreateView keeps the superclass view if
 * there is one, otherwise it inflates short_fragment, and onDestroyView drops every bound view.
 * The nested builder produces instances typed as ShortFragment with the builder's arguments
 * attached.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShortFragment_ extends ShortFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> ,Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is installed before init_ so that registerOnViewChangedListener
        // attaches this fragment to it; the previous notifier is put back once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is only set between onCreateView and onDestroyView, so any lookup outside
        // that window yields null.
        return (this.contentView_ == null) ? null : ((T) this.contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view wins when it is non-null; the layout is inflated with attachToRoot
        // false because the container is only used for layout parameters.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.short_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fields are cleared only after super.onDestroyView, so the superclass teardown can
        // still reach the views.
        super.onDestroyView();
        contentView_ = null;
        mPlayerView = null;
        mProgress = null;
        mPlay = null;
        mTitle = null;
        mDescription = null;
        mProgramLogo = null;
        mProgramImg = null;
        mProgramContent = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // notifyViewChanged runs onViewChanged on this fragment, so afterViews happens after
        // super.onViewCreated with the view already set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Lookup is by the exact Class key, and a class that was never put returns null.
        return (T) beans_.get(clazz);
    }

    public <T>void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is missing from the inflated layout; only the three
        // click targets are null-checked below.
        mPlayerView = hasViews.internalFindViewById(R.id.player);
        mProgress = hasViews.internalFindViewById(R.id.progress);
        mPlay = hasViews.internalFindViewById(R.id.play);
        mTitle = hasViews.internalFindViewById(R.id.title);
        mDescription = hasViews.internalFindViewById(R.id.description);
        mProgramLogo = hasViews.internalFindViewById(R.id.program_logo);
        mProgramImg = hasViews.internalFindViewById(R.id.program_img);
        mProgramContent = hasViews.internalFindViewById(R.id.program_content);
        View view_clickable_area = hasViews.internalFindViewById(R.id.clickableArea);
        View view_share_content = hasViews.internalFindViewById(R.id.share_content);
        if (view_clickable_area!= null) {
            view_clickable_area.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Every click is reported to the instrumentation tracker before the fragment's
                    // handler runs.
                    ViewInstrumentation.onClick(view);
                    ShortFragment_.this.clickClickableArea();
                }
            });
        }
        if (view_share_content!= null) {
            view_share_content.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ShortFragment_.this.clickShareContent();
                }
            });
        }
        if (mProgramContent!= null) {
            mProgramContent.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ShortFragment_.this.clickProgramContent();
                }
            });
        }
        // afterViews runs last, so every field is bound and every listener is set when it starts.
        afterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ShortFragment>
    {

        @Override
        public ShortFragment build() {
            // args is the Bundle collected by the builder.
            ShortFragment_ fragment_ = new ShortFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
