/*
 * Binds ConfigFragment to its layout through AndroidAnnotations. onCreate copies the title
 * argument, and onCreateView inflates config_fragment when the parent supplies no view.
 * onViewCreated then triggers onViewChanged, which looks up each view by id, attaches click and
 * checked-change listeners that call the parent's handlers, and finally calls afterViews.
 * onDestroyView drops the view references so the next view is bound fresh. Instances come from
 * builder(), which places the title in the arguments bundle.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfigFragment_
    extends ConfigFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key for the title; the builder and injectFragmentArguments_ use the same literal
     * string.
     */
    public final static String ARG_TITLE_ARG = "argTitle";
    /**
     * Root view of the current view lifecycle. It is null before onCreateView and after
     * onDestroyView, and internalFindViewById then returns null.
     */
    private View contentView_;
    /**
     * Per-instance notifier. init_ registers this fragment on it, so notifyViewChanged in
     * onViewCreated reaches onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    // Map to hold the contextual bean valid for this Class
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps a shared current notifier. Putting this instance's notifier in
        // place during init_ makes registerOnViewChangedListener attach to it; restoring the
        // previous notifier afterwards leaves other components as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_ ;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence. Only a null result causes
        // config_fragment to be inflated, without attaching it to the container, since the
        // fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.config_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these releases the old view hierarchy; onViewChanged assigns them again for the
        // next view.
        contentView_ = null;
        mTitle = null;
        mTemporizatorText = null;
        mTemporizatorCancel = null;
        mRadioAutoPlayCheck = null;
        mRadioAutoPlayText = null;
        mNotificationsCheck = null;
        mDataMobileCheck = null;
        mReduceDataConsumptionCheck = null;
        mAutomaticPlayCheck = null;
        mPlayAudioBackgroundCheck = null;
        mDownloadVoVideos = null;
        mAppThemeTitle = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first, so any onViewCreated work in the parent classes happens before the
        // fields are bound and before afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class never stored with putBean. The cast assumes putBean stored a
        // value of that type.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when an id is absent from the layout, and each listener below is
        // attached only to a non-null view.
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mTemporizatorText = ((TextView) hasViews.internalFindViewById(R.id.temporizator_text));
        mTemporizatorCancel = hasViews.internalFindViewById(R.id.temporizator_cancel);
        mRadioAutoPlayCheck = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.radio_autoplay_check));
        mRadioAutoPlayText = ((TextView) hasViews.internalFindViewById(R.id.radio_autoplay_text));
        mNotificationsCheck = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.notifications_check));
        mDataMobileCheck = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.data_mobile_check));
        mReduceDataConsumptionCheck = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.reduce_data_consumption_check));
        mAutomaticPlayCheck = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.automatic_play_check));
        mPlayAudioBackgroundCheck = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.play_audio_background_check));
        mDownloadVoVideos = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.download_vo_videos));
        mAppThemeTitle = ((TextView) hasViews.internalFindViewById(R.id.app_theme_title));
        View view_app_theme_layout = hasViews.internalFindViewById(R.id.app_theme_layout);
        View view_privacy_preference = hasViews.internalFindViewById(R.id.privacy_preference);
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_temporizator_layout = hasViews.internalFindViewById(R.id.temporizator_layout);
        View view_radio_autoplay_layout = hasViews.internalFindViewById(R.id.radio_autoplay_layout);
        if (view_app_theme_layout!= null) {
            view_app_theme_layout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Each click is reported to the instrumentation hook first, then the parent
                    // handler runs.
                    ViewInstrumentation.onClick(view);
                    ConfigFragment_.this.clickAppThemeLayout();
                }

            }
            );
        }
        if (view_privacy_preference!= null) {
            view_privacy_preference.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ConfigFragment_.this.clickPreferencePrivacy();
                }

            }
            );
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ConfigFragment_.this.clickBack();
                }

            }
            );
        }
        if (view_temporizator_layout!= null) {
            view_temporizator_layout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ConfigFragment_.this.clickTemporizator();
                }

            }
            );
        }
        // The cancel button is bound as a field for the visibility changes in refreshPreferences,
        // and as a click target here.
        if (mTemporizatorCancel!= null) {
            mTemporizatorCancel.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ConfigFragment_.this.clickCancelTemporizator();
                }

            }
            );
        }
        if (view_radio_autoplay_layout!= null) {
            view_radio_autoplay_layout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ConfigFragment_.this.clickRadioAutoplayLayout();
                }

            }
            );
        }
        if (mNotificationsCheck!= null) {
            // These listeners fire on every state change, including setChecked from
            // refreshPreferences. The parent handlers skip saving in that case because the load
            // flag is false.
            mNotificationsCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    ConfigFragment_.this.notificationsCheckedChange();
                }

            }
            );
        }
        if (mDataMobileCheck!= null) {
            mDataMobileCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    ConfigFragment_.this.dataMobileCheckedChange();
                }

            }
            );
        }
        if (mReduceDataConsumptionCheck!= null) {
            mReduceDataConsumptionCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    ConfigFragment_.this.reduceDataConsumptionCheckedChange();
                }

            }
            );
        }
        if (mAutomaticPlayCheck!= null) {
            mAutomaticPlayCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    ConfigFragment_.this.automaticPlayCheckedChanged();
                }

            }
            );
        }
        if (mPlayAudioBackgroundCheck!= null) {
            mPlayAudioBackgroundCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    ConfigFragment_.this.playAudioBackgroundCheckedChanged();
                }

            }
            );
        }
        if (mDownloadVoVideos!= null) {
            mDownloadVoVideos.setOnCheckedChangeListener(new OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    ConfigFragment_.this.downloadVoVideosCheckedChanged();
                }

            }
            );
        }
        if (mRadioAutoPlayCheck!= null) {
            mRadioAutoPlayCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    ConfigFragment_.this.radioAutoPlayCheckedChanged();
                }

            }
            );
        }
        // Called last, after every listener is attached, so the first refresh fires those
        // listeners and depends on the flag guard to avoid saves.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without the key, argTitle keeps its current value, which is null on a new instance.
            if (args_.containsKey("argTitle")) {
                argTitle = args_.getString("argTitle");
            }
        }
    }

    /**
     * Collects arguments in the inherited args bundle. build creates a ConfigFragment_ and
     * attaches that bundle, so the title reaches injectFragmentArguments_ during onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ConfigFragment>
    {


        @Override
        public ConfigFragment build() {
            ConfigFragment_ fragment_ = new ConfigFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the title under "argTitle". For example, builder().argTitle("Settings").build()
         * yields a fragment whose mTitle shows "Settings" once afterViews runs.
         */
        public FragmentBuilder_ argTitle(String argTitle) {
            args.putString("argTitle", argTitle);
            return this;
        }

    }

}
