package es.sytenex.playradio.Service;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.ApiObject.Gigya.SetHistoricBody;
import es.sytenex.playradio.ApiObject.Stats.Stats;
import es.sytenex.playradio.Comparator.ItemDateOfEmissionDescComparator;
import es.sytenex.playradio.CustomObject.PlayerTrack;
import es.sytenex.playradio.Database.Tables.LocalKeepHear;
import es.sytenex.playradio.Database.Tables.PodcastDownloaded;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener;
import es.sytenex.playradio.Listener.VodAudioPlayerOpListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Singleton.AdobeHeartBeatSingleton;
import es.sytenex.playradio.Singleton.ConvivaAnalyticsSingleton;
import es.sytenex.playradio.Singleton.VodAudioNotificationSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.LocalKeepHearUtils;
import es.sytenex.playradio.Util.PodcastDownloadedUtils;
import es.sytenex.playradio.Util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binder del servicio asociado al player de audio
 *
 * Esta clase permite ejecutar todas las funcionalidades disponibles en el servicio desde las vistas
 */

public class VodAudioPlayerBinder extends Binder implements Player.Listener, MediaHeartbeat.MediaHeartbeatDelegate, AdEvent.AdEventListener {

    /* Servicio para invocar los métodos correspondientes a las llamadas */
    private VodAudioPlayerService mService;

    /* Contexto de la aplicación */
    private Context mContext;

    /* VOD actual */
    private Item mVod;
    /* Programa actual del VOD */
    private Item mProgram;
    /* Playlist del player que nos permite pasar a la siguiente o anterior */
    private List<Item> mPlaylist;
    /* Indica si se debe ordenar la playlist */
    private boolean mSortPlaylist;
    /* URL del audio que se está reproduciendo */
    private String mLastAudioUrl;
    /* Milisegundos escuchados anteriormente por el usuario de este audio */
    private int mLastSeguirEscuchando;
    /* Track de los subtítulos del audio actual */
    private PlayerTrack mCurrentSubtitlesTrack;
    /* Player de audio manejado con ExoPlayer */
    private ExoPlayer mPlayer;
    /* Control ads de google */
    private ImaAdsLoader mAdsLoader;
    /* Indica si el player ya está completamente cargado */
    private boolean isPlayerLoaded;
    /* Indica el track selector obtenido desde el player de audio */
    private DefaultTrackSelector mTrackSelector;
    /* MediaSession desde donde vamos a reproducir el vídeo y obtener el estado */
    private MediaSessionCompat mSession;
    /* MediaSessionConnector que está llegando al player para escuchar intents y atributos */
    private MediaSessionConnector mSessionConnector;
    /* Última velocidad seteada del player de audio */
    private float mPlayerPlaybackSpeed = 1;

    /* Config del último MediaHeartBeat lanzado */
    private MediaHeartbeatConfig mLastMediaHeartbeatConfig;
    /* Último mediaheartbeat que se ha lanzado en el player */
    private MediaHeartbeat mLastMediaHeartBeat;
    /* Último MediaObject creado para enviar siguiente el play */
    private MediaObject mLastMediaInfo;
    /* Último MediaMetaData creado para enviar siguiente el play */
    private HashMap<String, String> mLastVideoMetadata;

    /* Indica si se está ejecutando un setHistoric */
    private boolean isExecuteSetHistoric = false;

    /* Handler para controlar el progreso de audio */
    private Handler mProgressHandler;
    /* Runnable para controlar el progreso de audio */
    private Runnable mProgressRunnable;
    /* Progreso del player */
    private long mPlayerProgress;

    /* Listados de listeners registrados */
    private List<IOnAudioPlayerStatusListener> mListenersRegistered;

    /**
     * The service is kept so views can reach it through getService.
     */
    public VodAudioPlayerBinder(VodAudioPlayerService service){
        mService = service;
    }

    /**
     * Nos permite establecer un contexto para que se pueda ejecutar diálogos etc
     *
     * @param context Contexto de donde se ejecuta
     */

    public void setContext(Context context) {
        // Must be a BaseActivity: dialogs and the progress indicator cast it to one.
        mContext = context;
    }

    /**
     * Nos permite obtener una cuenta Gigya si la hubiera
     *
     * @param vod Vod que vamos a reproducir
     */

