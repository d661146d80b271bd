/*
 * Runs podcast MP3 downloads through PRDownloader for logged-in users and fans their events out to
 * registered listeners. downloadPodcast fetches the program item and builds the URL on a
 * background thread, then on the main thread starts the download, records its PRDownloader id
 * under the episode id, and adds the item to the active list. The download callbacks drive the
 * notification singleton, insert a database row on success, and remove the id and item on
 * complete, error or cancel. That id map is what isPodcastItemDownload, isDownloadLimitExceded and
 * cancelDownloadPodcast read, so it reflects only downloads between start and their end callback.
 */
package es.sytenex.playradio.Singleton;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Listener.IOnPodcastDownloadListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.PodcastDownloadedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

public class PodcastDownloaderSingleton {

    private static PodcastDownloaderSingleton mInstance;
    /**
     * Listeners are called in insertion order. Adding the same listener twice makes it receive
     * every event twice.
     */
    private List<IOnPodcastDownloadListener> mListeners = new ArrayList<>();
    /**
     * Episode id to PRDownloader download id; the same int also serves as the notification id.
     */
    private HashMap<String, Integer> mDownloadsIdentifiers = new HashMap<>();
    /**
     * Items whose download is in flight, kept in step with the id map by the same add and remove
     * points.
     */
    private List<Item> mActivePodcastDownloads = new ArrayList<>();

    /**
     * Created on the first call and shared afterwards, so listeners and active downloads survive
     * across screens.
     */
    public static PodcastDownloaderSingleton getInstance(){
        if(mInstance == null) {
            mInstance = new PodcastDownloaderSingleton();
        }
        return mInstance;
    }

    public void addListener(IOnPodcastDownloadListener listener) {
        mListeners.add(listener);
    }

