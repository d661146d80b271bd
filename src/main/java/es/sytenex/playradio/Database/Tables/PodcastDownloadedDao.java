/*
 * Maps PodcastDownloaded entities to the PODCAST_DOWNLOADED table for the AbstractDao base class,
 * which calls bindValues when writing rows and readKey or readEntity when loading them. Eight
 * columns share one order across the Properties ordinals, the CREATE TABLE statement, the bind
 * indexes (ordinal plus one) and the cursor offsets. Adding or moving a column means changing all
 * of them and the entity constructor together. The boolean isHear lives in an INTEGER column as 0
 * or 1. Keys come from AUTOINCREMENT and updateKeyAfterInsert copies them back.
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
 * DAO for table "PODCAST_DOWNLOADED".
 */
public class PodcastDownloadedDao extends AbstractDao<PodcastDownloaded, Long> {

    /**
     * createTable and dropTable repeat this name as a quoted literal, so a rename must change
     * those strings too.
     */
    public static final String TABLENAME = "PODCAST_DOWNLOADED";

    /**
     * Properties of entity PodcastDownloaded.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, equal to the cursor offset and one less than the bind
         * index; Id alone uses a lowercase column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Duration = new Property(2, long.class, "duration", false, "DURATION");
        public final static Property ItemId = new Property(3, String.class, "itemId", false, "ITEM_ID");
        public final static Property DateOfEmission = new Property(4, String.class, "dateOfEmission", false, "DATE_OF_EMISSION");
        /**
         * Declared as boolean, but kept in an INTEGER column.
         */
        public final static Property IsHear = new Property(5, boolean.class, "isHear", false, "IS_HEAR");
        public final static Property DownloadDateTimestamp = new Property(6, long.class, "downloadDateTimestamp", false, "DOWNLOAD_DATE_TIMESTAMP");
        public final static Property ProgramTitle = new Property(7, String.class, "programTitle", false, "PROGRAM_TITLE");
    }


    public PodcastDownloadedDao(DaoConfig config) {
        super(config);
    }

    public PodcastDownloadedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns creation into a no-op when the table is already present. Columns for
        // the primitive fields duration, isHear and downloadDateTimestamp are NOT NULL; id and the
        // text columns accept NULL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PODCAST_DOWNLOADED\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DURATION\" INTEGER NOT NULL ," + // 2: duration
                "\"ITEM_ID\" TEXT," + // 3: itemId
                "\"DATE_OF_EMISSION\" TEXT," + // 4: dateOfEmission
                "\"IS_HEAR\" INTEGER NOT NULL ," + // 5: isHear
                "\"DOWNLOAD_DATE_TIMESTAMP\" INTEGER NOT NULL ," + // 6: downloadDateTimestamp
                "\"PROGRAM_TITLE\" TEXT);"); // 7: programTitle
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists avoids an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PODCAST_DOWNLOADED\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PodcastDownloaded entity) {
        // A reused statement may still hold the previous entity's values, so clearing first makes
        // each skipped null field go in as NULL. A NULL id lets AUTOINCREMENT assign the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        // Primitive fields are bound unconditionally, so a duration never set is stored as 0.
        stmt.bindLong(3, entity.getDuration());

        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(4, itemId);
        }

        String dateOfEmission = entity.getDateOfEmission();
        if (dateOfEmission != null) {
            stmt.bindString(5, dateOfEmission);
        }
        // true is stored as 1 and false as 0, matching the getShort check on reading.
        stmt.bindLong(6, entity.getIsHear() ? 1L: 0L);
        stmt.bindLong(7, entity.getDownloadDateTimestamp());

        String programTitle = entity.getProgramTitle();
        if (programTitle != null) {
            stmt.bindString(8, programTitle);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PodcastDownloaded entity) {
        // Same bindings as the DatabaseStatement overload, for a plain SQLite statement; the two
        // must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        stmt.bindLong(3, entity.getDuration());

        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(4, itemId);
        }

        String dateOfEmission = entity.getDateOfEmission();
        if (dateOfEmission != null) {
            stmt.bindString(5, dateOfEmission);
        }
        stmt.bindLong(6, entity.getIsHear() ? 1L: 0L);
        stmt.bindLong(7, entity.getDownloadDateTimestamp());

        String programTitle = entity.getProgramTitle();
        if (programTitle != null) {
            stmt.bindString(8, programTitle);
        }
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
    public PodcastDownloaded readEntity(Cursor cursor, int offset) {
        // isNull guards each nullable column, and NOT NULL columns are read directly. isHear comes
        // back through getShort, so a stored 1 gives true, 0 gives false, and any other non-zero
        // value also counts as true.
        PodcastDownloaded entity = new PodcastDownloaded(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.getLong(offset + 2), // duration
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // itemId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dateOfEmission
                cursor.getShort(offset + 5) != 0, // isHear
                cursor.getLong(offset + 6), // downloadDateTimestamp
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // programTitle
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PodcastDownloaded entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDuration(cursor.getLong(offset + 2));
        entity.setItemId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDateOfEmission(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsHear(cursor.getShort(offset + 5) != 0);
        entity.setDownloadDateTimestamp(cursor.getLong(offset + 6));
        entity.setProgramTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(PodcastDownloaded entity, long rowId) {
        // With an INTEGER PRIMARY KEY the SQLite row id is the key value, so it is set on the
        // entity and returned.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(PodcastDownloaded entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PodcastDownloaded entity) {
        // A null id marks a row that was never inserted; entity is dereferenced, so it must not be
        // null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
