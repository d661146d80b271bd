/*
 * Concrete gallery activity that fills PhotoGalleryActivity's fields from the launching intent and
 * the photo_gallery_activity layout before afterViews runs. onCreate installs this instance's
 * notifier, registers on it and copies the extras during the parent's onCreate, restores the
 * previous notifier, then sets the layout. The setContentView override fires onViewChanged, which
 * binds the pager, title and close button and then calls afterViews. IntentBuilder_ writes the
 * same two extra keys that injectExtras_ reads, so callers set mImageUrls(list) and
 * mTitleText(title) on intent(context) before launching.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoGalleryActivity_ extends PhotoGalleryActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and the builder setters. Changing one side alone would
     * leave the matching field unset.
     */
    public static final String M_IMAGE_URLS_EXTRA = "mImageUrls";
    public static final String M_TITLE_TEXT_EXTRA = "mTitleText";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before init_ so the static listener registration attaches this activity to its
        // own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are copied before super.onCreate, so both data fields are in place well before
        // the layout triggers afterViews.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged, so view binding and afterViews happen at the very end of
        // onCreate.
        setContentView(R.layout.photo_gallery_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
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

    public static PhotoGalleryActivity_ .IntentBuilder_ intent(Context context) {
        return new PhotoGalleryActivity_ .IntentBuilder_(context);
    }

    public static PhotoGalleryActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new PhotoGalleryActivity_ .IntentBuilder_(fragment);
    }

    /**
     * One object per class key. A repeated putBean replaces the earlier bean, and getBean returns
     * null for an unknown key.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigned even when a lookup returns null. afterViews wraps its use of these views in try
        // blocks.
        mPager = ((ViewPager2) hasViews.internalFindViewById(R.id.pager));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        View view_close = hasViews.internalFindViewById(R.id.close);
        // The listener is attached only if the close view exists. Each click is passed to
        // ViewInstrumentation before clickClose finishes the activity.
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    clickClose(view);
                }

            });
        }
        // Called last so afterViews sees mPager and mTitle already set.
        afterViews();
    }

    private void injectExtras_() {
        // With no extras, or with a key absent, the field keeps its current value, so a value
        // already set survives a new intent that lacks that key.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_IMAGE_URLS_EXTRA)) {
                mImageUrls = extras_.getStringArrayList(M_IMAGE_URLS_EXTRA);
            }
            if (extras_.containsKey(M_TITLE_TEXT_EXTRA)) {
                mTitleText = extras_.getString(M_TITLE_TEXT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads the extras into the fields only. Nothing here calls
        // afterViews, so the title and pager keep what they showed before.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PhotoGalleryActivity_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PhotoGalleryActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PhotoGalleryActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: the fragment first, then an Activity context with the request code
            // and options, else a plain startActivity that does not use them.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context 
                    instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored under the key that injectExtras_ reads back with getStringArrayList, so the value
         * must be an ArrayList of strings.
         */
        public PhotoGalleryActivity_ .IntentBuilder_ mImageUrls(ArrayList<String> mImageUrls) {
            return super.extra(M_IMAGE_URLS_EXTRA, mImageUrls);
        }

        /**
         * Stored under the title key. afterViews shows a missing or null title as an empty string.
         */
        public PhotoGalleryActivity_ .IntentBuilder_ mTitleText(String mTitleText) {
            return super.extra(M_TITLE_TEXT_EXTRA, mTitleText);
        }

    }

}