    /**
     * Removes one occurrence only; a listener added twice stays registered once.
     */
    public void removeListener(IOnPodcastDownloadListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Each update helper follows this pattern. A listener that throws ends the loop, so the
     * listeners after it miss that event.
     */
    private void updateProgressListeners(Item apiItem, int progress) {
        try {
            if(mListeners != null && !mListeners.isEmpty()) {
                // Removing a listener from inside a callback changes the list during iteration.
                // The resulting exception is swallowed and the remaining listeners are skipped.
                for(IOnPodcastDownloadListener it : mListeners) {
                    it.onProgressUpdate(apiItem, progress);
                };
            }
        } catch (Exception ignored) {
        };
    }

    private void updateErrorDownloadListeners(Item apiItem, com.downloader.Error error) {
        try {
            if(mListeners != null && !mListeners.isEmpty()) {
                for(IOnPodcastDownloadListener it : mListeners) {
                    it.onErrorDownloadPodcast(apiItem, error);
                };
            }
        } catch (Exception ignored) {
        };
    }

    private void updateStartDownloadListeners(Item apiItem) {
        try {
            if(mListeners != null && !mListeners.isEmpty()) {
                for(IOnPodcastDownloadListener it : mListeners) {
                    it.onStartPodcastDownload(apiItem);
                };
            }
        } catch (Exception ignored) {
        };
    }

    private void updateCompleteListeners(Item apiItem) {
        try {
            if(mListeners != null && !mListeners.isEmpty()) {
                for(IOnPodcastDownloadListener it : mListeners) {
                    it.onCompleteDownloadPodcast(apiItem);
                };
            }
        } catch (Exception ignored) {
        };
    }

    private void updateCancelListeners(Item apiItem) {
        try {
            if(mListeners != null && !mListeners.isEmpty()) {
                for(IOnPodcastDownloadListener it : mListeners) {
                    it.onCancelDownloadPodcast(apiItem);
                };
            }
        } catch (Exception ignored) {
        };
    }

    private void updateDeleteListeners(Item apiItem) {
        try {
            if(mListeners != null && !mListeners.isEmpty()) {
                for(IOnPodcastDownloadListener it : mListeners) {
                    it.onDeletePodcast(apiItem);
                };
            }
        } catch (Exception ignored) {
        };
    }

    /**
     * Only asks PRDownloader to cancel. Clearing the notification, the map, the active list and
     * the listeners happens in the cancel listener attached in downloadPodcast. Ids that are not
     * in progress are ignored.
     */
    public void cancelDownloadPodcast(Item apiItem) {
        try {
            if(mDownloadsIdentifiers != null && apiItem != null && apiItem.getId() != null && mDownloadsIdentifiers.containsKey(apiItem.getId())) {
                PRDownloader.cancel(Integer.parseInt(String.valueOf(mDownloadsIdentifiers.get(apiItem.getId()))));
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Función para descargar el podcast requerido
     * @param context
     * @param apiItem
     */
    public void downloadPodcast(Context context, Item apiItem) {
        // Null or empty ids do nothing at all. A logged-out user is sent to registration instead.
        if(apiItem != null && apiItem.getId() != null && !apiItem.getId().isEmpty()){
            if(GigyaUtils.isLogin()) {
                //Descarga el audio en un hilo aparte
                Executors.newSingleThreadExecutor().execute(() -> {
                    ((BaseActivity)context).showIndeterminateProgressDialog(true);
                    //Primero descargamos el excent del programa del podcast
                    final Item apiProgram = Calls.getProgram( apiItem.getProgramIdByProgramRef());
                    //Generamos la URL del podcast
                    final String podcastUrl = String.format("https://ztnr.broadcaster.example/ztnr/%s.mp3", apiItem.getId());
                    ((BaseActivity)context).showIndeterminateProgressDialog(false);
                    // Starting the download and touching the maps happens on the main looper, so
                    // two quick taps both reach this point in order. The first records its id, and
                    // the second sees the key and starts nothing.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            if (mDownloadsIdentifiers != null && !mDownloadsIdentifiers.containsKey(apiItem.getId())) {
                                // The file is saved as <episode id>.mp3 in the podcast directory
                                // and tagged with the episode id.
                                int downloadId = PRDownloader.download(podcastUrl, PodcastDownloadedUtils.getPodcastPathDir(context), apiItem.getId() + ".mp3")
                                        .setTag(apiItem.getId())
                                        .build()
                                        .setOnStartOrResumeListener(() -> {
                                            // The notification id is looked up from the map using
                                            // the download id stored once start() returns.
                                            try {
                                                //Crear la notificación con la imagen cuando empieza
                                                PodcastDownloadNotificationSingleton.getInstance().createPodcastDownloadNotification(context, apiItem, apiProgram, mDownloadsIdentifiers.get(apiItem.getId()));
                                                //Informar a los listener que ha empezado la descarga
                                                updateStartDownloadListeners(apiItem);
                                            } catch (Exception ignored) {

                                            }
                                        })
                                        .setOnPauseListener(() -> {
                                        })
                                        .setOnCancelListener(() -> {
                                            // The notification is cancelled before the id is
                                            // removed, because the lookup needs the id still in
                                            // the map.
                                            try {
                                                //Borrar la notificación descarga con el identificador cuando se borra
                                                PodcastDownloadNotificationSingleton.getInstance().cancelDownloadNotification(mDownloadsIdentifiers.get(apiItem.getId()));
                                                mDownloadsIdentifiers.remove(apiItem.getId());
                                                mActivePodcastDownloads.remove(apiItem);
                                                updateCancelListeners(apiItem);
                                            } catch (Exception ignored) {

                                            }
                                        })
                                        .setOnProgressListener(progress -> {
                                            // Percent is computed in long arithmetic: 2,500,000 of
                                            // 10,000,000 bytes gives 25. An unknown total of zero
                                            // throws, is caught, and skips that update.
                                            try {
                                                //Informar a los listener de la descarga el progreso
                                                updateProgressListeners(apiItem, (int) ((progress.currentBytes * 100) / progress.totalBytes));
                                            } catch (Exception ignored) {
                                            }
                                        }).start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                // Order matters: the notification is cancelled while
                                                // the id still exists, the row is inserted with the
                                                // program fetched earlier, and only then is the id
                                                // dropped so the item no longer counts as
                                                // downloading.
                                                try {
                                                    //Cancelar la notificación
                                                    cancelNotification();
                                                    //Insertar el podcast en el objeto de base de datos del podcast
                                                    PodcastDownloadedUtils.insertPodcastBatabaseItem(context, apiItem, apiProgram);
                                                    mDownloadsIdentifiers.remove(apiItem.getId());
                                                    mActivePodcastDownloads.remove(apiItem);
                                                    //Informar a los listener de la descarga el fin de la descarga
                                                    updateCompleteListeners(apiItem);
                                                } catch (Exception ignored) {

                                                }
                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                // On error the id is freed, so the same episode can
                                                // be downloaded again; listeners hear about it
                                                // before the dialog appears.
                                                try {
                                                    //Cancelar la notificación
                                                    cancelNotification();
                                                    mDownloadsIdentifiers.remove(apiItem.getId());
                                                    mActivePodcastDownloads.remove(apiItem);
                                                    //Informar a los listener del error
                                                    updateErrorDownloadListeners(apiItem, error);
                                                    //Mostrar error descarga
                                                    DialogSheet2 dialog = new DialogSheet2(context);
                                                    // The error text's %s placeholder is replaced by the
                                                    // episode title.
                                                    dialog.setTitle(R.string.alert)
                                                            .setMessage(context.getString(R.string.error_download_podcast).replace("%s", apiItem.getTitle()))
                                                            .setPositiveButton(R.string.accept, v -> {
                                                            })
                                                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                                                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                                            .setNegativeButtonColor(Color.parseColor("#262626"))
                                                            .setColoredNavigationBar(true)
                                                            .show();
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            // Shared by both end callbacks. It must run before the
                                            // id is removed from the map.
                                            private void cancelNotification() {
                                                try {
                                                    PodcastDownloadNotificationSingleton.getInstance().cancelDownloadNotification(mDownloadsIdentifiers.get(apiItem.getId()));
                                                } catch (Exception ignored) {

                                                }
                                            }
                                        });
                                // Recording the id is what makes isPodcastItemDownload true and
                                // lets later calls for this episode be skipped.
                                mDownloadsIdentifiers.put(apiItem.getId(), downloadId);
                                mActivePodcastDownloads.add(apiItem);
                            }
                        } catch (Exception ex) {

                        }
                    });
                });
            } else {
                RegisterAdvActivity_.intent(context).start();
            }
        }
    }

    /**
     * Función que borra el fichero del podcast y si se ha borrado bien borra la entrada de la base de datos
     * @param context
     * @param apiItem
     */
    public void deletePodcast(Context context, Item apiItem) {
        try {
            // The database entry is removed only when the file was actually deleted. Listeners are
            // told about the delete either way.
            if (PodcastDownloadedUtils.removePodcastDownloadedFile(context, apiItem.getId())) {
                PodcastDownloadedUtils.deletePodcastBatabaseItem(context, apiItem.getId());
            }
            //Informar a los listener de la descarga
            updateDeleteListeners(apiItem);
        } catch (Exception ignored) {
        }
    }

    /**
     * True only while a download for this id is in progress, not once its file has been stored.
     */
    public boolean isPodcastItemDownload(String id) {
        return mDownloadsIdentifiers != null && id != null && mDownloadsIdentifiers.containsKey(id);
    }

    /**
     * Counts in-flight downloads only: with four running this returns true, and once one finishes,
     * errors or is cancelled it drops back to false.
     */
    public boolean isDownloadLimitExceded() {
        return mDownloadsIdentifiers == null || mDownloadsIdentifiers.size() >= 4;
    }

    /**
     * Returns the live list itself, so callers see later additions and removals.
     */
    public List<Item> getActivePodcastDownloads() {
        return mActivePodcastDownloads;
    }

}