    public void getGigyaAccountAndPrepareVod(Item vod, List<Item> playlist, boolean sortPlaylist){

        // Reinicia el progreso del player
        mPlayerProgress = 0;

        // The token is only checked when the user is logged in and online. Success and failure
        // both go on to play.
        if(GigyaUtils.isLogin() && InternetUtils.checkInternet(mContext)){
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    prepareStatsAndPrepareAudio(vod, playlist, sortPlaylist);
                }

                @Override
                public void onError() {
                    prepareStatsAndPrepareAudio(vod, playlist, sortPlaylist);
                }
            });
        } else
            prepareStatsAndPrepareAudio(vod, playlist, sortPlaylist);

    }

    /**
     * Método para obtener las stats de un vídeo si fueran necesarias, con la información obtenida inicializa todos los
     * trackers de stats objects, si ha habido algún problema con las stats o están desactivadas simplemente continuará
     *
     * @param vod Vod que se reproducirá
     */

    private void prepareStatsAndPrepareAudio(Item vod, List<Item> playlist, boolean sortPlaylist){

        // Ejecutamos en segundo plano
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {

                Estructura estructuraManager = EstructuraManager.getEstructura();

                // Prepara las stats sólo si está activado
                if(estructuraManager != null && estructuraManager.getStats() != null && (estructuraManager.getStats().getAdobe() || estructuraManager.getStats().getConviva() )) {

                    // Stats are fetched when either Adobe or Conviva is enabled, but only the
                    // Adobe session is set up from them. Its duration is passed in seconds: a
                    // 125000 ms audio gives 125.
                    Stats audioStats = Calls.getAudioStats(vod.getId());
                    // Comprueba que tenga info para las Adobe stats
                    if (audioStats != null && estructuraManager.getStats() != null && estructuraManager.getStats().getAdobe() && audioStats.getPage() != null && audioStats.getPage().getItems() != null && !audioStats.getPage().getItems().isEmpty()
                            && audioStats.getPage().getItems().get(0).getHeartbeat() != null && audioStats.getPage().getItems().get(0).getHeartbeat().getMetadata() != null) {

                        // Crea el mediaheartbeatconfig que es el encargado de todo el resto
                        mLastMediaHeartbeatConfig = AdobeHeartBeatSingleton.getInstance().getMediaHeartbeatConfig(
                                "rtve.hb.omtrdc.net",
                                audioStats.getPage().getItems().get(0).getHeartbeat().getChannel(),
                                "2.4.1",
                                "",
                                "RTVE_Audio_Android_Player",
                                true,
                                false);

                        // Crea el objeto delegado que nos permitirá trackear los eventos de adobe
                        mLastMediaHeartBeat = AdobeHeartBeatSingleton.getInstance().getMediaHeartbeat(this, mLastMediaHeartbeatConfig);

                        // Crea el mediainfo del player
                        mLastMediaInfo = AdobeHeartBeatSingleton.getInstance().getAudioMediaInfo(TextUtils.normalize(vod.getLongTitle() != null ? vod.getLongTitle() : vod.getTitle()),
                                vod.getId(),
                                ((long) (vod.getDuration() / 1000)),
                                false);

                        // Crea el HashMap con información de la metadata
                        mLastVideoMetadata = AdobeHeartBeatSingleton.getInstance().getVODMetaData(mContext, audioStats.getPage().getItems().get(0).getHeartbeat().getMetadata());

                        // Inicia la sesión de tracking
                        AdobeHeartBeatSingleton.getInstance().trackSessionStart(mLastMediaHeartBeat, mLastMediaInfo, mLastVideoMetadata);


                    }
                }
            } catch (Exception ex){}

            // This is always posted, even when stats are disabled or failed, because the player
            // must be built on the main thread.
            new Handler(Looper.getMainLooper()).post(()-> prepareAdsAndPrepareAndPlayVideo(vod, playlist, sortPlaylist));

        });
        executor.shutdown();

    }

    /**
     * Prepara los anuncios si estuvieran habilitados para el programa, si no realiza una inicialización normal del player
     */

    private void prepareAdsAndPrepareAndPlayVideo(Item vod, List<Item> playlist, boolean sortPlaylist) {
        // Ads are requested when the adsEnabled list holds the audio's program id or the wildcard
        // "*". Any exception falls back to playing without ads.
        try {

            // Nos aseguramos que si la configuración de la app indica que el programa está soportado para publicidad se realicen los adds
            if (vod.getProgramIdByProgramRef() != null && EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null
                    && EstructuraManager.getEstructura().getAppMode().getSecciones().getAdsEnabled() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getAdsEnabled().contains(vod.getProgramIdByProgramRef())
                    || (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null
                    && EstructuraManager.getEstructura().getAppMode().getSecciones().getAdsEnabled() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getAdsEnabled().contains("*"))) {

                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {

                    try {
                        String smartUrlTag = null;

                        // De esta forma nos aseguramos que llamará en background a la URL de las ADs, si la llamada falla simplemente no habrá ads
                        Api publicidad = Calls.getPublicidad(vod.getId());
                        if (publicidad != null) {
                            // If several Preroll items exist, the last one wins. A null page
                            // throws, and the catch below plays without ads.
                            for (Item publiItem : publicidad.getPage().getItems()) {
                                if (publiItem.getUrl() != null && publiItem.getType() != null && publiItem.getType().getName() != null && "Preroll".equals(publiItem.getType().getName())) {
                                    // Rewrites the protocol-relative ad host to an https host so
                                    // the IMA loader gets an absolute URL.
                                    smartUrlTag = publiItem.getUrl().replace("//www8.smartadserver.com", "https://videoapi.smartadserver.com");
                                }
                            }
                        }

                        String finalSmartUrlTag = smartUrlTag;

                        // The post is nested, so prepareAndPlayVod runs one main-loop pass after
                        // everything already queued.
                        new Handler(Looper.getMainLooper()).post(()-> new Handler(Looper.getMainLooper()).post(()-> prepareAndPlayVod(vod, playlist, sortPlaylist, finalSmartUrlTag)));

                    } catch (Exception e) {
                        // Siguen sin haber anuncios si falla la llamada
                        new Handler(Looper.getMainLooper()).post(()-> prepareAndPlayVod(vod, playlist, sortPlaylist, null));
                    }

                });
                executor.shutdown();

            } else {
                // Prepara el player y lo ejecuta para el vod seleccionado sin anuncios
                prepareAndPlayVod(vod, playlist, sortPlaylist, null);
            }
        }catch(Exception ex){
            // Prepara el player y lo ejecuta para el vod seleccionado sin anuncios
            prepareAndPlayVod(vod, playlist, sortPlaylist, null);
        }
    }

    /**
     * Prepara el player y lo ejecuta para el vod seleccionado
     */

    private void prepareAndPlayVod(Item vod, List<Item> playlist, boolean sortPlaylist, String publiUrl){

        try {

            mCurrentSubtitlesTrack = null;

            isPlayerLoaded = false;

            mSortPlaylist = sortPlaylist;

            // Liberamos todos los recursos del player
            ConvivaAnalyticsSingleton.getInstance().release();
            // The previous player and session are released before new ones are built, so two
            // players never play at once.
            if (mPlayer != null)
                mPlayer.release();
            if (mAdsLoader != null)
                mAdsLoader.release();
            if (mSession != null)
                mSession.release();
            // Reset here so a failed resume lookup cannot carry the previous audio's position into
            // this one.
            mLastSeguirEscuchando = 0;

            // Destruye el player de audio de notificación si existiera
            VodAudioNotificationSingleton.getInstance().destroy(mContext);

            // Database and network calls run off the main thread. mContext must be a BaseActivity;
            // otherwise the cast throws and the error dialog is shown.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {

                try {

                    ((BaseActivity) mContext).showIndeterminateProgressDialog(true);

                    // Obtenemos por si tiene algún podcast descargado
                    PodcastDownloaded vodDownloaded = PodcastDownloadedUtils.getPodcastDastabaseItem(mContext, vod.getId());

                    // Si existiera uno descargado creamos un data source con el path local, si no simplemente crea el datasource desde internet
                    if (vodDownloaded != null) {
                        // Pone el is hear a true ya que está siendo reproducido
                        vodDownloaded.setIsHear(true);
                        // Actualiza el podcast
                        PodcastDownloadedUtils.updatePodcastDatabaseItem(mContext, vodDownloaded);

                        // A downloaded podcast plays from its local file instead of the network
                        // URL.
                        mLastAudioUrl = PodcastDownloadedUtils.getPodcastDownloadedFilePath(mContext, vodDownloaded.getItemId());

                        mVod = vodDownloaded.getItemFromThis();

                        // The playlist is copied so that later sorting never reorders the caller's
                        // list. If the playlist is null or empty, mPlaylist later becomes an
                        // immutable one-item list of vod. Next or previous on it then throws, and
                        // the player is finalized.
                        mPlaylist = playlist != null ? new ArrayList<>(playlist) : null;

                        // For downloaded items, the program only carries its title.
                        mProgram = new Item();
                        mProgram.setTitle(vodDownloaded.getProgramTitle());

                    } else {
                        String suffix = ".m3u8";

                        // Si la estructura indica audio en mp3
                        if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().isAodMp3())
                            suffix = ".mp3";

                        // The stream URL is built from the id, using .m3u8 unless the structure
                        // asks for mp3.
                        mLastAudioUrl = String.format("https://ztnr.sytenex.es/ztnr/%s" + suffix, vod.getId());

                        // Cargamos metadatos de audio
                        mVod = Calls.getAudio(vod.getId());
                        // If getAudio returns null, this line throws and ends in the error dialog.
                        // The transcription flag is copied from the caller's item because the
                        // fetched one does not carry it.
                        mVod.setTranscriptionSelected(vod.isTranscriptionSelected());
                        mPlaylist = playlist != null ?  new ArrayList<>(playlist) : null;

                        // Cargamos el objeto programa de este audio
                        mProgram = Calls.getProgram(mVod.getProgramIdByProgramRef());
                    }

                    // Milisegundos escuchados por el usuario en este audio si hubiera y si es usuario Gigya
                    if (mVod != null && GigyaUtils.isLogin()) {

                        // Si hay internet
                        if (InternetUtils.checkInternet(mContext)) {

                            // Online, the resume point comes from the server. Offline, it comes
                            // from the local keep-hear table, which setHistoric fills in seconds;
                            // both are multiplied by 1000 to get ms.
                            Api hearVodId = Calls.resumeHistoricId(vod.getId());

                            // The server reports progress in seconds and it is stored here in ms,
                            // so 754.5 becomes 754500. This assumes the page has at least one
                            // item; an empty list throws, and the outer catch shows the error
                            // dialog.
                            mLastSeguirEscuchando = hearVodId != null && hearVodId.getPage().getItems().get(0).getMediaStatus() != null
                                    ? (int) (hearVodId.getPage().getItems().get(0).getMediaStatus().getProgress() * 1000f) : 0;
                        } else {
                            // Obtiene el local keep hear
                            LocalKeepHear localKeepHear = LocalKeepHearUtils.getLocalKeepHearByAudioId(mContext, vod.getId());
                            // Si existiera obtenemos el último porcentaje
                            if (localKeepHear != null)
                                mLastSeguirEscuchando = (int) (localKeepHear.getProgress() * 1000L);
                        }

                    }

                    // ExoPlayer, the session and the handlers must be created on the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> {

                        try {

                            // Without metadata or a URL, nothing is built and the error dialog is
                            // shown.
                            if (mVod != null && mLastAudioUrl != null) {
                                ConvivaAnalyticsSingleton.getInstance().initConvivaAnalytics(mContext.getApplicationContext());

                                // In ExoPlayer's order these are: 1000 ms buffered before
                                // switching quality up, 25000 ms before switching down, 25000 ms
                                // kept after a discard, and 0.7 of the estimated bandwidth used.
                                AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(1000, 25000, 25000, 0.7f);
                                mTrackSelector = new DefaultTrackSelector(mContext, trackSelectionFactory);

                                // The ads loader exists before the player but is attached to it
                                // afterwards with setPlayer. IMA requires this before the player
                                // is prepared.
                                mAdsLoader = new ImaAdsLoader.Builder(mContext).setAdEventListener(this).build();
                                DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(mContext);
                                DefaultMediaSourceFactory defaultMediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

                                // The HTTP source allows redirects between http and https and
                                // gives up after 8 s on connect or read.
                                DefaultMediaSourceFactory mediaSourceFactory = defaultMediaSourceFactory
                                        .setDataSourceFactory(
                                                new DefaultHttpDataSource.Factory()
                                                        .setUserAgent(com.google.android.exoplayer2.util.Util.getUserAgent(mContext, mContext.getString(R.string.app_name)))
                                                        .setAllowCrossProtocolRedirects(true)
                                                        .setConnectTimeoutMs(8000)
                                                        .setReadTimeoutMs(8000))
                                        .setLocalAdInsertionComponents(arg -> mAdsLoader, new PlayerView(mContext));

                                // Si no es un podcast descargado usa el factory de MediaSource con soporte de anuncios
                                if (vodDownloaded == null)
                                    mPlayer = new ExoPlayer.Builder(mContext).setTrackSelector(mTrackSelector).setMediaSourceFactory(mediaSourceFactory).build();
                                else
                                    mPlayer = new ExoPlayer.Builder(mContext).setTrackSelector(mTrackSelector).build();

                                mAdsLoader.setPlayer(mPlayer);

                                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                        .setUsage(1)
                                        .setContentType(2)
                                        .build();
                                // Passing true lets the player pause or duck when another app
                                // takes audio focus.
                                mPlayer.setAudioAttributes(audioAttributes, true);

                                ConvivaAnalyticsSingleton.getInstance().buildVideoAnalytics(mContext.getApplicationContext(), mPlayer);

                                // This binder receives the state, error and cue callbacks below.
                                mPlayer.addListener(this);

                                // Crea la sesión
                                mSession = new MediaSessionCompat(mContext, "RTVE_PLAY_AUDIOMS");

                                MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
                                // The title reads "Program - Episode", or only the episode title
                                // when there is no program info.
                                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, (mVod.getProgramInfo() != null ? mVod.getProgramInfo().getTitle() + " - " : "") + mVod.getTitle());
                                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, (mVod.getProgramInfo() != null ? mVod.getProgramInfo().getTitle() + " - " : "") + mVod.getTitle());
                                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, TextUtils.stripHtml(mVod.getDescription()));
                                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, String.format("http://img.sytenex.es/a/%s", vod.getId()));
                                mSession.setMetadata(metadataBuilder.build());

                                // Y el connector que va a salir el session player
                                mSessionConnector = new MediaSessionConnector(mSession);
                                // The connector lets system media controls and headset buttons
                                // drive mPlayer.
                                mSessionConnector.setPlayer(mPlayer);

                                ConvivaAnalyticsSingleton.getInstance().reportPlaybackRequested(mContext.getApplicationContext(), mLastAudioUrl, mVod, false, true);

                                // Build the media item.
                                MediaItem mediaItem = new MediaItem.Builder().setUri(mLastAudioUrl)
                                        .setAdsConfiguration(publiUrl != null && !publiUrl.isEmpty() ? new MediaItem.AdsConfiguration.Builder(Uri.parse(publiUrl)).build() : null).build();

                                // playWhenReady is set before prepare so playback starts as soon
                                // as the player reaches READY.
                                mPlayer.setPlayWhenReady(true);
                                // Prepare the player with the source.
                                mPlayer.setMediaItem(mediaItem);

                                // Establece la velocidad por defecto
                                notifyPlaybackSpeed(1f);

                                // The stored speed is reset to 1 just before this, matching the
                                // new player's default.
                                mPlayer.prepare();

                                // Prepara el audio notification player
                                VodAudioNotificationSingleton.getInstance().createVodAudioNotification(mContext, mVod, mProgram);

                                // Si venía la playlist la asigna
                                if (playlist != null && !playlist.isEmpty()) {

                                    // Ordenamos la playlist por fecha si fuera necesario
                                    if (mProgram != null && mPlaylist != null && sortPlaylist && !mProgram.isOutOfEmission())
                                        Collections.sort(mPlaylist, new ItemDateOfEmissionDescComparator());
                                } else
                                    mPlaylist = Collections.singletonList(vod);

                                // Nos aseguramos que ponga bien los botones
                                notifyRefreshInfoVod(mVod, mProgram, mPlaylist);

                                // Handler para notificar progreso de player a los listeners
                                if (mProgressHandler != null && mProgressRunnable != null)
                                    mProgressHandler.removeCallbacks(mProgressRunnable);
                                mProgressHandler = new Handler(Looper.getMainLooper());
                                // Reposts itself every 1000 ms while mProgressHandler is not null.
                                // mPlayerProgress is kept in seconds for Adobe, and the buffered
                                // percentage is 0 to 100.
                                mProgressRunnable = () -> {
                                    if (mPlayer != null) {
                                        mPlayerProgress = mPlayer.getCurrentPosition() / 1000;
                                        notifyProgress((int) mPlayer.getCurrentPosition(), mPlayer.getBufferedPercentage(), (int) mPlayer.getDuration());
                                    }
                                    if (mProgressHandler != null)
                                        mProgressHandler.postDelayed(mProgressRunnable, 1000L);
                                };
                                mProgressHandler.postDelayed(mProgressRunnable, 1000L);


                            } else
                                showAudioErrorAndDestroy();
                        } catch (Exception exe) {
                            // Any failure while building the player ends in the same error dialog.
                            showAudioErrorAndDestroy();
                        }
                    });
                } catch (Exception ex) {
                    showAudioErrorAndDestroy();
                }
            });
            executor.shutdown();
        } catch (Exception ex) {
            showAudioErrorAndDestroy();
        }

    }

    /**
     * Destruye el player actual si hubiera uno ejecutándose así como la notificación si la hubiera
     * @param listener Listener opcional para registrar cuando se destruya
     */

    public void destroy(VodAudioPlayerOpListener listener) {

        try {
            // Always runs later on the main thread, so listener.onDestroy is called
            // asynchronously, after this method returns.
            new Handler(Looper.getMainLooper()).post(() -> {

                try {
                    ConvivaAnalyticsSingleton.getInstance().release();

                    // The Adobe session is ended before the fields it relies on are cleared.
                    AdobeHeartBeatSingleton.getInstance().trackSessionEnd(mLastMediaHeartBeat);

                    mVod = null;
                    mProgram = null;
                    mPlaylist = null;
                    mSortPlaylist = false;
                    mLastAudioUrl = null;
                    mLastSeguirEscuchando = 0;
                    mCurrentSubtitlesTrack = null;

                    if (mPlayer != null) {
                        mPlayer.release();
                        mPlayer = null;
                    }

                    if(mAdsLoader != null){
                        mAdsLoader.release();
                        mAdsLoader = null;
                    }

                    if (mSession != null)
                        mSession.release();

                    // Detenemos también el progreso
                    if(mProgressHandler != null && mProgressRunnable != null) {
                        // Removing the callback and nulling the handler stops the progress chain,
                        // since the runnable only reposts while mProgressHandler is set.
                        mProgressHandler.removeCallbacks(mProgressRunnable);
                        mProgressHandler = null;
                        mProgressRunnable = null;
                    }

                    // Destruye el player de audio de notificación si existiera
                    VodAudioNotificationSingleton.getInstance().destroy(mContext);

                    // Notifica a todos los listeners
                    notifyDestroyListeners();

                    // Notifica también el listener si no hubiera null
                    if(listener != null)
                        listener.onDestroy();

                } catch (Exception exe) {}
            });

        } catch (Exception ex) {}
    }

    /**
     * Envía el setHistoric a Gigya, en caso de que no realice el servicio salta directamente al player vacío
     * @param finalizePlayer Finaliza todo el player si la operación fue realizada con éxito
     * @param opListener Listener opcional para registrar cuando se destruya
     */

    public void setHistoric(boolean finalizePlayer, VodAudioPlayerOpListener opListener){

        // Si no estuviera ya ejecutándose
        if(!isExecuteSetHistoric) {
            // While a history update is in flight, further calls return at once and never call
            // their listener.
            try {
                // Si existiera el mVod
                if (mVod != null) {

                    // Si el player ha avanzado y el usuario está logueado, realiza el setHistoric
                    if (mPlayer != null && mPlayer.getCurrentPosition() > 0 && GigyaUtils.isLogin()) {

                        // The flag is set before the async work and cleared in each completion
                        // path.
                        isExecuteSetHistoric = true;

                        // Si hay internet realiza el setHistoric
                        if (InternetUtils.checkInternet(mContext)) {
                            // The id token is checked or refreshed before sending. A token failure
                            // goes to onError.
                            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                                @Override
                                public void onSuccess() {

                                    try {
                                        SetHistoricBody setHistoricBody = new SetHistoricBody();

                                        setHistoricBody.setCmsId(mVod.getId());
                                        // Duration and progress are sent in whole seconds, so
                                        // 95500 ms becomes 95.
                                        setHistoricBody.setDuration(mPlayer.getDuration() / 1000);
                                        setHistoricBody.setProgress(mPlayer.getCurrentPosition() / 1000);
                                        setHistoricBody.setTipology("audio".toUpperCase());
                                        setHistoricBody.setPaidContent(mVod.isPaidContent());
                                        setHistoricBody.setSessionId(DeviceUtils.getDeviceId(mContext, false));

                                        // The network call runs off the main thread. mContext must
                                        // be a BaseActivity for the preloader cast.
                                        ExecutorService executor = Executors.newSingleThreadExecutor();
                                        executor.execute(() -> {

                                            try {

                                                // Ejecuta un preloader
                                                ((BaseActivity) mContext).showIndeterminateProgressDialog(true);

                                                // Si hay internet intenta realizar el setHistoric, en segundo plano y con cuidado de errores y excepciones
                                                try {
                                                    // A failed send is swallowed, so the listener below
                                                    // still receives true.
                                                    Calls.setHistoric(setHistoricBody);
                                                } catch (Exception ex) {
                                                }

                                                // Cierra el preloader
                                                ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

                                                // Refresca la activity si es el MainActivity
                                                if (mContext != null && mContext instanceof MainActivity)
                                                    ((MainActivity) mContext).callActualFragmentResume();

                                                // Destruye también el player de audio completamente
                                                if (finalizePlayer)
                                                    destroy(opListener);
                                                else if (opListener != null)
                                                    opListener.onSetHistoric(true);

                                                isExecuteSetHistoric = false;

                                            } catch (Exception exe) {
                                                isExecuteSetHistoric = false;
                                            }
                                        });
                                        executor.shutdown();
                                    } catch (Exception ex) {
                                        isExecuteSetHistoric = false;
                                    }
                                }

                                @Override
                                public void onError() {
                                    // A token failure reports false, or finalizes the player when
                                    // that was requested.
                                    if (finalizePlayer)
                                        destroy(opListener);
                                    else
                                    if (opListener != null)
                                        opListener.onSetHistoric(false);
                                    isExecuteSetHistoric = false;
                                }
                            });
                        // Sin internet
                        } else {

                            // Obtenemos por si tiene algún podcast descargado
                            PodcastDownloaded vodDownloaded = PodcastDownloadedUtils.getPodcastDastabaseItem(mContext, mVod.getId());

                            // Almacena la última posición del vídeo si tuviera alguno descargado ya que si no hubiera internet se almacenará
                            // el último porcentaje en local keep hear si se puede escuchar sin internet
                            if (vodDownloaded != null) {

                                // Offline, only downloaded audios keep a local position, stored in
                                // seconds and read back ×1000 on the next play.
                                LocalKeepHearUtils.insertOrUpdateLocalKeepHear(mContext, mVod.getId(), mPlayer.getCurrentPosition() / 1000, mPlayer.getDuration() / 1000);

                                // Destruye también el player de audio completamente
                                if (finalizePlayer)
                                    destroy(opListener);
                                else
                                if (opListener != null)
                                    opListener.onSetHistoric(true);

                                // Refresca la activity si es el MainActivity
                                if (mContext != null && mContext instanceof MainActivity)
                                    ((MainActivity) mContext).callActualFragmentResume();

                                isExecuteSetHistoric = false;
                            } else {
                                // Sin descarga no hay nada que guardar sin internet
                                isExecuteSetHistoric = false;
                                if (finalizePlayer)
                                    destroy(opListener);
                                else
                                if (opListener != null)
                                    opListener.onSetHistoric(false);
                            }
                        }
                        // Every handled path returns here.
                        return;
                    }
                }
                // Destruye también el player de audio completamente
                if (finalizePlayer)
                    destroy(opListener);
                else
                if (opListener != null)
                    opListener.onSetHistoric(false);

                // Reached when there is nothing to save: no vod, no progress, or no login. The
                // listener receives false.
                isExecuteSetHistoric = false;

            } catch (Exception ex) {
                // Destruye también el player de audio completamente
                if (finalizePlayer)
                    destroy(opListener);
                else
                if (opListener != null)
                    opListener.onSetHistoric(false);
                isExecuteSetHistoric = false;
            }
        }
    }

    /**
     * Permutas entre el play y pause del player si lo hubiera
     */

    public void permutePlayPause(){
        try{
            if(mPlayer != null) {
                // Comprobamos si está ejecutando o no
                if (mPlayer.getPlayWhenReady()) {
                    // A user pause also sends the history update.
                    pausePlayer(true);
                } else
                    playPlayer();
            }
        }catch(Exception ex){}
    }

    /**
     * Pausa el player de vod si hubiera alguno ejecutándose
     */

    private void pausePlayer(boolean autoHeight){

        // With autoHeight true, the history is sent without finalizing the player.
        try{

            // Hace el setHistoric si lo hubiera
            if(autoHeight)
                setHistoric(false, null);

            // A null mPlayer throws here and is swallowed, so callers check for the player first.
            mPlayer.setPlayWhenReady(false);

            // Notifica a todos los listeners
            notifyPauseListeners();

            // Actualiza el icono de play
            VodAudioNotificationSingleton.getInstance().updateAudioNotificationPlayStatus(mContext, false);

            // Trackea la pausa
            AdobeHeartBeatSingleton.getInstance().trackPause(mLastMediaHeartBeat);

        } catch(Exception e){}
    }

    /**
     * Play el player de vod si hubiera alguno ejecutándose
     */

    private void playPlayer(){

        try {
            mPlayer.setPlayWhenReady(true);

            // Notifica a todos los listeners
            notifyPlayListeners();

            // Actualiza el icono de play
            VodAudioNotificationSingleton.getInstance().updateAudioNotificationPlayStatus(mContext, true);

            // Trackea el play
            AdobeHeartBeatSingleton.getInstance().trackPlay(mLastMediaHeartBeat);
        }catch(Exception ex){}

    }

    /**
     * Establece la velocidad del player
     * @param playBackSpeed Nueva velocidad para establecer
     */

    public void setPlayerPlaybackSpeed(float playBackSpeed){
        // The speed is only applied and stored while a player exists.
        try {
            if(mPlayer != null) {
                mPlayer.setPlaybackSpeed(playBackSpeed);
                notifyPlaybackSpeed(playBackSpeed);
            }
        }catch(Exception ex){}
    }

    /**
     * Se mueve a una posición específica del audio actual del player
     * @param position Posición nueva para mover el audio actual
     */

    public void seekAudio(int position){

        try {
            if (mPlayer != null) {
                // position is in milliseconds.
                mPlayer.seekTo(position);
            }
        }catch(Exception ex){}
    }

    /**
     * Nos permite avanzar al siguiente VOD si la playlist fuera una de sus posiciones siguientes, hace el setHistoric del vod actual
     * y mueve al Player al siguiente vídeo
     */

    public void nextAudio() {

        try {
            // Conviva's end of playback is reported before the history update and the next
            // prepare.
            ConvivaAnalyticsSingleton.getInstance().reportPlaybackEnded();

            setHistoric(false, new VodAudioPlayerOpListener() {
                @Override
                public void onSetHistoric(boolean status) {

                    // Moves to the item after mVod. On the last item, get throws, and the catch
                    // finalizes the player.
                    try {

                        // Realiza la acción de next habitual de player si existiera playlist
                        if (mPlaylist != null && mVod != null)
                            getGigyaAccountAndPrepareVod(mPlaylist.get(mPlaylist.indexOf(mVod) + 1), mPlaylist, mSortPlaylist);

                    } catch (Exception ex) {
                        // Si falla algo finaliza el player
                        setHistoric(true, null);
                    }
                }

                @Override
                public void onDestroy() {}
            });

        }catch(Exception ex){}

    }

    /**
     * Nos permite pasar al anterior VOD si la playlist fuera una de sus posiciones anteriores, hace el setHistoric del vod actual
     * y mueve al Player al anterior vídeo
     */

    public void prevAudio() {

        try{
            ConvivaAnalyticsSingleton.getInstance().reportPlaybackEnded();

            setHistoric(false, new VodAudioPlayerOpListener() {
                @Override
                public void onSetHistoric(boolean status) {

                    // Moves to the item before mVod. On the first item, index -1 throws, and the
                    // catch finalizes the player.
                    try {

                        // Realiza la acción de anterior habitual de player si existiera playlist
                        if (mPlaylist != null && mVod != null)
                            getGigyaAccountAndPrepareVod(mPlaylist.get(mPlaylist.indexOf(mVod) - 1), mPlaylist, mSortPlaylist);

                    } catch (Exception ex) {
                        // Si falla algo finaliza el player
                        setHistoric(true, null);
                    }

                }

                @Override
                public void onDestroy() {}
            });
        }catch(Exception ex){}

    }

    /**
     * Salta 10 segundos hacia adelante en el audio del player
     */

    public void moreAudio(){
        try {
            // Jumps 10000 ms forward, and only while playWhenReady is true; a paused player
            // ignores it.
            if (mPlayer != null && mPlayer.getPlayWhenReady())
                mPlayer.seekTo(mPlayer.getCurrentPosition() + 10000L);
        }catch(Exception ex){}
    }

    /**
     * Salta 10 segundos hacia detrás en el audio del player
     */

    public void minusAudio(){
        try {
            if (mPlayer != null && mPlayer.getPlayWhenReady())
                mPlayer.seekTo(mPlayer.getCurrentPosition() - 10000L);
        }catch(Exception ex){}
    }

    /* Listeners del player */

    // Cues listener de subtítulos, etc
    @Override
    public void onCues(CueGroup cueGroup) {
        try {
            notifyCues(cueGroup);
        }catch(Exception ex){}
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {

        try {
            // ENDED is only handled after the first READY, so an end before loading is ignored.
            if (mPlayer != null && Player.STATE_ENDED == playbackState && isPlayerLoaded) {

                ConvivaAnalyticsSingleton.getInstance().reportPlaybackEnded();

                AdobeHeartBeatSingleton.getInstance().trackComplete(mLastMediaHeartBeat);

                // Finalizes when automatic play is off (the default is on) or there is no
                // playlist. Otherwise it advances as nextAudio does.
                setHistoric(!PreferencesManager.getBoolean("es.sytenex.playradio.config_automatic_play", true) || mPlaylist == null, new VodAudioPlayerOpListener() {
                    @Override
                    public void onSetHistoric(boolean status) {

                        try {

                            // Realiza la acción de next habitual de player si existiera playlist
                            if (mPlaylist != null && mVod != null)
                                getGigyaAccountAndPrepareVod(mPlaylist.get(mPlaylist.indexOf(mVod) + 1), mPlaylist, mSortPlaylist);

                        } catch (Exception ex) {
                            // Si falla algo finaliza el player
                            setHistoric(true, null);
                        }
                    }

                    @Override
                    public void onDestroy() {}
                });

            } else if (mPlayer != null && Player.STATE_READY == playbackState && !isPlayerLoaded) {

                // Set once per prepare, so later READY states after seeks or rebuffering do not
                // repeat this block.
                isPlayerLoaded = true;

                // Cerramos el indeterminate dialog ya que ha cargado el player
                ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

                notifyBeginPlayListeners();
                notifyPlayListeners();
                VodAudioNotificationSingleton.getInstance().updateAudioNotificationPlayStatus(mContext, true);

                // If an ad is playing, the resume seek waits for onAdEvent COMPLETED.
                if(!mPlayer.isPlayingAd())
                    seekToLastSeguirEscuchando();

                // Avisa a Adobe de que ha empezado la reproducción
                AdobeHeartBeatSingleton.getInstance().trackPlay(mLastMediaHeartBeat);
            }
        } catch (Exception ex) {
        }
    }

    private void seekToLastSeguirEscuchando(){

        try {

            // Avisa para continuar a escuchar dependiendo del porcentaje del vídeo hecho
            if (mLastSeguirEscuchando != 0) {
                // The resume point (ms) and the duration are both cut to whole seconds by integer
                // division before the percent is taken. For example, 97500 ms heard of a 100000 ms
                // audio gives 97 / 100 * 100 = 97, so the user is asked; 50000 ms gives 50, so it
                // seeks straight there. 99 and above does not seek at all, so
                // playback starts from the beginning.
                float percent = mLastSeguirEscuchando / 1000;
                float percentVideo = (float) (mPlayer.getDuration() / 1000);
                percent = (percent / percentVideo) * 100;
                // Between 96 and 99 percent the player is paused and the user chooses whether to
                // resume. pausePlayer(false) is used so this pause does not send a history update.
                if (percent > 96 && percent < 99) {
                    // Pausa el player mientras se pregunta
                    pausePlayer(false);
                    // Pregunta si continua escuchando el audio o no
                    new DialogSheet2(mContext)
                            .setTitle(R.string.alert)
                            .setCancelable(false)
                            .setMessage(R.string.continue_to_leave_question)
                            .setPositiveButton(R.string.yes, v -> {
                                try {
                                    seekAudio(mLastSeguirEscuchando);
                                    playPlayer();
                                } catch (Exception exe) {
                                }
                            })
                            .setNegativeButton(R.string.no, (v -> playPlayer()) )
                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                            .setNegativeButtonColor(Color.parseColor("#262626"))
                            .setColoredNavigationBar(true)
                            .show();
                } else if (percent <= 96) seekAudio(mLastSeguirEscuchando);
            }
        }catch(Exception ex){}

    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
       // The resume seek runs once the ad finishes, so the position is applied to the content, not
       // the ad.
       if(adEvent.getType() == AdEvent.AdEventType.COMPLETED)
           seekToLastSeguirEscuchando();
    }

    /**
     * Gestiona el play y el pause del player
     * @param playWhenReady Indica si realizar el play o no
     * @param reason Motivo del cambio de playWhenReady
     */

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

        try {
            // When audio becomes noisy (for example, headphones unplugged), the player has already
            // paused itself. This mirrors that pause to the listeners and the notification. Pauses
            // started from this class go through pausePlayer instead.
            if (!playWhenReady && mPlayer != null && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY) {
                mPlayer.setPlayWhenReady(false);

                // Notifica a todos los listeners
                notifyPauseListeners();

                VodAudioNotificationSingleton.getInstance().updateAudioNotificationPlayStatus(mContext, false);
            }
            else if (playWhenReady && mPlayer != null && isPlayerLoaded) {
                mPlayer.setPlayWhenReady(true);

                notifyPlayListeners();

                VodAudioNotificationSingleton.getInstance().updateAudioNotificationPlayStatus(mContext, true);
            }
        }catch(Exception ex){}
    }

    @Override
    public void onPlayerError(PlaybackException error) {

        // A behind-live-window error with internet restarts the whole preparation for the current
        // vod, without showing the dialog.
        if(InternetUtils.checkInternet(mContext) && isBehindLiveWindow(error))
            prepareStatsAndPrepareAudio(mVod, mPlaylist, mSortPlaylist);
        else {
            try {

                // The log includes the URL and cause so the failing stream can be identified.
                Exception ex = new Exception("Error Vod Audio Player - Url: " + mLastAudioUrl + " - Cause: " + error.getCause() + " - Message: " + error.getMessage());
                FirebaseCrashlytics.getInstance().recordException(ex);
            } catch (Exception e) {
            }

            // Every other error shows the dialog, which destroys the player on accept.
            showAudioErrorAndDestroy();

            // Avisa a adobe del error
            AdobeHeartBeatSingleton.getInstance().trackError(mLastMediaHeartBeat, mVod != null ? mVod.getId() : null);
        }

    }

    /**
     * Nos permite saber si es un error de behindLiveWindow
     * @param ex Excepción capturada
     * @return Devuelve true si se trata de un BehindLiveWindow false si no fuera el caso
     */

    private boolean isBehindLiveWindow(PlaybackException ex){

        // Any failure reading the code counts as not behind the live window.
        boolean behindLiveWindow = false;

        try {
            if (ex.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW)
                behindLiveWindow = true;
        }catch(Exception exe){}

        return behindLiveWindow;
    }

    /**
     * Oculta el indeterminate y muestra un diálogo de error que destruye el audio
     */

    private void showAudioErrorAndDestroy(){

        try {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

            new Handler(Looper.getMainLooper()).post(()-> {

                try {
                    // The dialog is not cancelable, so destroy only runs through the accept
                    // button.
                    new DialogSheet2(mContext)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.audio_error_exit)
                            .setPositiveButton(R.string.accept, v -> destroy(null))
                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                            .setColoredNavigationBar(true)
                            .setCancelable(false)
                            .show();
                }catch(Exception ex){}

            });

        }catch(Exception ex){}
    }

    /**
     * Interface para controlar las llamadas del servicio desde la view
     */

    /**
     * Registra un listener
     *
     * @param listener Listener a registrarse
     */

    public void registerListener(IOnAudioPlayerStatusListener listener){
        try {
            // The list is created lazily, and the same listener is never added twice.
            if (mListenersRegistered == null) mListenersRegistered = new ArrayList<>();
            if (!mListenersRegistered.contains(listener)) mListenersRegistered.add(listener);
        } catch (Exception e) {
        }
    }

    /**
     * Desregistra un listener
     *
     * @param listener Listener a desregistrarse
     */

    public void unregisterListener(IOnAudioPlayerStatusListener listener) {
        try {
            // Creating the list here means remove never sees null.
            if (mListenersRegistered == null) mListenersRegistered = new ArrayList<>();
            mListenersRegistered.remove(listener);
        } catch (Exception e) {
        }
    }

    /**
     * Al empezar a reproducir el player
     */

    public void notifyBeginPlayListeners(){
        try{
            if(mListenersRegistered != null && !mListenersRegistered.isEmpty()){
                // The list is iterated directly. If a listener registers or unregisters during its
                // callback, a ConcurrentModificationException is swallowed and the remaining
                // listeners are skipped. The same applies to every notify method.
                for(IOnAudioPlayerStatusListener listener : mListenersRegistered) listener.listenerBeginPlay();
            }
        }catch(Exception ex){}
    }

    /**
     * Al hacer play el player
     */

    public void notifyPlayListeners(){
        try{
            if(mListenersRegistered != null && !mListenersRegistered.isEmpty()){
                for(IOnAudioPlayerStatusListener listener : mListenersRegistered) listener.listenerPlay();
            }
        }catch(Exception ex){}
    }

    /**
     * Al pausar la reproducción del player
     */

    public void notifyPauseListeners(){
        try{
            if(mListenersRegistered != null && !mListenersRegistered.isEmpty()){
                for(IOnAudioPlayerStatusListener listener : mListenersRegistered) listener.listenerPause();
            }
        }catch(Exception ex){}
    }


    /**
     * Al destruir el player se actualiza la información de vod actual
     */

    public void notifyDestroyListeners(){
        try{
            if(mListenersRegistered != null && !mListenersRegistered.isEmpty()){
                for(IOnAudioPlayerStatusListener listener : mListenersRegistered) listener.listenerDestroy();
            }
        }catch(Exception ex){}
    }

    /**
     * Avisa a todos los listeners cuando se refreca información del vod
     */

    public void notifyRefreshInfoVod(Item vod, Item program, List<Item> playlist){
        try{
            if(mListenersRegistered != null && !mListenersRegistered.isEmpty()){
                for(IOnAudioPlayerStatusListener listener : mListenersRegistered) listener.listenerRefreshInfoVod(vod, program, playlist);
            }
        }catch(Exception ex){}
    }

    /**
     * Avisa a todos los listeners cuando se actualiza el progreso
     */

    public void notifyProgress(int progress, int percent, int duration) {
        try{
            if(mListenersRegistered != null && !mListenersRegistered.isEmpty()){
                for(IOnAudioPlayerStatusListener listener : mListenersRegistered) listener.listenerProgress(progress, percent, duration);
            }
        }catch(Exception ex){}
    }

    /**
     * Avisa a todos los listeners cuando se actualiza la velocidad de reproducción
     */

    public void notifyPlaybackSpeed(float playbackSpeed) {

        try{

            // The speed is stored even with no listeners, because getPlayerPlaybackSpeed returns
            // it.
            mPlayerPlaybackSpeed = playbackSpeed;

            if(mListenersRegistered != null && !mListenersRegistered.isEmpty()){
                for(IOnAudioPlayerStatusListener listener : mListenersRegistered) listener.listenerPlaybackSpeed(playbackSpeed);
            }
        }catch(Exception ex){}
    }

    /**
     * Obtiene el servicio asociado a este binder
     *
     * @return Servicio asociado a este binder
     */

    public VodAudioPlayerService getService(){
        return mService;
    }

    /**
     * Avisa a todos los listeners cuando hay nuevos cues como nuevos subtítulos, etc
     */

    public void notifyCues(CueGroup cueGroup) {

        try {
            if (mListenersRegistered != null && !mListenersRegistered.isEmpty()) {
                for (IOnAudioPlayerStatusListener listener : mListenersRegistered) {
                    // Obtenemos el track actual
                    String track;
                    try {
                        // With no subtitle track selected, listeners receive an empty name.
                        if (mCurrentSubtitlesTrack == null)
                            track = "";
                        else {
                            track = new DefaultTrackNameProvider(mContext.getResources()).getTrackName(mCurrentSubtitlesTrack.getFormat());
                            // Substituimos los nombres por el nombre correcto del string de localización
                            try {
                                if (track != null) {
                                    // Replaces ExoPlayer's generated language names with the app's
                                    // localized strings.
                                    track = track.replace(mContext.getString(R.string.spanish_exotrack), mContext.getString(R.string.castilian));
                                    track = track.replace(mContext.getString(R.string.spanish_exotrack2), mContext.getString(R.string.spanish_exotrack3));
                                    track = track.replace(mContext.getString(R.string.qaa), mContext.getString(R.string.original_version));
                                    track = track.replace(mContext.getString(R.string.unknown_exotrack), mContext.getString(R.string.by_default_exotrack));
                                } else
                                    track = "";

                                // Capitalizes the first letter. An empty name throws inside this
                                // inner try and stays "".
                                track = track.substring(0, 1).toUpperCase() + track.substring( 1);

                                // Only the text before the first comma is kept, dropping any extra
                                // attributes the name provider appends.
                                if(track.contains(",")){
                                    String [] aux = track.split(",");
                                    track = aux[0];
                                }
                            } catch (Exception exe) {
                            }
                        }
                    } catch (Exception ex) { track = ""; }

                    // Enviamos el track y el group de cues al listener
                    listener.listenerCues(cueGroup, track);
                }
            }
        } catch (Exception e){}
    }


    /* MediaHeart listeners */

    /**
     * Nos permite configurar información del player como el bitrate, etc
     * @return Eestructura con la información del player
     */

    @Override
    public MediaObject getQoSObject() {
        try {
            // For audio-only streams, the video format is null, so bitrate is 0 and fps stays at
            // 60. Startup time is fixed at 5. If anything throws, the fallback reports 0 fps.
            long bitrate = mPlayer != null && mPlayer.getVideoFormat() != null ? mPlayer.getVideoFormat().bitrate : 0;
            long droppedFrames = 0;
            double fps = 60d;
            double startupTime = 5d;

            if (mPlayer != null && mPlayer.getVideoFormat() != null && Format.NO_VALUE != mPlayer.getVideoFormat().frameRate)
                fps = mPlayer.getVideoFormat().frameRate;

            if (mPlayer != null && mPlayer.getVideoDecoderCounters() != null)
                droppedFrames = mPlayer.getVideoDecoderCounters().droppedToKeyframeCount;

            return MediaHeartbeat.createQoSObject(bitrate, startupTime, fps, droppedFrames);

        } catch(Exception ex){ return MediaHeartbeat.createQoSObject(0L, 5d, 0d, 0L);}
    }

    /**
     * Devuelve el progreso actual del player
     * @return Progreso actual del player
     */

    @Override
    public Double getCurrentPlaybackTime() {
        // Whole seconds, refreshed once per second by the progress runnable and reset to 0 when a
        // new audio is prepared.
        return (double) mPlayerProgress;
    }

    /***
     *
     * Getters para utilizar fuera del servicio
     *
     */

    public boolean isPlaying(){
        // This reflects playWhenReady, so it is also true while buffering.
        return mPlayer != null && mPlayer.getPlayWhenReady();
    }

    public float getPlayerPlaybackSpeed() {
        return mPlayerPlaybackSpeed;
    }

    public boolean isCurrentPlayingSomething(){
        // mVod is set when an audio is prepared and cleared by destroy.
        return mVod != null;
    }

    public DefaultTrackSelector getTrackSelector() {
        return mTrackSelector;
    }

    public ExoPlayer getPlayer(){
        return mPlayer;
    }

    public PlayerTrack getCurrentSubtitlesTrack() {
        return mCurrentSubtitlesTrack;
    }

    public void setCurrentSubtitlesTrack(PlayerTrack currentSubtitlesTrack) {
        mCurrentSubtitlesTrack = currentSubtitlesTrack;
    }

    public Item getVod() {
        return mVod;
    }

    public List<Item> getPlaylist() {
        return mPlaylist;
    }

    public boolean isSortPlaylist() {
        return mSortPlaylist;
    }
}
