/*
 * Application object that sets up shared services at process start and holds app-wide state for
 * activities. onCreate forces Spanish resources, opens the local database and keeps one DAO
 * session, then configures the file downloader, casting, Gigya, the Storo cache, preferences and
 * Conviva tracking. The video download stack is built lazily on first use. Its download manager
 * and tracker share one cache data source factory, which reads through a single SimpleCache stored
 * under the app's files directory. The current activity and the live and on-demand players are
 * kept here as plain references that other code sets and reads.
 */
package es.sytenex.playradio;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.gigya.android.sdk.Gigya;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Database.Tables.DaoMaster;
import es.sytenex.playradio.Database.Tables.DaoSession;
import es.sytenex.playradio.DownloadVideoAgents.VideoDownloadTracker;
import es.sytenex.playradio.Player.LivePlayer;
import es.sytenex.playradio.Player.VodPlayer;
import es.sytenex.playradio.Singleton.ConvivaAnalyticsSingleton;
import es.sytenex.playradio.Storage.PreferencesManager;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.database.Database;

import pl.droidsonroids.casty.Casty;

import st.lowlevel.storo.StoroBuilder;

public class RTVEAudioApp extends Application {

    /**
     * Shared references that change only through the setters below; nothing in this class clears
     * them.
     */
    private BaseActivity mCurrentActivity = null;
    private LivePlayer mLivePlayer = null;
    private VodPlayer mVodPlayer = null;
    private DaoSession mDaoSession = null;


    /**
     * Subfolder under the download directory that holds the download cache.
     */
    private static final String VIDEO_DOWNLOAD_CONTENT_DIRECTORY = "rtve_audio_video_downloads";

    private DatabaseProvider databaseProvider;

    private File mVideoDownloadDirectory;
    private VideoDownloadTracker mVideoVideoDownloadTracker;
    private DownloadManager mVideoDownloadManager;
    private Cache mVideoDownloadCache;

    private DataSource.Factory mCacheDataSourceFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any service setup, so strings fetched later in onCreate, such as the cast
        // id, already resolve in Spanish.
        overrideSpanishResources();
        
        // Opening a writable database makes the helper run onCreate for a new file or onUpgrade
        // for an older schema version.
        DaoMaster.OpenHelper helper = new RtveAudioDatabaseOpenHelper(this, "rtveaudio_db.db");
        Database db = helper.getWritableDb();
        // One session for the whole process; getDaoSession returns this same instance.
        mDaoSession = new DaoMaster(db).newSession();

