/*
 * Subclass of FragmentImageZoom used at run time and built on the AndroidAnnotations API. In
 * onCreate it reads the image URL from the fragment arguments. It then inflates
 * fragment_image_zoom, binds mImageZoom once the view exists and calls afterViews. A configured
 * instance comes from builder().mImageUrl(url).build().
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentImageZoom_
        extends FragmentImageZoom
        implements BeanHolder, HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so init_ registers on this fragment's notifier; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private View contentView_;

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_image_zoom only when the superclass gives no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(
                    R.layout.fragment_image_zoom, container, false
            );
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears only the view reference, so mImageUrl stays set.
        mImageZoom = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read in onCreate, before the view is built, so mImageUrl is already set
        // when afterViews runs.
        injectFragmentArguments_();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }


    public static FragmentImageZoom_.FragmentBuilder_ builder() {
        return new FragmentImageZoom_.FragmentBuilder_();
    }


    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @SuppressWarnings("unchecked")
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
        // Binding comes first because afterViews loads the image into this view.
        mImageZoom = (ImageView) hasViews.internalFindViewById(R.id.image_zoom);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key leaves mImageUrl as it was, and afterViews loads nothing if it is
            // still null.
            if (args.containsKey(M_IMAGE_URL_ARG)) {
                mImageUrl = args.getString(M_IMAGE_URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentImageZoom_.FragmentBuilder_, FragmentImageZoom> {


        @Override
        public FragmentImageZoom build() {
            // Builds this subclass so argument injection and view binding take place.
            FragmentImageZoom_ fragment_ = new FragmentImageZoom_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentImageZoom_.FragmentBuilder_ mImageUrl(String mImageUrl) {
            // The key string equals M_IMAGE_URL_ARG, the key that injectFragmentArguments_ reads.
            args.putString("mImageUrl", mImageUrl);
            return this;
        }

    }
    public static final String M_IMAGE_URL_ARG = "mImageUrl";

}
