/*
 * Runs the app's launch screen: it applies the saved or system night-mode theme, shows a consent
 * banner through OTPublishersHeadlessSDK until the splash has begun once, and then starts the
 * splash sequence. beginSplash fades in a view and waits three seconds. For a logged-in user with
 * internet it first refreshes account flags through Gigya, and prepareToSyncApp then checks the id
 * token. syncApp runs in the background: it fetches Estructura and Locale, merges server playback
 * progress into the local keep-watching and keep-hear records for downloaded media, pushes local
 * video progress back, and stores the Estructura. postSyncApp, on the UI thread, picks the next
 * activity from preferences, Storo and Estructura flags, forwards the deeplink and notification
 * extras, and finishes this activity.
 */
package es.sytenex.playradio.Activity;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.adobe.mobile.Config;
import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.google.gson.Gson;
import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.onetrust.otpublishers.headless.Public.DataModel.OTProfileSyncParams;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.ApiObject.Estructura.Locale;
import es.sytenex.playradio.ApiObject.Gigya.AccountInfo.GigyaAccountInfo;
import es.sytenex.playradio.ApiObject.Gigya.SetHistoricArrayBodyItem;
import es.sytenex.playradio.Database.Tables.LocalKeepHear;
import es.sytenex.playradio.Database.Tables.LocalKeepWatching;
import es.sytenex.playradio.Database.Tables.PodcastDownloaded;
import es.sytenex.playradio.Database.Tables.VideoDownloaded;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GPlayServicesUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.LocalKeepHearUtils;
import es.sytenex.playradio.Util.LocalKeepWatchingUtils;
import es.sytenex.playradio.Util.PodcastDownloadedUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import st.lowlevel.storo.Storo;

@EActivity
public class SplashActivity extends BaseActivity {

    /**
     * Bound by id; beginSplash makes it visible and fades it in 500 ms after the splash begins.
     */
    @ViewById
    public View mSellosEuropeos;

    /**
     * Guards beginSplash, which several consent listener callbacks and failure paths can each
     * call; only the first call runs the splash and any later call returns at once.
     */
    private boolean splashBegun = false;

    @Override
    protected void onCreate(Bundle bundle) {
        // The default night mode is set on each creation, before afterViews and the rest of the
        // splash flow run.
        super.onCreate(bundle);
        handleAppTheme();
    }

    /**
     * Aplica el tema elegido por el usuario, o el del sistema si no hay ninguno elegido
     */
    private void handleAppTheme() {
        // Any failure reading the preference or the system service is ignored, and the theme stays
        // as it was.
        try {
            // The stored choice 0 follows the system, 1 forces light and 2 forces dark; any other
            // value leaves the current default night mode untouched.
            int themeSelected = PreferencesManager.getInt("es.sytenex.playradio.key_app_theme_selected", 0);
            if (themeSelected == 0) {
                // With 0 the system UiModeManager night mode is mirrored; if it reports neither
                // yes nor no, for example an automatic mode, no mode is set.
                int nightMode = ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).getNightMode();
                if (nightMode == UiModeManager.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else if (nightMode == UiModeManager.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            } else if (1 == themeSelected) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else if (2 == themeSelected) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        } catch (Exception e) {}
    }

    @AfterViews
    public void afterViews() {

        // Si no se es la activity raiz y la activity tiene la category launcher y la accion es Main, salir
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null &&
                getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            // A launcher MAIN intent that arrives while another activity is already the task root
            // is closed here. This leaves the existing task on screen instead of running the
            // splash and the sync again on top of it.
            finish();
            return;
        }

        // Nothing proceeds unless checkPlayServices returns true; when it returns false, this
        // method takes no further step.
        if (GPlayServicesUtils.checkPlayServices(SplashActivity.this)) {

            // beginSplash sets is_ot_showed to true, so the consent banner is shown only until the
            // splash has begun once; later launches go straight to the splash.
            if (PreferencesManager.getBoolean("es.sytenex.playradio.is_ot_showed", false)) {
                beginSplash();
            } else {
                setupOT();
            }
        }
    }

