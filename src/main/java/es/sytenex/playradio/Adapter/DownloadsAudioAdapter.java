/*
 * Backs a RecyclerView that lists downloaded audio items. Each row shows the item's title,
 * emission date, duration and image, plus two progress bars: one for how far the user has
 * listened, taken from mSeguirEscuchando, and one for download progress, taken from
 * mHashMapProgress. The constructor registers the adapter with PodcastDownloaderSingleton and
 * loads listening progress; the singleton's callbacks then update mHashMapProgress and redraw the
 * affected row until onDetachedFromRecyclerView unregisters it. Taps on a row either start, cancel
 * or delete a download through confirmation dialogs, or start playback, or open the item's menu
 * after fetching the full item on a background thread.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.MediaStatus;
import es.sytenex.playradio.Database.Tables.LocalKeepHear;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Listener.IOnPodcastDownloadListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Singleton.PodcastDownloaderSingleton;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.LocalKeepHearUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.PodcastDownloadedUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.TextUtils;
import es.sytenex.playradio.Util.VideoDurationUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Download callbacks arrive as IOnPodcastDownloadListener events and are matched to rows by item
 * id, so only items present in mItemList change on screen.
 */
public class DownloadsAudioAdapter extends RecyclerView.Adapter<DownloadsAudioAdapter.DownloadAudioItemViewHolder> implements IOnPodcastDownloadListener {

    private Context mContext;
    private List<Item> mItemList;
    /**
     * Download progress per row, keyed by the Item instance held in mItemList, as resolved by
     * getItemFromList. An entry means the row shows a download in progress, with the close icon
     * and the cancel description. clearProgress removes entries after error or cancel callbacks.
     */
    private HashMap<Item, Integer> mHashMapProgress;
    /**
     * Maps an audio id to an Item whose MediaStatus progress is the number of seconds listened.
     * When it is null, no row shows a listening bar. In the online case it is replaced from a
     * background thread.
     */
    private HashMap<String, Item> mSeguirEscuchando; //Diccionario con el progreso de los audios

    /**
     * Keeps the caller's list reference itself, so later changes to that list appear after a
     * notify. Listener registration happens here, so a caller must let the adapter detach from its
     * RecyclerView for the singleton to drop it.
     */
    public DownloadsAudioAdapter(Context context, List<Item> podcastList) {
        this.mContext = context;
        this.mItemList = podcastList;
        this.mHashMapProgress = new HashMap<Item, Integer>();
        PodcastDownloaderSingleton.getInstance().addListener(this);
        // Until the background query in the online case finishes, rows bind with whatever map is
        // set at this point, or with null.
        refreshSeguirEscuchando();
    }

    /**
     * A reload can put a newer adapter in this one's place; from then on this one stops listening.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PodcastDownloaderSingleton.getInstance().removeListener(this);
    }

    @NonNull
    @Override
    public DownloadAudioItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the layout params of the root are applied.
        View v = inflate(R.layout.download_audio_item_viewholder, parent);
        return new DownloadAudioItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final DownloadAudioItemViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter rather than an exception.
        return mItemList != null ? mItemList.size(): 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it follows the slot and not the item in it.
        return position;
    }

    /**
     * Check the item is on the list and return it
     */
    private Item getItemFromList(Item item) {
        // Does a linear search by id and returns the list's own instance, not the argument. As a
        // result, map keys and indexOf work even when a callback passes a different Item object
        // with the same id. It returns null for a null list, a null item, a null id or no match;
        // the found flag stops the loop at the first match.
        Item itemView = null;
        if (this.mItemList != null && item != null && item.getId() != null) {
            boolean found = false;
            for (int i=0; i<mItemList.size() && !found; i++) {
                if (this.mItemList.get(i).getId() != null && this.mItemList.get(i).getId().equals(item.getId())) {
                    itemView = this.mItemList.get(i);
                    found = true;
                }
            }
        }
        return itemView;
    }

    class DownloadAudioItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set on every bind and read by onClick, so a click always acts on the item currently
         * shown in this recycled holder.
         */
        private Item mItem;
        private ImageView mDownload;
        private ImageView mImage;
        private TextView mTitle;
        private TextView mDuration;
        private TextView mDateOfEmission;
        private ProgressBar mDownloadProgress;
        private ProgressBar mProgress;
        private View mMenu;
        private View mDeleteDownload;
        private CardView mCard;
        /**
         * Only some layouts contain this view, hence the null checks in setData.
         */
        private TextView mMobileDesc;

