/*
 * Opens the app's database helper twice. On a fresh file it must create all four local tables. On
 * a file hand-built at schema 1 with a single VIDEO_DOWNLOADED row, opening must upgrade to
 * DaoMaster.SCHEMA_VERSION, add the missing tables and keep that row. The tables helper reads
 * sqlite_master to list what exists after each open.
 */
package es.sytenex.playradio.Downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.sytenex.playradio.Database.Tables.DaoMaster;
import es.sytenex.playradio.RTVEAudioApp;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application's open helper: the four local tables on a new install, rows kept on upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsDatabaseTest {

    @Test
    public void openHelperCreatesAllTablesAndUpgradeKeepsRows() {
        // a new install, as RTVEAudioApp opens it
        SQLiteDatabase created = new RTVEAudioApp.RtveAudioDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "nuevo.db")
                .getWritableDatabase();
        assertTrue(tables(created).containsAll(Set.of("LOCAL_KEEP_HEAR", "LOCAL_KEEP_WATCHING", "PODCAST_DOWNLOADED", "VIDEO_DOWNLOADED")));
        created.close();

        // a database of schema 1, with only the downloaded videos, holding a row
        File path = RuntimeEnvironment.getApplication().getDatabasePath("antiguo.db");
        path.getParentFile().mkdirs();
        // The file is written directly with SQLiteDatabase, not through the helper, so no create
        // step runs and only this one table exists.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE \"VIDEO_DOWNLOADED\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ITEM_ID\" TEXT,\"TITLE\" TEXT)");
        ContentValues row = new ContentValues();
        row.put("ITEM_ID", "200001");
        row.put("TITLE", "Conciertos");
        old.insert("VIDEO_DOWNLOADED", null, row);
        // Version 1 makes the helper below see an older schema and take its upgrade path instead
        // of its create path.
        old.setVersion(1);
        old.close();

        SQLiteDatabase upgraded = new RTVEAudioApp.RtveAudioDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "antiguo.db")
                .getWritableDatabase();
        assertEquals(DaoMaster.SCHEMA_VERSION, upgraded.getVersion());
        assertTrue(tables(upgraded).containsAll(Set.of("LOCAL_KEEP_HEAR", "LOCAL_KEEP_WATCHING", "PODCAST_DOWNLOADED", "VIDEO_DOWNLOADED")));
        // The row inserted before the upgrade must still be found by ITEM_ID, with its title
        // unchanged.
        try (Cursor c = upgraded.rawQuery("SELECT TITLE FROM VIDEO_DOWNLOADED WHERE ITEM_ID = ?", new String[]{"200001"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Conciertos", c.getString(0));
        }
        upgraded.close();
    }

    /**
     * Table names come from sqlite_master rows of type table, which also include SQLite's own
     * tables such as sqlite_sequence; that is why the checks use containsAll rather than equality.
     */
    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }
}
