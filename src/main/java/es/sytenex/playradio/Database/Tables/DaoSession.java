/*
 * Builds one DAO per table for a single session and registers each under its entity class so
 * generic session calls can find it. Each DAO gets its own clone of the master's config with an
 * identity scope of the requested type, so sessions share no cached entities; clear empties those
 * caches.
 */
package es.sytenex.playradio.Database.Tables;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding the DAOs of all entities.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig localKeepHearDaoConfig;
    private final DaoConfig localKeepWatchingDaoConfig;
    private final DaoConfig podcastDownloadedDaoConfig;
    private final DaoConfig videoDownloadedDaoConfig;

    private final LocalKeepHearDao localKeepHearDao;
    private final LocalKeepWatchingDao localKeepWatchingDao;
    private final PodcastDownloadedDao podcastDownloadedDao;
    private final VideoDownloadedDao videoDownloadedDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning must come before initIdentityScope, or the scope would be set on the master's
        // shared config and reach other sessions; get returns null and this line throws if
        // DaoMaster never registered the DAO class.
        localKeepHearDaoConfig = daoConfigMap.get(LocalKeepHearDao.class).clone();
        localKeepHearDaoConfig.initIdentityScope(type);

        localKeepWatchingDaoConfig = daoConfigMap.get(LocalKeepWatchingDao.class).clone();
        localKeepWatchingDaoConfig.initIdentityScope(type);

        podcastDownloadedDaoConfig = daoConfigMap.get(PodcastDownloadedDao.class).clone();
        podcastDownloadedDaoConfig.initIdentityScope(type);

        videoDownloadedDaoConfig = daoConfigMap.get(VideoDownloadedDao.class).clone();
        videoDownloadedDaoConfig.initIdentityScope(type);

        localKeepHearDao = new LocalKeepHearDao(localKeepHearDaoConfig, this);
        localKeepWatchingDao = new LocalKeepWatchingDao(localKeepWatchingDaoConfig, this);
        podcastDownloadedDao = new PodcastDownloadedDao(podcastDownloadedDaoConfig, this);
        videoDownloadedDao = new VideoDownloadedDao(videoDownloadedDaoConfig, this);

        // Maps entity classes to DAOs so session methods given an entity object pick the matching
        // DAO.
        registerDao(LocalKeepHear.class, localKeepHearDao);
        registerDao(LocalKeepWatching.class, localKeepWatchingDao);
        registerDao(PodcastDownloaded.class, podcastDownloadedDao);
        registerDao(VideoDownloaded.class, videoDownloadedDao);
    }

    /**
     * Empties the entity caches of all four tables; objects already handed out are untouched, but
     * later loads read the rows again.
     */
    public void clear() {
        localKeepHearDaoConfig.clearIdentityScope();
        localKeepWatchingDaoConfig.clearIdentityScope();
        podcastDownloadedDaoConfig.clearIdentityScope();
        videoDownloadedDaoConfig.clearIdentityScope();
    }

    public LocalKeepHearDao getLocalKeepHearDao() {
        return localKeepHearDao;
    }

    public LocalKeepWatchingDao getLocalKeepWatchingDao() {
        return localKeepWatchingDao;
    }

    public PodcastDownloadedDao getPodcastDownloadedDao() {
        return podcastDownloadedDao;
    }

    public VideoDownloadedDao getVideoDownloadedDao() {
        return videoDownloadedDao;
    }

}