        // Connect and read timeouts of 50000 ms, which is 50 seconds each.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(50000)
                .setConnectTimeout(50000)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);
        Casty.configure(getString(R.string.cast_id));
        Gigya.setApplication(this);
        Gigya.getInstance().init("YOUR_GIGYA_API_KEY", "eu1.gigya.com");
        StoroBuilder.configure(1000000L).setDefaultCacheDirectory(this).initialize();

        PreferencesManager.init(this);
        ConvivaAnalyticsSingleton.getInstance().initConvivaTracker(getApplicationContext());
    }

    /**
     * Updates the base resources with a configuration holding only the "es" locale, so string
     * lookups use Spanish resources whatever the device language.
     */
    private void overrideSpanishResources(){
        Locale locale = new Locale ("es");

        Configuration config = new Configuration();

        config.locale = locale;

        getBaseContext().getResources().updateConfiguration(config,  getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Builds the download stack on the first call; later calls return the same manager.
     */
    public DownloadManager getVideoDownloadManager() {
        initVideoDownloadManager();
        return mVideoDownloadManager;
    }

    /**
     * Also triggers lazy init, so the tracker is non-null after this call even if the manager was
     * never requested.
     */
    public VideoDownloadTracker getVideoDownloadTracker() {
        initVideoDownloadManager();
        return mVideoVideoDownloadTracker;
    }

    /**
     * Keeps the default create path and replaces the upgrade path with additive table creation.
     */
    public static class RtveAudioDatabaseOpenHelper extends DaoMaster.OpenHelper {
        public RtveAudioDatabaseOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onCreate(Database db) {
            super.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each CREATE TABLE uses IF NOT EXISTS, so an upgrade from any version leaves existing
            // tables and rows alone and can be run again.
            try {
                Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
                //Creamos las tablas Nuevas despues de la actualizacion
                String sqlQuery = "CREATE TABLE IF NOT EXISTS \"LOCAL_KEEP_WATCHING\" " +
                        "(\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                        "\"VIDEO_ID\" TEXT," +
                        "\"PROGRESS\" INTEGER NOT NULL ," +
                        "\"DURATION\" INTEGER NOT NULL );";
                db.execSQL(sqlQuery);
                Log.i("greenDAO", sqlQuery);

                sqlQuery = "CREATE TABLE IF NOT EXISTS \"PODCAST_DOWNLOADED\" (" +
                        "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                        "\"TITLE\" TEXT," +
                        "\"DURATION\" INTEGER NOT NULL ," +
                        "\"ITEM_ID\" TEXT," +
                        "\"DATE_OF_EMISSION\" TEXT," +
                        "\"IS_HEAR\" INTEGER NOT NULL ," +
                        "\"DOWNLOAD_DATE_TIMESTAMP\" INTEGER NOT NULL ," +
                        "\"PROGRAM_TITLE\" TEXT);";
                db.execSQL(sqlQuery);
                Log.i("greenDAO", sqlQuery);

                sqlQuery = "CREATE TABLE IF NOT EXISTS \"LOCAL_KEEP_HEAR\" (" +
                        "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                        "\"AUDIO_ID\" TEXT," +
                        "\"PROGRESS\" INTEGER NOT NULL ," +
                        "\"DURATION\" INTEGER NOT NULL );";
                db.execSQL(sqlQuery);
                Log.i("greenDAO", sqlQuery);
            } catch (Exception ex) {
                // A failing statement skips the ones after it; the error is printed and opening
                // the database goes on.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so two threads racing on first use cannot build two managers over the same
     * cache.
     */
    private synchronized void initVideoDownloadManager() {
        if (mVideoDownloadManager == null) {
            mVideoDownloadManager =
                    new DownloadManager(
                            /* context= */ this,
                            /* databaseProvider= */ getDatabaseProvider(),
                            /* cache= */ getVideoDownloadCache(),
                            /* upstreamFactory= */ getCacheDataSourceFactory(),
                            /* executor= */ Executors.newFixedThreadPool(/* nThreads= */ 3));

            // A download with a recoverable error is retried at least 5 times; at most 3 run at
            // once, matching the 3-thread pool.
            mVideoDownloadManager.setMinRetryCount(5);
            mVideoDownloadManager.setMaxParallelDownloads(3);

            // Built with the same factory and manager, so the tracker sees the downloads this
            // manager runs.
            mVideoVideoDownloadTracker =
                    new VideoDownloadTracker(
                            /* context=*/ this,
                            getCacheDataSourceFactory(),
                            mVideoDownloadManager);
        }
    }

    /**
     * Kept as a single instance because ExoPlayer allows only one SimpleCache per folder.
     * NoOpCacheEvictor never evicts, so downloaded media stays until it is removed.
     */
    private synchronized Cache getVideoDownloadCache() {
        if (mVideoDownloadCache == null) {
            File downloadContentDirectory =
                    new File(getVideoDownloadDirectory(), VIDEO_DOWNLOAD_CONTENT_DIRECTORY);
            mVideoDownloadCache =
                    new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return mVideoDownloadCache;
    }

    /**
     * Prefers app-specific external storage and falls back to internal files when
     * getExternalFilesDir returns null.
     */
    private File getVideoDownloadDirectory() {
        if (mVideoDownloadDirectory == null) {
            mVideoDownloadDirectory = getExternalFilesDir(/* type= */ null);
            if (mVideoDownloadDirectory == null) {
                mVideoDownloadDirectory = getFilesDir();
            }
        }
        return mVideoDownloadDirectory;
    }

    /**
     * One provider is shared by the cache index and the download index; it is reached only from
     * synchronized methods.
     */
    private DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(this);
        }
        return databaseProvider;
    }

    /**
     * Serves reads from the download cache first and fetches misses over HTTP with 8-second
     * connect and read timeouts; cross-protocol redirects let an http URL redirect to https and
     * the other way round.
     */
    public DataSource.Factory getCacheDataSourceFactory() {
        if (mCacheDataSourceFactory == null) {
            mCacheDataSourceFactory =
                    new  CacheDataSource.Factory()
                            .setCache(getVideoDownloadCache())
                            .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory()
                                    .setUserAgent(Util.getUserAgent(this, getString(R.string.app_name)))
                                    .setAllowCrossProtocolRedirects(true)
                                    .setConnectTimeoutMs(8000)
                                    .setReadTimeoutMs(8000));
        }
        return mCacheDataSourceFactory;
    }

    /**
     * Null until something registers an activity through setCurrentActivity.
     */
    public BaseActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(BaseActivity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public LivePlayer getLivePlayer() {
        return mLivePlayer;
    }

    public void setLivePlayer(LivePlayer mLivePlayer) {
        this.mLivePlayer = mLivePlayer;
    }

    public VodPlayer getVodPlayer() {
        return mVodPlayer;
    }

    public void setVodPlayer(VodPlayer mVodPlayer) {
        this.mVodPlayer = mVodPlayer;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
