/*
 * Feeds a RecyclerView of a program's episodes, binding each Item to a card with title, episode
 * number, emission date or description, artwork, duration, watch progress and download controls.
 * The adapter registers itself with VideoDownloadSingleton on construction and keeps each item's
 * download percentage in mHashMapProgress; the download callbacks update that map and every bind
 * reads it. For logged-in users, refreshSeguirViendo fetches viewing history for a snapshot of the
 * list on a worker thread, stores it in mSeguirViendo and posts a full redraw to the main thread.
 * A tap starts playback through the EventBus, sends download actions to the singleton, or fetches
 * full details and then opens the item's menu.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownload;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Event.PlayEvent;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.TextUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;
import es.sytenex.playradio.Util.VideoDurationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ProgramaItemAdapter extends RecyclerView.Adapter<ProgramaItemAdapter.ProgramaItemViewHolder> implements VideoActiveDownloadListener {

    private Context mContext;
    private List<Item> mItemList;
    /**
     * Viewing history keyed by item id, replaced whole by each refreshSeguirViendoTask run; while
     * it is null no watch progress is drawn.
     */
    HashMap<String, Item> mSeguirViendo;
    /**
     * Download percentage for each item that is downloading; setData treats the mere presence of a
     * key as an active download.
     */
    private HashMap<Item, Integer> mHashMapProgress;
    /**
     * The program these episodes belong to; its program type ID decides whether emission dates are
     * shown.
     */
    private Item mProgram;

    public ProgramaItemAdapter(Context context, List<Item> itemList, Item program){
        mContext = context;
        mItemList = itemList;
        this.mProgram = program;
        mHashMapProgress = new HashMap<>();
        // Registering here makes this adapter receive progress, completion, error, delete and
        // cancel callbacks for downloads from construction on.
        VideoDownloadSingleton.getInstance().putVideoActiveDownloadListener(this);
        // Starts the first history fetch, which does nothing unless the user is logged in.
        refreshSeguirViendo();
    }

    @Override
    public ProgramaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgramaItemViewHolder(inflate(R.layout.programa_item_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(ProgramaItemViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        return mItemList != null ? mItemList.size() : 0;
    }

    public void addItems(List<Item> items){
        if(items !=null) {
            // Appends to the list passed to the constructor, which the caller also holds, then
            // re-fetches history for the whole enlarged list so new episodes can get progress
            // bars.
            mItemList.addAll(items);
            notifyDataSetChanged();
            refreshSeguirViendo();
        }
    }

    public List<Item> getItemList(){
        return mItemList;
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an item's id changes if items are inserted before it.
        return i;
    }

    /*
     * Descargar Video
     */

    private Item getItemFromList(Item item) {
        // Returns the first list entry whose id equals the given item's id, or null for a null
        // list, item or id. The callbacks use it so the key stored in mHashMapProgress is the
        // list's own instance, the same object setData later looks up, and not the download's
        // copy.
        Item itemLocal = null;
        if (mItemList != null && item != null && item.getId() != null) {
            boolean encontrado = false;
            for (int i = 0; i < mItemList.size() && !encontrado; i++) {
                if (mItemList.get(i).getId() != null && mItemList.get(i).getId().equals(item.getId())) {
                    encontrado = true;
                    itemLocal = mItemList.get(i);
                }
            }
        }
        return itemLocal;
    }

    @Override
    public void onVideoDownloadProgressUpdate(VideoActiveDownload videoActiveDownload, int progress) {
        try {
            Item item = getItemFromList(videoActiveDownload.getApiItem());
            if (item != null) {
                mHashMapProgress.put(item, progress);
            }
            // Every row is redrawn even when the download's item is not in this list and the
            // lookup returned null.
            ProgramaItemAdapter.this.notifyDataSetChanged();
        } catch (Exception e){}
    }

    @Override
    public void onVideoDownloadComplete(VideoActiveDownload videoActiveDownload) {
        try {
            Item item = getItemFromList(videoActiveDownload.getApiItem());
            if (item != null) {
                // Removing the key returns the row to its idle state; setData's downloaded check
                // then shows the delete button in place of the download button.
                mHashMapProgress.remove(item);
            }
            ProgramaItemAdapter.this.notifyDataSetChanged();
        } catch (Exception e){}
    }

    @Override
    public void onVideoDownloadError(VideoActiveDownload videoActiveDownload) {
        try {
            Item item = getItemFromList(videoActiveDownload.getApiItem());
            if (item != null) {
                mHashMapProgress.remove(item);
            }
            ProgramaItemAdapter.this.notifyDataSetChanged();
        } catch (Exception e){}
    }

    @Override
    public void onVideoDownloadDelete(Item item) {
        try {
            item = getItemFromList(item);
            if (item != null) {
                mHashMapProgress.remove(item);
            }
            ProgramaItemAdapter.this.notifyDataSetChanged();
        } catch (Exception e){}
    }

    @Override
    public void onVideoDownloadsCancel() {
        try {
            // Cancelling all downloads drops every progress entry at once.
            mHashMapProgress.clear();
            notifyDataSetChanged();
        } catch (Exception e){}
    }

    /*
     * Seguir viendo
     */

    public void refreshSeguirViendo(){
        try {
            // The list is copied before the asynchronous token check so the worker queries a fixed
            // set of items even if addItems appends meanwhile; nothing happens when logged out or
            // when the token check fails.
            if (GigyaUtils.isLogin() && mItemList != null) {
                final List<Item> itemsSnapshot = new ArrayList<>(mItemList);
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        refreshSeguirViendoTask(itemsSnapshot);
                    }

                    @Override
                    public void onError() {}
                });
            }
        } catch (Exception ex){}
    }

    private void refreshSeguirViendoTask(final List<Item> itemsSnapshot) {
        Runnable background = () -> {
            try {
                // This is a blocking network call, so it runs on the worker thread; its result
                // replaces mSeguirViendo in a single assignment.
                mSeguirViendo = Calls.getHistoricIds(itemsSnapshot);
                // The redraw is posted to the main looper because views may only be touched on the
                // UI thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {}
                });
            } catch (Exception ex){}
        };
        // Each refresh gets a new single-thread executor; calling shutdown after execute lets the
        // queued task finish and the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(background);
        executor.shutdown();
    }

    /*
     * ViewHolder
     */

    class ProgramaItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Item mItem;
        private ImageView mImage;
        private TextView mTitle;
        private TextView mNumber;
        private TextView mDuration;
        private TextView mDateOfEmission;
        private TextView mMobileDesc;
        private ProgressBar mProgress;
        private CardView mCard;
        private View mMenu;
        private ImageView mDownload;
        private ProgressBar mDownloadProgress;
        private View mDeleteDownload;

        public ProgramaItemViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mTitle = itemView.findViewById(R.id.title);
            mNumber = itemView.findViewById(R.id.number);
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

        public void setData(Item item) {
            mItem = item;
            mTitle.setText(item.getTitle());

            // Episode 0 means no number: the text is blanked and the view hidden. Because && binds
            // tighter than ||, the view is also hidden when the main topic contains "Infantiles".
            mNumber.setText(item.getEpisode()!=0?String.valueOf(item.getEpisode()):"");
            mNumber.setVisibility(item.getMainTopic() !=null && item.getMainTopic().contains("Infantiles") || item.getEpisode()==0 ? View.GONE : View.VISIBLE);

            // Watch progress shows only for items of type id 39816 that appear in the history map.
            if (item.getType()!=null && item.getType().getId() == 39816
                    && mSeguirViendo != null && mSeguirViendo.containsKey(item.getId())) {
                try {
                    // Duration is divided by 1000 before taking the ratio: a duration of 1800000
                    // gives 1800, and a stored progress of 450 then fills 25 percent. Zero
                    // progress hides the bar.
                    float duration = item.getDuration() / 1000L;
                    float progress = mSeguirViendo.get(item.getId()).getMediaStatus().getProgress();
                    mProgress.setProgress((int) ((progress / duration) * 100.0f));
                    mProgress.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    mProgress.setVisibility(View.GONE);
                }
            } else {
                mProgress.setVisibility(View.GONE);
            }

            // The emission date is shown only when the loaded structure's show-date list contains
            // this program's type ID; a null anywhere along that chain hides it.
            if (mProgram != null && mProgram.getProgramTypeID() != null && item.getDateOfEmission() != null
                && EstructuraManager.getEstructura() !=null
                && EstructuraManager.getEstructura().getAppMode()!=null
                && EstructuraManager.getEstructura().getAppMode().getSecciones() != null
                && EstructuraManager.getEstructura().getAppMode().getSecciones().getShowDateEmision() != null
                && EstructuraManager.getEstructura().getAppMode().getSecciones().getShowDateEmision().contains(mProgram.getProgramTypeID())) {
                mDateOfEmission.setVisibility(View.VISIBLE);
                try {
                    // Parses day-month-year with 24-hour time and renders day, short month and
                    // year in upper case using the default locale. If parsing fails, the text is
                    // cleared.
                    mDateOfEmission.setText(DateTime.parse(item.getDateOfEmission(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss")).toString("dd MMM yyyy").toUpperCase());
                } catch (Exception e){
                    mDateOfEmission.setText("");
                }
            } else {
                mDateOfEmission.setVisibility(View.GONE);
            }

            // Descripcion solo cuando no se muestran ni fecha ni numero
            if (mMobileDesc != null && View.GONE == mDateOfEmission.getVisibility() && View.GONE == mNumber.getVisibility()) {
                // This relies on the number and date blocks above having already set their
                // visibility during this bind. mMobileDesc is null-checked because findViewById
                // returns null when the inflated layout has no such view.
                mMobileDesc.setVisibility(View.VISIBLE);
                mMobileDesc.setText(TextUtils.stripHtml(item.getDescription()));
            } else if (mMobileDesc != null) {
                mMobileDesc.setVisibility(View.GONE);
            }

            // Posting delays the load until the view is laid out, so getWidth and getHeight give
            // real sizes for the resize URL.
            mImage.post(() -> {
                try {
                    RTVEAudioGlide.with(mContext).
                            load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/v/%s", item.getId()), mImage.getWidth(), mImage.getHeight()))
                            .into(mImage);
                } catch (Exception e){}
            });
            mDuration.setText(VideoDurationUtils.getDurationWellFormed(item.getDuration()));

            // Download controls are hidden for non-downloadable items, for paid items when the
            // stored subscription flag is false, and for typed items other than 39816; an item
            // with no type still gets them.
            if(item.isNotDownloadable() || (item.isPaidContent() && !PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_active_subscription", false)) || (item.getType()!=null && item.getType().getId()!=39816)) {
                mDownload.setVisibility(View.GONE);
                mDeleteDownload.setVisibility(View.GONE);
                mDownloadProgress.setVisibility(View.GONE);
            } else {
                // A downloaded item shows the delete button in place of the download button. While
                // a progress entry exists, the download icon becomes the close icon and the bar
                // shows the stored percentage.
                boolean isItemDownloaded = VideoDownloadedUtils.existVideoDownloadedDastabaseItem(mContext, mItem.getId());
                mDownload.setVisibility(isItemDownloaded ? View.GONE : View.VISIBLE);
                mDownload.setImageResource(mHashMapProgress != null && mHashMapProgress.containsKey(mItem) ? R.drawable.icono_cerrar : R.drawable.icono_menu_descarga);
                mDeleteDownload.setVisibility(isItemDownloaded ? View.VISIBLE : View.GONE);
                mDownloadProgress.setVisibility(mHashMapProgress != null && mHashMapProgress.containsKey(mItem) ? View.VISIBLE : View.GONE);
                mDownloadProgress.setProgress(mHashMapProgress != null && mHashMapProgress.containsKey(mItem) ? mHashMapProgress.get(mItem) : 0);
                mDownload.setOnClickListener(this);
                mDeleteDownload.setOnClickListener(this);
            }
            mMenu.setOnClickListener(this);
            mCard.setOnClickListener(this);

            // Accesibilidad
            try {
                mCard.setContentDescription(String.format(mContext.getString(R.string.accesibility_play), item.getTitle()));
                // The download button's spoken label uses the same progress check, announcing
                // cancel while a download is running.
                mDownload.setContentDescription(mHashMapProgress != null && mHashMapProgress.containsKey(item) ? mContext.getString(R.string.accesibility_cancel_download) : mContext.getString(R.string.accesibility_download));
                mDeleteDownload.setContentDescription(mContext.getString(R.string.accesibility_delete));
                mMenu.setContentDescription(mContext.getString(R.string.accesibility_menu));
            } catch (Exception e){}
        }

        @Override
        public void onClick(View view) {
            ViewInstrumentation.onClick(view);
            if(R.id.download == view.getId() || R.id.delete_download == view.getId()) {
                // Download and delete taps both go to the singleton, which decides what to do for
                // this item; mContext must be a BaseActivity for these casts.
                VideoDownloadSingleton.getInstance().checkVideoDownloadsCases((((BaseActivity)mContext).getApp()), (BaseActivity) mContext, mItem);
            } else if (R.id.card == view.getId()){
                // Playback receives the whole list along with the tapped item.
                PlayEvent event = new PlayEvent(mItem, mItemList);
                try {
                    EventBus.getDefault().post(event);
                } catch (Exception e){}
            } else if (R.id.menu == view.getId()){
                new Thread(() -> {
                    try {
                        // Fetches the full item off the main thread before asking MainActivity to
                        // show its multimedia menu; mContext must be a MainActivity.
                        Item itemToShow = Calls.getVideo(mItem.getId());
                        if (itemToShow != null) {
                            ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(itemToShow, true);
                        }
                    } catch (Exception e){}
                }).start();
            }
        }
    }

}
