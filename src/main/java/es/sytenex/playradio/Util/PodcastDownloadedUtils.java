package es.sytenex.playradio.Util;

import android.content.Context;
import android.util.Log;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Database.Tables.PodcastDownloaded;
import es.sytenex.playradio.Database.Tables.PodcastDownloadedDao;
import es.sytenex.playradio.RTVEAudioApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Static helpers over the PodcastDownloaded table and the downloaded files ("<itemId>.mp3" in the
 * podcast directory). Every method catches its own exceptions and reports failure as -1, false or
 * null instead of throwing.
 */
public class PodcastDownloadedUtils {

    private static final String PODCAST_DOWNLOAD_DIRECTORY = "rtve_audio_podcast_downloads";

    /**
     * Función que devuelve el directorio donde se guardan los podcast descargados
     *
     * @param context
     * @return
     */
    public static String getPodcastPathDir(Context context) {
        // Igual que los vídeos: almacenamiento externo de la app y si no hay, el interno
        File baseDir = context.getExternalFilesDir(null);
        if (baseDir == null) {
            baseDir = context.getFilesDir();
        }
        File podcastDir = new File(baseDir, PODCAST_DOWNLOAD_DIRECTORY);
        podcastDir.mkdirs();
        return podcastDir.getAbsolutePath();
    }

    /**
     * Función que devuelve la ruta del fichero de un podcast descargado
     *
     * @param context
     * @param itemId
     * @return
     */
    public static String getPodcastDownloadedFilePath(Context context, String itemId) {
        return new File(getPodcastPathDir(context), itemId + ".mp3").getAbsolutePath();
    }

    /**
     * Función para borrar el fichero de un podcast descargado. True cuando el fichero ya no existe.
     *
     * @param context
     * @param itemId
     * @return
     */
    public static boolean removePodcastDownloadedFile(Context context, String itemId) {
        try {
            File file = new File(getPodcastDownloadedFilePath(context, itemId));
            return !file.exists() || file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Función que devuelve si un podcast está descargado: existe su fichero y su elemento en la
     * tabla PodcastDownloaded
     *
     * @param context
     * @param itemId
     * @return
     */
    public static boolean existPodcastDownloadedFileAndDatabase(Context context, String itemId) {
        try {
            return new File(getPodcastDownloadedFilePath(context, itemId)).exists()
                    && getPodcastDastabaseItem(context, itemId) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Función para insertar un elemento en la tabla PodcastDownloaded
     *
     * @param context
     * @param audio
     * @param program
     * @return
     */
    public static long insertPodcastBatabaseItem(Context context, Item audio, Item program) {

        // Returns the new row id, or -1 if anything below throws.
        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();
            PodcastDownloaded podcastDownloaded = new PodcastDownloaded();

            podcastDownloaded.setTitle(audio.getTitle());

            podcastDownloaded.setDuration(audio.getDuration());

            podcastDownloaded.setItemId(audio.getId());

            podcastDownloaded.setDateOfEmission(audio.getDateOfEmission());

            // Recién descargado, aún no se ha escuchado
            podcastDownloaded.setIsHear(false);

            // Fecha actual
            DateTimeZone TIME_ZONE = DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
            DateTime downloadTime = DateTime.now(TIME_ZONE);
            podcastDownloaded.setDownloadDateTimestamp(downloadTime.getMillis());

            // The program title is stored as null when the program could not be loaded.
            if (program != null) {
                podcastDownloaded.setProgramTitle(program.getTitle());
            } else {
                podcastDownloaded.setProgramTitle(null);
            }

            long idInseted = app.getDaoSession().getPodcastDownloadedDao().insert(podcastDownloaded);
            Log.i("INSERT_PODCAST", "Podcast descargado insertado con id -> " + idInseted);

            return idInseted;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Función para actualizar un elemento en la tabla PodcastDownloaded
     *
     * @param context
     * @param podcastDownloaded
     * @return
     */
    public static long updatePodcastDatabaseItem(Context context, PodcastDownloaded podcastDownloaded) {

        // Returns the entity's id, or -1 if the update throws.
        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();
            app.getDaoSession().getPodcastDownloadedDao().update(podcastDownloaded);
            Log.i("UPDATE_PODCAST", "Podcast descargado actualizado con id -> " + podcastDownloaded.getId());

            return podcastDownloaded.getId();

        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Función que devuelve el elemento de un podcast descargado por su id
     *
     * @param context
     * @param itemId
     * @return
     */
    public static PodcastDownloaded getPodcastDastabaseItem(Context context, String itemId) {

        // Only the first row that matches the itemId is used. Null means either no row or a query
        // error.
        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            List<PodcastDownloaded> items = app.getDaoSession().getPodcastDownloadedDao().queryBuilder()
                    .where(PodcastDownloadedDao.Properties.ItemId.eq(itemId))
                    .list();

            if (items != null && !items.isEmpty()) {
                return items.get(0);
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Función que devuelve todos los podcast guardados
     *
     * @param context
     * @return
     */
    public static List<PodcastDownloaded> getAllPodcastDastabaseItem(Context context) {

        // Returns null on error but an empty list when the table is empty.
        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            return app.getDaoSession().getPodcastDownloadedDao().queryBuilder().list();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Función para borrar un elemento de la tabla PodcastDownloaded
     *
     * @param context
     * @param itemId
     * @return
     */
    public static boolean deletePodcastBatabaseItem(Context context, String itemId) {

        // Deletes only the first row that matches the itemId. Returns false when there is none or
        // on error.
        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            PodcastDownloaded podcastDownloaded = getPodcastDastabaseItem(context, itemId);

            if (podcastDownloaded != null) {

                app.getDaoSession().getPodcastDownloadedDao().delete(podcastDownloaded);
                Log.i("DELETE_PODCAST", "Podcast descargado eliminado con id -> " + podcastDownloaded.getId());
                return true;

            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds Items that carry only the itemId, in input order. Returns null rather than an empty
     * list for null or empty input.
     */
    public static List<Item> convertPodcastDownloadedToItemsWithId(
            List<PodcastDownloaded> podcastsDownloaded) {

        try {
            if (podcastsDownloaded != null && !podcastsDownloaded.isEmpty()) {
                List<Item> itemsTemp = new ArrayList<>();
                for (PodcastDownloaded itemTemp : podcastsDownloaded) {
                    Item nuevoItem = new Item();
                    nuevoItem.setId(itemTemp.getItemId());
                    itemsTemp.add(nuevoItem);
                }
                return itemsTemp;
            }
        } catch (Exception e) {

        }
        return null;
    }
}
