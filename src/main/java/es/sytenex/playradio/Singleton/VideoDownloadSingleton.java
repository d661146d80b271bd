/*
 * Decides whether a video may be downloaded for offline viewing, gets its DRM license and starts
 * the download. It also keeps an in-memory list of downloads in progress and of listeners told
 * about deletions and cancellations. checkVideoDownloadsCases is the entry point: it runs through
 * the already-downloaded, in-progress, download-limit, login, connectivity and storage checks and
 * shows a dialog wherever it stops. On success, checkDrmLicense may sign the manifest URL with
 * account data, then a worker thread runs downloadDrmLicense and passes its result to
 * toggleDownload, which posts the dialogs and the download start back to the main thread. The
 * offline license helper field is set by downloadDrmLicense and read by isDrmLicenseValid, so
 * those two must run in that order.
 */
package es.sytenex.playradio.Singleton;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Pair;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Gigya.AccountInfo.GigyaAccountInfo;
import es.sytenex.playradio.ApiObject.Gigya.GigyaUser;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownload;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.DownloadVideoAgents.VideoDownloadService;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.HttpUrl;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Process-wide holder for download state; every caller shares the one instance that getInstance
 * creates on first use.
 */
public class VideoDownloadSingleton {

    /**
     * Created lazily by getInstance and never reset here, so the lists below live as long as the
     * process.
     */
    private static VideoDownloadSingleton mInstance = null;
    /**
     * Downloads started through toggleDownload; this list is looked up both by item id and by
     * manifest URL, and is emptied by cancelAllPendingDownloads.
     */
    private List<VideoActiveDownload> mVideoActiveDownloads = new ArrayList<>();
    /**
     * Listeners are notified by index, each in its own try, so a throwing listener does not stop
     * the ones after it.
     */
    private List<VideoActiveDownloadListener> mVideoActiveDownloadListeners = new ArrayList<>();
    /**
     * Replaced on every downloadDrmLicense call and read by isDrmLicenseValid; with no license
     * download yet it is null and every license counts as invalid.
     */
    private OfflineLicenseHelper mDrmOfflineLicenseHelper;

    /**
     * Returns the same instance on every call after the first; the first call builds it with empty
     * lists.
     */
    public static VideoDownloadSingleton getInstance(){
        if (null == mInstance) {
            mInstance = new VideoDownloadSingleton();
        }
        return mInstance;
    }

    /**
     * Silently ignores the entry when the item, the license string or the URL is null; the start
     * time and screen name may be null.
     */
    public void putActiveDownload(Item apiItem, String model, String url, DateTime dateStart, String screenname) {
        if (apiItem != null && model != null && url != null) {
            getActiveDownloads().add(new VideoActiveDownload(apiItem, model, url, dateStart, screenname));
        }
    }

    /**
     * Returns true only when a matching entry was found and removed; the match goes through the
     * element's equals, and null input returns false.
     */
    public boolean removeActiveDownload(VideoActiveDownload model) {
        if (model != null) {
            return getActiveDownloads().remove(model);
        }
        return false;
    }

