/*
 * Runs an Android Auto media browser service that builds a browsable tree from remote content,
 * plays the chosen audio with ExoPlayer and reports playback to the car through a MediaSession.
 * Each browse or search request starts a one-off background executor to fetch data, turns the
 * results into MediaMetadataCompat entries and posts the finished list back to the main thread.
 * Every playable entry is also added to the shared mPlayList, which is what later play, skip and
 * search-play commands look up. onCreate must build the player and session before initMediaSession
 * publishes the token. A track becomes playable by id only after a browse or search has added it
 * to mPlayList.
 */
package es.sytenex.playradio.Service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.Search;
import es.sytenex.playradio.ApiObject.Estructura.CustomPortada;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own audio focus listener and ExoPlayer listener, so focus loss and player state
 * changes both end up updating the one session this service owns.
 */
public class AndroidAutoMusicServiceBrowser extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener, Player.Listener {

    //***********************************************************************************************
    //*********************************************** TAGS ******************************************
    //***********************************************************************************************
    private final String TAG = getClass().getSimpleName();

    //***********************************************************************************************
    //********************************************* ROOT IDS ****************************************
    //***********************************************************************************************
    private final String BROWSER_ROOT_ID = "ROOT", BROWSER_IN_LIVE_ID = "IN_LIVE";

    //***********************************************************************************************
    //********************************************* PLAYER ******************************************
    //***********************************************************************************************
    private ExoPlayer mPlayer;
    /**
     * Created once in onCreate and released in onDestroy; every playback state change in this
     * class is published through it.
     */
    private MediaSessionCompat mSession;
    /**
     * The entry that play, skip and resume act on. It is set from the main thread by the session
     * callbacks and from a background thread by play-from-search, and it is read by handlePlay.
     */
    private MediaMetadataCompat mCurrentTrack;
    /**
     * Grows with every browse and search result that can be played. Play-by-id, skip and
     * search-play all index into it. It is synchronized because executor threads add to it while
     * the main thread reads it, but iterating it still needs an explicit lock on the list.
     */
    private final List<MediaMetadataCompat> mPlayList = Collections.synchronizedList(new ArrayList<>());


    //***********************************************************************************************
    //************************************** NUEVA ESTRUCTURA ***************************************
    //***********************************************************************************************

    private static final String PORTADA_TIPO_COLECCION_CUADRADO_STRING = "ColeccionCuadrado";
    /**
     * Only portada rows whose tipo equals one of these three strings become program folders under
     * the root. Rows of any other type are skipped.
     */
    private static final String PORTADA_TIPO_COLECCION_CUADRADO_PEQ_STRING = "ColeccionCuadradoPeq";
    private static final String PORTADA_TIPO_COLECCION_DESTACADO_STRING = "ColeccionDestacado";

    //***********************************************************************************************
    //********************************************* SERVICE *****************************************
    //***********************************************************************************************
    @Override
    public void onCreate() {
        // The base class must be set up before the player and session are created and the session
        // token is handed to it.
        super.onCreate();

        // CREATE MEDIA PLAYER
        mPlayer = new ExoPlayer.Builder(this).build();
        // Registers this service so that onPlaybackStateChanged can turn ExoPlayer's ENDED and
        // READY states into session states.
        mPlayer.addListener(this);

        // CREATE MEDIA SESSION
        mSession = new MediaSessionCompat(this, TAG);

        // SET FLAGS
        mSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // SET ACTIVE Y MEDIA SESSION LISTENER
        mSession.setActive(true);
        // Installs the transport callback and then publishes the session token, which is what lets
        // media browser clients connect to this session.
        initMediaSession();
    }

    //***********************************************************************************************
    //********************************************* HANDLERS ****************************************
    //***********************************************************************************************
    // REQUEST AUDIO FOCUS
    public int requestAudioFocus() {
        // The system may return no AudioManager. The caller treats -1 as "not granted", so
        // playback simply does not start in that case.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Uses the stream-based focus request with permanent gain. Losses are then delivered
            // to onAudioFocusChange.
            return am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return -1;
    }

