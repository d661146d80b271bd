/*
 * Shows downloaded videos in a RecyclerView list and keeps each row in step with the download
 * manager and with saved watch progress. The constructor registers the adapter as a listener on
 * VideoDownloadSingleton. Its progress, error, complete and cancel callbacks then update
 * mHashMapProgress, keyed by the list's own DownloadItem objects, and redraw the whole list.
 * refreshSeguirViendo fills mSeguirViendo, which maps a video id to an Item carrying playback
 * progress, either from a network call on a worker thread or from the local keep-watching records.
 * Each bind reads both maps to choose the row's icons, bars and accessibility labels.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.CustomObject.DownloadItem;
import es.sytenex.playradio.Database.Tables.LocalKeepWatching;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownload;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.LocalKeepWatchingUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadsVideoAdapter extends RecyclerView.Adapter<DownloadsVideoAdapter.DownloadVideoItemViewHolder> implements VideoActiveDownloadListener {

    private Context mContext;
    private List<DownloadItem> mItemList;
    /**
     * Last reported download percentage per list item. An item has a key only while a download for
     * it is in progress, and that key alone switches the row to the cancel icon and a visible
     * download bar.
     */
    private HashMap<DownloadItem, Integer> mHashMapProgress;
    /**
     * Maps a video id to an Item whose media status holds watched seconds. When it is null, no
     * watch-progress bars are drawn; refreshSeguirViendo replaces the whole map rather than
     * editing it.
     */
    HashMap<String,es.sytenex.playradio.ApiObject.Api.Item> mSeguirViendo;

    public DownloadsVideoAdapter(Context context, List<DownloadItem> items) {
        this.mContext = context;
        this.mItemList = items;
        this.mHashMapProgress = new HashMap<>();
        // Pairs with the removal in onDetachedFromRecyclerView; download events reach the listener
        // methods further down.
        VideoDownloadSingleton.getInstance().putVideoActiveDownloadListener(this);
        // Starts the first load of watch progress. The online path redraws the list itself when
        // its result arrives, while the local path fills the map synchronously here, before any
        // row is bound.
        refreshSeguirViendo();
    }

    /**
     * A reload can put a newer adapter in this one's place; from then on this one stops listening.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener(this);
    }

    @Override
    public DownloadVideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadVideoItemViewHolder(inflate(R.layout.download_video_item_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(DownloadVideoItemViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    private View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layoutId, parent, false);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItemList != null ? mItemList.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they name a slot rather than a particular video.
        return i;
    }

    class DownloadVideoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private DownloadItem mItem;
        private ImageView mImage;
        private TextView mTitle;
        private TextView mSubtitle;
        private ImageView mDownload;
        private View mDeleteDownload;
        private ProgressBar mDownloadProgress;
        private ProgressBar mProgress;
        private CardView mCard;
        private View mMenu;

        public DownloadVideoItemViewHolder(View view) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.image);
            mTitle = (TextView) view.findViewById(R.id.title);
            mSubtitle = (TextView) view.findViewById(R.id.subtitle);
            mDownload = (ImageView) view.findViewById(R.id.download);
            mDeleteDownload = view.findViewById(R.id.delete_download);
            mDownloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
            mProgress = (ProgressBar) view.findViewById(R.id.progress);
            mCard = (CardView) view.findViewById(R.id.card);
            mMenu = view.findViewById(R.id.menu);
        }

        public void setData(DownloadItem item) {
            mItem = item;
            mTitle.setText(mItem.getProgramTitle());
            mSubtitle.setText(mItem.getTitle());
            // The watch bar shows watched seconds over duration in seconds, e.g. a 600000 ms video
            // with 150 s watched gives 600, then 150 / 600 * 100 = 25. Any exception, such as a
            // missing media status, hides the bar instead.
            if(mSeguirViendo!=null && mSeguirViendo.containsKey(mItem.getId())){
                try {
                    float duration = (float) (mItem.getDuration()/1000);
                    float seconds = (float) mSeguirViendo.get(mItem.getId()).getMediaStatus().getProgress();
                    mProgress.setProgress((int) ((seconds/duration) * 100));
                    // A bar at zero progress is hidden rather than shown empty.
                    mProgress.setVisibility(seconds > 0 ? View.VISIBLE : View.GONE);
                }catch (Exception e){
                    mProgress.setVisibility(View.GONE);
                }
            }else {
                mProgress.setVisibility(View.GONE);
            }

            // Posting runs the load after the view is laid out, with the address built from the
            // video id. mItem is read when the post runs, so a holder rebound before then loads
            // the newer item's image.
            mImage.post(() -> {
                try {
                    RTVEAudioGlide
                            .with( mContext)
                            .load(String.format("http://img.sytenex.es/v/%s", mItem.getId()))
                            .into(mImage);
                } catch (Exception e) {}
            });

            // Downloaded state comes from the local database: a stored video shows the delete
            // button and hides the download button.
            boolean exists = VideoDownloadedUtils.existVideoDownloadedDastabaseItem(mContext,mItem.getId());

            mDownload.setVisibility(exists?View.GONE:View.VISIBLE);
            // While this item has a progress entry, the download button becomes a cancel icon and
            // the download bar shows the last percentage; otherwise the bar is hidden and reset to
            // 0.
            mDownload.setImageResource(mHashMapProgress != null && mHashMapProgress.containsKey(mItem)?R.drawable.icono_cerrar:R.drawable.icono_menu_descarga);
            mDeleteDownload.setVisibility(exists?View.VISIBLE:View.GONE);
            mDownloadProgress.setVisibility(mHashMapProgress != null && mHashMapProgress.containsKey(mItem)?View.VISIBLE:View.GONE);
            mDownloadProgress.setProgress(mHashMapProgress != null && mHashMapProgress.containsKey(mItem)?mHashMapProgress.get(mItem):0);

            // The holder is the one click listener for all four views, and onClick tells them
            // apart by view id.
            mDownload.setOnClickListener(this);
            mDeleteDownload.setOnClickListener(this);
            mCard.setOnClickListener(this);
            mMenu.setOnClickListener(this);

            try {
                mCard.setContentDescription(String.format(mContext.getString(R.string.accesibility_play), mItem.getTitle()));
                mDeleteDownload.setContentDescription(mContext.getString(R.string.accesibility_delete));
                mDownload.setContentDescription(mHashMapProgress != null && mHashMapProgress.containsKey(mItem)?mContext.getString(R.string.accesibility_cancel_download): mContext.getString(R.string.accesibility_download));
                mMenu.setContentDescription(mContext.getString(R.string.accesibility_menu));
            }catch (Exception e){}
        }

        @Override
        public void onClick(View v) {
            ViewInstrumentation.onClick(v);
            // Download and delete both pass the item to the same singleton method with the app and
            // the activity. This happens only when the context is a BaseActivity whose application
            // is the app class; otherwise the tap does nothing.
            if (R.id.download == v.getId()) {
                if (mContext != null && mContext instanceof BaseActivity && ((BaseActivity)mContext).getApplication() instanceof RTVEAudioApp) {
                    VideoDownloadSingleton.getInstance().checkVideoDownloadsCases((RTVEAudioApp)((BaseActivity)mContext).getApplication(), (BaseActivity) mContext, mItem.getItemFromThis());
                }
            } else if (R.id.delete_download == v.getId()) {
                if (mContext != null && mContext instanceof BaseActivity && ((BaseActivity)mContext).getApplication() instanceof RTVEAudioApp) {
                    VideoDownloadSingleton.getInstance().checkVideoDownloadsCases((RTVEAudioApp)((BaseActivity)mContext).getApplication(), (BaseActivity) mContext, mItem.getItemFromThis());
                }
            } else if (R.id.card == v.getId()) {
                // Online, playback goes to a cast device if the activity reports one connected,
                // otherwise to the local player; offline, the local player is always used.
                if(mContext != null && InternetUtils.checkInternet(mContext)) {
                    if(((BaseActivity) mContext).isCastConnected()) {
                        CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getId());
                    } else {
                        PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getId());
                    }
                }else if(mContext != null){
                    PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getId());
                }
            } else if (R.id.menu == v.getId()) {
                // The menu needs the full Item from the network, so the fetch runs on a new
                // thread. Nothing happens when offline, when the call returns null, or when it
                // throws.
                if(InternetUtils.checkInternet(mContext)) {
                    new Thread(() -> {
                        try {
                            Item response = Calls.getVideo(mItem.getId());
                            if (response != null) {
                                ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(response,true);
                            }
                        } catch (Exception e) {}
                    }).start();
                }
            }
        }
    }

    /**
     * Error and completion both end the in-progress state by dropping the item's entry.
     */
    @Override
    public void onVideoDownloadError(VideoActiveDownload downloadItem) {
        removeProgress(downloadItem);
    }

    /**
     * Maps the download back to the list item with the same id. Downloads not shown in this list
     * are ignored, and exceptions such as a null API item are swallowed.
     */
    private void removeProgress(VideoActiveDownload downloadItem) {
        try {
            DownloadItem item = getItemFromList(downloadItem.getApiItem().getId());
            if (item != null) {
                mHashMapProgress.remove(item);
                notifyDataSetChanged();
            }
        } catch (Exception e) {}
    }

    @Override
    public void onVideoDownloadProgressUpdate(VideoActiveDownload downloadItem, int progress) {
        try {
            DownloadItem item = getItemFromList(downloadItem.getApiItem().getId());
            if(item != null) {
                mHashMapProgress.put(item, progress);
                notifyDataSetChanged();
            }
        } catch (Exception e) {}
    }

    @Override
    public void onVideoDownloadComplete(VideoActiveDownload item) {
        removeProgress(item);
    }

    /**
     * This adapter never edits mItemList, so a deletion changes no state here.
     */
    @Override
    public void onVideoDownloadDelete(Item item) {
    }

    /**
     * Cancelling all downloads drops every in-progress entry at once.
     */
    @Override
    public void onVideoDownloadsCancel() {
        try {
            mHashMapProgress.clear();
            notifyDataSetChanged();
        } catch (Exception e) {}
    }

    /**
     * Linear search for the first item whose id equals id. It returns null for a null id, a null
     * list or no match, and the exist flag stops the loop at the first hit.
     */
    private DownloadItem getItemFromList(String id) {
        DownloadItem item = null;
        if (mItemList != null && id != null) {
            boolean exist = false;
            for (int i = 0; i < mItemList.size() && !exist; i++) {
                if(mItemList.get(i).getId() != null && mItemList.get(i).getId().equals(id)) {
                    item = mItemList.get(i);
                    exist = true;
                }
            }
        }
        return item;
    }

    public void refreshSeguirViendo() {
        try {
            // Picks one of three sources: logged in and online loads progress from the server,
            // logged in and offline builds it from local records, and logged out sets
            // mSeguirViendo to null so no bars appear.
            if (GigyaUtils.isLogin() && mItemList != null && InternetUtils.checkInternet(mContext)) {
                // The server call starts only after the login helper's token check succeeds; on
                // error mSeguirViendo keeps its previous value.
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        // A one-off single-thread executor runs the call. Calling shutdown right
                        // after execute still lets the queued task finish, then ends the thread.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(() -> {
                            try {
                                List<Item> items = new ArrayList<>();
                                for (DownloadItem item : mItemList){
                                    items.add(item.getItemFromThis());
                                }
                                mSeguirViendo = Calls.getHistoricIds(items);
                                // notifyDataSetChanged must run on the main thread, so the redraw
                                // is posted to the main looper.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> {
                                    try {
                                        notifyDataSetChanged();
                                    }catch (Exception e){}
                                });
                            } catch (Exception e) {}
                        });
                        executor.shutdown();
                    }

                    @Override
                    public void onError() {
                    }
                });
            } else if (GigyaUtils.isLogin() && mItemList != null) {
                // A fresh map replaces the old one, and this path does not redraw the list itself.
                mSeguirViendo = new LinkedHashMap<>();
                List<LocalKeepWatching> localKeepWatchingList = LocalKeepWatchingUtils.getAllLocalKeepWatching(mContext);
                if (localKeepWatchingList != null && !localKeepWatchingList.isEmpty()) {
                    for (DownloadItem item : mItemList) {
                        for (LocalKeepWatching localKeepWatching : localKeepWatchingList) {
                            // Only records matching a list item are copied, each wrapped in a bare
                            // Item holding just a MediaStatus, which is all setData reads. If two
                            // records share a video id, the later one overwrites the earlier.
                            if (localKeepWatching.getVideoId().equals(item.getId())) {
                                es.sytenex.playradio.ApiObject.Api.MediaStatus mediaStatus = new es.sytenex.playradio.ApiObject.Api.MediaStatus();
                                mediaStatus.setProgress(localKeepWatching.getProgress());
                                es.sytenex.playradio.ApiObject.Api.Item itemProgress = new es.sytenex.playradio.ApiObject.Api.Item();
                                itemProgress.setMediaStatus(mediaStatus);
                                mSeguirViendo.put(localKeepWatching.getVideoId(), itemProgress);
                            }
                        }
                    }
                }
            } else {
                mSeguirViendo = null;
            }
        } catch (Exception e) {}
    }
}
