/*
 * Shows one image from mImageUrl with pinch zoom: afterViews loads it through RTVEAudioGlide into
 * mImageZoom and attaches a PhotoViewAttacher.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoViewAttacher;

import es.sytenex.playradio.RTVEAudioGlide;

public class FragmentImageZoom extends BaseFragment {

    public String mImageUrl;

    public ImageView mImageZoom;

    private Context mContext;

    private PhotoViewAttacher mAttacher;

    public void afterViews() {
        mContext = getContext();

        try{
        // Nothing loads without a URL or context, and failures are ignored.
        if(mImageUrl != null && mContext != null) {
            RTVEAudioGlide.with(mContext).load(mImageUrl).into(mImageZoom);
            mAttacher = new PhotoViewAttacher(mImageZoom);
            mAttacher.update();

        }
        }catch (Exception e){}
    }

}
