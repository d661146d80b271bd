/*
 * Starts playback of on-demand video, live video, live audio and on-demand audio through static
 * helpers that share one pattern. Each public entry point moves its work onto the main looper with
 * a Handler, or onto a one-shot single-thread executor when it must call the network through
 * Calls, and the two often alternate. Before playing, the helpers check login against the
 * structure and Gigya and stop the other players: they destroy the live audio binder, mark
 * on-demand audio as historic, close the in-app video players and post VideoPrevEvent. Each then
 * either sets static fields on VodPlayer or LivePlayer and starts its activity, or passes the item
 * to an audio service binder. The context is cast to BaseActivity, and exceptions are swallowed,
 * usually after hiding the progress dialog.
 */
package es.sytenex.playradio.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.google.gson.Gson;
import com.marcoscg.dialogsheet.DialogSheet2;
import com.marcoscg.materialtoast.MaterialToast;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.Activity.VideoAlertActivity_;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Gigya.AccountInfo.GigyaAccountInfo;
import es.sytenex.playradio.CustomObject.DownloadItem;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
import es.sytenex.playradio.Database.Tables.VideoDownloaded;
import es.sytenex.playradio.Event.VideoPrevEvent;
import es.sytenex.playradio.Listener.VodAudioPlayerOpListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Player.LivePlayer;
import es.sytenex.playradio.Player.LivePlayer_;
import es.sytenex.playradio.Player.VodPlayer;
import es.sytenex.playradio.Player.VodPlayer_;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import st.lowlevel.storo.Storo;

/**
 * Has only static methods and no fields, so it holds no state of its own; shared state lives in
 * the MainActivity services, the application object and the static fields of the player classes.
 */
