/*
 * Extends InternalBrowserActivity to supply its inputs. It copies the title, URL and HTML extras
 * from the launching intent into the public fields, sets the browser layout, and once the content
 * view exists binds the title, WebView and progress views, attaches the close and back click
 * handlers and calls afterViews. Extras are read in init_ before super.onCreate, and again
 * whenever setIntent replaces the intent. The nested builder lets callers set those three extras
 * by name when starting the screen, and a per-activity bean map is kept as well.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InternalBrowserActivity_ extends InternalBrowserActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by the builder's setters and injectExtras_; each matches the field it
     * fills.
     */
    public static final String ARG_TITLE_EXTRA = "argTitle";

    public static final String URL_CONTENT_EXTRA = "urlContent";

    public static final String HTML_CONTENT_EXTRA = "htmlContent";

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ =
            new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs while this activity's notifier is active, so its listener registration lands
        // on onViewChangedNotifier_; the previous static notifier is restored before the layout is
        // set.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged through the instance notifier, so views are
        // bound and afterViews runs as part of onCreate.
        setContentView(R.layout.internal_browser_activity);
    }

    private void init_(Bundle savedInstanceState) {
        // Extras are injected here, before afterViews can run, so the fields are filled when the
        // page is built.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the superclass call, so views are rebound and afterViews
        // runs again whenever content is replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InternalBrowserActivity_.IntentBuilder_ intent(Context context) {
        return new InternalBrowserActivity_.IntentBuilder_(context);
    }

    public static InternalBrowserActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new InternalBrowserActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {
        @Nullable
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InternalBrowserActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // fragment.getActivity() must be non-null at this point.
            super(fragment.getActivity(), InternalBrowserActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,
                            lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ argTitle(String argTitle) {
            // Each setter stores its string under the matching key and returns the builder for
            // chaining.
            return super.extra(InternalBrowserActivity_.ARG_TITLE_EXTRA, argTitle);
        }

        public IntentBuilder_ urlContent(String urlContent) {
            return super.extra(InternalBrowserActivity_.URL_CONTENT_EXTRA, urlContent);
        }

        public IntentBuilder_ htmlContent(String htmlContent) {
            return super.extra(InternalBrowserActivity_.HTML_CONTENT_EXTRA, htmlContent);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class never stored; putBean replaces an earlier bean of the same
        // class.
        return (T)beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null; afterViews checks mWeb and mProgress for null.
        mTitle = hasViews.internalFindViewById(R.id.title);
        mWeb = hasViews.internalFindViewById(R.id.webview);
        mProgress = hasViews.internalFindViewById(R.id.progress);
        {
            View view = hasViews.internalFindViewById(R.id.close);
            // A click handler is attached only when its view exists in the layout.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click is first reported to the ViewInstrumentation tracker and then
                        // handled.
                        ViewInstrumentation.onClick(view);
                        InternalBrowserActivity_.this.clickClose();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.back);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewInstrumentation.onClick(view);
                        InternalBrowserActivity_.this.clickBack();
                    }
                });
            }
        }
        // Called last so afterViews sees both the bound views and the injected extras.
        afterViews();
    }

    private void injectExtras_() {
        // Only keys present in the bundle overwrite a field, so a new intent lacking a key leaves
        // the earlier value in place.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ARG_TITLE_EXTRA)) {
                argTitle = extras_.getString(ARG_TITLE_EXTRA);
            }
            if (extras_.containsKey(URL_CONTENT_EXTRA)) {
                urlContent = extras_.getString(URL_CONTENT_EXTRA);
            }
            if (extras_.containsKey(HTML_CONTENT_EXTRA)) {
                htmlContent = extras_.getString(HTML_CONTENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras into the fields but does not call afterViews, so the page already shown
        // is not rebuilt by this call.
        super.setIntent(newIntent);
        injectExtras_();
    }

}
