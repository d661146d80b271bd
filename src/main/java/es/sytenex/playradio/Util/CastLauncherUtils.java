/*
 * Builds Google Cast media queues for on-demand video, live video, live audio and on-demand audio,
 * and loads them on the remote media client of the calling BaseActivity. On-demand video starts in
 * prepareCastToLaunchVodVideo, which looks for a stored download or else fetches the video, its
 * following videos and its program on a worker thread. It then hands off to
 * prepareOttAndLaunchVodVideo on the main thread, which checks paid access through a Gigya account
 * lookup and free content against the region flag. prepareVodUrisAndQueue then resolves a stream
 * URL for each queued item on a new thread and finishes in queueVodLoad. The cast launch paths
 * stop or close the in-app players and post a VideoPrevEvent around the queueLoad call, and
 * exceptions are swallowed so that failures end silently, usually with the progress dialog hidden.
 */
package es.sytenex.playradio.Util;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.marcoscg.dialogsheet.DialogSheet2;
import com.rtve.ztnr.encrypt.BlowFishEncrypt;
import com.rtve.ztnr.impl.ZtnrClient;
import com.rtve.ztnr.model.Asset;
import com.rtve.ztnr.model.Consumer;
import com.rtve.ztnr.model.ContentType;
import com.rtve.ztnr.repository.ZtnrDateTime;

import es.sytenex.headinfolib.impl.HeadInfoHttpClient;
import es.sytenex.headinfolib.interceptors.UserAgentInterceptor;
import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.VideoAlertActivity_;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Drm.DrmResponse;
import es.sytenex.playradio.ApiObject.Estructura.Especial;
import es.sytenex.playradio.ApiObject.Gigya.AccountInfo.GigyaAccountInfo;
import es.sytenex.playradio.ApiObject.Gigya.GigyaUser;
import es.sytenex.playradio.CustomObject.DownloadItem;
import es.sytenex.playradio.Database.Tables.VideoDownloaded;
import es.sytenex.playradio.Event.VideoPrevEvent;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Player.VodPlayer;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and constants. Every piece of state it reads lives elsewhere:
 * EstructuraManager, PreferencesManager, the services exposed by MainActivity and the application
 * object. Each context passed in is cast to BaseActivity for the progress dialog and the cast
 * player, so callers must pass an activity of that type.
 */
public class CastLauncherUtils {

    /**
     * Content type for the two audio launches, both live and on-demand.
     */
    private static final String MIMETYPE_AUDIO_MP3 = "audio/mp3";
    /**
     * Content type for .m3u8 URLs and for URLs resolved through a ZtnrClient redirect, used for
     * video items that take no DASH manifest.
     */
    private static final String MIMETYPE_HLS = "application/x-mpegURL";
    /**
     * Content type for .mpd manifests, which are the items that carry the DRM token and license
     * URL as custom data.
     */
    private static final String MIMETYPE_DRM = "application/dash+xml";
    /**
     * Width and height requested from ResizerUtils for every artwork image attached to cast
     * metadata, so the receiver gets 1920x1080 images for video and audio alike.
     */
    private static final int CAST_IMAGE_WIDTH = 1920;
    private static final int CAST_IMAGE_HEIGHT = 1080;

