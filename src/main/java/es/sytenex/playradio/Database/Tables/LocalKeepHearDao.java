/*
 * Maps LocalKeepHear entities to the LOCAL_KEEP_HEAR table, which stores an optional audio id with
 * progress and duration under an auto-increment key. Column order is shared by the Properties
 * ordinals, createTable, the bind indices and the cursor offsets, so a column change must update
 * all four together. greenDAO writes through bindValues, reads through readEntity and copies the
 * new row id back with updateKeyAfterInsert.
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
 * DAO for table "LOCAL_KEEP_HEAR".
 */
public class LocalKeepHearDao extends AbstractDao<LocalKeepHear, Long> {

    public static final String TABLENAME = "LOCAL_KEEP_HEAR";

    /**
     * Properties of entity LocalKeepHear.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals equal column positions; the key property maps to a lowercase "id" column,
         * unlike the uppercase names of the others.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property AudioId = new Property(1, String.class, "audioId", false, "AUDIO_ID");
        public final static Property Progress = new Property(2, long.class, "progress", false, "PROGRESS");
        public final static Property Duration = new Property(3, long.class, "duration", false, "DURATION");
    }


    public LocalKeepHearDao(DaoConfig config) {
        super(config);
    }

    public LocalKeepHearDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows; PROGRESS and DURATION are
        // NOT NULL to match the primitive long fields.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_KEEP_HEAR\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AUDIO_ID\" TEXT," + // 1: audioId
                "\"PROGRESS\" INTEGER NOT NULL ," + // 2: progress
                "\"DURATION\" INTEGER NOT NULL );"); // 3: duration
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_KEEP_HEAR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalKeepHear entity) {
        // Statements are reused across entities, so clearing first stops a value from the previous
        // entity staying in a slot this one leaves unbound, such as a null id or audio id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement indices start at 1 while cursor offsets start at 0; an id left unbound is
            // NULL, so SQLite assigns the next key on insert.
            stmt.bindLong(1, id);
        }

        String audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindString(2, audioId);
        }
        stmt.bindLong(3, entity.getProgress());
        stmt.bindLong(4, entity.getDuration());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalKeepHear entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindString(2, audioId);
        }
        stmt.bindLong(3, entity.getProgress());
        stmt.bindLong(4, entity.getDuration());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, letting the same code read
        // rows whose columns follow other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public LocalKeepHear readEntity(Cursor cursor, int offset) {
        LocalKeepHear entity = new LocalKeepHear(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // audioId
                cursor.getLong(offset + 2), // progress
                cursor.getLong(offset + 3) // duration
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, LocalKeepHear entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAudioId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProgress(cursor.getLong(offset + 2));
        entity.setDuration(cursor.getLong(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(LocalKeepHear entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so an entity inserted without an id
        // has one afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(LocalKeepHear entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocalKeepHear entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
