/*
 * Stores, looks up, updates and deletes VideoDownloaded rows through the app's DAO session,
 * matched by the content item id. Every method reaches the DAO by casting the application context
 * to RTVEAudioApp. Failures are caught and reported as -1, null or false instead of being thrown.
 * deleteVideoDownloaded combines the pieces: it removes the download through the download service,
 * then the related keep-watching entry, then the row.
 */
package es.sytenex.playradio.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.request.FutureTarget;
import com.google.android.exoplayer2.offline.DownloadService;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Database.Tables.LocalKeepWatching;
import es.sytenex.playradio.Database.Tables.VideoDownloaded;
import es.sytenex.playradio.Database.Tables.VideoDownloadedDao;
import es.sytenex.playradio.DownloadVideoAgents.VideoDownloadService;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.RTVEAudioGlide;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class VideoDownloadedUtils {

    /**
     * Función para insertar un elemento en la tabla VideoDownloaded
     *
     * @param context
     * @param item
     * @param streamUrl
     * @param licenseKey
     * @return
     */
    public static long insertVideoDownloadedBatabaseItem(Context context, Item item, String streamUrl, String licenseKey) {

        // Returns the new row id, or -1 if any step throws, including the cast of the application
        // context.
        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();
            VideoDownloaded videoDownloaded = new VideoDownloaded();
            // Example: title "Episodio", season "T1", episode 3 and duration 2,700,000 ms give
            // "Episodio\nT1 - E3 45 min".
            StringBuilder title = new StringBuilder();

            // El título es el título del vídeo + temporada + E + duración
            if (item.getTitle() != null && !item.getTitle().isEmpty()) {
                title.append(item.getTitle());
                title.append("\n");
            }
            if (item.getTemporadaShortTitle() != null && !item.getTemporadaShortTitle().isEmpty()) {
                title.append(item.getTemporadaShortTitle());
                title.append(" - ");
            }

            // Episode 0 counts as no episode, and the E part is left out.
            if (item.getEpisode() != 0) {
                title.append("E");
                title.append(item.getEpisode());
                title.append(" ");
            }

            title.append(VideoDurationUtils.getDurationWellFormed(item.getDuration()));

            videoDownloaded.setTitle(title.toString());

            videoDownloaded.setDuration(item.getDuration());

            videoDownloaded.setItemId(item.getId());

            videoDownloaded.setStreamUrl(streamUrl);

            videoDownloaded.setLicenseKey(licenseKey);

            videoDownloaded.setDateOfEmission(item.getDateOfEmission());

            // Fecha actual
            DateTimeZone TIME_ZONE = DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
            DateTime downloadTime = DateTime.now(TIME_ZONE);
            videoDownloaded.setDownloadDateTimestamp(downloadTime.getMillis());

            if (item.getProgramInfo() != null) {
                videoDownloaded.setProgramTitle(item.getProgramInfo().getTitle());
            } else {
                videoDownloaded.setProgramTitle(null);
            }

            // Opción con glide
            String imageUrl = String.format("http://img.media.example/v/%s", item.getId());

            // Glide's submit().get() blocks until the load ends, so it runs on its own thread. The
            // insert below does not wait for it, and any error here is only logged.
            new Thread(() -> {
                FutureTarget<Bitmap> target = RTVEAudioGlide.with(context).asBitmap().load(imageUrl).submit();
                try {
                    Bitmap bitmap = target.get();
                } catch (Exception e) {
                    Log.w("INSERT_VIDEO_DOWNLOADED", "No se pudo cargar la imagen " + imageUrl, e);
                } finally {
                    // The target is cleared in finally, so Glide releases it whether or not the
                    // load succeeded.
                    RTVEAudioGlide.with(context).clear(target);
                }
            }).start();


            long idInseted = app.getDaoSession().getVideoDownloadedDao().insert(videoDownloaded);
            Log.i("INSERT_VIDEO_DOWNLOADED", "Video descargado insertado con id -> " + idInseted);

            return idInseted;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Función para actualizar un elemento en la tabla VideoDownloaded
     *
     * @param context
     * @param localKeepWatchingItem
     * @return
     */
    public static long updateVideoDownloadedBatabaseItem(Context context, VideoDownloaded localKeepWatchingItem) {

        // On success the entity's own id is returned, since update produces no id; any failure
        // returns -1 without logging.
        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();
            app.getDaoSession().getVideoDownloadedDao().update(localKeepWatchingItem);
            Log.i("UPDATE_VIDEO_DOWNLOADED", "Video descargado actualizado con id -> " + localKeepWatchingItem.getId());

            return localKeepWatchingItem.getId();

        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Función que devuelve el elemento de un videoDescargado por su id
     *
     * @param context
     * @param itemId
     * @return
     */
    public static VideoDownloaded getVideoDownloadedDastabaseItem(Context context, String itemId) {

        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            // Several rows can share an item id; only the first one in query order is returned.
            List<VideoDownloaded> items = app.getDaoSession().getVideoDownloadedDao().queryBuilder()
                    .where(VideoDownloadedDao.Properties.ItemId.eq(itemId))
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
     * Función que devuelve si un elemento pertenece o no a la tabla de videoDownloaded
     *
     * @param context
     * @param itemId
     * @return
     */
    public static boolean existVideoDownloadedDastabaseItem(Context context, String itemId) {

        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            // Gives the same answer as checking the lookup above against null, with query errors
            // reported as false.
            List<VideoDownloaded> items = app.getDaoSession().getVideoDownloadedDao().queryBuilder()
                    .where(VideoDownloadedDao.Properties.ItemId.eq(itemId))
                    .list();

            if (items != null && !items.isEmpty()) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Función que devuelve todos los elementos guardados
     *
     * @param context
     * @return
     */
    public static List<VideoDownloaded> getAllVideoDownloadedDastabaseItem(Context context) {

        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            // Null means the query failed, which callers can tell apart from an empty list.
            return app.getDaoSession().getVideoDownloadedDao().queryBuilder().list();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Función para borrar un elemento de la tabla VideoDownloaded
     *
     * @param context
     * @param itemId
     * @return
     */
    private static boolean deleteVideoDownloadedBatabaseItem(Context context, String itemId) {

        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            // Only the first row with this item id is deleted; any other row with the same id
            // stays.
            VideoDownloaded videoDownloaded = getVideoDownloadedDastabaseItem(context, itemId);

            if (videoDownloaded != null) {

                app.getDaoSession().getVideoDownloadedDao().delete(videoDownloaded);
                Log.i("DELETE_VIDEO_DOWNLOADED", "Video descargado eliminado con id -> " + videoDownloaded.getId());
                return true;

            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Función para eliminar el vídeo descargado
     *
     * @param context
     * @param id
     */
    public static boolean deleteVideoDownloaded(Context context, String id) {

        if (id != null) {
            // The steps run in order: remove the download, delete the keep-watching entry, delete
            // the row. A throw at any step is printed and false is returned, and earlier steps are
            // not undone.
            try {
                VideoDownloaded videoDownloadedItem = getVideoDownloadedDastabaseItem(context, id);
                // Rows without a stream URL are not touched, and the method returns false.
                if (videoDownloadedItem != null && videoDownloadedItem.getStreamUrl() != null) {
                    // The context must be a BaseActivity for this cast. The download is looked up
                    // by the stored stream URL, and the final false asks DownloadService not to
                    // start in the foreground.
                    DownloadService.sendRemoveDownload(context, VideoDownloadService.class,
                            ((BaseActivity) context).getApp().getVideoDownloadTracker().getDownload(Uri.parse(videoDownloadedItem.getStreamUrl())).request.id, false);
                    LocalKeepWatching localKeepWatching = LocalKeepWatchingUtils.
                            getLocalKeepWatchingByVideoId(context, id);
                    if (localKeepWatching != null) {
                        LocalKeepWatchingUtils.deleteLocalKeepWatching(context, localKeepWatching);
                    }
                    return deleteVideoDownloadedBatabaseItem(context, id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static List<Item> convertVideoDownloadedToItemsWithId(
            List<VideoDownloaded> videosDownloaded) {

        try {
            // Null or empty input returns null rather than an empty list.
            if(videosDownloaded != null && !videosDownloaded.isEmpty()) {
                List<Item> itemsTemp = new ArrayList<>();
                for (VideoDownloaded itemTemp : videosDownloaded) {
                    // Each Item carries only the item id and has no other fields set.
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