public class PlayerLauncherUtils {
    /**
     * Resolves a video id into a playable item off the main thread. A downloaded copy from the
     * database wins; otherwise the video, its following episodes and its program are fetched. The
     * result goes to prepareOttAndLaunchVodVideo, which switches back to the main looper.
     */
    public static void prepareToLaunchVodVideo(Context context, String videoId) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // The database is checked first so a downloaded video plays without any network
                // call; its stored fields become an Item through DownloadItem.
                VideoDownloaded videoDownloadedDastabaseItem = VideoDownloadedUtils.getVideoDownloadedDastabaseItem(context, videoId);
                if (videoDownloadedDastabaseItem != null) {
                    DownloadItem downloadItem = new DownloadItem();
                    downloadItem.setFieldsFromVideoDownloaded(videoDownloadedDastabaseItem);
                    // PLAYLIST_TYPE_NONE goes with a launch that has no playlist.
                    prepareOttAndLaunchVodVideo(context, null, null, null, null, VodPlayer.PLAYLIST_TYPE_NONE, downloadItem.getItemFromThis());
                } else {
                    ((BaseActivity) context).showIndeterminateProgressDialog(true);
                    // Network fetch. On success the progress dialog shown just before stays up,
                    // and it is hidden later by launchVodVideo or by one of the alert paths.
                    Item video = Calls.getVideo(videoId);
                    if (video != null) {
                        // The requested video is put at index 0 so the playlist starts with it,
                        // which matches PLAYLIST_TYPE_EPISODES; a null list is passed on as null.
                        List<Item> playList = Calls.getNextVideos(video.getId());
                        if (playList != null)
                            playList.add(0, video);
                        // The program is fetched through the program reference of the video, while
                        // both season arguments stay null.
                        prepareOttAndLaunchVodVideo(context, Calls.getProgram(video.getProgramIdByProgramRef()), null, null, playList, VodPlayer.PLAYLIST_TYPE_EPISODES, video);
                    } else {
                        ((BaseActivity) context).showIndeterminateProgressDialog(false);
                    }
                }
            } catch (Exception ignored) {
                ((BaseActivity) context).showIndeterminateProgressDialog(false);
            }
        });
        // shutdown lets the one queued task finish and then ends the thread; no further task can
        // be submitted.
        executor.shutdown();
    }

    /**
     * Decides on the main thread whether a video may play. Downloaded items play at once, paid
     * items need an active OTT subscription in the Gigya account, and free items need
     * isAllowedInCountry. Refused paid content opens VideoAlertActivity, and refused free content
     * shows a region dialog.
     */
    public static void prepareOttAndLaunchVodVideo(Context context, Item program, Item seasonSelected, List<Item> seasons, List<Item> playList, int playListType, Item video) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // A downloaded copy overrides the given arguments: it is played with no program,
                // no seasons and no playlist, whatever the caller passed.
                VideoDownloaded videoDownloadedDastabaseItem = VideoDownloadedUtils.getVideoDownloadedDastabaseItem(context, video.getId());
                if (videoDownloadedDastabaseItem != null) {
                    DownloadItem downloadItem = new DownloadItem();
                    downloadItem.setFieldsFromVideoDownloaded(videoDownloadedDastabaseItem);
                    launchVodVideo(context, null, null, null, null, VodPlayer.PLAYLIST_TYPE_NONE, downloadItem.getItemFromThis());
                    return;
                } else if (video.isPaidContent()) {
                    ((BaseActivity) context).showIndeterminateProgressDialog(true);
                    // Paid content needs a Gigya instance and a logged-in session; without them
                    // the dialog is hidden and the alert screen opens instead.
                    Gigya gigya = Gigya.getInstance();
                    if (gigya != null && GigyaUtils.isLogin()) {
                        try {
                            // The account request is asynchronous, so the return further down runs
                            // before this callback does; launching or alerting happens inside
                            // onSuccess or onError.
                            gigya.send("accounts.getAccountInfo", null, new GigyaCallback<GigyaApiResponse>() {
                                @Override
                                public void onSuccess(GigyaApiResponse response) {
                                    try {
                                        boolean isAdmitedToPlayOttVideo = false;
                                        if (response != null) {
                                            GigyaAccountInfo gigyaAccountInfo = new Gson().fromJson(response.asJson(), GigyaAccountInfo.class);
                                            // Admission needs the whole chain of data, ott and an
                                            // active subscription. A null response or any null
                                            // link leaves isAdmitedToPlayOttVideo false and leads
                                            // to the alert screen.
                                            if (gigyaAccountInfo.getData() != null && gigyaAccountInfo.getData().getOtt() != null && gigyaAccountInfo.getData().getOtt().isActiveSubscription())
                                                isAdmitedToPlayOttVideo = true;
                                        }
                                        if (isAdmitedToPlayOttVideo) {
                                            launchVodVideo(context, program, seasonSelected, seasons, playList, playListType, video);
                                        } else {
                                            ((BaseActivity) context).showIndeterminateProgressDialog(false);
                                            // On a tablet the alert gets only the video id and a
                                            // null program id; on a phone it gets only the program
                                            // id of the video. The same call repeats in every
                                            // refusal path below.
                                            VideoAlertActivity_.intent(context).mProgramId(DeviceUtils.isTablet(context) ? null : video.getProgramIdByProgramRef()).mVideoId(DeviceUtils.isTablet(context) ? video.getId() : null).start();
                                        }
                                    } catch (Exception ignored) {
                                        ((BaseActivity) context).showIndeterminateProgressDialog(false);
                                        VideoAlertActivity_.intent(context).mProgramId(DeviceUtils.isTablet(context) ? null : video.getProgramIdByProgramRef()).mVideoId(DeviceUtils.isTablet(context) ? video.getId() : null).start();
                                    }
                                }

                                // A failed request is handled the same way as a missing
                                // subscription.
                                @Override
                                public void onError(GigyaError error) {
                                    ((BaseActivity) context).showIndeterminateProgressDialog(false);
                                    VideoAlertActivity_.intent(context).mProgramId(DeviceUtils.isTablet(context) ? null : video.getProgramIdByProgramRef()).mVideoId(DeviceUtils.isTablet(context) ? video.getId() : null).start();
                                }
                            });
                        } catch (Exception ignored) {
                            ((BaseActivity) context).showIndeterminateProgressDialog(false);
                            VideoAlertActivity_.intent(context).mProgramId(DeviceUtils.isTablet(context) ? null : video.getProgramIdByProgramRef()).mVideoId(DeviceUtils.isTablet(context) ? video.getId() : null).start();
                        }
                    } else {
                        ((BaseActivity) context).showIndeterminateProgressDialog(false);
                        VideoAlertActivity_.intent(context).mProgramId(DeviceUtils.isTablet(context) ? null : video.getProgramIdByProgramRef()).mVideoId(DeviceUtils.isTablet(context) ? video.getId() : null).start();
                    }
                    return;
                } else if (video.isPaidContent() || video.isAllowedInCountry()) {
                    // Paid content has already returned above, so only free content arrives here,
                    // and it plays when isAllowedInCountry is true. Otherwise the next branch
                    // hides the dialog and execution leaves the try to show the region dialog.
                    launchVodVideo(context, program, seasonSelected, seasons, playList, playListType, video);
                    return;
                } else {
                    ((BaseActivity) context).showIndeterminateProgressDialog(false);
                }
            } catch (Exception ignored) {
                ((BaseActivity) context).showIndeterminateProgressDialog(false);
                // Returning keeps an exception from falling through to the region dialog, which is
                // reached only from the free, not-allowed branch.
                return;
            }
            // Contenido no disponible en la región
            try {
                // Its accept handler is empty and the sheet is set not cancelable; a failure while
                // building or showing it is ignored.
                new DialogSheet2(context)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.error_content_region_not_available)
                        .setPositiveButton(R.string.accept, v -> {
                        })
                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                        .setCancelable(false)
                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                        .setNegativeButtonColor(Color.parseColor("#262626"))
                        .setColoredNavigationBar(true)
                        .show();
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Final step of every on-demand video launch. It hides the dialog, honours the mobile-data
     * preference, stops the other players and requires login. It then hands the program, seasons,
     * playlist and video to VodPlayer through static setters before starting its activity.
     */
    private static void launchVodVideo(Context context, Item program, Item seasonSelected, List<Item> seasons, List<Item> playList, int playListType, Item video) {
        try {
            ((BaseActivity) context).showIndeterminateProgressDialog(false);
            // Playback is refused with a toast only when config_mobile_data is false (it defaults
            // to true) and a connection exists that uses mobile data. With no connection, or with
            // a non-mobile connection, the launch goes ahead.
            if (!PreferencesManager.getBoolean("es.sytenex.playradio.config_mobile_data", true) && InternetUtils.checkInternet(context) && InternetUtils.checkInternetWithMobileData(context)) {
                MaterialToast.makeText((Activity) context, R.string.data_mobile_usage_alert, Toast.LENGTH_LONG).setBackgroundColor(Color.parseColor("#E2E2E2")).show();
            } else {
                //Detenemos los reproductores
                if (MainActivity.getLiveAudioPlayerService() != null && MainActivity.getLiveAudioPlayerService().getBinder() != null)
                    MainActivity.getLiveAudioPlayerService().getBinder().destroy();
                // The on-demand audio service is not destroyed but marked historic with no
                // listener, while the live audio service above is destroyed.
                if (MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null)
                    MainActivity.getVodAudioPlayerService().getBinder().setHistoric(true, null);
                EstructuraManager.getEstructura();
                // Without a Gigya login only the registration screen opens, though the other
                // players have already been stopped by this point.
                if (!GigyaUtils.isLogin()) {
                    RegisterAdvActivity_.intent(context).start();
                } else {
                    // At most one in-app player is closed. VodPlayer is preferred, and LivePlayer
                    // is closed only when the application holds no VodPlayer.
                    RTVEAudioApp app = ((RTVEAudioApp) context.getApplicationContext());
                    if (app != null && app.getVodPlayer() != null)
                        app.getVodPlayer().clickClose();
                    else if (app != null && app.getLivePlayer() != null)
                        app.getLivePlayer().clickClose();
                    try {
                        // Event bus failures are ignored so they cannot block the launch that
                        // follows.
                        EventBus.getDefault().post(new VideoPrevEvent(1));
                    } catch (Exception ignored) {
                    }
                    // No data goes into the intent itself. The program, seasons and video are
                    // passed through these static setters, which are all called before the
                    // activity starts.
                    VodPlayer.setProgram(program);
                    VodPlayer.setSeasonSelected(seasonSelected);
                    VodPlayer.setSeasons(seasons);
                    // Sin playlist para el programa 61150 ni para el subtipo 130734
                    if ((program == null || program.getId() == null || !program.getId().equals("61150")) &&
                            (program == null || program.getSubType() == null || 130734 != program.getSubType().getId())) {
                        // Reached when program is null, or is neither id 61150 nor of subtype
                        // 130734. For example, program id "61150" fails the first test, so this
                        // launch calls neither playlist setter.
                        VodPlayer.setPlaylist(playList);
                        VodPlayer.setPlayListType(playListType);
                    }
                    VodPlayer.setVideo(video);
                    VodPlayer_.intent(context).start();
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Starts live video on the main thread after the login check. An item of type "peticion" is
     * first resolved over the network and may turn out to be audio, in which case it goes to
     * launchLiveAudio instead of LivePlayer.
     */
    public static void launchLiveVideo(Context context, Item live, List<Item> playIist, boolean isFromInit) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                //Todos los directos son registered, si en la estructura el isLogin está a true
                if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().isLogin() && !GigyaUtils.isLogin()) {
                    // When the structure marks live content as needing login and the user has no
                    // Gigya session, only the registration screen opens, and no player is stopped.
                    RegisterAdvActivity_.intent(context).start();
                } else {
                    //Detenemos los reproductores
                    if (MainActivity.getLiveAudioPlayerService() != null && MainActivity.getLiveAudioPlayerService().getBinder() != null)
                        MainActivity.getLiveAudioPlayerService().getBinder().destroy();
                    if (MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null)
                        MainActivity.getVodAudioPlayerService().getBinder().setHistoric(true, null);
                    RTVEAudioApp app = ((RTVEAudioApp) context.getApplicationContext());
                    if (app != null && app.getVodPlayer() != null)
                        app.getVodPlayer().clickClose();
                    else if (app != null && app.getLivePlayer() != null)
                        app.getLivePlayer().clickClose();
                    try {
                        EventBus.getDefault().post(new VideoPrevEvent(1));
                    } catch (Exception ignored) {
                    }
                    // Other types, and a null type, go straight to LivePlayer in the else branch.
                    if (live.getTipo() != null && live.getTipo().equals("peticion")) {
                        new Thread(() -> {
                            ((BaseActivity) context).showIndeterminateProgressDialog(true);
                            // Runs on a plain new thread. Only the first returned multimedia item
                            // decides the player; a null or empty list leaves finalItem null, so
                            // the video player is used.
                            List<Item> itemArrayList = Calls.getMultimedias(live.getIdAsset());
                            Item item = null;
                            if (itemArrayList != null && !itemArrayList.isEmpty())
                                item = itemArrayList.get(0);
                            ((BaseActivity) context).showIndeterminateProgressDialog(false);
                            Item finalItem = item;
                            // The player choice and the activity start are posted back to the main
                            // looper.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                try {
                                    // Audio content is launched with transcription and from-start
                                    // both off, and the playlist and isFromInit given to this
                                    // method are not forwarded.
                                    if (finalItem != null && finalItem.getContentType() != null && finalItem.getContentType().equals("audio")) {
                                        launchLiveAudio(context, live, false, false);
                                    } else {
                                        LivePlayer.setLive(live);
                                        LivePlayer.setPlaylist(playIist);
                                        LivePlayer.setViewFromInit(isFromInit);
                                        LivePlayer_.intent(context).start();
                                    }
                                } catch (Exception ignored) {
                                }
                            });
                        }).start();
                    } else {
                        // These are the same three setters as in the "peticion" path, called
                        // before the LivePlayer activity is started.
                        LivePlayer.setLive(live);
                        LivePlayer.setPlaylist(playIist);
                        LivePlayer.setViewFromInit(isFromInit);
                        LivePlayer_.intent(context).start();
                    }
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Starts a live radio stream through the live audio service, from the callback given to
     * checkNotificationPermission. Saved provincial data can rewrite the item before the
     * from-start URL is looked up and playback is prepared.
     */
    public static void launchLiveAudio(Context context, Item live, boolean isTranscripLive, boolean isFromInit) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                BaseActivity baseActivity = (BaseActivity) context;
                baseActivity.checkNotificationPermission(() -> {
                    try {
                        //Todos los directos son registered, si en la estructura el isLogin está a true
                        if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().isLogin() && !GigyaUtils.isLogin()) {
                            RegisterAdvActivity_.intent(context).start();
                        } else if (MainActivity.getLiveAudioPlayerService() != null && MainActivity.getLiveAudioPlayerService().getBinder() != null) {
                            // Unlike the video launchers, this path keeps the live audio service
                            // and stops only on-demand audio and the in-app players. Nothing runs
                            // if that service or its binder is null.
                            live.setTranscriptionSelected(isTranscripLive);
                            live.setFromInitSelected(isFromInit);
                            RTVEAudioApp app = ((RTVEAudioApp) context.getApplicationContext());
                            if (app != null && app.getVodPlayer() != null)
                                app.getVodPlayer().clickClose();
                            else if (app != null && app.getLivePlayer() != null)
                                app.getLivePlayer().clickClose();
                            if (MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null)
                                MainActivity.getVodAudioPlayerService().getBinder().setHistoric(true, null);
                            // Reads the saved radio choice from Storo. When it holds a provincial
                            // entry and the item has an E code, provincial values replace those of
                            // the item.
                            LiveRadioSaveObj liveRadioSaveObj = Storo.get("es.sytenex.playradio.live_radio_save_obj_key", LiveRadioSaveObj.class).execute();
                            if (liveRadioSaveObj != null && liveRadioSaveObj.getProvincial() != null && live.getE() != null) {
                                // R1 takes only the provincial asset id, and R5 takes both the
                                // asset id and the title. For any other non-null E code, and for
                                // these two, the name is still replaced below.
                                if (live.getE().equals("R1")) {
                                    live.setIdAsset(liveRadioSaveObj.getProvincial().getIdAssetR1());
                                } else if (live.getE().equals("R5")) {
                                    live.setIdAsset(liveRadioSaveObj.getProvincial().getIdAssetR5());
                                    live.setTitulo(liveRadioSaveObj.getProvincial().getTitleR5());
                                }
                                live.setName(liveRadioSaveObj.getProvincial().getName());
                            }
                            // Continues on a background executor, where the call to the service is
                            // made.
                            prepareHearFromInitUrlAndLaunchLiveAudio(context, live);
                        }
                    } catch (Exception ignored) {
                    }
                });
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Works out a listen-from-the-start URL when the item has both a radio URL and a startover
     * prefix. It then asks the live audio service to prepare the item on the main looper, unless
     * an exception stops the task first.
     */
    private static void prepareHearFromInitUrlAndLaunchLiveAudio(Context context, Item live) {
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                try {
                    String urlWithoutFromInitUrl = live.getUrlRadio();
                    String fromInitUrl = live.getStartover();
                    // If either URL is null or empty, the search is skipped and the from-start
                    // fields of the item stay as they were.
                    if (urlWithoutFromInitUrl != null && !urlWithoutFromInitUrl.isEmpty() &&
                            fromInitUrl != null && !fromInitUrl.isEmpty()) {
                        ((BaseActivity) context).showIndeterminateProgressDialog(true);
                        // Today's schedule is read from the channel URL with "ahora-sig" swapped
                        // for "hoy"; a URL without that text is used unchanged.
                        String todayUrlChannel = urlWithoutFromInitUrl.replace("ahora-sig", "hoy");
                        NowNext nowNext = Calls.getNowNext(todayUrlChannel);
                        String hearFromInitUrlFounded = null;
                        // Only the first emission is examined; an empty emission list leaves no
                        // candidate.
                        if (nowNext != null && nowNext.getEmisiones() != null && !nowNext.getEmisiones().isEmpty() && nowNext.getEmisiones().get(0).getProgramas() != null && nowNext.getEmisiones().get(0).getProgramas().getItems() != null && !nowNext.getEmisiones().get(0).getProgramas().getItems().isEmpty()) {
                            // Pass one: the first current programme with a non-empty id other than
                            // "1750" and a non-empty sgce wins. For example, prefix "base/" and
                            // sgce "123" give "base/123.m3u8".
                            for (int i = 0; i < nowNext.getEmisiones().get(0).getProgramas().getItems().size() && hearFromInitUrlFounded == null; i++) {
                                Item programToVerify = nowNext.getEmisiones().get(0).getProgramas().getItems().get(i);
                                if (programToVerify.isNow() && programToVerify.getId() != null && !programToVerify.getId().isEmpty() &&
                                        programToVerify.getSgce() != null && !programToVerify.getSgce().isEmpty() && !programToVerify.getId().equals("1750"))
                                    hearFromInitUrlFounded = fromInitUrl + programToVerify.getSgce() + ".m3u8";
                            }
                            if (hearFromInitUrlFounded == null) {
                                // Pass two looks only at index 0, because of the i == 0 test. If
                                // the first programme is current but has a null or empty id or id
                                // "1750", the prefix gets "_RADIO_" replaced by "_dvr" plus
                                // ".m3u8"; "chan_RADIO_" gives "chan_dvr.m3u8".
                                for (int i = 0; i < nowNext.getEmisiones().get(0).getProgramas().getItems().size() && hearFromInitUrlFounded == null; i++) {
                                    Item programToVerify = nowNext.getEmisiones().get(0).getProgramas().getItems().get(i);
                                    if (programToVerify.isNow() && (programToVerify.getId() == null || programToVerify.getId().isEmpty() || programToVerify.getId().equals("1750")) && i == 0)
                                        hearFromInitUrlFounded = fromInitUrl.replace("_RADIO_", "_dvr") + ".m3u8";
                                }
                            }
                            if (hearFromInitUrlFounded == null) {
                                // Pass three: for a current programme without a usable id, the
                                // programmes before it are scanned and their sgce is used instead.
                                for (int i = 0; i < nowNext.getEmisiones().get(0).getProgramas().getItems().size() && hearFromInitUrlFounded == null; i++) {
                                    Item programToVerify = nowNext.getEmisiones().get(0).getProgramas().getItems().get(i);
                                    if (programToVerify.isNow() && (programToVerify.getId() == null || programToVerify.getId().isEmpty() || programToVerify.getId().equals("1750"))) {
                                        // This inner loop does not stop at a match, so the last
                                        // qualifying earlier programme wins, and its isNow flag is
                                        // not checked. For a current item at index 3 with usable
                                        // items at 0 and 2, item 2 supplies the sgce.
                                        for (int j = 0; j < i; j++) {
                                            Item programToVerify2 = nowNext.getEmisiones().get(0).getProgramas().getItems().get(j);
                                            if (programToVerify2.getId() != null && !programToVerify2.getId().isEmpty() && !programToVerify2.getId().equals("1750") && programToVerify2.getSgce() != null && !programToVerify2.getSgce().isEmpty())
                                                hearFromInitUrlFounded = fromInitUrl + programToVerify2.getSgce() + ".m3u8";
                                        }
                                    }
                                }
                            }
                        }
                        // With no candidate, the from-start option is turned off on the item.
                        if (hearFromInitUrlFounded == null) {
                            live.setFromInitSelected(false);
                            live.setFromInitUrlFounded(null);
                        } else {
                            // The candidate is checked with a request. Any code other than 200
                            // replaces it with the "_dvr" form, which is stored without being
                            // checked.
                            if (Calls.getUrlResponseCode(hearFromInitUrlFounded) != 200)
                                hearFromInitUrlFounded = fromInitUrl.replace("_RADIO_", "_dvr") + ".m3u8";
                            live.setFromInitUrlFounded(hearFromInitUrlFounded);
                        }
                        ((BaseActivity) context).showIndeterminateProgressDialog(false);
                    }
                    // Runs whether or not a from-start URL was found. A null service or binder
                    // throws inside the try, and then nothing plays.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            MainActivity.getLiveAudioPlayerService().getBinder().prepareStatsAndPrepareAudio(live);
                        } catch (Exception ignored) {
                        }
                    });
                } catch (Exception ignored) {
                    ((BaseActivity) context).showIndeterminateProgressDialog(false);
                }
            });
            executor.shutdown();
        } catch (Exception ignored) {
        }
    }

    /**
     * Plays the saved auto-play station, if one exists, by finding it in the live radio list and
     * passing it to launchLiveAudio.
     */
    public static void launchAutoPlayLiveAudio(Context context) {
        // Both conditions are required, and autoplay counts as off when the preference was never
        // set.
        if (Storo.contains("es.sytenex.playradio.live_radio_save_obj_key") && PreferencesManager.getBoolean("es.sytenex.playradio.live_radio_autoplay_key", false)) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                try {
                    // Any missing link in the structure chain makes the request URL an empty
                    // string instead of throwing here.
                    Api api = Calls.getApi(EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null &&
                            EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                            EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio() != null &&
                            EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent() != null ?
                            EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent() : "");
                    LiveRadioSaveObj liveRadioSaveObj = Storo.get("es.sytenex.playradio.live_radio_save_obj_key", LiveRadioSaveObj.class).execute();
                    Item live = null;
                    if (api != null && liveRadioSaveObj != null)
                        for (int i = 0; i < api.getPage().getItems().size(); i++) {
                            // The loop never breaks, so when several items share an idAsset the
                            // last one is used; a null page or item list throws and is ignored.
                            Item itemValue = api.getPage().getItems().get(i);
                            if (itemValue.getIdAsset() != null && liveRadioSaveObj.getAutoPlaySintoniaId() != null && itemValue.getIdAsset().equals(liveRadioSaveObj.getAutoPlaySintoniaId()))
                                live = itemValue;
                        }
                    // launchLiveAudio posts its work to the main looper, so it can be called from
                    // this executor thread.
                    if (live != null) {
                        launchLiveAudio(context, live, false, false);
                    }
                } catch (Exception ignored) {
                }
            });
            executor.shutdown();
        }
    }

    /**
     * Starts on-demand audio through the on-demand audio service, after the notification
     * permission callback and the login check. The actual start waits until the service reports
     * back from setHistoric.
     */
    public static void launchVodAudio(Context context, Item audio, List<Item> audioList, boolean isFromItem, boolean isTranscripVod) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                BaseActivity baseActivity = (BaseActivity) context;
                baseActivity.checkNotificationPermission(() -> {
                    try {
                        //Todos los vod están registered, si en la estructura el isLogin está a true
                        if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().isLogin() && !GigyaUtils.isLogin()) {
                            RegisterAdvActivity_.intent(context).start();
                        } else if (MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null) {
                            // The remaining steps run in onSetHistoric and go ahead whether
                            // succesful is true or false. Nothing happens if the service or its
                            // binder is null.
                            MainActivity.getVodAudioPlayerService().getBinder().setHistoric(false, new VodAudioPlayerOpListener() {
                                @Override
                                public void onSetHistoric(boolean succesful) {
                                    // The other players are stopped only now, after the historic
                                    // step, and the live audio service is destroyed before
                                    // getGigyaAccountAndPrepareVod is called.
                                    audio.setTranscriptionSelected(isTranscripVod);
                                    RTVEAudioApp app = ((RTVEAudioApp) context.getApplicationContext());
                                    if (app != null && app.getVodPlayer() != null)
                                        app.getVodPlayer().clickClose();
                                    else if (app != null && app.getLivePlayer() != null)
                                        app.getLivePlayer().clickClose();
                                    //Detenemos el servicio live
                                    if (MainActivity.getLiveAudioPlayerService() != null && MainActivity.getLiveAudioPlayerService().getBinder() != null)
                                        MainActivity.getLiveAudioPlayerService().getBinder().destroy();
                                    //LLamamos al método de reproducción
                                    MainActivity.getVodAudioPlayerService().getBinder().getGigyaAccountAndPrepareVod(audio, audioList, isFromItem);
                                }

                                // Nothing is done when this callback fires.
                                @Override
                                public void onDestroy() {
                                }
                            });
                        }
                    } catch (Exception ignored) {
                    }
                });
            } catch (Exception ignored) {
            }
        });
    }


}
