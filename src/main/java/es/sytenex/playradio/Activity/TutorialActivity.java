package es.sytenex.playradio.Activity;

import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import st.lowlevel.storo.Storo;

/**
 * Tutorial shown from the splash: a pager of pages with one tab dot per page, and register, have
 * account and close actions. Every way out goes on with the shortcut: to the station choice when
 * no station is saved, as the splash does, else to the main screen.
 */
public class TutorialActivity extends BaseActivity {

    public ViewPager2 mPager;
    public TabLayout mTabLayout;

    public String shortcut;

    public void afterViews() {
        try {
            if (DeviceUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) { }

        // Marca el tutorial como mostrado para que la splash no lo vuelva a abrir en cada arranque
        PreferencesManager.setBoolean("es.sytenex.playradio.is_tutorial_showed", true);

        try {
            mPager.setAdapter(new TutorialPagerAdapter());
            // Tabs get no text or icon; they only mirror the page count.
            new TabLayoutMediator(mTabLayout, mPager, (tab, position) -> {
            }).attach();
        } catch (Exception ignored) { }
    }

    private void goMainActivity() {
        // Sin emisora guardada se elige antes, como hace la splash
        if (!Storo.contains("es.sytenex.playradio.live_radio_save_obj_key"))
            LiveRadioSelectActivity_.intent(this).shortcut(shortcut).start();
        else
            MainActivity_.intent(this).goToDownloadsAtInit(false).shortcut(shortcut).start();
        finish();
    }

    public void clickClose() {
        goMainActivity();
    }

    /**
     * Both sign-in actions open the same screen set and go on to the main screen when it ends.
     */
    public void clickRegister() {
        GigyaUtils.showScreenSet(this,
                "RTVE-RegistrationLogin-mobilePlay",
                "gigya-register-screen",
                () -> goMainActivity());
    }

    public void clickHaveAccount() {
        GigyaUtils.showScreenSet(this,
                "RTVE-RegistrationLogin-mobilePlay",
                null,
                () -> goMainActivity());
    }

    /**
     * One page per entry of the tutorial arrays: the image at a position goes with the text at the
     * same position.
     */
    class TutorialPagerAdapter extends RecyclerView.Adapter<TutorialPagerAdapter.TutorialPageViewHolder> {

        private final TypedArray mImages;
        private final String[] mTexts;

        public TutorialPagerAdapter() {
            mImages = getResources().obtainTypedArray(R.array.tutorial_images);
            mTexts = getResources().getStringArray(R.array.tutorial_texts);
        }

        @NonNull
        @Override
        public TutorialPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TutorialPageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tutorial_page_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TutorialPageViewHolder holder, int position) {
            holder.mImage.setImageDrawable(mImages.getDrawable(position));
            holder.mText.setText(mTexts[position]);
        }

        @Override
        public int getItemCount() {
            return Math.min(mImages.length(), mTexts.length);
        }

        class TutorialPageViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImage;
            private final TextView mText;

            public TutorialPageViewHolder(@NonNull View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.image);
                mText = itemView.findViewById(R.id.text);
            }
        }
    }
}
