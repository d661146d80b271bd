/*
 * Entry point to the greenDAO database: it holds the schema version, creates or drops the four
 * tables and builds sessions. Constructing a DaoMaster registers each DAO class, filling the
 * config map that every new session copies; OpenHelper creates the tables on a new database, and
 * DevOpenHelper handles upgrades by dropping and recreating them.
 */
package es.sytenex.playradio.Database.Tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the open helper and the master; raising it makes Android call onUpgrade on an
     * existing database stored with a lower version.
     */
    public static final int SCHEMA_VERSION = 3;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        LocalKeepHearDao.createTable(db, ifNotExists);
        LocalKeepWatchingDao.createTable(db, ifNotExists);
        PodcastDownloadedDao.createTable(db, ifNotExists);
        VideoDownloadedDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        LocalKeepHearDao.dropTable(db, ifExists);
        LocalKeepWatchingDao.dropTable(db, ifExists);
        PodcastDownloadedDao.dropTable(db, ifExists);
        VideoDownloadedDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only on a database without tables; an
            // existing table here would make the CREATE statement fail.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Opening the writable database is what runs onCreate or onUpgrade, so the tables exist
        // before the session is used.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig entry; DaoSession looks entries up by DAO class, so a
        // DAO not registered here cannot be built in a session.
        registerDaoClass(LocalKeepHearDao.class);
        registerDaoClass(LocalKeepWatchingDao.class);
        registerDaoClass(PodcastDownloadedDao.class);
        registerDaoClass(VideoDownloadedDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default Session scope caches loaded entities by key, so loading the same row twice
        // in one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #dropAllTables(Database, boolean)} and creates all tables again.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passing true keeps the drop from failing on tables that were never created; every
            // stored row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