    /**
     * Entry point for casting an on-demand video by id. A stored download record takes priority:
     * it goes through DownloadItem to become an Item and is handed to PlayerLauncherUtils with no
     * program, no playlist and playlist type none. Otherwise the video and its following videos
     * are fetched, the video is put first, and the playlist goes to prepareOttAndLaunchVodVideo
     * with start position 0.
     */
    public static void prepareCastToLaunchVodVideo(Context context, String videoId){
        // A single-thread executor runs the database lookup and the network calls off the caller's
        // thread. Calling shutdown right after execute still lets this one task finish and then
        // releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                VideoDownloaded downloaded = VideoDownloadedUtils.getVideoDownloadedDastabaseItem(context, videoId);
                // The download branch never shows the progress dialog. Only the network branch
                // shows it, and that branch hides it again on its failure exits.
                if (downloaded != null){
                    final DownloadItem vodItem = new DownloadItem();
                    vodItem.setFieldsFromVideoDownloaded(downloaded);
                    PlayerLauncherUtils.prepareOttAndLaunchVodVideo(context, null, null, null, null, VodPlayer.PLAYLIST_TYPE_NONE, vodItem.getItemFromThis());
                } else {
                    ((BaseActivity)context).showIndeterminateProgressDialog(true);
                    // A null result ends the flow here with the dialog hidden, and nothing is
                    // cast.
                    Item video = Calls.getVideo(videoId);
                    if (video != null) {
                        List<Item> videoPlaylist = Calls.getNextVideos(video.getId());
                        // If the next-videos call returns null, the playlist stays null and
                        // prepareVodUrisAndQueue later queues the single video alone. For example,
                        // if video A has next videos [B, C], the playlist becomes [A, B, C] and A
                        // sits at index 0.
                        if (videoPlaylist != null) {
                            videoPlaylist.add(0, video);
                        }
                        // The program is looked up through the video's program reference. Its
                        // title becomes the cast subtitle, and its id and subtype can turn off
                        // queuing of the following videos.
                        prepareOttAndLaunchVodVideo(context, Calls.getProgram(video.getProgramIdByProgramRef()), videoPlaylist, video, 0);
                    } else {
                        ((BaseActivity)context).showIndeterminateProgressDialog(false);
                    }
                }
            } catch (Exception ignored){
                ((BaseActivity)context).showIndeterminateProgressDialog(false);
            }
        });
        // Shutdown does not cancel the task just submitted. It only stops the executor from
        // accepting further work once that task ends.
        executor.shutdown();
    }

    /**
     * Runs its checks on the main looper and decides whether the video may be cast. Paid content
     * needs a Gigya instance, a logged-in user and an account whose ott data reports an active
     * subscription. That account's UID, signature and timestamp become a GigyaUser, which is
     * passed on so that stream URLs can carry them. Free content must be allowed in the user's
     * country, otherwise an alert sheet is shown. Refused paid content opens VideoAlertActivity_
     * instead.
     */
    public static void prepareOttAndLaunchVodVideo(Context context, Item program, List<Item> videoPlaylist, Item video, final int startPosition){
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ((BaseActivity)context).showIndeterminateProgressDialog(true);
                // Paid content is tested first and never consults the region flag here. Only free
                // content reaches the country check below.
                if (video.isPaidContent()){
                    final Gigya mGigya = Gigya.getInstance();
                    if (mGigya == null || !GigyaUtils.isLogin()){
                        ((BaseActivity)context).showIndeterminateProgressDialog(false);
                        // On tablets the alert activity receives only the video id, and on phones
                        // only the program id, with the other extra left null. The same expression
                        // is repeated on every refusal path below.
                        VideoAlertActivity_.intent(context).mProgramId(DeviceUtils.isTablet(context) ? null : video.getProgramIdByProgramRef()).mVideoId(DeviceUtils.isTablet(context) ? video.getId() : null).start();
                    } else {
                        try {
                            // The account lookup is asynchronous, so its callbacks run later.
                            // Every failure outcome gives the same result: a null response,
                            // missing data or ott fields, an inactive subscription, a parse error
                            // or onError. Each one hides the dialog and opens the alert activity.
                            mGigya.send("accounts.getAccountInfo", null, new GigyaCallback<GigyaApiResponse>() {
                                @Override
                                public void onSuccess(GigyaApiResponse gigyaApiResponse) {
                                    try {
                                        if (gigyaApiResponse != null) {
                                            Gson gson = new Gson();
                                            // Gson maps the raw JSON of the response onto
                                            // GigyaAccountInfo. Each nested getter is then
                                            // null-checked before the subscription flag is read.
                                            GigyaAccountInfo accountInfo = gson.fromJson(gigyaApiResponse.asJson(), GigyaAccountInfo.class);
                                            if (accountInfo.getData() != null && accountInfo.getData().getOtt() != null && accountInfo.getData().getOtt().isActiveSubscription()){
                                                GigyaUser mGigyaUser = new GigyaUser();
                                                mGigyaUser.setUID(accountInfo.getUid());
                                                mGigyaUser.setUIDSignature(accountInfo.getUIDSignature());
                                                // A null or non-numeric signature timestamp makes
                                                // Long.parseLong throw NumberFormatException. The
                                                // catch below turns that into the alert activity
                                                // rather than a cast.
                                                mGigyaUser.setUIDSignatureTimestamp(Long.parseLong(accountInfo.getSignatureTimestamp()));

                                                // This is the only route by which paid content
                                                // reaches queue building. It always carries a
                                                // non-null GigyaUser.
                                                prepareVodUrisAndQueue(context, program, videoPlaylist, video, startPosition, mGigyaUser);

                                            } else {
                                                ((BaseActivity)context).showIndeterminateProgressDialog(false);
                                                VideoAlertActivity_.intent(context).mProgramId(DeviceUtils.isTablet(context) ? null : video.getProgramIdByProgramRef()).mVideoId(DeviceUtils.isTablet(context) ? video.getId() : null).start();
                                            }
                                        } else {
                                            ((BaseActivity)context).showIndeterminateProgressDialog(false);
                                            VideoAlertActivity_.intent(context).mProgramId(DeviceUtils.isTablet(context) ? null : video.getProgramIdByProgramRef()).mVideoId(DeviceUtils.isTablet(context) ? video.getId() : null).start();
                                        }
                                    } catch (Exception ignored) {
                                        ((BaseActivity)context).showIndeterminateProgressDialog(false);
                                        VideoAlertActivity_.intent(context).mProgramId(DeviceUtils.isTablet(context) ? null : video.getProgramIdByProgramRef()).mVideoId(DeviceUtils.isTablet(context) ? video.getId() : null).start();
                                    }
                                }

                                @Override
                                public void onError(GigyaError error) {
                                    ((BaseActivity)context).showIndeterminateProgressDialog(false);
                                    VideoAlertActivity_.intent(context).mProgramId(DeviceUtils.isTablet(context) ? null : video.getProgramIdByProgramRef()).mVideoId(DeviceUtils.isTablet(context) ? video.getId() : null).start();
                                }
                            });
                        } catch (Exception ignored) {
                            ((BaseActivity)context).showIndeterminateProgressDialog(false);
                            VideoAlertActivity_.intent(context).mProgramId(DeviceUtils.isTablet(context) ? null : video.getProgramIdByProgramRef()).mVideoId(DeviceUtils.isTablet(context) ? video.getId() : null).start();
                        }
                    }
                } else if (!video.isPaidContent() && video.isAllowedInCountry()){
                    // Free content passes a null user, so no uid query parameters are ever added
                    // to its stream URLs.
                    prepareVodUrisAndQueue(context, program, videoPlaylist, video, startPosition, null);
                } else {
                    ((BaseActivity)context).showIndeterminateProgressDialog(false);
                    // The progress dialog is already hidden before the sheet opens. Any failure
                    // while building or showing the sheet is ignored.
                    try {
                        // The sheet cannot be cancelled, and its only button has an empty handler,
                        // so tapping accept simply dismisses it.
                        new DialogSheet2(context)
                                .setTitle(R.string.alert)
                                .setMessage(R.string.error_content_region_not_available)
                                .setPositiveButton(R.string.accept, v -> { })
                                .setIconResource(R.drawable.baseline_info_outline_black_36)
                                .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                .setCancelable(false)
                                .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                .setNegativeButtonColor(Color.parseColor("#262626"))
                                .setColoredNavigationBar(true)
                                .show();
                    } catch (Exception ignored) {}
                }
            } catch (Exception ignored) {
                ((BaseActivity)context).showIndeterminateProgressDialog(false);
            }
        });
    }

    /**
     * Builds the cast queue and starts it. The analytics event is sent on the calling thread, and
     * everything else runs on a new thread. That thread decides whether to queue the whole
     * playlist or only the selected video, fetches DRM data once, turns each item into a
     * MediaQueueItem and posts the load to the main thread. The start index is the selected
     * video's position in the queue.
     */
    private static void prepareVodUrisAndQueue(Context context, Item program, final List<Item> videoPlaylist, Item video, final int startPosition, GigyaUser mGigyaUser){
        // The analytics event uses the last screen name and the label "chromecast". It is sent
        // before any network work, so it is recorded even when building the queue later fails.
        AdobeMobileSingleton.getInstance().sendRF3_123458(context, AdobeMobileSingleton.getInstance().getLastScreenNameSend(), video, "chromecast");

        new Thread(() -> {
            try {
                // Automatic play of the following videos defaults to on when the preference has
                // never been stored.
                boolean playFollowingsActive = PreferencesManager.getBoolean("es.sytenex.playradio.config_automatic_play", true);
                // Two fixed program identifiers, one matched on the program id and one on the
                // subtype id, force automatic play off. For those programs only the selected video
                // is queued.
                if ((program != null && program.getId() != null && program.getId().equals("61150")) || (program != null && program.getSubType() != null && 130734 == program.getSubType().getId())){
                    playFollowingsActive = false;
                }
                JSONObject customData = null;
                // DRM data is fetched once, for the selected video only. The same customData
                // object is then attached to every DASH item in the queue, including the other
                // playlist entries.
                final DrmResponse drmResponse = Calls.getDRMResponse(video.getId());
                try {
                    // A null DRM response leaves an empty JSON object rather than null. A
                    // JSONException keeps whatever keys were already put before it was thrown.
                    customData = new JSONObject();
                    if (drmResponse != null) {
                        if (drmResponse.getToken() != null) {
                            customData.put("token", drmResponse.getToken());
                        }
                        if (drmResponse.getWidevineURL() != null) {
                            customData.put("licenseUrl", drmResponse.getWidevineURL());
                        }
                    }
                } catch (JSONException ignored) { }
                final List<MediaQueueItem> mediaItemList = new ArrayList<>();
                //Build playlist
                int posVideoInPlaylist = 0;
                boolean foundVideo = false;
                // The whole playlist is queued only when automatic play is on and the playlist is
                // non-empty. Otherwise foundVideo stays false and only the fallback item is built.
                if (playFollowingsActive && videoPlaylist != null && !videoPlaylist.isEmpty()){
                    List<Item> copy = new ArrayList<>(videoPlaylist);
                    // Example: for playlist [A, B, C] with B selected, posVideoInPlaylist becomes
                    // 1 and foundVideo true. The queue then has three items and the load starts at
                    // index 1.
                    for (Item playlistElement : copy) {
                        if (playlistElement.getId().equals(video.getId())) {
                            posVideoInPlaylist = copy.indexOf(playlistElement);
                            foundVideo = true;
                        }
                        MediaInfo mediaInfo;
                        MediaMetadata mediaMetadata = new MediaMetadata();
                        // The title falls back to the long title when the short title is null. The
                        // subtitle is the program title, or an empty string when there is no
                        // program.
                        mediaMetadata.putString(MediaMetadata.KEY_TITLE, playlistElement.getTitle() != null ? playlistElement.getTitle() : playlistElement.getLongTitle());
                        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, program != null ? program.getTitle() : "");
                        // The artwork URL is built from the item id and passed through the resizer
                        // at the cast image size.
                        Uri videoThumb = Uri.parse(ResizerUtils.getUrlResizer(context,  String.format("http://img.sytenex.es/v/%s", playlistElement.getId()), CAST_IMAGE_WIDTH, CAST_IMAGE_HEIGHT));
                        mediaMetadata.addImage(new WebImage(videoThumb));

                        boolean isSpecial = false;
                        // segmentc defaults to 0 when no structure is loaded.
                        int segmentc = EstructuraManager.getEstructura() != null ? EstructuraManager.getEstructura().getSegmentc() : 0;
                        // An item is special when its program reference equals a configured
                        // especial's program ref. Its type id must also match that especial's type
                        // id, or the especial's type id must be -1, which accepts any type. For
                        // example, an especial with type id -1 marks every item of its program as
                        // special.
                        if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getEspeciales() != null){
                            for (Especial especial : EstructuraManager.getEstructura().getAppMode().getSecciones().getEspeciales()) {
                                if (playlistElement.getProgramIdByProgramRef() != null && especial.getProgramRefid() != null && (playlistElement.getProgramIdByProgramRef().equals(especial.getProgramRefid()) && ((playlistElement.getType() != null && playlistElement.getType().getId() == especial.getTypeId()) || -1 == especial.getTypeId()))){
                                    isSpecial = true;
                                }
                            }
                        }
                        // The DASH path is taken when digital VOD mode is on and the item has DRM,
                        // or when the numeric id exceeds segmentc. With segmentc 100, id "150"
                        // goes to DASH, while id "90" without the DRM path goes to HLS. With no
                        // structure loaded, segmentc is 0, so any positive id goes to DASH. A
                        // non-numeric id makes parseInt throw, which aborts the whole queue
                        // through the outer catch.
                        boolean isDigitalVODMode = (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().isDigitalVOD() && playlistElement.isHasDRM()) || (playlistElement.getId() != null && Integer.parseInt(playlistElement.getId()) > segmentc);
                        if (isSpecial || isDigitalVODMode){
                            // Special and digital items play a .mpd manifest built from the item
                            // id, with the shared DRM customData attached.
                            String liveTrack = String.format("https://ztnr.sytenex.es/ztnr/%s.mpd", playlistElement.getId());
                            // Paid items get the uid, uids and uidst query parameters when a
                            // logged-in user was passed. If the URL fails to parse, it is left
                            // unchanged.
                            if (playlistElement.isPaidContent() && mGigyaUser != null){
                                try {
                                    liveTrack = HttpUrl.parse(liveTrack).newBuilder().addQueryParameter("uid", mGigyaUser.getUID()).addQueryParameter("uids", mGigyaUser.getUIDSignature()).addQueryParameter("uidst", String.valueOf(mGigyaUser.getUIDSignatureTimestamp())).build().toString();
                                } catch (Exception ignored) {}
                            }
                            mediaInfo = new MediaInfo.Builder(liveTrack)
                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                    .setContentType(MIMETYPE_DRM)
                                    .setEntity(playlistElement.getId())
                                    .setCustomData(customData)
                                    .setMetadata(mediaMetadata)
                                    .build();
                        } else {
                            // Other items get a fresh ZtnrClient per item. Its URL is built for a
                            // video asset with the Chromecast video consumer and the endpoint
                            // string resource, then resolved through
                            // Calls.getVideoZotanerRedirect. These items are sent as HLS without
                            // custom data.
                            BlowFishEncrypt mBlowFishEncrypt = new BlowFishEncrypt();
                            HeadInfoHttpClient mHeadInfoHttpClient = new HeadInfoHttpClient(context, new UserAgentInterceptor());
                            ZtnrDateTime mZtnrDateTime = new ZtnrDateTime(mHeadInfoHttpClient);
                            ZtnrClient ztnrClient = new ZtnrClient(context, mBlowFishEncrypt, mZtnrDateTime);
                            String zotanerUrl = Calls.getVideoZotanerRedirect(context, ztnrClient.getURL(new Asset(playlistElement.getId(), ContentType.VIDEO, Consumer.PLAY_CHROMECAST_VIDEO, context.getString(R.string.ztnrEndpoint))), playlistElement.getId(), true);
                            if (playlistElement.isPaidContent() && mGigyaUser != null){
                                try {
                                    zotanerUrl = HttpUrl.parse(zotanerUrl).newBuilder().addQueryParameter("uid", mGigyaUser.getUID()).addQueryParameter("uids", mGigyaUser.getUIDSignature()).addQueryParameter("uidst", String.valueOf(mGigyaUser.getUIDSignatureTimestamp())).build().toString();
                                } catch (Exception ignored) {}
                            }
                            mediaInfo = new MediaInfo.Builder(zotanerUrl)
                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                    .setContentType(MIMETYPE_HLS)
                                    .setEntity(playlistElement.getId())
                                    .setMetadata(mediaMetadata)
                                    .build();
                        }
                        // Autoplay is set on each item so that the receiver moves through the
                        // queue without a further request.
                        MediaQueueItem item = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).build();
                        mediaItemList.add(item);
                    }
                }
                //Il video non segue la playlist
                if (videoPlaylist == null || !foundVideo) {
                    MediaInfo mediaInfo;
                    MediaMetadata mediaMetadata = new MediaMetadata();
                    // Title, subtitle and artwork follow the same fallbacks as the playlist items
                    // above.
                    mediaMetadata.putString(MediaMetadata.KEY_TITLE, video.getTitle() != null ? video.getTitle() : video.getLongTitle());
                    mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, program != null ? program.getTitle() : "");
                    Uri videoThumb = Uri.parse(ResizerUtils.getUrlResizer(context,  String.format("http://img.sytenex.es/v/%s", video.getId()), CAST_IMAGE_WIDTH, CAST_IMAGE_HEIGHT));
                    mediaMetadata.addImage(new WebImage(videoThumb));

                    boolean isSpecial = false;
                    int segmentc = EstructuraManager.getEstructura() != null ? EstructuraManager.getEstructura().getSegmentc() : 0;
                    if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getEspeciales() != null){
                        for (Especial especial : EstructuraManager.getEstructura().getAppMode().getSecciones().getEspeciales()) {
                            if (video.getProgramIdByProgramRef() != null && especial.getProgramRefid() != null && video.getProgramIdByProgramRef().equals(especial.getProgramRefid()) && ((video.getType() != null && video.getType().getId() == especial.getTypeId()) || -1 == especial.getTypeId())){
                                isSpecial = true;
                            }
                        }
                    }
                    // The same DASH test applies here, and a non-numeric id likewise aborts the
                    // queue.
                    boolean isDigitalVODMode = (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().isDigitalVOD() && video.isHasDRM()) || (video.getId() != null && Integer.parseInt(video.getId()) > segmentc);
                    if (isSpecial || isDigitalVODMode){
                        String liveTrack = String.format("https://ztnr.sytenex.es/ztnr/%s.mpd", video.getId());
                        // The signed uid parameters are added only for paid content with a user,
                        // as in the loop.
                        if (video.isPaidContent() && mGigyaUser != null){
                            try {
                                liveTrack = HttpUrl.parse(liveTrack).newBuilder().addQueryParameter("uid", mGigyaUser.getUID()).addQueryParameter("uids", mGigyaUser.getUIDSignature()).addQueryParameter("uidst", String.valueOf(mGigyaUser.getUIDSignatureTimestamp())).build().toString();
                            } catch (Exception ignored) {}
                        }
                        mediaInfo = new MediaInfo.Builder(liveTrack)
                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                .setContentType(MIMETYPE_DRM)
                                .setEntity(video.getId())
                                .setCustomData(customData)
                                .setMetadata(mediaMetadata)
                                .build();
                    } else {
                        BlowFishEncrypt mBlowFishEncrypt = new BlowFishEncrypt();
                        HeadInfoHttpClient mHeadInfoHttpClient = new HeadInfoHttpClient(context, new UserAgentInterceptor());
                        ZtnrDateTime mZtnrDateTime = new ZtnrDateTime(mHeadInfoHttpClient);
                        ZtnrClient ztnrClient = new ZtnrClient(context, mBlowFishEncrypt, mZtnrDateTime);
                        // The redirect is resolved for the selected video's id, with the same
                        // asset type and consumer as the playlist items.
                        String zotanerUrl = Calls.getVideoZotanerRedirect(context, ztnrClient.getURL(new Asset(video.getId(), ContentType.VIDEO, Consumer.PLAY_CHROMECAST_VIDEO, context.getString(R.string.ztnrEndpoint))), video.getId(), true);
                        if (video.isPaidContent() && mGigyaUser != null){
                            try {
                                zotanerUrl = HttpUrl.parse(zotanerUrl).newBuilder().addQueryParameter("uid", mGigyaUser.getUID()).addQueryParameter("uids", mGigyaUser.getUIDSignature()).addQueryParameter("uidst", String.valueOf(mGigyaUser.getUIDSignatureTimestamp())).build().toString();
                            } catch (Exception ignored) {}
                        }
                        mediaInfo = new MediaInfo.Builder(zotanerUrl)
                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                .setContentType(MIMETYPE_HLS)
                                .setEntity(video.getId())
                                .setMetadata(mediaMetadata)
                                .build();
                    }

                    // The selected video is inserted first. If a playlist was built but the video
                    // was missing from it, the queue becomes [video, playlist items...] and still
                    // starts at index 0.
                    mediaItemList.add(0, new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).build());
                }
                // An empty queue only hides the dialog.
                if (!mediaItemList.isEmpty()){
                    // The array and the final index copy are what the main-thread lambda and the
                    // later callbacks capture.
                    final MediaQueueItem[] queueItems = mediaItemList.toArray(new MediaQueueItem[mediaItemList.size()]);
                    final int finalPosVideoInPlaylist = posVideoInPlaylist;
                    // On the main thread the local live audio binder is destroyed and the VOD
                    // audio binder is marked historic. The in-app VOD player is closed, or the
                    // live player if there is no VOD player, and a VideoPrevEvent is posted, all
                    // before the queue is loaded.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            if (MainActivity.getLiveAudioPlayerService() != null && MainActivity.getLiveAudioPlayerService().getBinder() != null) {
                                MainActivity.getLiveAudioPlayerService().getBinder().destroy();
                            }
                            if (MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null) {
                                MainActivity.getVodAudioPlayerService().getBinder().setHistoric(true, null);
                            }
                            RTVEAudioApp app = ((RTVEAudioApp) context.getApplicationContext());
                            if (app != null && app.getVodPlayer() != null) {
                                app.getVodPlayer().clickClose();
                            } else if (app != null && app.getLivePlayer() != null) {
                                app.getLivePlayer().clickClose();
                            }
                            try {
                                EventBus.getDefault().post(new VideoPrevEvent(1));
                            } catch (Exception ignored) { }
                            // For logged-in users, the id token is checked and saved first. A
                            // saved resume point then replaces startPosition for the item at the
                            // start index. Without a login, or when token saving fails,
                            // startPosition is used as given.
                            if (GigyaUtils.isLogin()) {
                                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // The resume lookup is a network call, so it runs on its
                                        // own executor, and queueVodLoad posts the actual load
                                        // back to the main thread.
                                        ExecutorService executor = Executors.newSingleThreadExecutor();
                                        executor.execute(() -> {
                                            Api resumeVideo = Calls.resumeHistoricId(video.getId());
                                            // Only the first item of the resume page is read.
                                            // queueLoad takes milliseconds, so the progress is
                                            // multiplied by 1000, and a progress of 12.5 becomes
                                            // 12500.
                                            if (resumeVideo != null && resumeVideo.getPage().getItems().get(0).getMediaStatus() != null) {
                                                queueVodLoad(context, queueItems, finalPosVideoInPlaylist, (int) (resumeVideo.getPage().getItems().get(0).getMediaStatus().getProgress() * 1000F));
                                            } else {
                                                queueVodLoad(context, queueItems, finalPosVideoInPlaylist, startPosition);
                                            }
                                        });
                                        executor.shutdown();
                                    }

                                    @Override
                                    public void onError() {
                                        // If token handling fails, the load still goes ahead, from
                                        // the caller's start position.
                                        queueVodLoad(context, queueItems, finalPosVideoInPlaylist, startPosition);
                                    }
                                });
                            } else {
                                queueVodLoad(context, queueItems, finalPosVideoInPlaylist, startPosition);
                            }
                        } catch (Exception ignored) {
                            // A failure while stopping the local players does not prevent casting,
                            // because the load is still attempted.
                            queueVodLoad(context, queueItems, finalPosVideoInPlaylist, startPosition);
                        }
                    });
                } else {
                    ((BaseActivity)context).showIndeterminateProgressDialog(false);
                }
            } catch (Exception ignored) {
                ((BaseActivity)context).showIndeterminateProgressDialog(false);
            }
        }).start();
    }

    /**
     * Hides the dialog on whichever thread calls it, then posts queueLoad to the main thread with
     * repeat-all mode, the start index, the position in milliseconds and no custom data. The
     * remote client is reached through the activity's cast player. If no cast session is ready,
     * the resulting exception is swallowed and nothing plays.
     */
    private static void queueVodLoad(Context context, MediaQueueItem[] queueItems, int finalPosVideoInPlaylist, int startPosition){
        ((BaseActivity)context).showIndeterminateProgressDialog(false);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ((BaseActivity)context).getCasty().getPlayer().getRemoteMediaClient().queueLoad(queueItems, finalPosVideoInPlaylist, MediaStatus.REPEAT_MODE_REPEAT_ALL, startPosition, null);
            } catch (Exception ignored) { }
        });
    }

    /**
     * Casts one live video as a single-item queue from a new thread. In start-over mode, the
     * stream is an HLS URL built from the structure's start-over base, the item's golumi code and
     * its sgce value. Otherwise it is a .mpd DASH manifest when digital live is on and the item
     * has DRM, or an .m3u8 HLS stream when not, both built from the asset id. Every variant is
     * marked as a live stream.
     */
    public static void launchLiveVideo(Context context, Item video, List<Item> videoPlaylist, boolean isStartOvershoot){
        new Thread(() -> {
            try {
                ((BaseActivity)context).showIndeterminateProgressDialog(true);
                JSONObject customData = null;
                // DRM data is fetched by asset id here, not by item id as in the on-demand path.
                final DrmResponse drmResponse = Calls.getDRMResponse(video.getIdAsset());
                try {
                    customData = new JSONObject();
                    if (drmResponse != null) {
                        if (drmResponse.getToken() != null) {
                            customData.put("token", drmResponse.getToken());
                        }
                        if (drmResponse.getWidevineURL() != null) {
                            customData.put("licenseUrl", drmResponse.getWidevineURL());
                        }
                    }
                } catch (JSONException ignored) { }
                final List<MediaQueueItem> mediaItemList = new ArrayList<>();
                MediaInfo mediaInfo;
                MediaMetadata mediaMetadata = new MediaMetadata();
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, video.getTitulo());
                mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, context.getString(R.string.in_live));
                // Artwork is the program's background image when a program id is known, otherwise
                // the item's own thumbnail, both resized to the cast size.
                Uri videoThumb = null;
                if (video.getIdPrograma() != null){
                    videoThumb = Uri.parse(ResizerUtils.getUrlResizer(context, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", video.getIdPrograma()), CAST_IMAGE_WIDTH, CAST_IMAGE_HEIGHT));
                } else {
                    videoThumb = Uri.parse(ResizerUtils.getUrlResizer(context, video.getThumb(), CAST_IMAGE_WIDTH, CAST_IMAGE_HEIGHT));
                }
                mediaMetadata.addImage(new WebImage(videoThumb));

                // The start-over base URL comes from the live section of the structure. It stays
                // null when any level is missing, which forces the normal live path.
                String overshootUrl = null;
                if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos() != null){
                    overshootUrl = EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos().getUrlbasestartover();
                }
                String codigoGolumi = video.getIdGolumi();
                String sgce = video.getSgce();

                // Start-over requires the flag plus all three URL parts. The parts are
                // concatenated with no separator: base, then golumi code, then sgce, then ".m3u8".
                if (isStartOvershoot && overshootUrl != null && codigoGolumi != null && sgce != null) {
                    // Both start-over branches use the same URL. Only the digital-live DRM case
                    // attaches customData.
                    if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().isDigitaLIVE() && video.isHasDRM()) {
                        String liveTrack = overshootUrl + codigoGolumi + sgce + ".m3u8";
                        mediaInfo = new MediaInfo.Builder(liveTrack)
                                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                                .setContentType(MIMETYPE_HLS)
                                .setMetadata(mediaMetadata)
                                .setCustomData(customData)
                                .build();
                    } else {
                        String liveTrack = overshootUrl + codigoGolumi + sgce + ".m3u8";
                        mediaInfo = new MediaInfo.Builder(liveTrack)
                                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                                .setContentType(MIMETYPE_HLS)
                                .setMetadata(mediaMetadata)
                                .build();
                    }
                } else {
                    // Outside start-over, DRM items in digital-live mode get the DASH manifest.
                    // Everything else gets the HLS URL from the same host.
                    if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().isDigitaLIVE() && video.isHasDRM()) {
                        String liveTrack = String.format("https://ztnr.sytenex.es/ztnr/%s.mpd", video.getIdAsset());
                        mediaInfo = new MediaInfo.Builder(liveTrack)
                                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                                .setContentType(MIMETYPE_DRM)
                                .setMetadata(mediaMetadata)
                                .setCustomData(customData)
                                .build();
                    } else {
                        // The HLS fallback still carries the DRM customData, unlike the start-over
                        // HLS case without DRM.
                        String liveTrack = String.format("https://ztnr.sytenex.es/ztnr/%s.m3u8", video.getIdAsset());
                        mediaInfo = new MediaInfo.Builder(liveTrack)
                                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                                .setContentType(MIMETYPE_HLS)
                                .setMetadata(mediaMetadata)
                                .setCustomData(customData)
                                .build();
                    }
                }
                MediaQueueItem item = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).build();
                mediaItemList.add(item);

                final MediaQueueItem[] queueItems = mediaItemList.toArray(new MediaQueueItem[mediaItemList.size()]);

                // Unlike the on-demand path, queueLoad here is called before the in-app players
                // are closed. It uses repeat-all mode and position 0 for start-over, or -1
                // otherwise. The progress dialog is hidden once this is posted, without waiting
                // for the load.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        if (MainActivity.getLiveAudioPlayerService() != null && MainActivity.getLiveAudioPlayerService().getBinder() != null) {
                            MainActivity.getLiveAudioPlayerService().getBinder().destroy();
                        }
                        if (MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null) {
                            MainActivity.getVodAudioPlayerService().getBinder().setHistoric(true, null);
                        }
                        ((BaseActivity)context).getCasty().getPlayer().getRemoteMediaClient().queueLoad(queueItems, 0, MediaStatus.REPEAT_MODE_REPEAT_ALL, isStartOvershoot ? 0L : -1L, null);
                        RTVEAudioApp app = ((RTVEAudioApp) context.getApplicationContext());
                        if (app != null && app.getVodPlayer() != null) {
                            app.getVodPlayer().clickClose();
                        } else if (app != null && app.getLivePlayer() != null) {
                            app.getLivePlayer().clickClose();
                        }
                        EventBus.getDefault().post(new VideoPrevEvent(1));
                    } catch (Exception ignored) { }
                });
                ((BaseActivity)context).showIndeterminateProgressDialog(false);
            } catch (Exception ignored) {
                ((BaseActivity)context).showIndeterminateProgressDialog(false);
            }
        }).start();
    }

    /**
     * Casts one live radio stream as a single MP3 item marked as live. The URL comes from a
     * ZtnrClient built for the item's asset id as an audio asset with the Chromecast audio
     * consumer, resolved through Calls.getAudioZotanerRedirect. No DRM data or uid parameters are
     * involved.
     */
    public static void launchLiveAudio(Context context, Item item){
        new Thread(() -> {
            try {
                ((BaseActivity)context).showIndeterminateProgressDialog(true);
                final List<MediaQueueItem> mediaItemList = new ArrayList<>();
                MediaInfo mediaInfo;
                MediaMetadata mediaMetadata = new MediaMetadata();
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, item.getTitulo());
                mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, context.getString(R.string.in_live));
                // Artwork is the item's own image URL passed through the resizer.
                Uri videoThumb = Uri.parse(ResizerUtils.getUrlResizer(context, item.getImagen(), CAST_IMAGE_WIDTH, CAST_IMAGE_HEIGHT));
                mediaMetadata.addImage(new WebImage(videoThumb));

                BlowFishEncrypt mBlowFishEncrypt = new BlowFishEncrypt();
                HeadInfoHttpClient mHeadInfoHttpClient = new HeadInfoHttpClient(context, new UserAgentInterceptor());
                ZtnrDateTime mZtnrDateTime = new ZtnrDateTime(mHeadInfoHttpClient);
                ZtnrClient ztnrClient = new ZtnrClient(context, mBlowFishEncrypt, mZtnrDateTime);
                String zotanerUrl = Calls.getAudioZotanerRedirect(context, ztnrClient.getURL(new Asset(item.getIdAsset(), ContentType.AUDIO, Consumer.PLAY_CHROMECAST_AUDIO, context.getString(R.string.ztnrEndpoint))));
                mediaInfo = new MediaInfo.Builder(zotanerUrl)
                        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                        .setContentType(MIMETYPE_AUDIO_MP3)
                        .setMetadata(mediaMetadata)
                        .build();
                // The item is named item2 because the parameter already uses the name item.
                MediaQueueItem item2 = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).build();
                mediaItemList.add(item2);

                if (!mediaItemList.isEmpty()){
                    final MediaQueueItem[] queueItems = mediaItemList.toArray(new MediaQueueItem[mediaItemList.size()]);
                    // Audio is loaded with repeat off and with the overload that takes no start
                    // position. The in-app players are closed after the load is requested, as in
                    // the live video path.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            if (MainActivity.getLiveAudioPlayerService() != null && MainActivity.getLiveAudioPlayerService().getBinder() != null) {
                                MainActivity.getLiveAudioPlayerService().getBinder().destroy();
                            }
                            if (MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null) {
                                MainActivity.getVodAudioPlayerService().getBinder().setHistoric(true, null);
                            }
                            ((BaseActivity)context).getCasty().getPlayer().getRemoteMediaClient().queueLoad(queueItems, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                            RTVEAudioApp app = ((RTVEAudioApp) context.getApplicationContext());
                            if (app != null && app.getVodPlayer() != null) {
                                app.getVodPlayer().clickClose();
                            } else if (app != null && app.getLivePlayer() != null) {
                                app.getLivePlayer().clickClose();
                            }
                            EventBus.getDefault().post(new VideoPrevEvent(1));
                        } catch (Exception ignored) { }
                    });
                }
                ((BaseActivity)context).showIndeterminateProgressDialog(false);
            } catch (Exception ignored) {
                ((BaseActivity)context).showIndeterminateProgressDialog(false);
            }
        }).start();
    }

    /**
     * Casts one on-demand audio as a buffered MP3 item. Its URL is resolved the same way as live
     * audio, but from the audio id. The subtitle is the app name and the artwork is built from the
     * audio id.
     */
    public static void launchVodAudio(Context context, Item audio){
        new Thread(() -> {
            try {
                ((BaseActivity)context).showIndeterminateProgressDialog(true);
                final List<MediaQueueItem> mediaItemList = new ArrayList<>();
                MediaInfo mediaInfo;
                MediaMetadata mediaMetadata = new MediaMetadata();
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, audio.getTitle());
                mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, context.getString(R.string.app_name));
                // The artwork path is keyed by the audio id and resized to the same cast size as
                // the video images.
                Uri videoThumb = Uri.parse(ResizerUtils.getUrlResizer(context, String.format("http://img.sytenex.es/a/%s", audio.getId()), CAST_IMAGE_WIDTH, CAST_IMAGE_HEIGHT));
                mediaMetadata.addImage(new WebImage(videoThumb));

                BlowFishEncrypt mBlowFishEncrypt = new BlowFishEncrypt();
                HeadInfoHttpClient mHeadInfoHttpClient = new HeadInfoHttpClient(context, new UserAgentInterceptor());
                ZtnrDateTime mZtnrDateTime = new ZtnrDateTime(mHeadInfoHttpClient);
                ZtnrClient ztnrClient = new ZtnrClient(context, mBlowFishEncrypt, mZtnrDateTime);
                String zotanerUrl = Calls.getAudioZotanerRedirect(context, ztnrClient.getURL(new Asset(audio.getId(), ContentType.AUDIO, Consumer.PLAY_CHROMECAST_AUDIO, context.getString(R.string.ztnrEndpoint))));
                // The buffered stream type, unlike live audio, lets the receiver treat the audio
                // as seekable on-demand content.
                mediaInfo = new MediaInfo.Builder(zotanerUrl)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType(MIMETYPE_AUDIO_MP3)
                        .setMetadata(mediaMetadata)
                        .build();
                MediaQueueItem item = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).build();
                mediaItemList.add(item);

                if (!mediaItemList.isEmpty()){
                    final MediaQueueItem[] queueItems = mediaItemList.toArray(new MediaQueueItem[mediaItemList.size()]);
                    // The main-thread steps match live audio: stop the local audio, load with
                    // repeat off, close the in-app player and post VideoPrevEvent. The dialog is
                    // hidden after posting, not after the load completes.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            if (MainActivity.getLiveAudioPlayerService() != null && MainActivity.getLiveAudioPlayerService().getBinder() != null) {
                                MainActivity.getLiveAudioPlayerService().getBinder().destroy();
                            }
                            if (MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null) {
                                MainActivity.getVodAudioPlayerService().getBinder().setHistoric(true, null);
                            }
                            ((BaseActivity)context).getCasty().getPlayer().getRemoteMediaClient().queueLoad(queueItems, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                            RTVEAudioApp app = ((RTVEAudioApp) context.getApplicationContext());
                            if (app != null && app.getVodPlayer() != null) {
                                app.getVodPlayer().clickClose();
                            } else if (app != null && app.getLivePlayer() != null) {
                                app.getLivePlayer().clickClose();
                            }
                            EventBus.getDefault().post(new VideoPrevEvent(1));
                        } catch (Exception ignored) { }
                    });
                }
                ((BaseActivity)context).showIndeterminateProgressDialog(false);
            } catch (Exception ignored) {
                ((BaseActivity)context).showIndeterminateProgressDialog(false);
            }
        }).start();
    }
}
