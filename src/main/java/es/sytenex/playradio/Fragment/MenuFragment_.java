/*
 * Concrete menu fragment used at runtime. It inflates the menu_fragment layout, binds every view
 * field of MenuFragment from it, wires the user icon, close button and sub-menu back button to
 * their click methods, and then calls afterViews. Binding is triggered in onViewCreated through an
 * OnViewChangedNotifier on which the fragment registered itself during onCreate; onDestroyView
 * drops the view references again. A nested builder creates instances carrying arguments, and a
 * class-keyed map holds beans for the annotation library.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import de.hdodenhof.circleimageview.CircleImageView;

import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MenuFragment_
        extends MenuFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; onViewCreated fires it so that onViewChanged runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The library's current notifier is global, so it is swapped for this instance's notifier
        // while init_ registers the listener, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null once the view is destroyed, so a late lookup finds nothing rather than a
        // stale view.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating menu_fragment when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.menu_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every reference lets the destroyed view hierarchy be released while the
        // fragment instance lives on; the next view binds them again.
        contentView_ = null;
        mUserContainer = null;
        mUserIcon = null;
        mUserIconPlaceHolder = null;
        mUserName = null;
        mMenuScroll = null;
        mMenuContainer = null;
        mSubMenuScroll = null;
        mSubMenuContainer = null;
        mSubMenuBack = null;
        mSubMenuTitle = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after contentView_ is set, so the lookups in onViewChanged find views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onViewChanged(HasViews hasViews) {
        mUserContainer = (View) hasViews.internalFindViewById(R.id.user_container);
        mUserIcon = (CircleImageView) hasViews.internalFindViewById(R.id.user_icon);
        mUserIconPlaceHolder = (ImageView) hasViews.internalFindViewById(R.id.user_icon_placeholder);
        mUserName = (TextView) hasViews.internalFindViewById(R.id.user_name);
        mMenuScroll = (ScrollView) hasViews.internalFindViewById(R.id.menu_scroll);
        mMenuContainer = (LinearLayout) hasViews.internalFindViewById(R.id.menu_container);
        mSubMenuScroll = (ScrollView) hasViews.internalFindViewById(R.id.sub_menu_scroll);
        mSubMenuContainer = (LinearLayout) hasViews.internalFindViewById(R.id.sub_menu_container);
        mSubMenuBack = (View) hasViews.internalFindViewById(R.id.sub_menu_back);
        mSubMenuTitle = (TextView) hasViews.internalFindViewById(R.id.sub_menu_title);

        // The close view is used only for its click listener and is not stored.
        View view_close = hasViews.internalFindViewById(R.id.close);

        // Each listener is set only if its view exists in the layout.
        if (mUserIcon != null) {
            mUserIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MenuFragment_.this.clickUserIcon();
                }
            });
        }
        if (view_close != null) {
            view_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MenuFragment_.this.clickClose();
                }
            });
        }
        if (mSubMenuBack != null) {
            mSubMenuBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MenuFragment_.this.clickSubMenuBack();
                }
            });
        }
        // afterViews runs last, once every field above is bound and every listener is set.
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MenuFragment> {

        @Override
        public MenuFragment build() {
            MenuFragment_ fragment_ = new MenuFragment_();
            // Carries any arguments set on the builder into the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
