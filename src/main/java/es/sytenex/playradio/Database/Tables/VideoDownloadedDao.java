/*
 * Maps VideoDownloaded entities to the VIDEO_DOWNLOADED table for the AbstractDao base class,
 * which calls bindValues when writing rows and readKey or readEntity when loading them. Nine
 * columns share one order across the Properties ordinals, the CREATE TABLE statement, the bind
 * indexes (ordinal plus one) and the cursor offsets. For example, STREAM_URL is ordinal 4, bind
 * index 5 and cursor offset + 4. Adding or moving a column means changing all of these and the
 * entity constructor together. Keys come from AUTOINCREMENT and updateKeyAfterInsert copies them
 * back.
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
 * DAO for table "VIDEO_DOWNLOADED".
 */
public class VideoDownloadedDao extends AbstractDao<VideoDownloaded, Long> {

    /**
     * createTable and dropTable repeat this name as a quoted literal, so a rename must change
     * those strings too.
     */
    public static final String TABLENAME = "VIDEO_DOWNLOADED";

    /**
     * Properties of entity VideoDownloaded.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, equal to the cursor offset and one less than the bind
         * index; only Id uses a lowercase column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Duration = new Property(2, long.class, "duration", false, "DURATION");
        public final static Property ItemId = new Property(3, String.class, "itemId", false, "ITEM_ID");
        public final static Property StreamUrl = new Property(4, String.class, "streamUrl", false, "STREAM_URL");
        public final static Property LicenseKey = new Property(5, String.class, "licenseKey", false, "LICENSE_KEY");
        public final static Property DateOfEmission = new Property(6, String.class, "dateOfEmission", false, "DATE_OF_EMISSION");
        public final static Property DownloadDateTimestamp = new Property(7, long.class, "downloadDateTimestamp", false, "DOWNLOAD_DATE_TIMESTAMP");
        public final static Property ProgramTitle = new Property(8, String.class, "programTitle", false, "PROGRAM_TITLE");
    }


    public VideoDownloadedDao(DaoConfig config) {
        super(config);
    }

    public VideoDownloadedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns creation into a no-op when the table already exists. Only DURATION
        // and DOWNLOAD_DATE_TIMESTAMP are NOT NULL, matching the two primitive fields; id and all
        // text columns accept NULL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_DOWNLOADED\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DURATION\" INTEGER NOT NULL ," + // 2: duration
                "\"ITEM_ID\" TEXT," + // 3: itemId
                "\"STREAM_URL\" TEXT," + // 4: streamUrl
                "\"LICENSE_KEY\" TEXT," + // 5: licenseKey
                "\"DATE_OF_EMISSION\" TEXT," + // 6: dateOfEmission
                "\"DOWNLOAD_DATE_TIMESTAMP\" INTEGER NOT NULL ," + // 7: downloadDateTimestamp
                "\"PROGRAM_TITLE\" TEXT);"); // 8: programTitle
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists avoids an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_DOWNLOADED\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoDownloaded entity) {
        // A reused statement may still hold the previous entity's values, so clearing first makes
        // each skipped null field go in as NULL instead. A NULL id lets AUTOINCREMENT assign the
        // key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        // Bound without a null check because the field is a primitive; a duration never set is
        // stored as 0.
        stmt.bindLong(3, entity.getDuration());

        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(4, itemId);
        }

        // The stream URL and license key are stored as given, each as NULL when absent.
        String streamUrl = entity.getStreamUrl();
        if (streamUrl != null) {
            stmt.bindString(5, streamUrl);
        }

        String licenseKey = entity.getLicenseKey();
        if (licenseKey != null) {
            stmt.bindString(6, licenseKey);
        }

        String dateOfEmission = entity.getDateOfEmission();
        if (dateOfEmission != null) {
            stmt.bindString(7, dateOfEmission);
        }
        // The download time is a primitive and is always bound, so an unset value is stored as 0.
        stmt.bindLong(8, entity.getDownloadDateTimestamp());

        String programTitle = entity.getProgramTitle();
        if (programTitle != null) {
            stmt.bindString(9, programTitle);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoDownloaded entity) {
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

        String streamUrl = entity.getStreamUrl();
        if (streamUrl != null) {
            stmt.bindString(5, streamUrl);
        }

        String licenseKey = entity.getLicenseKey();
        if (licenseKey != null) {
            stmt.bindString(6, licenseKey);
        }

        String dateOfEmission = entity.getDateOfEmission();
        if (dateOfEmission != null) {
            stmt.bindString(7, dateOfEmission);
        }
        stmt.bindLong(8, entity.getDownloadDateTimestamp());

        String programTitle = entity.getProgramTitle();
        if (programTitle != null) {
            stmt.bindString(9, programTitle);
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
    public VideoDownloaded readEntity(Cursor cursor, int offset) {
        // Every nullable column is checked with isNull first because getLong and getString give no
        // null; DURATION and DOWNLOAD_DATE_TIMESTAMP are read directly since the schema forbids
        // NULL there.
        VideoDownloaded entity = new VideoDownloaded(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.getLong(offset + 2), // duration
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // itemId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // streamUrl
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // licenseKey
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // dateOfEmission
                cursor.getLong(offset + 7), // downloadDateTimestamp
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // programTitle
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, VideoDownloaded entity, int offset) {
        // Refreshes an existing instance in place with the same offsets as the constructor-based
        // readEntity, so the two methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDuration(cursor.getLong(offset + 2));
        entity.setItemId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStreamUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLicenseKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDateOfEmission(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDownloadDateTimestamp(cursor.getLong(offset + 7));
        entity.setProgramTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(VideoDownloaded entity, long rowId) {
        // With an INTEGER PRIMARY KEY the SQLite row id is the key value, so it is set on the
        // entity and returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(VideoDownloaded entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoDownloaded entity) {
        // A null id marks a row that was never inserted; entity is dereferenced, so it must not be
        // null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