    /**
     * Matches on the API item id, skipping entries whose item or id is null; a null id therefore
     * never matches.
     */
    public boolean isActiveDownload(String id) {
        for (VideoActiveDownload model: getActiveDownloads()) {
            if (model.getApiItem() != null && model.getApiItem().getId() != null && model.getApiItem().getId().equals(id)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the first entry whose manifest URL equals the given one, or null when none matches
     * or the URL is null.
     */
    public VideoActiveDownload getActiveDownload(String url) {
        if (url != null) {
            for (VideoActiveDownload model: getActiveDownloads()) {
                if (model.getUrl() != null && model.getUrl().equals(url)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Hands out the backing list itself, so callers that add or remove change the singleton's
     * state directly.
     */
    public List<VideoActiveDownload> getActiveDownloads() {
        return mVideoActiveDownloads;
    }

    public void clearActiveDownloads() {
        getActiveDownloads().clear();
    }

    /**
     * Also the live backing list, not a copy.
     */
    public List<VideoActiveDownloadListener> getVideoActiveDownloadListeners() {
        return mVideoActiveDownloadListeners;
    }

    /**
     * Null listeners are dropped; adding the same listener twice makes it fire twice.
     */
    public void putVideoActiveDownloadListener(VideoActiveDownloadListener item) {
        if (item != null) {
            getVideoActiveDownloadListeners().add(item);
        }
    }

    /**
     * Removes a single occurrence; returns false for null or an unknown listener.
     */
    public boolean removeVideoActiveDownloadListener(VideoActiveDownloadListener item) {
        if (item != null) {
            return getVideoActiveDownloadListeners().remove(item);
        }
        return false;
    }

    /**
     * Checks run in a fixed order and the first one that applies decides the outcome: an existing
     * download offers deletion, an active one offers cancelling all downloads, otherwise a new
     * download is tried if the manager holds fewer than 3. Each dialog is shown inside a try that
     * swallows failures, such as an activity that is already gone.
     */
    public void checkVideoDownloadsCases(RTVEAudioApp appContext, BaseActivity activity, Item videoItem) {

        // Nothing is shown for missing context, activity, item or an empty id.
        if (appContext == null || activity == null || videoItem == null || videoItem.getId() == null || videoItem.getId().isEmpty()) {
            return;
        }

        // An item already stored locally takes precedence over every other state, including an
        // active download.
        if (VideoDownloadedUtils.existVideoDownloadedDastabaseItem(appContext, videoItem.getId())) {

            try {
                new DialogSheet2(activity)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.video_download_delete_alert)
                        .setPositiveButton(R.string.yes, (v) -> {
                            // Listeners hear about the deletion only when deleteVideoDownloaded
                            // reports success.
                            if (VideoDownloadedUtils.deleteVideoDownloaded(activity, videoItem.getId())) {
                                try {
                                    // The index loop re-reads the size on each pass, and each
                                    // listener call is guarded separately.
                                    for (int i = 0; i < getVideoActiveDownloadListeners().size(); i++) {
                                        try {
                                            getVideoActiveDownloadListeners().get(i).onVideoDownloadDelete(videoItem);
                                        }
                                        catch (Exception err) {}
                                    }
                                }
                                catch (Exception err) {}
                            }
                        })
                        .setNegativeButton(R.string.no, (v) -> {})
                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                        .setNegativeButtonColor(Color.parseColor("#262626"))
                        .setColoredNavigationBar(true)
                        .show();
            }
            catch (Exception err){}
        } else if (isActiveDownload(videoItem.getId())) {
            try {
                new DialogSheet2(activity)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.video_downloader_actual)
                        .setPositiveButton(R.string.yes, (v) -> {
                            // Confirming cancels every pending download in the list, not only this
                            // item's.
                            cancelAllPendingDownloads(appContext);
                        })
                        .setNegativeButton(R.string.no,     (v) -> {
                        })
                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                        .setNegativeButtonColor(Color.parseColor("#262626"))
                        .setColoredNavigationBar(true)
                        .show();
            }
            catch (Exception err){}
        }
        else if (appContext.getVideoDownloadManager().getCurrentDownloads().size() < 3) {

            // A user who is not logged in is sent to the registration screen instead of any
            // further checks.
            if (GigyaUtils.isLogin()) {

                // When there is no connection, the utility shows its own error toast and the
                // method ends with no dialog.
                if (InternetUtils.checkInternetWithErrorToast(activity)) {

                    // With a duration of zero or less the storage estimate is skipped and the
                    // download goes ahead.
                    if (videoItem.getDuration() > 0) {
                        // Estimated size: about 750 MB per hour of video
                        long minutesVideoNeedStorage = ((videoItem.getDuration() / 1000) / 60);
                        // Duration is treated as milliseconds: 5,400,000 gives 5400 s, then 90
                        // min, then 90 * 750 / 60 = 1125 MB; integer division makes 1 minute come
                        // out as 12 MB.
                        long videoMbSize                        = ((minutesVideoNeedStorage * 750) / 60);

                        // Free space equal to the estimate is also refused, because the comparison
                        // is less-than-or-equal.
                        if (DeviceUtils.getFreeStorageInMB(activity) <= videoMbSize) {
                            try {
                                new DialogSheet2(activity)
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.video_download_storage_alert)
                                        .setPositiveButton(R.string.accept, (v) -> {})
                                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                        .setNegativeButtonColor(Color.parseColor("#262626"))
                                        .setColoredNavigationBar(true)
                                        .show();
                            }
                            catch (Exception err){}
                            // Returning here skips both the mobile-data prompt and the license
                            // step.
                            return;
                        }
                    }

                    // On mobile data the user must confirm before any license request is made;
                    // otherwise the license step starts at once.
                    if (InternetUtils.checkInternetWithMobileData(activity)) {
                        try {
                            new DialogSheet2(activity)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.download_video_with_mobile_data_alert)
                                    .setPositiveButton(R.string.yes, (v) -> {
                                        // The manifest URL is built from the item id and marked
                                        // for offline VOD; the last screen name sent is carried
                                        // along for the sendRF4_6 call after the download starts.
                                        checkDrmLicense(appContext, activity, videoItem.getId(), String.format("https://stream.example/ztnr/%s.mpd?offlineVod=true", videoItem.getId()), videoItem, AdobeMobileSingleton.getInstance().getLastScreenNameSend());
                                    })
                                    .setNegativeButton(R.string.no, (v) -> {})
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true)
                                    .show();
                        }
                        catch (Exception err){}
                    }
                    else {
                        // Same call as the confirmed mobile-data path, with no prompt.
                        checkDrmLicense(appContext, activity, videoItem.getId(), String.format("https://stream.example/ztnr/%s.mpd?offlineVod=true" ,videoItem.getId()), videoItem, AdobeMobileSingleton.getInstance().getLastScreenNameSend());
                    }
                }
            } else {
                RegisterAdvActivity_.intent(activity).start();
            }
        }
        else {
            // Reached when the manager already holds 3 or more current downloads; the limit is put
            // into the localized message.
            try {
                new DialogSheet2(activity)
                        .setTitle(R.string.alert)
                        .setMessage(String.format(activity.getString(R.string.video_downloader_max), String.valueOf(3)))
                        .setPositiveButton(R.string.accept, (v) -> {})
                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                        .setNegativeButtonColor(Color.parseColor("#262626"))
                        .setColoredNavigationBar(true)
                        .show();
            }
            catch (Exception err){}
        }
    }

    /**
     * Runs on the caller's thread and must not block, so the license fetch, which is network I/O,
     * always runs on a new Thread. Every failure path falls back to the unsigned URL rather than
     * giving up.
     */
    private void checkDrmLicense(RTVEAudioApp appContext, BaseActivity activity, String id, String url, Item apiItem, String screenname) {

        try {
            // Hidden again by toggleDownload, whichever path is taken.
            activity.showIndeterminateProgressDialog(true);
        }
        catch (Exception err){}

        Gigya gigya = Gigya.getInstance();

        // Only paid content from a logged-in user triggers the account lookup; free content goes
        // straight to the unsigned URL.
        if (gigya != null && GigyaUtils.isLogin() && apiItem.isPaidContent()) {

            // The callback may arrive on another thread; each branch starts its own worker thread,
            // so the blocking work never runs inside it.
            gigya.send("accounts.getAccountInfo", null, new GigyaCallback<GigyaApiResponse>() {
                @Override
                public void onSuccess(GigyaApiResponse response) {
                    try {
                        if (response != null) {
                            // Any parse failure here, or in the fields read below, lands in the
                            // catch and uses the unsigned URL.
                            GigyaAccountInfo gigyaAccountInfo = new Gson().fromJson(response.asJson(), GigyaAccountInfo.class);

                            // Only an active subscription gets the signed URL; a missing data or
                            // ott block counts as no subscription.
                            if (gigyaAccountInfo.getData() != null && gigyaAccountInfo.getData().getOtt() != null && gigyaAccountInfo.getData().getOtt().isActiveSubscription()) {
                                GigyaUser user = new GigyaUser();
                                user.setUID(gigyaAccountInfo.getUid());
                                user.setUIDSignature(gigyaAccountInfo.getUIDSignature());
                                // A signature timestamp that is null or not numeric throws here,
                                // which sends the flow to the unsigned-URL fallback.
                                user.setUIDSignatureTimestamp(Long.parseLong(gigyaAccountInfo.getSignatureTimestamp()));
                                // Adds uid, uids and uidst as query parameters; the signed URL is
                                // then used both for the license fetch and as the download key
                                // passed to toggleDownload.
                                String urlWithSign = HttpUrl.parse(url).newBuilder()
                                        .addQueryParameter("uid", user.getUID())
                                        .addQueryParameter("uids", user.getUIDSignature())
                                        .addQueryParameter("uidst", String.valueOf(user.getUIDSignatureTimestamp()))
                                        .build().toString();
                                new Thread(() -> toggleDownload(appContext, activity, apiItem, downloadDrmLicense(urlWithSign, appContext, id), urlWithSign, id, screenname)).start();
                            }
                            else {
                                // A response without an active subscription still proceeds, using
                                // the unsigned URL.
                                new Thread(() -> toggleDownload(appContext, activity, apiItem, downloadDrmLicense(url, appContext, id), url, id, screenname)).start();
                            }
                        }
                        else {
                            new Thread(() -> toggleDownload(appContext, activity, apiItem, downloadDrmLicense(url, appContext, id), url, id, screenname)).start();
                        }
                    } catch (Exception ex) {
                        new Thread(() -> toggleDownload(appContext, activity, apiItem, downloadDrmLicense(url, appContext, id), url, id, screenname)).start();
                    }
                }

                @Override
                public void onError(GigyaError error) {
                    new Thread(() -> toggleDownload(appContext, activity, apiItem, downloadDrmLicense(url, appContext, id), url, id, screenname)).start();
                }
            });
        }
        else {
            // Free content, no SDK instance or a logged-out user goes straight to the license
            // fetch with the unsigned URL.
            new Thread(() -> toggleDownload(appContext, activity, apiItem, downloadDrmLicense(url, appContext, id), url, id, screenname)).start();
        }
    }

    /**
     * Runs on a worker thread. model is the Base64 license string, or null when downloadDrmLicense
     * failed. Every dialog and the download start are posted to the main looper because they touch
     * UI and download state.
     */
    private void toggleDownload(RTVEAudioApp appContext, BaseActivity activity, Item apiItem, String model, String url, String id, String screenname) {
        try {
            // Called from the worker thread, guarded like the show call.
            activity.showIndeterminateProgressDialog(false);
        }
        catch (Exception err){}

        // The literal string "403" is reserved for the geolocation error dialog and is checked
        // before any other outcome.
        if (model != null && model.equals(String.valueOf(403))) {
            // Dialogs must be built on the main thread, hence the post.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    new DialogSheet2(activity)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.error_download_geolocation)
                            .setPositiveButton(R.string.accept, (v) -> {})
                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                            .setNegativeButtonColor(Color.parseColor("#262626"))
                            .setColoredNavigationBar(true)
                            .show();
                }
                catch (Exception err){}
            });
        } else if (model != null && appContext.getVideoDownloadManager() != null) {
            // Needs both a license and a download manager; without the manager the license error
            // dialog below is shown instead.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Uri uri = Uri.parse(url);
                    // The entry is recorded before the download is toggled, with its start time in
                    // the Europe/Madrid zone; isActiveDownload and cancelAllPendingDownloads
                    // depend on this entry.
                    putActiveDownload(apiItem, model, url, DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))), screenname);
                    // The tracker is keyed by item id and given the manifest URI, the same URL
                    // stored in the entry above; cancelAllPendingDownloads matches on that URI.
                    appContext.getVideoDownloadTracker().toggleDownload(id, uri);
                    AdobeMobileSingleton.getInstance().sendRF4_6(activity, screenname, apiItem);

                    new DialogSheet2(activity)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.init_download_info_in_my_downloads)
                            .setPositiveButton(R.string.accept, (v) -> {})
                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                            .setNegativeButtonColor(Color.parseColor("#262626"))
                            .setColoredNavigationBar(true)
                            .show();
                }
                catch (Exception err){}
            });
        }
        else {
            // A null license, for any cause, ends here with the generic license error.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    new DialogSheet2(activity)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.video_download_license_error)
                            .setPositiveButton(R.string.accept, (v) -> {})
                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                            .setNegativeButtonColor(Color.parseColor("#262626"))
                            .setColoredNavigationBar(true)
                            .show();
                }
                catch (Exception err){}
            });
        }
    }

    /**
     * Performs blocking network I/O (manifest, init data and license server), so it must run off
     * the main thread. Returns the offline license key as Base64 text, or null when no license URL
     * exists, the format has no DRM data, the license has no remaining time, or any step throws.
     */
    public String downloadDrmLicense(String url, RTVEAudioApp appContext, String id) {
        try {
            // A null license URL for this id skips the whole process and returns null.
            String drmLicenceUrl = Calls.getDRMLicenseUrl(id);
            if (drmLicenceUrl != null) {

                // 8 s connect and read timeouts bound how long the worker thread waits on each
                // request.
                DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                        .setUserAgent(Util.getUserAgent(appContext, appContext.getString(R.string.app_name)))
                        .setAllowCrossProtocolRedirects(true)
                        .setConnectTimeoutMs(8000)
                        .setReadTimeoutMs(8000);

                DefaultHttpDataSource dataSource = dataSourceFactory.createDataSource();
                // Throws on network or parse failure, which the outer catch turns into null.
                DashManifest manifest = DashUtil.loadManifest(dataSource, Uri.parse(url));
                // Only the first period is used for the DRM init data.
                Period period = manifest.getPeriod(0);
                // Returns null when the period has no format with DRM init data; a null result
                // skips the license request.
                Format format = DashUtil.loadFormatWithDrmInitData(dataSource, period);

                // License requests go to the per-id license URL with the same HTTP settings as the
                // manifest fetch.
                HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(drmLicenceUrl, new DefaultHttpDataSource.Factory()
                        .setUserAgent(Util.getUserAgent(appContext, appContext.getString(R.string.app_name)))
                        .setAllowCrossProtocolRedirects(true)
                        .setConnectTimeoutMs(8000)
                        .setReadTimeoutMs(8000));

                ExoMediaDrm.Provider exoMediaDrmProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;

                // Widevine sessions through the platform MediaDrm, with license requests sent by
                // the callback above.
                DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder()
                        .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, exoMediaDrmProvider)
                        .build(drmCallback);

                // Stored in the field so isDrmLicenseValid can query the license just obtained.
                mDrmOfflineLicenseHelper = new OfflineLicenseHelper(drmSessionManager, new DrmSessionEventListener.EventDispatcher());
                if (format != null) {
                    // Returns the offline key set id that identifies the stored license.
                    byte[] drmKeys = mDrmOfflineLicenseHelper.downloadLicense(format);
                    if (isDrmLicenseValid(drmKeys)) {
                        // Base64.DEFAULT ends the text with a line break.
                        return Base64.encodeToString(drmKeys, Base64.DEFAULT);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached for every failure or invalid license; toggleDownload treats null as a license
        // error.
        return null;
    }

    /**
     * Stops and removes every tracked download, then empties the list and notifies listeners. The
     * whole body is in one try, so an exception partway through skips the clearing and the
     * notification.
     */
    public void cancelAllPendingDownloads(RTVEAudioApp appContext) {
        try {
            // In the download manager a null id applies the stop reason to every download, and 0
            // means no stop reason.
            appContext.getVideoDownloadManager().setStopReason(null, 0);
            // Nested scan: each tracked entry is compared with every current download in the
            // manager.
            for (VideoActiveDownload model : getInstance().getActiveDownloads()) {
                for (Download offlineVideoDownload : appContext.getVideoDownloadManager().getCurrentDownloads()) {
                    // Matches on the manifest URI recorded by putActiveDownload; an entry with a
                    // null URL throws here and aborts the rest.
                    if (offlineVideoDownload.request.uri.equals(Uri.parse(model.getUrl()))) {
                        // false asks the service not to start in the foreground.
                        DownloadService.sendRemoveDownload(appContext.getApplicationContext(), VideoDownloadService.class, offlineVideoDownload.request.id, false);
                    }
                }
            }

            // Cleared even for entries that had no matching download in the manager.
            getInstance().clearActiveDownloads();
            // Listeners hear about the cancellation only after the list is empty.
            for (int i = 0; i < getVideoActiveDownloadListeners().size(); i++) {
                try {
                    getVideoActiveDownloadListeners().get(i).onVideoDownloadsCancel();
                }
                catch (Exception err){}
            }
        }
        catch (Exception err){}
    }

    /**
     * Must run after downloadDrmLicense has set the helper for the same license; with no helper,
     * or if the query throws, the license is treated as invalid.
     */
    private boolean isDrmLicenseValid(byte[] drmKeys) {
        if (mDrmOfflineLicenseHelper != null) {
            try {
                // The pair holds remaining license time and remaining playback time, both in
                // seconds.
                Pair<Long, Long> drmCheckResult = mDrmOfflineLicenseHelper.getLicenseDurationRemainingSec(drmKeys);
                // Only the license time is checked: 0 seconds left means invalid, even if playback
                // time remains.
                return drmCheckResult.first > 0;
            }
            catch (Exception err) {}
        }
        return false;
    }
}