        public DownloadAudioItemViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mTitle = itemView.findViewById(R.id.title);
            mDuration = itemView.findViewById(R.id.duration);
            mMobileDesc = itemView.findViewById(R.id.mobile_desc);
            mDateOfEmission = itemView.findViewById(R.id.date_of_emission);
            mDownload = itemView.findViewById(R.id.download);
            mDeleteDownload = itemView.findViewById(R.id.delete_download);
            mDownloadProgress = itemView.findViewById(R.id.download_progress);
            mProgress = itemView.findViewById(R.id.progress);
            mCard = itemView.findViewById(R.id.card);
            mMenu = itemView.findViewById(R.id.menu);
        }

        /**
         * Assign data to the view holder
         * @param item
         */
        public void setData(Item item) {
            this.mItem = item;
            mTitle.setText(item.getTitle());

            //Seguir escuchando con % progreso
            //Comprobar si hay que mostrarlo
            if (mSeguirEscuchando != null && mSeguirEscuchando.containsKey(item.getId())) {
                try {
                    float durationAudio = item.getDuration() / 1000L;
                    float currentAudioInSeconds = mSeguirEscuchando.get(item.getId()).getMediaStatus().getProgress();
                    int percent = (int) ((currentAudioInSeconds / durationAudio) * 100);
                    mProgress.setProgress(percent);
                    mProgress.setVisibility(currentAudioInSeconds > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    mProgress.setVisibility(View.GONE);
                }
            } else {
                mProgress.setVisibility(View.GONE);
            }

            try {
                // The emission date must match "dd-MM-yyyy HH:mm:ss". It is shown as day, short
                // month and year in upper case, with the month name in the default locale. If
                // parsing fails, the text is cleared.
                DateTime dateTime = DateTime.parse(item.getDateOfEmission(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss"));
                mDateOfEmission.setText(dateTime.toString("dd MMM yyyy").toUpperCase());
            } catch (Exception ignore) {
                mDateOfEmission.setText("");
            }

            // This method never sets the date view's visibility, so the layout decides it. When
            // the layout hides the date, the description with HTML stripped takes its place.
            if (mMobileDesc != null && View.GONE == mDateOfEmission.getVisibility()) {
                mMobileDesc.setVisibility(View.VISIBLE);
                mMobileDesc.setText(TextUtils.stripHtml(item.getDescription()));
            } else if (mMobileDesc != null){
                mMobileDesc.setVisibility(View.GONE);
            }

            // Posting defers the load until the view has been laid out, so getWidth returns the
            // measured width that the resize URL is built for. Load failures leave the image as it
            // was.
            mImage.post(() -> {
                try {
                    RTVEAudioGlide.with(mContext)
                            .load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.broadcaster.example/a/%s", item.getId()), mImage.getWidth()))
                            .centerCrop()
                            .into(mImage);
                } catch (Exception ignore) {
                }
            });

            mDuration.setText(VideoDurationUtils.getDurationWellFormed(item.getDuration()));
            // The download bar appears only while the singleton reports this id as downloading.
            // Its value is the last reported progress, or 0 before the first update.
            mDownloadProgress.setVisibility(PodcastDownloaderSingleton.getInstance().isPodcastItemDownload(item.getId()) ? View.VISIBLE : View.GONE);
            mDownloadProgress.setProgress(mHashMapProgress.containsKey(mItem) ? mHashMapProgress.get(mItem) : 0);
            // The download button and the delete button use the same check with opposite results,
            // so exactly one of the two is visible.
            mDownload.setVisibility(PodcastDownloadedUtils.existPodcastDownloadedFileAndDatabase(mContext, item.getId()) ? View.GONE : View.VISIBLE);
            mDownload.setImageResource(mHashMapProgress != null && mHashMapProgress.containsKey(mItem) ? R.drawable.icono_cerrar : R.drawable.icono_menu_descarga);
            mDeleteDownload.setVisibility(PodcastDownloadedUtils.existPodcastDownloadedFileAndDatabase(mContext, item.getId()) ? View.VISIBLE : View.GONE);
            // Listeners are attached again on every bind. Because they dispatch on the view id, a
            // single handler serves all four views.
            mDownload.setOnClickListener(DownloadAudioItemViewHolder.this);
            mDeleteDownload.setOnClickListener(DownloadAudioItemViewHolder.this);
            mMenu.setOnClickListener(this);
            mCard.setOnClickListener(this);
            
            try {
                //Accesibility Talkback
                mCard.setContentDescription(String.format(mContext.getString(R.string.accesibility_play), item.getTitle()));
                mDeleteDownload.setContentDescription(mContext.getString(R.string.accesibility_delete));
                // Matches the icon choice above: "cancel" while a progress entry exists,
                // "download" otherwise.
                mDownload.setContentDescription(mHashMapProgress != null && mHashMapProgress.containsKey(item)? mContext.getString(R.string.accesibility_cancel_download) : mContext.getString(R.string.accesibility_download));
                mMenu.setContentDescription(mContext.getString(R.string.accesibility_menu));
            } catch (Exception ignore) {
            }

        }

        @Override
        public void onClick(View v) {
            ViewInstrumentation.onClick(v);
            // The download button covers four cases. If the item is already downloading, a dialog
            // offers to cancel it. Otherwise, with no connection, checkInternetWithErrorToast
            // shows its error and nothing else happens. If the download limit is reached, an
            // information dialog is shown. On mobile data the user must confirm first; in every
            // other case the download starts at once.
            if (R.id.download == v.getId()) {
                try {
                    if (PodcastDownloaderSingleton.getInstance().isPodcastItemDownload(mItem.getId())) {
                        new DialogSheet2(mContext)
                                .setTitle(R.string.alert)
                                .setMessage(R.string.error_already_download_podcast)
                                .setPositiveButton(R.string.yes, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only requests the cancel here. The row is cleared later,
                                        // when the singleton reports onCancelDownloadPodcast.
                                        PodcastDownloaderSingleton.getInstance().cancelDownloadPodcast(mItem);
                                    }
                                })
                                .setNegativeButton(R.string.no, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .setIconResource(R.drawable.baseline_info_outline_black_36)
                                .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                .setNegativeButtonColor(Color.parseColor("#262626"))
                                .setColoredNavigationBar(true)
                                .show();
                    } else if (InternetUtils.checkInternetWithErrorToast(mContext)){
                        // This dialog has only an accept button that does nothing, so no download
                        // starts.
                        if (PodcastDownloaderSingleton.getInstance().isDownloadLimitExceded()) {
                            new DialogSheet2(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.download_podcast_max_request)
                                    .setPositiveButton(R.string.accept, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    })
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true)
                                    .show();
                        } else if (InternetUtils.checkInternetWithMobileData(mContext)) {
                            new DialogSheet2(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.download_podcast_with_mobile_data_alert)
                                    .setPositiveButton(R.string.yes, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PodcastDownloaderSingleton.getInstance().downloadPodcast(mContext, mItem);
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    })
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true)
                                    .show();
                        } else {
                            // The download starts right away because the connection is not on
                            // mobile data.
                            PodcastDownloaderSingleton.getInstance().downloadPodcast(mContext, mItem);
                        }
                    } //Fin de checkInternetWithErrorToast
                } catch (Exception ignore) {}
            } else if (R.id.delete_download == v.getId()) {
                try {
                    // Deletion always asks for confirmation. The Yes button hands the item to the
                    // singleton, which is passed the context as well.
                    new DialogSheet2(mContext)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.delete_podcast_alert)
                            .setPositiveButton(R.string.yes, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PodcastDownloaderSingleton.getInstance().deletePodcast(mContext, mItem);
                                }
                            })
                            .setNegativeButton(R.string.no, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                            .setNegativeButtonColor(Color.parseColor("#262626"))
                            .setColoredNavigationBar(true)
                            .show();
                } catch (Exception ignore) {}
            } else if (R.id.card == v.getId()) {
                // Assumes the adapter was built with a BaseActivity as its context; the cast is
                // outside any try block. When a cast session is connected, playback goes to the
                // cast device instead of the local player.
                if ( ((BaseActivity) mContext).isCastConnected()) {
                    CastLauncherUtils.launchVodAudio(mContext,mItem);
                } else {
                    // The whole list is passed along with the tapped item.
                    PlayerLauncherUtils.launchVodAudio(mContext, mItem, mItemList, false,false);
                }
            } else if (R.id.menu == v.getId()) {
                // Rows may hold a partial Item, so the full one is fetched by id before the menu
                // opens. The context must be a MainActivity. A null result or any exception leaves
                // the menu closed with no feedback.
                new Thread(() -> {
                    try {
                        //Pedir el objeto Item completo
                        Item fullItem = Calls.getAudio(mItem.getId());
                        if (fullItem != null) {
                            ((MainActivity)mContext).setVisibilityOfMultimediaMenuInclude(fullItem, true);
                        }
                    } catch (Exception ignore) {}
                }).start();
            }
        }
    }

    @Override
    public void onStartPodcastDownload(Item item) {

    }

    @Override
    public void onProgressUpdate(Item item, int progress) {
        // Worked example: a report of 40 for an item in the list stores 40 under that list
        // instance and redraws its position. The row then shows the bar at 40 with the close icon.
        // Items not in this list are ignored.
        try {
            Item itemView = getItemFromList(item);
            if (itemView != null) {
                mHashMapProgress.put(itemView, progress);
                notifyItemChanged(mItemList.indexOf(itemView));
            }
        }catch (Exception ignore){}
    }

    @Override
    public void onErrorDownloadPodcast(Item item, com.downloader.Error error) {
        // An error resets the row the same way a cancel does.
        clearProgress(item);
    }

    @Override
    public void onCompleteDownloadPodcast(Item item) {

    }

    @Override
    public void onCancelDownloadPodcast(Item item) {
        clearProgress(item);
    }

    /**
     * The row is redrawn only if an entry was actually removed, so repeated error or cancel events
     * for the same item cause no extra rebinds.
     */
    private void clearProgress(Item item) {
        try {
            Item itemView = getItemFromList(item);
            if (itemView != null && mHashMapProgress.remove(itemView) != null) {
                notifyItemChanged(mItemList.indexOf(itemView));
            }
        } catch (Exception ignore) {}
    }

    @Override
    public void onDeletePodcast(Item item) {

    }

    /**
     * Realiza la consulta para saber que podcasts tienen el progreso actualizado
     */
    public void refreshSeguirEscuchando() {
        // Listening progress is chosen from three sources. A logged-in user with a connection gets
        // it from a server query. A logged-in user without a connection gets it from local
        // records. In every other case, including a null list, it is null and no bars are shown.
        // Any exception leaves the previous map as it was.
        try {
            if(GigyaUtils.isLogin() && mItemList != null && InternetUtils.checkInternet(mContext)) {
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        // Each refresh creates its own single-thread executor. Calling shutdown
                        // right after execute still lets the queued task run, and the thread ends
                        // once that task is done.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.execute(()-> {
                            try {
                                //Run on background
                                mSeguirEscuchando = Calls.getHistoricIds(mItemList);

                                // Adapter notifications must run on the main thread, so the redraw
                                // is posted to the main looper once the background query has
                                // returned.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable myRunnable = () -> {
                                    try {
                                        DownloadsAudioAdapter.this.notifyDataSetChanged();
                                    } catch (Exception ignore) {}
                                };
                                mainHandler.post(myRunnable);
                            } catch (Exception ignore) {}
                        });
                        executorService.shutdown();
                    }
                    @Override
                    public void onError() {

                    }
                });
            } else if (GigyaUtils.isLogin() && mItemList != null) {
                // Built synchronously on the caller's thread, with no notify. Each match creates a
                // placeholder Item that carries only the progress, which is all setData reads from
                // it. Worked example: a local record for id A with progress 30 adds A mapped to
                // progress 30. When several records share an id, the last one matched wins.
                mSeguirEscuchando = new LinkedHashMap<>();
                List<LocalKeepHear> localKeepHears = LocalKeepHearUtils.getAllLocalKeepHear(mContext);
                if (localKeepHears != null && !localKeepHears.isEmpty()) {
                    for (Item item : mItemList) {
                        for (LocalKeepHear localKeepHear : localKeepHears) {
                            if (localKeepHear.getAudioId().equals(item.getId())) {
                                MediaStatus mediaStatus = new MediaStatus();
                                mediaStatus.setProgress(localKeepHear.getProgress());
                                Item itemKeepHear = new Item();
                                itemKeepHear.setMediaStatus(mediaStatus);
                                mSeguirEscuchando.put(localKeepHear.getAudioId(), itemKeepHear);
                            }
                        }
                    }
                }
            } else {
                // A null map makes setData hide the listening bar on every row.
                mSeguirEscuchando = null;
            }
        } catch (Exception ignore) {}
    }
}
