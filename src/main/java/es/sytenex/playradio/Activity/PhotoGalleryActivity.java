/*
 * Full-screen gallery that shows a title and pages through a list of image URLs in a ViewPager2,
 * one zoom fragment per page. The public fields are filled by the subclass from the views and
 * intent extras before afterViews runs. afterViews then locks the orientation by device type and
 * attaches the adapter, and clickClose finishes the activity.
 */
package es.sytenex.playradio.Activity;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import es.sytenex.playradio.Fragment.FragmentImageZoom_;
import es.sytenex.playradio.Util.DeviceUtils;

import java.util.ArrayList;

public class PhotoGalleryActivity
    extends AppCompatActivity {

    /**
     * Public and unset here. The views and both data fields must be assigned before afterViews is
     * called.
     */
    public ViewPager2 mPager;
    public TextView mTitle;
    public ArrayList<String> mImageUrls;
    public String mTitleText;

    public void afterViews() {
        try {
            // Tablets are fixed to landscape and phones to portrait. Any exception here is
            // swallowed so the title and pager setup below still runs.
            if (DeviceUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) { }

        try {
            // A null title shows as an empty string.
            mTitle.setText(mTitleText == null ? "" : mTitleText);
            // With a null or empty URL list no adapter is set, so the pager shows nothing.
            if (mImageUrls != null && !mImageUrls.isEmpty()) {
                mPager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager(), getLifecycle()));
            }
        } catch (Exception ignored) { }
    }

    public void clickClose(View view) {
        finish();
    }

    /**
     * Inner class, so it reads the activity's mImageUrls field directly. Pages are fragments held
     * by FragmentStateAdapter under the activity's fragment manager and lifecycle.
     */
    private class GalleryPagerAdapter
        extends FragmentStateAdapter {

        public GalleryPagerAdapter(@NonNull FragmentManager fm, @NonNull Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each page gets its own fragment built from only the URL at that index, e.g. position
            // 2 loads mImageUrls.get(2).
            return FragmentImageZoom_
                .builder()
                .mImageUrl(mImageUrls.get(position))
                .build();
        }

        @Override
        public int getItemCount() {
            // The page count is the list size. afterViews installs the adapter only when this is
            // at least 1.
            return mImageUrls.size();
        }

    }
}
