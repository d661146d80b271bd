/*
 * Shows and edits the app's settings screen. On view setup, on resume, and on a timer-config or
 * timer-end event, refreshPreferences reads stored preferences and the saved live-radio choice
 * into the checkboxes and labels. Each checked-change handler writes its box back under the same
 * key it was read from. The isRefreshPreferencesAtInit flag is cleared while values are being
 * loaded, so callbacks fired by setChecked do not save them again. Clicks open other screens,
 * start or cancel the timer through MainActivity, or start the consent banner flow. The fragment
 * listens on the default EventBus only between onStart and onStop, and rewrites the countdown
 * label on each tick.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.onetrust.otpublishers.headless.Public.DataModel.OTProfileSyncParams;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import es.sytenex.playradio.Activity.AppPickerActivity_;
import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.LiveRadioSelectActivity_;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
import es.sytenex.playradio.Event.ConfigTemporizatorEvent;
import es.sytenex.playradio.Event.TemporizatorTickEvent;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import st.lowlevel.storo.Storo;

public class ConfigFragment extends BaseFragment {

    /**
     * Title read from the fragment arguments before the view exists; afterViews copies it into
     * mTitle.
     */
    public String argTitle;

    /**
     * View references are bound when the layout is created and set to null when it is destroyed,
     * so they are only usable between those two points.
     */
    public TextView mTitle;
    public TextView mTemporizatorText;
    public View mTemporizatorCancel;
    public AppCompatCheckBox mRadioAutoPlayCheck;
    public TextView mRadioAutoPlayText;
    public AppCompatCheckBox mNotificationsCheck;
    public AppCompatCheckBox mDataMobileCheck;
    public AppCompatCheckBox mReduceDataConsumptionCheck;
    public AppCompatCheckBox mAutomaticPlayCheck;
    public AppCompatCheckBox mPlayAudioBackgroundCheck;
    public AppCompatCheckBox mDownloadVoVideos;

    public TextView mAppThemeTitle;

    /**
     * Host context captured in afterViews. The handlers cast it to BaseActivity or MainActivity,
     * so the fragment assumes a MainActivity host.
     */
    private Context mContext;

    /**
     * False while refreshPreferences pushes stored values into the checkboxes. The handlers save
     * only when it is true, so loading a value never writes it back or triggers a settings sync.
     */
    private boolean isRefreshPreferencesAtInit = false;

    /**
     * Runs once the views are bound. mContext must be set here first, because the click handlers
     * and setupOT read it.
     */
    public void afterViews(){
        mContext = getContext();

        mTitle.setText(argTitle);

        refreshPreferences();
    }

    private void refreshPreferences(){
        try {

            isRefreshPreferencesAtInit = false;

            // The stored theme index picks an entry of app_theme_entries, with 0 as the default.
            // An index outside the array throws; the catch then skips the rest of the refresh.
            mAppThemeTitle.setText(getString(R.string.app_theme_selected, getResources().getStringArray(R.array.app_theme_entries)[PreferencesManager.getInt("es.sytenex.playradio.key_app_theme_selected", 0)]));

            // Each setChecked can fire the matching checked-change handler. Because the flag is
            // false at this point, the handler does not save.
            mNotificationsCheck.setChecked(PreferencesManager.getBoolean("es.sytenex.playradio.config_notifications", true));
            mDataMobileCheck.setChecked(PreferencesManager.getBoolean("es.sytenex.playradio.config_mobile_data", true));
            mReduceDataConsumptionCheck.setChecked(PreferencesManager.getBoolean("es.sytenex.playradio.key_reduce_data_consumption", false));
            mAutomaticPlayCheck.setChecked(PreferencesManager.getBoolean("es.sytenex.playradio.config_automatic_play", true));
            mPlayAudioBackgroundCheck.setChecked(PreferencesManager.getBoolean("es.sytenex.playradio.config_play_audio_background", true));
            mDownloadVoVideos.setChecked(PreferencesManager.getBoolean("es.sytenex.playradio.config_download_vo_videos", true));
            // -1 marks that no timer is set: the cancel button is hidden and the label shows no
            // time. Any other value, e.g. 90000, is appended to the label as formatted by
            // getMultimediaFormattedMillis.
            long millis = PreferencesManager.getLong("es.sytenex.playradio.config_temp", -1);
            mTemporizatorCancel.setVisibility(-1L == millis ? View.GONE : View.VISIBLE);
            if(-1L == millis){
                mTemporizatorText.setText(getString(R.string.temporizator));
            } else {
                mTemporizatorText.setText(getString(R.string.temporizator) + ": " + TextUtils.getMultimediaFormattedMillis(millis));
            }

            mRadioAutoPlayCheck.setChecked(PreferencesManager.getBoolean("es.sytenex.playradio.live_radio_autoplay_key", false));

            // The description names the saved province and station. With both it reads "Name |
            // Station"; with only the station, " | Station"; with neither, an empty argument. A
            // missing key or a null read falls back to radio_automatic_play_desc2.
            if(Storo.contains("es.sytenex.playradio.live_radio_save_obj_key")){

                LiveRadioSaveObj liveRadioSaveObj = Storo.get("es.sytenex.playradio.live_radio_save_obj_key", LiveRadioSaveObj.class).execute();

                if(null != liveRadioSaveObj){

                    StringBuilder builder = new StringBuilder();
                    if(null != liveRadioSaveObj.getProvincial() && null != liveRadioSaveObj.getProvincial().getName()){
                        builder.append(liveRadioSaveObj.getProvincial().getName());
                    }
                    if(null != liveRadioSaveObj.getAutoPlaySintoniaName()){
                        builder.append(" | ").append(liveRadioSaveObj.getAutoPlaySintoniaName());
                    }
                    mRadioAutoPlayText.setText(getString(R.string.radio_automatic_play_selected_desc, builder.toString()));

                } else {
                    mRadioAutoPlayText.setText(R.string.radio_automatic_play_desc2);
                }

            } else {
                mRadioAutoPlayText.setText(R.string.radio_automatic_play_desc2);
            }

            // Set back to true on both the normal path and the exception path, so a failed refresh
            // does not leave the toggles unable to save.
            isRefreshPreferencesAtInit = true;
        } catch (Exception e){
            isRefreshPreferencesAtInit = true;
        }
    }

    /**
     * Builds a new consent SDK instance on every tap of the privacy entry. Accept, reject, hide
     * and confirm events reload the screen; confirmed choices are saved. The banner appears
     * only on a successful start. A failed start and any thrown exception are ignored, so the tap
     * then shows nothing.
     */
    private void setupOT(){
        try {
            // The listener and the start callback below capture this instance, so saveConsent and
            // showBannerUI act on the SDK built in this call.
            final OTPublishersHeadlessSDK otPublishersHeadlessSDK = new OTPublishersHeadlessSDK(mContext);

            otPublishersHeadlessSDK.addEventListener(new OTEventListener() {
                @Override
                public void allSDKViewsDismissed(String s) {

                }

                @Override
                public void onBannerClickedAcceptAll() {
                    refreshPreferences();
                }

                @Override
                public void onBannerClickedRejectAll() {
                    refreshPreferences();
                }

                @Override
                public void onHideBanner() {
                    refreshPreferences();
                }

                @Override
                public void onHidePreferenceCenter() {

                }

                @Override
                public void onHideVendorList() {

                }

                @Override
                public void onPreferenceCenterAcceptAll() {
                    refreshPreferences();
                }

                @Override
                public void onPreferenceCenterConfirmChoices() {
                    // The confirm-choices path is the only one that saves explicitly, passing this
                    // interaction label, before reloading the screen.
                    otPublishersHeadlessSDK.saveConsent("Preference Center - Confirm");
                    refreshPreferences();
                }

                @Override
                public void onPreferenceCenterPurposeConsentChanged(String s, int i) {

                }

                @Override
                public void onPreferenceCenterPurposeLegitimateInterestChanged(String s, int i) {

                }

                @Override
                public void onPreferenceCenterRejectAll() {
                    refreshPreferences();
                }

                @Override
                public void onShowBanner(OTUIDisplayReason otuiDisplayReason) {

                }

                @Override
                public void onShowPreferenceCenter(OTUIDisplayReason otuiDisplayReason) {

                }

                @Override
                public void onShowVendorList() {

                }

                @Override
                public void onVendorConfirmChoices() {

                }

                @Override
                public void onVendorListVendorConsentChanged(String s, int i) {

                }

                @Override
                public void onVendorListVendorLegitimateInterestChanged(String s, int i) {

                }
            });

            // The device id from DeviceUtils is the profile-sync identifier. Auth, CDN location,
            // domain id and language all come from string resources.
            OTProfileSyncParams otProfileSyncParams = OTProfileSyncParams.OTProfileSyncParamsBuilder.newInstance()
                    .setSyncProfile("true")
                    .setSyncProfileAuth(getString(R.string.ot_sync_profile_auth))
                    .setIdentifier(DeviceUtils.getDeviceId(mContext, false))
                    .build();

            OTSdkParams otSdkParams = OTSdkParams.SdkParamsBuilder.newInstance()
                    .shouldCreateProfile("true")
                    .setProfileSyncParams(otProfileSyncParams)
                    .build();

            otPublishersHeadlessSDK.startSDK(
                    getString(R.string.ot_cdn_location),
                    getString(R.string.ot_domain_id),
                    getString(R.string.ot_language),
                    otSdkParams,
                    new OTCallback() {
                        @Override
                        public void onSuccess(OTResponse otResponse) {
                            // SDK has been successfully initialized
                            otPublishersHeadlessSDK.showBannerUI(
                                    (BaseActivity)mContext,
                                    OTConfiguration.OTConfigurationBuilder.newInstance().build()
                            );
                        }

                        @Override
                        public void onFailure(OTResponse otResponse) {
                        }
                    }
            );
        } catch (Exception e){}
    }

    public void clickAppThemeLayout(){
        // The theme label is read again whenever refreshPreferences runs, e.g. from
        // onFragmentResume.
        AppPickerActivity_.intent(mContext).start();
    }

    public void clickPreferencePrivacy(){
        setupOT();
    }

    public void clickBack(){
        ((MainActivity)mContext).onBackPressed();
    }

    /**
     * Saves the new state only after loading has finished. Any exception from the save is ignored.
     */
    public void notificationsCheckedChange(){

        if(isRefreshPreferencesAtInit) {
            try {
                PreferencesManager.setBoolean("es.sytenex.playradio.config_notifications", mNotificationsCheck.isChecked());
            } catch (Exception e){}
        }
    }

    public void dataMobileCheckedChange(){

        if(isRefreshPreferencesAtInit) {
            try {
                PreferencesManager.setBoolean("es.sytenex.playradio.config_mobile_data", mDataMobileCheck.isChecked());
            } catch (Exception e){}
        }
    }

    public void reduceDataConsumptionCheckedChange(){

        if(isRefreshPreferencesAtInit) {
            try {
                PreferencesManager.setBoolean("es.sytenex.playradio.key_reduce_data_consumption", mReduceDataConsumptionCheck.isChecked());
            } catch (Exception e){}
        }
    }

    /**
     * Like the other toggles, but it also calls GigyaUtils.syncUserSettings with the host cast to
     * BaseActivity; downloadVoVideosCheckedChanged does the same.
     */
    public void automaticPlayCheckedChanged(){

        if(isRefreshPreferencesAtInit) {
            try {
                PreferencesManager.setBoolean("es.sytenex.playradio.config_automatic_play", mAutomaticPlayCheck.isChecked());
                GigyaUtils.syncUserSettings((BaseActivity)mContext);
            } catch (Exception e){}
        }
    }

    public void playAudioBackgroundCheckedChanged(){

        if(isRefreshPreferencesAtInit) {
            try {
                PreferencesManager.setBoolean("es.sytenex.playradio.config_play_audio_background", mPlayAudioBackgroundCheck.isChecked());
            } catch (Exception e){}
        }
    }

    public void downloadVoVideosCheckedChanged(){

        if(isRefreshPreferencesAtInit) {
            try {
                PreferencesManager.setBoolean("es.sytenex.playradio.config_download_vo_videos", mDownloadVoVideos.isChecked());
                GigyaUtils.syncUserSettings((BaseActivity)mContext);
            } catch (Exception e){}
        }
    }

    public void radioAutoPlayCheckedChanged(){

        if(isRefreshPreferencesAtInit) {
            try {
                PreferencesManager.setBoolean("es.sytenex.playradio.live_radio_autoplay_key", mRadioAutoPlayCheck.isChecked());
            } catch (Exception e){}
        }
    }

    /**
     * Opens the timer setup only when no timer is stored (-1). While a timer is set the tap does
     * nothing, and clearing it goes through clickCancelTemporizator.
     */
    public void clickTemporizator(){

        if(-1L == PreferencesManager.getLong("es.sytenex.playradio.config_temp", -1)){
            ((MainActivity)mContext).setVisibilityOfConfigTempInclude(true);
        }
    }

    public void clickCancelTemporizator(){

        ((MainActivity)mContext).cancelTemporizator();
    }

    public void clickRadioAutoplayLayout(){

        // Opens the station picker, marked as opened from this screen. The saved choice is read
        // back from Storo on the next refresh.
        LiveRadioSelectActivity_.intent(mContext).navigateFromConfig(true).start();
    }

    /**
     * Reloads every value when the fragment resumes, so changes made while it was hidden are
     * shown.
     */
    @Override
    public void onFragmentResume() {

        refreshPreferences();
    }

    /**
     * Registration is tied to onStart and onStop, so events arrive only while the fragment is
     * started. Exceptions, such as from a second registration, are ignored.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e){}
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e){}
    }

    /**
     * Receives every posted event type on the main thread and filters by class. A timer-config
     * event or a finished tick reloads all preferences, which also resets the timer label and
     * cancel button. Any other tick only rewrites the remaining time, e.g. 60000 from
     * getRestMillis is shown formatted after the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object o){

        try {
            if(o instanceof ConfigTemporizatorEvent){
                refreshPreferences();
            } else if(o instanceof TemporizatorTickEvent){

                TemporizatorTickEvent event = (TemporizatorTickEvent) o;
                if(event.isFinish()){
                    refreshPreferences();
                } else {
                    mTemporizatorText.setText(getString(R.string.temporizator) + ": " + TextUtils.getMultimediaFormattedMillis(event.getRestMillis()));
                }
            }
        } catch (Exception e){}
    }
}
