/*
 * Maps LocalKeepWatching objects to the LOCAL_KEEP_WATCHING table for the AbstractDao base class,
 * which calls bindValues when writing and readKey or readEntity when loading a row. Four columns
 * share one order across the Properties ordinals, the CREATE TABLE statement, the bind indexes
 * (ordinal plus one) and the cursor offsets. Adding or moving a column therefore means changing
 * all of these and the entity constructor together. A row inserted with a null id gets its key
 * from AUTOINCREMENT, and updateKeyAfterInsert copies it back.
 */
package es.sytenex.playradio.Database.Tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCAL_KEEP_WATCHING".
 */
public class LocalKeepWatchingDao extends AbstractDao<LocalKeepWatching, Long> {

    /**
     * createTable and dropTable write the table name as a quoted literal, so a rename has to
     * change those strings as well.
     */
    public static final String TABLENAME = "LOCAL_KEEP_WATCHING";

    /**
     * Properties of entity LocalKeepWatching.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, equal to the cursor offset and one less than the bind
         * index; only Id uses a lowercase column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property VideoId = new Property(1, String.class, "videoId", false, "VIDEO_ID");
        public final static Property Progress = new Property(2, long.class, "progress", false, "PROGRESS");
        public final static Property Duration = new Property(3, long.class, "duration", false, "DURATION");
    }


    public LocalKeepWatchingDao(DaoConfig config) {
        super(config);
    }

    public LocalKeepWatchingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating an existing table does nothing instead of failing.
        // PROGRESS and DURATION are NOT NULL because their fields are primitives, while id and
        // VIDEO_ID may hold NULL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_KEEP_WATCHING\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VIDEO_ID\" TEXT," + // 1: videoId
                "\"PROGRESS\" INTEGER NOT NULL ," + // 2: progress
                "\"DURATION\" INTEGER NOT NULL );"); // 3: duration
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists avoids an error when the table is already gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_KEEP_WATCHING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalKeepWatching entity) {
        // A reused statement can still hold the previous entity's values, so clearing first makes
        // every skipped null field go in as NULL. A NULL id lets AUTOINCREMENT pick the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(2, videoId);
        }
        stmt.bindLong(3, entity.getProgress());
        stmt.bindLong(4, entity.getDuration());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalKeepWatching entity) {
        // Same bindings as the DatabaseStatement overload, for a plain SQLite statement; the two
        // must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(2, videoId);
        }
        stmt.bindLong(3, entity.getProgress());
        stmt.bindLong(4, entity.getDuration());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public LocalKeepWatching readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull because getLong and getString give no null; PROGRESS
        // and DURATION are read directly as the schema forbids NULL there.
        LocalKeepWatching entity = new LocalKeepWatching(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // videoId
                cursor.getLong(offset + 2), // progress
                cursor.getLong(offset + 3) // duration
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, LocalKeepWatching entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVideoId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProgress(cursor.getLong(offset + 2));
        entity.setDuration(cursor.getLong(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(LocalKeepWatching entity, long rowId) {
        // With an INTEGER PRIMARY KEY the SQLite row id is the key value, so it is written to the
        // entity and returned.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(LocalKeepWatching entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocalKeepWatching entity) {
        // A null id marks an entity that has not been inserted; entity itself is dereferenced, so
        // it must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