    // ABANDON AUDIO FOCUS
    public int abandonAudioFocus() {
        // Mirrors requestAudioFocus: -1 means there was no AudioManager to release focus with.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            return am.abandonAudioFocus(this);
        }
        return -1;
    }

    // PLAY MEDIA ITEM
    private void handlePlay() {
        // Plays mCurrentTrack. Nothing happens when there is no current track, when the track has
        // no media URI (browsable folders have none), or when focus is refused. Any exception from
        // the player is swallowed, so a failed start leaves the previous session state in place.
        if (mCurrentTrack != null) {
            try {
                Uri uri = mCurrentTrack.getDescription().getMediaUri();
                // The focus request runs only after the URI check passes, so a track that cannot
                // be played never takes audio focus.
                if (uri != null && requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    // SET TO PLAY MEDIA ITEM
                    mPlayer.setMediaItem(MediaItem.fromUri(uri));
                    // Setting play-when-ready before prepare makes the stream start as soon as it
                    // is buffered. The session is told PLAYING straight away, and
                    // onPlaybackStateChanged confirms this once the player reports READY.
                    mPlayer.setPlayWhenReady(true);
                    mPlayer.prepare();

                    // UPDATE PLAYBACK STATE
                    mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PLAYING));

                    // UPDATE MEDIA METADATA
                    mSession.setMetadata(mCurrentTrack);
                }
            } catch (Exception ignored) {
            }
        }
    }


    //***********************************************************************************************
    //********************************************* LISTENER ****************************************
    //***********************************************************************************************

    //************************************** MEDIA BROWSER OVERRIDDEN METHODS ***********************
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // These extras tell the client that search is supported and how to lay out browsable and
        // playable children.
        Bundle extras = new Bundle();

        // SEARCH
        extras.putBoolean("android.media.browse.SEARCH_SUPPORTED", true);

        // BROWSABLE (GRID)
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2);

        // PLAYABLE (GRID)
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2);

        // Every client gets the same root id whatever its package or uid. onLoadChildren starts
        // its dispatch from this id.
        return new BrowserRoot(BROWSER_ROOT_ID, extras);
    }

    /**
     * Chooses between four kinds of parent id: the root, the live folder, a valid URL (a portada
     * collection row), or anything else, which is treated as a program id. Fetching happens on a
     * background thread. Each path ends by posting sendResult to the main looper, including the
     * path taken on an exception.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Detaching lets the method return before the result is known. Without it, the framework
        // would expect sendResult to have been called before this method returns.
        result.detach();

        // Shared by every branch and by the catch block, so a failure partway through still
        // delivers whatever items were built up to that point.
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        // EXECUTOR
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // RUN
        executor.execute(() -> {
            try {

                // At the root, the live folder always comes first. The portada collections follow
                // only when the structure provides a portada URL and the request succeeds.
                if (BROWSER_ROOT_ID.equals(parentId)) {

                    // ADD IN LIVE MEDIA ITEM (MUSIC SESSION LIKE)
                    MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, BROWSER_IN_LIVE_ID)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.in_live))
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, "android.resource://es.sytenex.playradio/drawable/android_auto_audio_icon")
                            .build();
                    // The live folder is browsable, not playable. Opening it brings the client
                    // back here with BROWSER_IN_LIVE_ID.
                    mediaItems.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                    //************************************************************************
                    //*********************** PROGRAM GROUP ***************************
                    //*************************************************************

                    // CHECK APP MODE
                    if (EstructuraManager.getEstructura() != null &&
                            EstructuraManager.getEstructura().getAppMode() != null &&
                            EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                            EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                            EstructuraManager.getEstructura().getAppMode().getSecciones().getPortada() != null &&
                            EstructuraManager.getEstructura().getAppMode().getSecciones().getPortada().getUrlContent() != null) {

                        // PORTADA API
                        CustomPortada customPortada = Calls.getPortada(EstructuraManager.getEstructura().getAppMode().getSecciones().getPortada().getUrlContent());

                        // If the portada request returns null, the root holds only the live
                        // folder.
                        if (customPortada != null) {

                            // PORTADA ROW == COLECCIÓN
                            for (Portada portadaRow : customPortada.getRows()) {

                                // The row's URL becomes the child's media id. That is how a later
                                // onLoadChildren call recognises it through URLUtil.isValidUrl and
                                // sends it to configColeccionesPortada. For a row with no title,
                                // the featured string is used for ColeccionDestacado rows and an
                                // empty title for the other two types.
                                if (portadaRow.getUrlContent() != null && portadaRow.getTipo() != null &&
                                        (portadaRow.getTipo().equals(PORTADA_TIPO_COLECCION_DESTACADO_STRING) ||
                                                portadaRow.getTipo().equals(PORTADA_TIPO_COLECCION_CUADRADO_PEQ_STRING) ||
                                                portadaRow.getTipo().equals(PORTADA_TIPO_COLECCION_CUADRADO_STRING))) {

                                    // PROGRAM MEDIA ITEM
                                    MediaMetadataCompat programMetadata = new MediaMetadataCompat.Builder()
                                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, portadaRow.getUrlContent())
                                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, portadaRow.getTitle() != null ? portadaRow.getTitle() : (portadaRow.getTipo().equals(PORTADA_TIPO_COLECCION_DESTACADO_STRING) ? getString(R.string.featured) : ""))
                                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, "android.resource://es.sytenex.playradio/drawable/android_auto_podcast_icon")
                                            .build();

                                    // Rows are added in the order the portada returns them.
                                    mediaItems.add(new MediaBrowserCompat.MediaItem(programMetadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                                }
                            }
                        }
                    }

                    // NOTIFY
                    new Handler(Looper.getMainLooper()).post(() -> result.sendResult(mediaItems));
                } else if (BROWSER_IN_LIVE_ID.equals(parentId)) {

                    //************************************************************************
                    //*********************** IN LIVE SESSION ***************************
                    //*************************************************************
                    String directosRadioUrl = EstructuraManager.getEstructura() != null &&
                            EstructuraManager.getEstructura().getAppMode() != null &&
                            EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                            EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio() != null &&
                            EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent() != null ?
                            EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent() : "";

                    // IN LIVE API
                    Api inLiveApi = Calls.getApi(directosRadioUrl);

                    // A null response still sends an empty list, so the client is never left
                    // waiting.
                    if (inLiveApi != null) {

                        // IN LIVE ITEMS
                        for (Item liveItem : inLiveApi.getPage().getItems()) {

                            // ITEM LOGO
                            Bitmap logoBitmap = RTVEAudioGlide.with(this).asBitmap().load(liveItem.getLogo()).apply(new RequestOptions().override(160, 160)).submit().get();

                            // ITEM CHANNEL PHOTO
                            Bitmap savedMediaArt = RTVEAudioGlide.with(this).asBitmap().load(liveItem.getImagen()).circleCrop().submit().get();

                            // MERGE
                            Bitmap inLiveBitmap = mergeBitmaps(savedMediaArt, logoBitmap);

                            // IN LIVE MEDIA ITEM
                            MediaMetadataCompat inLiveMetadata = new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, liveItem.getIdAsset())
                                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, String.format("https://streaming.example/ztnr/%s.m3u8", liveItem.getIdAsset()))
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, inLiveBitmap)
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, liveItem.getTitulo())
                                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.now_in_live))
                                    .build();

                            // Live stations are stored in mPlayList so that onPlayFromMediaId can
                            // find them by idAsset. The stream URI is built from that same id.
                            mPlayList.add(inLiveMetadata);
                            // Each station is built by loading its logo at 160x160 and its image
                            // circle-cropped. Both loads block the executor thread. mergeBitmaps
                            // then centres the logo over the image. If a load throws, the outer
                            // catch sends only the stations finished so far.
                            mediaItems.add(new MediaBrowserCompat.MediaItem(inLiveMetadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                        }

                        // NOTIFY
                        new Handler(Looper.getMainLooper()).post(() -> result.sendResult(mediaItems));
                    } else {
                        // NOTIFY
                        new Handler(Looper.getMainLooper()).post(() -> result.sendResult(mediaItems));
                    }
                } else {
                    // URL ids come only from the portada rows added at the root. Non-URL ids are
                    // program ids, which configColeccionesPortada produces as browsable folders.
                    if (URLUtil.isValidUrl(parentId)) {

                        //************************************************************************
                        //*********************** PROGRAMS FROM COLLECTIONS ***************************
                        //*************************************************************
                        configColeccionesPortada(parentId, result, mediaItems);
                    } else {

                        //************************************************************************
                        //*********************** PROGRAM = PODCASTS ***************************
                        //*************************************************************
                        configProgram(parentId, result, mediaItems);
                    }
                }
            } catch (Exception e) {

                // NOTIFY
                new Handler(Looper.getMainLooper()).post(() ->  result.sendResult(mediaItems));
            }
        });
        // Shutting down lets the single queued task finish and then lets its thread end. Each
        // request creates its own executor.
        executor.shutdown();
    }

    /**
     * Uses only the first item of the fetched page. Its featured item, if present, comes first,
     * followed by its collection items. An item with an id and no last multimedia becomes a
     * browsable program folder whose id later reaches configProgram. An item with both becomes a
     * playable episode keyed by the episode's own id. Items without an id are skipped. If the page
     * has no items, get(0) throws, and the catch in onLoadChildren sends the list instead.
     */
    private void configColeccionesPortada(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result, List<MediaBrowserCompat.MediaItem> mediaItems) {
        // PROGRAM API
        Api portadaRowApi = Calls.getApi(parentId);

        List<Item> items = new ArrayList<>();

        // CHECK
        if (portadaRowApi != null && portadaRowApi.getPage().getItems().get(0).getCollectionItems() != null &&
                !portadaRowApi.getPage().getItems().get(0).getCollectionItems().isEmpty()) {

            // The featured item is looked at only when the collection list is non-empty. A row
            // with a featured item but no collection items yields an empty folder.
            if (portadaRowApi.getPage().getItems().get(0).getItemDestacado() != null) {
                items.add(portadaRowApi.getPage().getItems().get(0).getItemDestacado());
            }

            items.addAll(portadaRowApi.getPage().getItems().get(0).getCollectionItems());

            if (!items.isEmpty()) {

                // PROGRAM PODCASTS
                for (Item portadaRowItem : items) {

                    if (portadaRowItem.getId() != null && portadaRowItem.getLastMultimedia() == null) {
                        // ADD PROGRAM AS MEDIA ITEM
                        MediaMetadataCompat podcastMetadata = new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, portadaRowItem.getId())
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, portadaRowItem.getName())
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, portadaRowItem.getDescription())
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, String.format("http://img.example/p/%s?imgProgApi=imgBackground", portadaRowItem.getId()))
                                .build();

                        // Program folders are not added to mPlayList because they have no media
                        // URI to play.
                        mediaItems.add(new MediaBrowserCompat.MediaItem(podcastMetadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                    } else if (portadaRowItem.getId() != null && portadaRowItem.getLastMultimedia() != null) {
                        // ADD COLLECTION ITEM AS MEDIA ITEM
                        MediaMetadataCompat podcastChapterMetadata = new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, portadaRowItem.getLastMultimedia().getId())
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, String.format("https://streaming.example/ztnr/%s.mp3", portadaRowItem.getLastMultimedia().getId()))
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, String.format("http://img.example/a/%s/square", portadaRowItem.getLastMultimedia().getId()))
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, portadaRowItem.getLastMultimedia().getTitle())
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, TextUtils.stripHtml(portadaRowItem.getLastMultimedia().getDescription()))
                                .build();

                        // The episode is stored under its last multimedia id, so onPlayFromMediaId
                        // finds it by the same id the client received.
                        mPlayList.add(podcastChapterMetadata);
                        mediaItems.add(new MediaBrowserCompat.MediaItem(podcastChapterMetadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                    }
                }
            }
        }

        // NOTIFY
        new Handler(Looper.getMainLooper()).post(() -> result.sendResult(mediaItems));
    }

    /**
     * Requests the first page of a program's episodes, sorted by emission date with the newest
     * first. The parentId is used as the program id. Each episode becomes a playable child, and
     * its stream and square artwork URIs are built from the episode id.
     */
    private void configProgram(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result, List<MediaBrowserCompat.MediaItem> mediaItems) {
        // PROGRAM CHAPTERS
        Api programMultimediasApi = Calls.getProgramMultimedias(parentId, 1, "multimedia_date_emission,desc");

        if (programMultimediasApi != null) {
            // ITEMS
            for (Item programChapterItem : programMultimediasApi.getPage().getItems()) {
                // For an episode id E, the media URI is the streaming path ending in E.mp3 and the
                // art URI is the square image path for E. The HTML in the description is stripped
                // before it is shown as the artist line.
                MediaMetadataCompat podcastChapterMetadata = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, programChapterItem.getId())
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, String.format("https://streaming.example/ztnr/%s.mp3", programChapterItem.getId()))
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, String.format("http://img.example/a/%s/square", programChapterItem.getId()))
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, programChapterItem.getTitle())
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, TextUtils.stripHtml(programChapterItem.getDescription()))
                        .build();
                // Each episode also goes into mPlayList, so selecting it, or skipping to it later,
                // can resolve it by id.
                mPlayList.add(podcastChapterMetadata);
                mediaItems.add(new MediaBrowserCompat.MediaItem(podcastChapterMetadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }

        // NOTIFY
        new Handler(Looper.getMainLooper()).post(() -> result.sendResult(mediaItems));
    }

    //************************************** MEDIA PLAYBACK SESSION IMPLEMENTED METHODS *************
    private void initMediaSession() {
        // Every transport command from the car arrives through this callback on the main thread.
        // The player is only used from that thread.
        mSession.setCallback(new MediaSessionCompat.Callback() {

            // IN MEDIA BROWSER ANDROID AUTO VOICE ASSISTANT SEARCH
            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                // An empty query does nothing, so the voice assistant gets no playback and no
                // state change.
                if (!android.text.TextUtils.isEmpty(query)) {
                    // EXECUTOR SERVICE
                    ExecutorService executor = Executors.newSingleThreadExecutor();

                    // RUN
                    executor.execute(() -> {
                        try {
                            // The query is encoded into the URL. When the search section is
                            // missing, the URL is null and getSearch receives null.
                            String searchUrl = EstructuraManager.getEstructura() != null &&
                                    EstructuraManager.getEstructura().getAppMode() != null &&
                                    EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                                    EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador() != null &&
                                    EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlContent() != null ?
                                    EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlContent() + "/results?search=" + Uri.encode(query) + "&context=rne&tipology=audio&type=completo" : null;

                            // The search result is then turned into playable tracks, but, unlike
                            // onSearch, no browse list is sent back.
                            Search search = Calls.getSearch(searchUrl);

                            if (search != null && search.hasMultimedias()) {
                                // Track numbers count from 0 within this result page. NUM_TRACKS
                                // is the page size.
                                int i = 0;
                                // SEARCH RESULTS ARE APPENDED AFTER THE TRACKS ALREADY IN THE PLAYLIST
                                int firstResultIndex = mPlayList.size();
                                // For example, with 5 entries already in mPlayList and 3 results,
                                // the results take indices 5 to 7 and index 5 is played.
                                for (Item item : search.getMultimedias().getPage().getItems()) {

                                    MediaMetadataCompat trackMetadata = new MediaMetadataCompat.Builder()
                                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.getId())
                                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, String.format("https://streaming.example/ztnr/%s.mp3", item.getId()))
                                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, String.format("https://img2.example/a/%s/square", item.getId()))
                                            .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, String.format("https://img2.example/a/%s/square", item.getId()))
                                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle())
                                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.getDuration())
                                            .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, i)
                                            .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, search.getMultimedias().getPage().getItems().size()).build();

                                    mPlayList.add(trackMetadata);
                                    i++;
                                }

                                // If nothing was added, for example because the page was empty, no
                                // track is chosen and nothing plays.
                                if (firstResultIndex < mPlayList.size()) {
                                    // The track is chosen on the executor thread, but handlePlay
                                    // is posted to the main looper because the player was created
                                    // on the main thread and must be driven from it.
                                    mCurrentTrack = mPlayList.get(firstResultIndex);

                                    // PLAY FIRST RESULT
                                    new Handler(Looper.getMainLooper()).post(() -> handlePlay());
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    });
                    executor.shutdown();
                }
            }

            // PLAY FROM MEDIA ID
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // Clearing the track first means an id that is not in mPlayList leaves nothing to
                // play, instead of replaying the old track.
                mCurrentTrack = null;

                if (mediaId != null && !mediaId.isEmpty()) {

                    try {
                        // Iterating a synchronized list is not atomic on its own, so the list is
                        // locked for the whole loop while executor threads may be adding to it.
                        synchronized (mPlayList) {
                            for (MediaMetadataCompat track : mPlayList) {
                                if (track.getDescription() != null && track.getDescription().getMediaId() != null &&
                                        track.getDescription().getMediaId().equals(mediaId)) {
                                    // The loop does not stop at the first match, so when the same
                                    // id has been added more than once, the entry added last wins.
                                    mCurrentTrack = track;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // PLAY MEDIA
                    if (mCurrentTrack != null) {
                        handlePlay();
                    }
                }
            }

            // Moves forward and wraps to the start. For example, with 4 entries and the current
            // track at index 3, the next index is 0. If the current track is missing, indexOf
            // returns -1 and playback moves to index 0. With an empty list, get(0) throws and the
            // command is silently ignored.
            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                try {
                    int index = mPlayList.indexOf(mCurrentTrack);
                    if (mPlayList.size() - 1 > index) {
                        index++;
                    } else {
                        index = 0;
                    }
                    // When mPlayList holds the current entry more than once, indexOf finds the
                    // first copy, so skipping counts from there.
                    mCurrentTrack = mPlayList.get(index);

                    // UPDATE PLAYBACK STATE
                    mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT));

                    // The skipping state is published first. If focus is granted, handlePlay then
                    // replaces it with PLAYING; otherwise the session stays in the skipping state.
                    handlePlay();
                } catch (Exception ignored) {
                }
            }

            // Moves backward and wraps to the end. For example, with 4 entries and the current
            // track at index 0, the previous index is 3. A missing current track (index -1) also
            // goes to the last entry. With an empty list, get(-1) throws and the command is
            // ignored.
            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                try {
                    int index = mPlayList.indexOf(mCurrentTrack);

                    if (index <= 0) {
                        index = mPlayList.size() - 1;
                    } else {
                        index--;
                    }
                    mCurrentTrack = mPlayList.get(index);

                    // UPDATE PLAYBACK STATE
                    mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS));

                    handlePlay();
                } catch (Exception ignored) {
                }
            }

            // Focus is requested before anything else, so a refused request leaves both the player
            // and the session untouched.
            @Override
            public void onPlay() {
                if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    try {
                        if (mCurrentTrack == null) {
                            // With no current track, play starts from the first stored entry. An
                            // empty mPlayList throws here and the command is ignored.
                            mCurrentTrack = mPlayList.get(0);

                            handlePlay();
                        } else {
                            // Resumes the item that is already prepared instead of preparing it
                            // again, so playback continues from the current position.
                            mPlayer.setPlayWhenReady(true);
                            mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PLAYING));
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            // Releases focus before pausing, so another app can take the audio at once. The next
            // onPlay asks for focus again.
            @Override
            public void onPause() {
                abandonAudioFocus();
                mPlayer.setPlayWhenReady(false);
                mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PAUSED));
            }

            // Does the same as pause but reports STOPPED. The player keeps its item, so a later
            // onPlay resumes it instead of starting over.
            @Override
            public void onStop() {
                abandonAudioFocus();
                mPlayer.setPlayWhenReady(false);
                mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_STOPPED));
            }
        });

        // Clients can attach to the session only once this token is published, and it can only be
        // published after the session exists.
        setSessionToken(mSession.getSessionToken());
    }

    //***********************************************************************************************
    //********************************************* PLAYBACK STATE **********************************
    //***********************************************************************************************
    private PlaybackStateCompat buildState(int state) {
        // Reading the position makes every state carry the player's current offset. For that
        // reason, onDestroy builds its final state before releasing the player.
        long currentPosition = mPlayer.getCurrentPosition();

        // The same set of actions is advertised in every state, so the car always shows play,
        // pause, stop, skip, play by id and search.
        long actions = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;

        // The speed of 1.0 and the elapsed-realtime stamp let clients work out the moving position
        // between updates.
        return new PlaybackStateCompat.Builder().setActions(actions)
                .setState(state, currentPosition, 1.0f, SystemClock.elapsedRealtime()).build();
    }

    //***********************************************************************************************
    //************************************************* AUDIO FOCUS LISTENER ************************
    //***********************************************************************************************
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only losses are handled. Regaining focus and can-duck losses fall through without
        // effect, so playback is not restarted automatically.
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A transient loss is handled like a permanent one, so the user has to press play
                // again.
                pauseAudioByFocusChange();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pauseAudioByFocusChange();
                break;
        }
    }

    /**
     * Abandons focus as well as pausing. Because of this, the system will not send a later gain
     * that could resume playback.
     */
    private void pauseAudioByFocusChange() {
        abandonAudioFocus();
        mPlayer.setPlayWhenReady(false);
        // UPDATE PLAYBACK STATE
        mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PAUSED));
    }


    //***********************************************************************************************
    //*************************************** PLAYER LISTENER ***************************************
    //***********************************************************************************************
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Only ENDED and READY change the session state. Idle and buffering leave the last
        // published state as it is.
        if (Player.STATE_ENDED == playbackState) {
            mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_STOPPED));
        } else if (Player.STATE_READY == playbackState) {
            mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PLAYING));
        }
    }


    //***********************************************************************************************
    //*************************************** SEARCH ***************************************
    //***********************************************************************************************
    @Override
    public void onSearch(@NonNull String query, Bundle extras, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Detaching lets the search run on a background thread. Every path, including the
        // exception path, still ends in sendResult.
        result.detach();

        // Filled by the worker thread and sent as it stands in both the success and failure paths.
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        // EXECUTOR SERVICE
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // RUN
        executor.execute(() -> {
            try {
                // If any part of the search section is missing, the URL is null and that null is
                // passed to getSearch. The query is URI-encoded before it is added to the URL.
                Search search = Calls.getSearch(EstructuraManager.getEstructura() != null &&
                        EstructuraManager.getEstructura().getAppMode() != null &&
                        EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                        EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador() != null &&
                        EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlContent() != null ?
                        EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlContent() + "/results?search=" + Uri.encode(query) + "&context=rne&tipology=audio&type=completo" : null);

                if (search != null && search.hasMultimedias()) {
                    // Uses the same numbering as play-from-search: tracks count from 0, with the
                    // page size as the total.
                    int i = 0;
                    for (Item item : search.getMultimedias().getPage().getItems()) {

                        MediaMetadataCompat trackMetadata = new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.getId())
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, String.format("https://streaming.example/ztnr/%s.mp3", item.getId()))
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, String.format("https://img2.example/a/%s/square", item.getId()))
                                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, String.format("https://img2.example/a/%s/square", item.getId()))
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle())
                                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.getDuration())
                                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, i)
                                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, search.getMultimedias().getPage().getItems().size()).build();


                        // Results go into mPlayList as well as the reply, so tapping a result
                        // reaches onPlayFromMediaId with an id it can find.
                        mPlayList.add(trackMetadata);
                        mediaItems.add(new MediaBrowserCompat.MediaItem(trackMetadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                        i++;
                    }

                    // NOTIFY
                    new Handler(Looper.getMainLooper()).post(() -> result.sendResult(mediaItems));
                } else {
                    // NOTIFY
                    new Handler(Looper.getMainLooper()).post(() -> result.sendResult(mediaItems));
                }
            } catch (Exception ignored) {
                // NOTIFY
                new Handler(Looper.getMainLooper()).post(() -> result.sendResult(mediaItems));
            }
        });
        executor.shutdown();
    }

    // SERVICE ON DESTROY
    @Override
    public void onDestroy() {
        // Order matters here. Focus is dropped and playback paused first, then the STOPPED state
        // is built while the player can still report its position, and only then are the player
        // and session released. Exceptions are swallowed so that super.onDestroy always runs.
        try {
            abandonAudioFocus();
            mPlayer.setPlayWhenReady(false);
            mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_STOPPED));
            mPlayer.release();
            mSession.release();
        } catch (Exception ignored) {
        }
        // Runs even when the cleanup above threw part of the way through.
        super.onDestroy();
    }

    //***********************************************************************************************
    //************************************** FUNCTIONS **********************************************
    //***********************************************************************************************
    // MERGE
    private Bitmap mergeBitmaps(Bitmap background, Bitmap overlay) {
        // Draws the overlay centred on a copy of the background and returns the copy. If anything
        // fails, for example when the background is null, it returns the overlay alone.
        try {
            // The new bitmap has the background's size and pixel config, so the result keeps the
            // circle-cropped image's dimensions.
            Bitmap newBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());

            Canvas canvas = new Canvas(newBitmap);

            // The offsets centre the overlay. For example, a 400x400 background with a 160x160
            // overlay gives (400-160)/2 = 120 on each axis. An overlay larger than the background
            // gets negative offsets and is clipped at the edges.
            int centreX = (background.getWidth() - overlay.getWidth()) / 2;
            int centreY = (background.getHeight() - overlay.getHeight()) / 2;

            // The background is drawn first so that the overlay is painted on top of it.
            canvas.drawBitmap(background, 0, 0, null);
            canvas.drawBitmap(overlay, centreX, centreY, null);

            return newBitmap;
        } catch (Exception e) {
            // The live item still gets artwork, the logo alone, when the two images cannot be
            // combined.
            return overlay;
        }
    }
}