    /**
     * Starts OTPublishersHeadlessSDK and shows its consent banner; each path that ends the banner
     * flow leads into beginSplash, whose splashBegun flag absorbs repeated calls.
     */
    private void setupOT() {

        try {
            // Create instance of OT SDK
            OTPublishersHeadlessSDK otPublishersHeadlessSDK = new OTPublishersHeadlessSDK(SplashActivity.this);

            // Observe sdk headless callback events as required.
            otPublishersHeadlessSDK.addEventListener(
                    new OTEventListener() {
                        @Override
                        public void allSDKViewsDismissed(@NonNull String closeSource) {

                        }

                        @Override
                        public void onHideBanner() {
                            // Hiding the banner, accepting all, rejecting all or confirming
                            // choices, from the banner or the preference center, each continue to
                            // the splash; the other events need no action.
                            beginSplash();
                        }

                        @Override
                        public void onHidePreferenceCenter() {

                        }

                        @Override
                        public void onHideVendorList() {

                        }

                        @Override
                        public void onPreferenceCenterAcceptAll() {
                            beginSplash();
                        }

                        @Override
                        public void onPreferenceCenterConfirmChoices() {
                            beginSplash();
                        }

                        @Override
                        public void onPreferenceCenterPurposeConsentChanged(@NonNull String s, int i) {

                        }

                        @Override
                        public void onPreferenceCenterPurposeLegitimateInterestChanged(@NonNull String s, int i) {

                        }

                        @Override
                        public void onPreferenceCenterRejectAll() {
                            beginSplash();
                        }

                        @Override
                        public void onShowBanner(@NonNull OTUIDisplayReason otUiDisplayReason) {

                        }

                        @Override
                        public void onShowPreferenceCenter(@NonNull OTUIDisplayReason otUiDisplayReason) {

                        }

                        @Override
                        public void onShowVendorList() {

                        }

                        @Override
                        public void onVendorConfirmChoices() {

                        }

                        @Override
                        public void onVendorListVendorConsentChanged(@NonNull String s, int i) {

                        }

                        @Override
                        public void onVendorListVendorLegitimateInterestChanged(@NonNull String s, int i) {

                        }

                        @Override
                        public void onBannerClickedAcceptAll() {
                            beginSplash();
                        }

                        @Override
                        public void onBannerClickedRejectAll() {
                            beginSplash();
                        }
                    }
            );

            // The consent profile is synced under the device id from DeviceUtils.getDeviceId, with
            // the auth string and the CDN, domain and language values taken from resources.
            OTProfileSyncParams otProfileSyncParams = OTProfileSyncParams.OTProfileSyncParamsBuilder.newInstance()
                    .setSyncProfile("true")
                    .setSyncProfileAuth(getString(R.string.ot_sync_profile_auth))
                    .setIdentifier(DeviceUtils.getDeviceId(SplashActivity.this, false))
                    .build();

            // Passing Sync profile on/off property
            OTSdkParams otSdkParams = OTSdkParams.SdkParamsBuilder.newInstance()
                    .shouldCreateProfile("true")
                    .setProfileSyncParams(otProfileSyncParams)
                    .build();

            // using OTCallback for checking the status of SDK start; Success or Failure
            otPublishersHeadlessSDK.startSDK(getString(R.string.ot_cdn_location), getString(R.string.ot_domain_id), getString(R.string.ot_language), otSdkParams, new OTCallback() {
                @Override
                public void onSuccess(@NonNull OTResponse otResponse) {
                    // Showing the banner is the only way forward on success; if it throws, the
                    // splash starts anyway so the launch still continues.
                    try {
                        // To display UI consent banner
                        OTConfiguration otConfiguration = OTConfiguration.OTConfigurationBuilder
                                .newInstance()
                                .build();

                        otPublishersHeadlessSDK.showBannerUI(SplashActivity.this, otConfiguration);
                    } catch (Exception e) {
                        beginSplash();
                    }
                }

                @Override
                public void onFailure(@NonNull OTResponse otResponse) {
                    // If the SDK fails to start, the banner is skipped and the splash begins,
                    // which also sets is_ot_showed so no banner is attempted on later launches.
                    beginSplash();
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Entry point of the splash sequence, reached from afterViews or from any consent outcome; it
     * schedules the fade-in and, after a delay, the account refresh that leads to
     * prepareToSyncApp.
     */
    private void beginSplash() {

        // Repeated calls from several consent callbacks stop here, so the delayed work below is
        // scheduled only once per activity.
        if (splashBegun) {
            return;
        }
        splashBegun = true;

        // The fade-in is posted to the main looper, so the view changes always happen on the main
        // thread, whichever thread called beginSplash.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            mSellosEuropeos.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(this , R.anim.sellos_europeos_fadein);
            mSellosEuropeos.startAnimation(fadeIn);
        }, 500);

        // This is recorded before the sync starts, so afterViews skips setupOT from now on even if
        // the rest of startup fails.
        PreferencesManager.setBoolean("es.sytenex.playradio.is_ot_showed", true);

        GigyaUtils.getAndSaveUserSettings(this);

        // Account checks wait 3000 ms, which also keeps the splash on screen at least that long
        // before any navigation.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Without login or connectivity there is nothing to refresh from the server, so
            // startup goes straight to prepareToSyncApp.
            if (!GigyaUtils.isLogin() || !InternetUtils.checkInternet(SplashActivity.this)) {
                prepareToSyncApp();
            } else {
                // call to account info
                Gigya gigya = Gigya.getInstance();
                if (gigya == null) {
                    return;
                }

                // getAccount is called first, and accounts.getAccountInfo is sent only when it
                // succeeds; each success or error branch of this chain ends in prepareToSyncApp.
                gigya.getAccount(true, new GigyaCallback<GigyaAccount>() {

                    @Override
                    public void onSuccess(GigyaAccount gigyaAccount) {
                        gigya.send("accounts.getAccountInfo", null, new GigyaCallback<GigyaApiResponse>() {

                            @Override
                            public void onSuccess(GigyaApiResponse gigyaApiResponse) {
                                // Parsing failures are ignored, so prepareToSyncApp runs whether
                                // or not the flags were updated.
                                try {
                                    if (gigyaApiResponse != null) {
                                        Gson gson = new Gson();
                                        // The raw response JSON is parsed with Gson into
                                        // GigyaAccountInfo.
                                        GigyaAccountInfo gigyaAccountInfo = gson.fromJson(gigyaApiResponse.asJson(), GigyaAccountInfo.class);
                                        if (gigyaAccountInfo != null && gigyaAccountInfo.getData() != null) {
                                            // key_user_is_ott is true whenever the data has an ott
                                            // object; key_user_is_active_subscription also needs
                                            // isActiveSubscription. For example, an ott that is
                                            // present but inactive gives true and false. When data
                                            // is missing, both flags keep their earlier values.
                                            PreferencesManager.setBoolean("es.sytenex.playradio.key_user_is_ott", gigyaAccountInfo.getData().getOtt() != null);
                                            PreferencesManager.setBoolean("es.sytenex.playradio.key_user_is_active_subscription", (gigyaAccountInfo.getData().getOtt() != null && gigyaAccountInfo.getData().getOtt().isActiveSubscription()));
                                        }
                                    }
                                } catch (Exception e) {}
                                prepareToSyncApp();
                            }

                            @Override
                            public void onError(GigyaError error) {
                                prepareToSyncApp();
                            }
                        });
                    }

                    @Override
                    public void onError(GigyaError e) {
                        prepareToSyncApp();
                    }
                });
            }
        }, 3000);
    }

    /**
     * Repeats the login and internet check because it is also reached directly from beginSplash; a
     * logged-in user with internet goes through checkSaveIdTokenAndExecute first, and syncApp runs
     * after either outcome.
     */
    private void prepareToSyncApp() {

        if (!GigyaUtils.isLogin() || !InternetUtils.checkInternet(SplashActivity.this)) {
            syncApp();
        } else {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    syncApp();
                }

                @Override
                public void onError() {
                    syncApp();
                }
            });
        }
    }

    /**
     * Realización de las llamadas de sincronización para inicializar la aplicación
     *
     */
    @Background
    public void syncApp() {

        // Runs on a background thread through @Background, so the blocking Calls requests are made
        // here; Estructura and Locale are both fetched before anything else, and either may be
        // null.
        Estructura estructura = Calls.getEstructura();
        Locale locale = Calls.getLocale();
        try {
            // Guardamos el locale del dispositivo
            String deviceLocale = java.util.Locale.getDefault().toString().toUpperCase();
            if (locale != null && locale.getLocale() != null && !locale.getLocale().isEmpty()) {
                deviceLocale = locale.getLocale();
            }
            // An exception while storing the locale is ignored, and the sync continues.
            PreferencesManager.setString("es.sytenex.playradio.device_locale", deviceLocale);
        } catch (Exception e) {}

        // si tenemos estructura
        if (estructura != null) {
            // Si ya estamos logados
            if (GigyaUtils.isLogin()) {
                // comprobar si hay videos descargados
                // comprobar si alguno tiene visionado más del que tenemos guardado en BBDD
                // si tiene más del que tenemos guardado, actualizar BBDD local con el nuevo valor
                // después enviar el progreso local al histórico del servidor

                List<VideoDownloaded> videoDownloadedList = VideoDownloadedUtils.getAllVideoDownloadedDastabaseItem(this);
                // Video reconciliation runs only when there are downloaded videos; otherwise
                // neither the server merge nor the push of local progress below happens for
                // videos.
                if (videoDownloadedList != null && !videoDownloadedList.isEmpty()) {

                    // Downloaded rows are turned into Items with ids and sent to getHistoricIds,
                    // which returns server items in a map keyed by string; only the values are
                    // read.
                    List<Item> downloadedItems = VideoDownloadedUtils.convertVideoDownloadedToItemsWithId(videoDownloadedList);
                    HashMap<String, Item> itemHashMapResponse = Calls.getHistoricIds(downloadedItems);
                    if (itemHashMapResponse != null) {
                        Set<Map.Entry<String, Item>> itemHashMapEntry = itemHashMapResponse.entrySet();
                        Item itemResponse;
                        for (Map.Entry<String, Item> item : itemHashMapEntry) {
                            itemResponse = item.getValue();
                            // comprobar si el objeto tiene información
                            if (itemResponse.getMediaStatus() != null) {
                                // Obtener la información guardada en BBDD local
                                LocalKeepWatching localKeepWatching = LocalKeepWatchingUtils.getLocalKeepWatchingByVideoId(this, itemResponse.getId());
                                // E intentar obtener el video descargado de BBDD para obtener la duración
                                VideoDownloaded videoDownloadedDastabaseItem = VideoDownloadedUtils.getVideoDownloadedDastabaseItem(this, itemResponse.getId());
                                // Progress is merged only for videos still in the download table,
                                // because the stored duration comes from that row.
                                if (videoDownloadedDastabaseItem != null) {
                                    // Si no hay información local, lo actualizamos
                                    if (localKeepWatching == null) {
                                        // With no local record, the server progress is cast to
                                        // long and stored with the downloaded duration divided by
                                        // 1000; for example, 120000 becomes 120.
                                        LocalKeepWatchingUtils.insertOrUpdateLocalKeepWatching(this, itemResponse.getId(), (long) itemResponse.getMediaStatus().getProgress(), videoDownloadedDastabaseItem.getDuration() / 1000);
                                        // Si hay información local, tenemos que comprobar que el valor de cloud sea mayor, si es mayor, actualizamos el valor local
                                    } else if (itemResponse.getMediaStatus().getProgress() > localKeepWatching.getProgress()) {
                                        // Local progress only grows here: a server value of 40
                                        // replaces a local 30, while a server value of 20 leaves
                                        // 30 in place.
                                        LocalKeepWatchingUtils.insertOrUpdateLocalKeepWatching(this, itemResponse.getId(), (long) itemResponse.getMediaStatus().getProgress(), videoDownloadedDastabaseItem.getDuration() / 1000);
                                    }
                                }
                            }
                        }
                    }

                    // Obtener todos los keep whatching locales
                    List<LocalKeepWatching> localKeepWatchingList = LocalKeepWatchingUtils.getAllLocalKeepWatching(this);

                    // Every local keep-watching record goes into the request, not only the ones
                    // returned by the server, so the server history receives the merged values.
                    if (localKeepWatchingList != null && !localKeepWatchingList.isEmpty()) {
                        // Enviar el progreso de todos los keep watching locales al histórico del servidor
                        List<SetHistoricArrayBodyItem> setHistoricArrayBodyItemList = new ArrayList<>();
                        SetHistoricArrayBodyItem setHistoricArrayBodyItem;
                        for (LocalKeepWatching localKeepWatching : localKeepWatchingList) {
                            setHistoricArrayBodyItem = new SetHistoricArrayBodyItem();
                            // Creation and update dates are both set to the current time in Joda
                            // DateTime's ISO 8601 string form.
                            setHistoricArrayBodyItem.setCreationDate(new DateTime().toString());
                            setHistoricArrayBodyItem.setUpdateDate(new DateTime().toString());
                            setHistoricArrayBodyItem.setCmsId(localKeepWatching.getVideoId());
                            // Each entry gets the typology VIDEO and a media status of 1.
                            setHistoricArrayBodyItem.setTipology("video".toUpperCase());
                            setHistoricArrayBodyItem.setProgress(localKeepWatching.getProgress());
                            setHistoricArrayBodyItem.setMediaStatus(1);
                            setHistoricArrayBodyItemList.add(setHistoricArrayBodyItem);
                        }
                        // Each record adds one entry, so a non-empty localKeepWatchingList always
                        // leads to a single setHistoricArray call.
                        if (!setHistoricArrayBodyItemList.isEmpty()) {
                            Calls.setHistoricArray(setHistoricArrayBodyItemList);
                        }
                    }
                }
            }

            // Si ya estamos logados
            if (GigyaUtils.isLogin()) {
                // comprobar si hay audios descargados
                // comprobar si alguno tiene escuchado más del que tenemos guardado en BBDD
                // si tiene más del que tenemos guardado, actualizar BBDD local con el nuevo valor

                List<PodcastDownloaded> podcastDownloadedList = PodcastDownloadedUtils.getAllPodcastDastabaseItem(this);
                // Podcasts follow the same merge as videos, through the keep-hear table, but local
                // audio progress is not sent back to the server here.
                if (podcastDownloadedList != null && !podcastDownloadedList.isEmpty()) {

                    List<Item> downloadedItems = PodcastDownloadedUtils.convertPodcastDownloadedToItemsWithId(podcastDownloadedList);
                    HashMap<String, Item> itemHashMapResponse = Calls.getHistoricIds(downloadedItems);
                    if (itemHashMapResponse != null) {
                        Set<Map.Entry<String, Item>> itemHashMapEntry = itemHashMapResponse.entrySet();
                        Item itemResponse;
                        for (Map.Entry<String, Item> item : itemHashMapEntry) {
                            itemResponse = item.getValue();
                            // comprobar si el objeto tiene información
                            if (itemResponse.getMediaStatus() != null) {
                                // Obtener la información guardada en BBDD local
                                LocalKeepHear localKeepHear = LocalKeepHearUtils.getLocalKeepHearByAudioId(this, itemResponse.getId());
                                // E intentar obtener el audio descargado de BBDD para obtener la duración
                                PodcastDownloaded podcastDastabaseItem = PodcastDownloadedUtils.getPodcastDastabaseItem(this, itemResponse.getId());
                                if (podcastDastabaseItem != null) {
                                    // Si no hay información local, lo actualizamos
                                    if (localKeepHear == null) {
                                        LocalKeepHearUtils.insertOrUpdateLocalKeepHear(this, itemResponse.getId(), (long) itemResponse.getMediaStatus().getProgress(), podcastDastabaseItem.getDuration() / 1000);
                                        // Si hay información local, tenemos que comprobar que el valor de cloud sea mayor, si es mayor, actualizamos el valor local
                                    } else if (itemResponse.getMediaStatus().getProgress() > localKeepHear.getProgress()) {
                                        // As with video, the server progress replaces the local
                                        // value only when it is strictly larger.
                                        LocalKeepHearUtils.insertOrUpdateLocalKeepHear(this, itemResponse.getId(), (long) itemResponse.getMediaStatus().getProgress(), podcastDastabaseItem.getDuration() / 1000);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The structure is held in memory by EstructuraManager and persisted with Storo;
            // postSyncApp receives the boolean returned by the Storo write.
            EstructuraManager.setEstructura(estructura);
            postSyncApp(Storo.put("es.sytenex.playradio.estructura", estructura).execute());
        } else {
            // A null Estructura leads to postSyncApp(false), which opens the main screen in
            // downloads.
            postSyncApp(false);
        }
    }

    /**
     * Llamada que se ejecutará después de sincronizar la aplicación para cargar la
     * aplicación correspondientemente
     *
     * @param success - si se ha sincronizado correctamente o no
     */
    @UiThread
    public void postSyncApp(boolean success) {

        // Runs on the UI thread through @UiThread; success true means the Estructura was fetched
        // and its Storo write returned true, while false opens MainActivity_ in downloads.
        try {
            // Si tenemos estructura
            if (success) {

                // Init adobe library
                Estructura estructura = EstructuraManager.getEstructura();

                // Config is set up only when the Estructura stats flag for it is true.
                if (estructura != null && estructura.getStats() != null
                        && estructura.getStats().getAdobe()) {
                    initAdobeMobileLibrary();
                }

                // Si la app se abre logout, sumar el conteo
                if (!GigyaUtils.isLogin()) {
                    // Counted before the tutorial check below, so the first logged-out open stores
                    // 1 and the fifth stores 5.
                    PreferencesManager.setInt("es.sytenex.playradio.times_app_open_logout_mode", PreferencesManager.getInt("es.sytenex.playradio.times_app_open_logout_mode", 0) + 1);
                }

                // Si el tutorial no se ha mostrado todavía, mostrarlo
                if (!PreferencesManager.getBoolean("es.sytenex.playradio.is_tutorial_showed", false)) {
                    // On first launch the user always goes to TutorialActivity_, with the
                    // launching intent's data string as shortcut, or null when there is none.
                    TutorialActivity_.intent(SplashActivity.this).shortcut(getIntent() != null ? (getIntent().getDataString() != null ? getIntent().getDataString() : null) : null).shortcut(getIntent() != null ? (getIntent().getDataString() != null ? getIntent().getDataString() : null) : null).start();
                } else {

                    // With no saved live radio in Storo, the user is sent to pick one before the
                    // main screen.
                    if (!Storo.contains("es.sytenex.playradio.live_radio_save_obj_key")) {
                        LiveRadioSelectActivity_.intent(SplashActivity.this).shortcut(getIntent() != null ? (getIntent().getDataString() != null ? getIntent().getDataString() : null) : null).start();
                    } else {
                        // An active information banner takes precedence over the tutorial and the
                        // main screen, and it receives all deeplink and notification extras.
                        if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getBannerInformacion() != null && EstructuraManager.getEstructura().getBannerInformacion().isActive()) {
                            BannerInformacionActivity_
                                    .intent(SplashActivity.this)
                                    .deeplinkData(deeplinkData)
                                    .deeplinkType(deeplinkType)
                                    .notificationTitle(notificationTitle)
                                    .notificationMessage(notificationMessage)
                                    .notificationSource(notificationSource)
                                    .notificationType(notificationType)
                                    .notificationImage(notificationImage)
                                    .shortcut(getIntent() != null ? (getIntent().getDataString() != null ? getIntent().getDataString() : null) : null)
                                    .start();
                        } else {
                            // Si el usuario no está logado y el número de veces que ha abierto la app es múltiplo de 5 (5, 10, 15...) mostrar el tutorial
                            boolean showTutorial = false;
                            // With the count raised above, a logged-out user sees the tutorial on
                            // opens 5, 10, 15 and so on; a count of 7 gives 7 % 5 = 2, so the main
                            // screen opens.
                            if (!GigyaUtils.isLogin() && PreferencesManager.getInt("es.sytenex.playradio.times_app_open_logout_mode", 1) % 5 == 0) {
                                showTutorial = true;
                            }

                            // Abrir tutorial
                            if (showTutorial) {
                                TutorialActivity_.intent(SplashActivity.this).shortcut(getIntent() != null ? (getIntent().getDataString() != null ? getIntent().getDataString() : null) : null).shortcut(getIntent() != null ? (getIntent().getDataString() != null ? getIntent().getDataString() : null) : null).start();
                            } else {
                                //Init of valoration
                                if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getBannerPuntua() != null && EstructuraManager.getEstructura().getBannerPuntua().isActive()) {
                                    // The successful-execution counter starts from a default of 1,
                                    // so the first counted run stores 2; it grows only while the
                                    // rating banner is active.
                                    PreferencesManager.setInt("es.sytenex.playradio.app_execution_successful", PreferencesManager.getInt("es.sytenex.playradio.app_execution_successful", 1) + 1);
                                }

                                //Init of banner apps
                                boolean bannerAppsIsActive = EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps().isActive();
                                String appPackageSaved = PreferencesManager.getString("es.sytenex.playradio.banner_package", "");
                                // The value is an empty string when no Android package is
                                // configured, so it compares equal to an unset saved package.
                                String appAndroidPackage = (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps().getAppAndroid() != null) ? EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps().getAppAndroid() : "";

                                // Opens are counted per advertised package. The same package
                                // increments times_app_is_open, a new package resets it to 1 and
                                // stores that package, and an inactive banner clears both keys.
                                // For example, a count of 3 becomes 4 when the package is
                                // unchanged, and 1 when it changes.
                                if (bannerAppsIsActive && appPackageSaved.equals(appAndroidPackage)) {
                                    PreferencesManager.setInt("es.sytenex.playradio.times_app_is_open", PreferencesManager.getInt("es.sytenex.playradio.times_app_is_open", 0) + 1);
                                } else if (bannerAppsIsActive) {
                                    PreferencesManager.setInt("es.sytenex.playradio.times_app_is_open", 1);
                                    PreferencesManager.setString("es.sytenex.playradio.banner_package", appAndroidPackage);
                                } else {
                                    PreferencesManager.remove("es.sytenex.playradio.times_app_is_open");
                                    PreferencesManager.remove("es.sytenex.playradio.banner_package");
                                }

                                // The main screen opens in normal mode with the deeplink,
                                // notification and shortcut values passed through.
                                MainActivity_
                                        .intent(SplashActivity.this)
                                        .goToDownloadsAtInit(false)
                                        .deeplinkData(deeplinkData)
                                        .deeplinkType(deeplinkType)
                                        .notificationTitle(notificationTitle)
                                        .notificationMessage(notificationMessage)
                                        .notificationSource(notificationSource)
                                        .notificationType(notificationType)
                                        .notificationImage(notificationImage)
                                        .shortcut(getIntent() != null ? (getIntent().getDataString() != null ? getIntent().getDataString() : null) : null)
                                        .start();
                            }
                        }
                    }
                }
            } else {
                // Sin estructura se abre la actividad principal en la sección de descargas
                MainActivity_
                        .intent(SplashActivity.this)
                        .goToDownloadsAtInit(true).start();
            }
            // This activity closes after whichever activity was started, so going back does not
            // return to the splash.
            finish();
        } catch (Exception e) {}
    }

    /**
     * Config gets the application context, turns on lifecycle collection and reads its settings
     * from the ADBMobileConfig.json asset; the asset is opened first, so if opening fails none of
     * the Config calls run and the error is ignored.
     */
    private void initAdobeMobileLibrary() {
        try {
            InputStream inputStream = getAssets().open("ADBMobileConfig.json");
            Config.setContext(getApp());
            Config.collectLifecycleData();
            Config.overrideConfigStream(inputStream);
        } catch (Exception ex) {}
    }

    @Extra
    public int deeplinkType;
    @Extra
    public String deeplinkData;
    @Extra
    public String notificationTitle;
    @Extra
    public String notificationSource;
    @Extra
    public String notificationMessage;
    @Extra
    public String notificationType;
    @Extra
    public String notificationImage;
}
