/*
 * Wires the info screen on top of InfoFragment. onCreate copies the title argument into argTitle.
 * onCreateView inflates the info layout when the parent returns no view. onViewCreated binds the
 * title and version text views, attaches the back click and finally calls afterViews, which fills
 * both texts. onDestroyView drops these references so they are rebound for the next view.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfoFragment_
        extends InfoFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String ARG_TITLE_ARG = "argTitle";
    /**
     * Installed as the current notifier only during onCreate, which is when this fragment
     * registers itself as its listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, which the back-view check in onViewChanged relies on.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching, since the fragment manager adds the returned view to the
            // container.
            contentView_ = inflater.inflate(R.layout.info_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the parent's teardown so the old views can be released while the fragment
        // instance lives on.
        contentView_ = null;
        mTitle = null;
        mVersion = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InfoFragment_.FragmentBuilder_ builder() {
        return new InfoFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitle = hasViews.internalFindViewById(R.id.title);
        // A missing version view leaves mVersion null, and afterViews then fails when it sets the
        // text.
        mVersion = hasViews.internalFindViewById(R.id.version);
        View view_back = hasViews.internalFindViewById(R.id.back);

        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    InfoFragment_.this.clickBack();
                }
            });
        }
        // Runs after binding so argTitle and both text views are available to it.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments or the title key, argTitle is left unchanged and the title view shows
        // that value.
        if (args != null) {
            if (args.containsKey(ARG_TITLE_ARG)) {
                argTitle = args.getString(ARG_TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<InfoFragment_.FragmentBuilder_, InfoFragment> {
        @Override
        public InfoFragment build() {
            // Returns the subclass so the view binding above takes effect even when the caller
            // only knows InfoFragment.
            InfoFragment_ fragment_ = new InfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public InfoFragment_.FragmentBuilder_ argTitle(String argTitle) {
            args.putString(ARG_TITLE_ARG, argTitle);
            return this;
        }
    }
}
