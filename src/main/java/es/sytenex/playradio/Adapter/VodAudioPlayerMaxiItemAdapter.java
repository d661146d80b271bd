/*
 * Lists the audio episodes of a program in a RecyclerView and binds each row's title, date,
 * duration, artwork, listening progress and download controls. The constructor registers the
 * adapter with PodcastDownloaderSingleton, whose callbacks keep a per-item progress map and
 * refresh the affected row. For a logged-in user, refreshSeguirEscuchando fetches listening
 * history on a worker thread and rebinds every row on the main thread. The view holder handles all
 * row taps: it opens download, cancel or delete dialogs, starts playback locally or on a cast
 * device, or loads details for the multimedia menu on a background thread.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Listener.IOnPodcastDownloadListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Singleton.PodcastDownloaderSingleton;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.PodcastDownloadedUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.TextUtils;
import es.sytenex.playradio.Util.VideoDurationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class VodAudioPlayerMaxiItemAdapter extends RecyclerView.Adapter<VodAudioPlayerMaxiItemAdapter.ProgramaRadioItemViewHolder> implements IOnPodcastDownloadListener {

    /**
     * Keyed by item id and read by setData for each item's saved listening progress. It stays null
     * until the first history fetch succeeds, and each successful fetch replaces it as a whole.
     */
    private HashMap<String, Item> mSeguirEscuchando;

    /**
     * A key here means that item is downloading, and its value is the last reported progress.
     * onStartPodcastDownload sets it to 0, and cancel, complete or error remove it. Keys are
     * always the adapter's own list instances, found through getItemFromList, so lookups in
     * setData with list items match them.
     */
    private HashMap<Item, Integer> mHashMapProgress;

    private Context mContext;
    private List<Item> mItemList;
    private Item mProgram;
    /**
     * The row whose item equals this one shows the actual_corner marker.
     */
    private Item mActualVod = null;

    /**
     * The adapter registers as a download listener before any row is bound, so events from
     * downloads already running also reach it. The history fetch is then started for the initial
     * list.
     */
    public VodAudioPlayerMaxiItemAdapter(Context context, List<Item> itemList, Item program, Item program_vod) {
        mContext = context;
        mItemList = itemList;
        mProgram = program;
        mActualVod = program_vod;
        mHashMapProgress = new HashMap<>();

        PodcastDownloaderSingleton.getInstance().addListener(this);

        refreshSeguirEscuchando();
    }

    /**
     * Inflates without attaching so the RecyclerView parent supplies the layout params.
     */
    public VodAudioPlayerMaxiItemAdapter.ProgramaRadioItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VodAudioPlayerMaxiItemAdapter.ProgramaRadioItemViewHolder(inflate(R.layout.vod_audio_player_maxi_item_viewholder, parent));
    }

    public void onBindViewHolder(VodAudioPlayerMaxiItemAdapter.ProgramaRadioItemViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    private View inflate(int layout, ViewGroup viewGroup){
        return LayoutInflater.from(mContext).inflate(layout, viewGroup, false);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows rather than failing.
        return mItemList != null? mItemList.size() : 0;
    }

    /**
     * Appends to the same list object passed to the constructor, so the caller's list grows too.
     * History is then fetched again for the whole list, not only the new items. A null argument is
     * ignored.
     */
    public void addItems(List<Item> items) {
        if(items != null) {
            mItemList.addAll(items);
            notifyDataSetChanged();
            refreshSeguirEscuchando();
        }
    }

    /**
     * Callbacks may pass a different Item instance for the same episode, so this maps it to the
     * instance held in the list by comparing ids as strings. It returns the first match, or null
     * when the argument, its id, or any match is missing.
     */
    private Item getItemFromList(Item item) {
        Item returnItem = null;

        if(mItemList != null) {
            if (item != null && item.getId() != null) {
                boolean found = false;

                for (int i = 0; i < mItemList.size() && !found; i++) {
                    if (mItemList.get(i).getId() != null && mItemList.get(i).getId().equals(item.getId())) {
                        found = true;
                        returnItem = mItemList.get(i);
                    }
                }
            }
        }

        return returnItem;
    }

    /**
     * Storing 0 marks the row as downloading, so on rebind it shows the close icon and a zero
     * progress bar.
     */
    @Override
    public void onStartPodcastDownload(Item item) {
        try {
            Item localItem = getItemFromList(item);

            if(localItem != null) {
                mHashMapProgress.put(localItem, 0);

                // localItem comes from mItemList itself, so indexOf finds its position and only
                // that row is rebound.
                notifyItemChanged(mItemList.indexOf(localItem));
            }
        } catch (Exception ex) {
            // Nothing
        }
    }

    /**
     * Dropping the key returns the row to its idle look: the download icon and the download
     * accessibility text.
     */
    @Override
    public void onCancelDownloadPodcast(Item item) {
        try {
            Item localItem = getItemFromList(item);

            if(localItem != null) {
                mHashMapProgress.remove(localItem);

                notifyItemChanged(mItemList.indexOf(localItem));
            }
        } catch (Exception ex) {
            // Nothing
        }
    }

    /**
     * The value is stored as reported and later passed straight to the row's download ProgressBar
     * on rebind.
     */
    @Override
    public void onProgressUpdate(Item item, int progreso) {
        try {
            Item localItem = getItemFromList(item);

            if (localItem != null) {
                mHashMapProgress.put(localItem, progreso);

                notifyItemChanged(mItemList.indexOf(localItem));
            }
        } catch (Exception ex) {
            // Nothing
        }
    }

    /**
     * After the key is removed, setData's file-and-database check hides the download button and
     * shows the delete control.
     */
    @Override
    public void onCompleteDownloadPodcast(Item item) {
        try {
            Item localItem = getItemFromList(item);

            if(localItem != null) {
                mHashMapProgress.remove(localItem);

                notifyItemChanged(mItemList.indexOf(localItem));
            }
        } catch (Exception ex) {
            // Nothing
        }
    }

    /**
     * An error leaves the row as if no download had started; the error itself is not shown here.
     */
    @Override
    public void onErrorDownloadPodcast(Item item, com.downloader.Error errorDownload) {
        try {
            Item localItem = getItemFromList(item);

            if(localItem != null) {
                mHashMapProgress.remove(localItem);

                notifyItemChanged(mItemList.indexOf(localItem));
            }
        } catch (Exception ex) {
            // Nothing
        }
    }

    /**
     * The deleted item is not looked up, so every row is rebound to re-check which files still
     * exist.
     */
    @Override
    public void onDeletePodcast(Item item) {
        try {
            notifyDataSetChanged();
        } catch (Exception ex) {
            // Nothing
        }
    }

    /**
     * Works only for a logged-in user and a non-null list. Any failure leaves the previous history
     * map, or null, in place and the rows unchanged.
     */
    public void refreshSeguirEscuchando() {
        try {
            if (GigyaUtils.isLogin() && mItemList != null) {
                // The copy lets the worker iterate a fixed list even if addItems appends to
                // mItemList meanwhile.
                final List<Item> itemsSnapshot = new ArrayList<>(mItemList);
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        // A new single-thread executor is created for each successful token check.
                        // The network call cannot run on the main thread.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(() -> {
                            try {
                                // The whole map is replaced in one assignment, so setData sees
                                // either the old map or the new one.
                                mSeguirEscuchando = Calls.getHistoricIds(itemsSnapshot);

                                // notifyDataSetChanged must run on the UI thread, so it is posted
                                // to the main looper.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    try {
                                        notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        // Nothing
                                    }
                                });
                            } catch (Exception ex) {
                                // Nothing
                            }
                        });
                        // Shutdown still lets the submitted task finish; it then lets the
                        // executor's thread end instead of staying idle.
                        executor.shutdown();
                    }

                    @Override
                    public void onError() {
                        // Nothing
                    }
                });
            }
        } catch (Exception ex) {
            // Nothing
        }
    }

    @Override
    public long getItemId(int position) {
        // The ids equal positions, so they identify slots and not items; an item's id changes when
        // items before it change.
        return position;
    }

    /**
     * Holds the row's views and its current item, and acts as the single click listener for the
     * download, delete, menu and card views, telling them apart by view id.
     */
    class ProgramaRadioItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImage;
        TextView mTitle;
        TextView mNumber;
        TextView mDuration;
        TextView mMobileDesc;
        TextView mDateOfEmission;
        ProgressBar mProgress;
        View mMenu;
        CardView mCard;
        View mActualCorner;

        ImageView mDownload;
        View mDeleteDownload;
        ProgressBar mDownloadProgress;

        Item mItem;

        public ProgramaRadioItemViewHolder(View view) {
            super(view);

            mImage = view.findViewById(R.id.image);
            mTitle = view.findViewById(R.id.title);
            mNumber = view.findViewById(R.id.number);
            mDuration = view.findViewById(R.id.duration);
            mMobileDesc = view.findViewById(R.id.mobile_desc);
            mDateOfEmission = view.findViewById(R.id.date_of_emission);

            mDownload = view.findViewById(R.id.download);
            mDeleteDownload = view.findViewById(R.id.delete_download);
            mDownloadProgress = view.findViewById(R.id.download_progress);

            mProgress = view.findViewById(R.id.progress);
            mCard = view.findViewById(R.id.card);
            mMenu = view.findViewById(R.id.menu);
            mActualCorner = view.findViewById(R.id.actual_corner);
        }

        /**
         * Rebinding resets every view, so a recycled holder keeps nothing from the item it showed
         * before.
         */
        public void setData(Item item) {
            mItem = item;
            mTitle.setText(item.getTitle());

            mNumber.setVisibility(View.GONE);

            if (mSeguirEscuchando != null && mSeguirEscuchando.containsKey(item.getId())) {
                try {
                    // Duration is divided by 1000 to match the unit of the history progress. For
                    // example, a duration of 1800000 and a progress of 450 give 450 / 1800 * 100 =
                    // 25. Float division by zero does not throw, so a zero duration still reaches
                    // setProgress.
                    float durationItem = item.getDuration() / 1000;
                    float progressItem = mSeguirEscuchando.get(item.getId()).getMediaStatus().getProgress();

                    mProgress.setProgress((int) ((progressItem / durationItem) * 100));
                    // The bar shows only when some progress was saved. Any exception, such as a
                    // missing media status, hides it.
                    mProgress.setVisibility(progressItem > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception ex) {
                    mProgress.setVisibility(View.GONE);
                }
            } else {
                mProgress.setVisibility(View.GONE);
            }

            try {
                // Input is "dd-MM-yyyy HH:mm:ss", and the output is "dd MMM yyyy" upper-cased. On
                // a null or unparsable value the view is cleared.
                mDateOfEmission.setText(DateTime.parse(item.getDateOfEmission(),
                        DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss"))
                        .toString("dd MMM yyyy").toUpperCase());
            } catch (Exception e) {
                // The text is cleared on failure so a recycled row does not keep the previous
                // item's date.
                mDateOfEmission.setText("");
            }

            // mMobileDesc may be absent from the layout, hence the null checks. This method never
            // changes the date view's visibility, so whether the description or the date shows
            // comes from the layout.
            if(mMobileDesc != null && View.GONE == mDateOfEmission.getVisibility()) {
                mMobileDesc.setVisibility(View.VISIBLE);
                mMobileDesc.setText(TextUtils.stripHtml(item.getDescription()));
            } else if (mMobileDesc != null) {
                mMobileDesc.setVisibility(View.GONE);
            }

            // Posting waits until the image view has been laid out, so getWidth returns its
            // measured width for the resizer. Loading falls back from the episode image to the
            // program background and then the program poster. If mProgram is null, the exception
            // is caught and no image loads.
            mImage.post(() -> {
                try {
                    RTVEAudioGlide.with(mContext)
                            .load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.radio.example/a/%s", item.getId()), mImage.getWidth()))
                            .error(RTVEAudioGlide.with(mContext)
                                    .load(String.format("http://img.radio.example/p/%s?imgProgApi=imgBackground", mProgram.getId()))
                                    .error(RTVEAudioGlide.with(mContext)
                                            .load(String.format("http://img.radio.example/p/%s?imgProgApi=imgPoster", mProgram.getId()))
                                    )
                            )
                            .centerCrop()
                            .into(mImage);
                } catch(Exception ignored) {

                }
            });

            // The raw duration is formatted by VideoDurationUtils, the same value whose thousandth
            // is used above for the progress ratio.
            mDuration.setText(VideoDurationUtils.getDurationWellFormed(item.getDuration()));

            // Download controls show only when neither the item nor the program is marked not
            // downloadable and the consumption is "podcast" in any letter case. Otherwise all
            // three controls are hidden.
            if(!item.isNotDownloadable() && mProgram != null && !mProgram.isNotDownloadable() && item.getConsumption() != null && item.getConsumption().equalsIgnoreCase("podcast")) {
                // Visibility follows the singleton's live download state, and the value defaults
                // to 0 when the map has no entry.
                mDownloadProgress.setVisibility(PodcastDownloaderSingleton.getInstance().isPodcastItemDownload(item.getId()) ? View.VISIBLE : View.GONE);
                mDownloadProgress.setProgress(mHashMapProgress.containsKey(item) ? mHashMapProgress.get(item) : 0);

                // The download button hides once both the file and its database record exist.
                // While a download runs, its icon becomes a close icon, and a tap offers to
                // cancel.
                mDownload.setVisibility(PodcastDownloadedUtils.existPodcastDownloadedFileAndDatabase(mContext, item.getId()) ? View.GONE : View.VISIBLE);
                mDownload.setImageResource(mHashMapProgress != null && mHashMapProgress.containsKey(mItem) ? R.drawable.icono_cerrar : R.drawable.icono_menu_descarga);
                mDeleteDownload.setVisibility(PodcastDownloadedUtils.existPodcastDownloadedFileAndDatabase(mContext, item.getId()) ? View.VISIBLE : View.GONE);
            } else {
                mDownload.setVisibility(View.GONE);
                mDeleteDownload.setVisibility(View.GONE);
                mDownloadProgress.setVisibility(View.GONE);
            }

            // Listeners are set on every bind, even on hidden controls, because the holder is
            // reused.
            mDownload.setOnClickListener(this);
            mDeleteDownload.setOnClickListener(this);

            mMenu.setOnClickListener(this);
            mCard.setOnClickListener(this);

            // Uses Item.equals, so the marker appears on whichever row equals the item given at
            // construction.
            mActualCorner.setVisibility(mActualVod != null && mActualVod.equals(mItem) ? View.VISIBLE : View.GONE);

            // Accessibility texts follow the same in-progress test as the download icon, and any
            // failure here leaves the rest of the binding intact.
            try {
                mCard.setContentDescription(String.format(mContext.getString(R.string.accesibility_play), item.getTitle()));

                mDownload.setContentDescription(mHashMapProgress != null && mHashMapProgress.containsKey(item) ? mContext.getString(R.string.accesibility_cancel_download) : mContext.getString(R.string.accesibility_download));
                mDeleteDownload.setContentDescription(mContext.getString(R.string.accesibility_delete));

                mMenu.setContentDescription(mContext.getString(R.string.accesibility_view_more_info_of, item.getTitle() != null? item.getTitle() : ""));
            } catch (Exception ex) {
                // Nothing
            }
        }

        @Override
        public void onClick(View v) {
            // The tap is reported to the instrumentation tracker before any branch runs, so it is
            // recorded even when the action fails.
            ViewInstrumentation.onClick(v);

            try {
                if (R.id.download == v.getId()) {
                    // Tapping during an active download asks whether to cancel it, and only "yes"
                    // cancels.
                    if(PodcastDownloaderSingleton.getInstance().isPodcastItemDownload(mItem.getId())) {
                        new DialogSheet2(mContext)
                                .setTitle(R.string.alert)
                                .setMessage(R.string.error_already_download_podcast)
                                .setPositiveButton(R.string.yes, (view) -> {
                                    PodcastDownloaderSingleton.getInstance().cancelDownloadPodcast(mItem);
                                })
                                .setNegativeButton(R.string.no, (view) -> {

                                })
                                .setIconResource(R.drawable.baseline_info_outline_black_36)
                                .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                .setNegativeButtonColor(Color.parseColor("#262626"))
                                .setColoredNavigationBar(true)
                                .show();
                    } else if (InternetUtils.checkInternetWithErrorToast(mContext)){
                        // Over the download limit, only an informational dialog is shown and
                        // nothing is queued.
                        if(PodcastDownloaderSingleton.getInstance().isDownloadLimitExceded()) {
                            new DialogSheet2(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.download_podcast_max_request)
                                    .setPositiveButton(R.string.accept, (view) -> {

                                    })
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true)
                                    .show();
                        } else if (InternetUtils.checkInternetWithMobileData(mContext)){
                            // On mobile data, the download starts only after the user confirms.
                            new DialogSheet2(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.download_podcast_with_mobile_data_alert)
                                    .setPositiveButton(R.string.yes, (view) -> {
                                        PodcastDownloaderSingleton.getInstance().downloadPodcast(mContext, mItem);
                                    })
                                    .setNegativeButton(R.string.no, (view) -> {

                                    })
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true)
                                    .show();
                        } else {
                            // Otherwise, with a connection that is not mobile data, the download
                            // starts without asking.
                            PodcastDownloaderSingleton.getInstance().downloadPodcast(mContext, mItem);
                        }
                    }
                } else if (R.id.delete_download == v.getId()) {
                    // Deletion always needs confirmation, and the resulting onDeletePodcast
                    // callback rebinds all rows.
                    new DialogSheet2(mContext)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.delete_podcast_alert)
                            .setPositiveButton(R.string.yes, (view) -> {
                                PodcastDownloaderSingleton.getInstance().deletePodcast(mContext, mItem);
                            })
                            .setNegativeButton(R.string.no, (view) -> {

                            })
                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                            .setNegativeButtonColor(Color.parseColor("#262626"))
                            .setColoredNavigationBar(true)
                            .show();
                } else if (R.id.card == v.getId()) {
                    // mContext must be a BaseActivity. If it is not, the ClassCastException is
                    // swallowed by the outer catch and the tap does nothing.
                    if(((BaseActivity) mContext).isCastConnected()) {
                        CastLauncherUtils.launchVodAudio(mContext, mItem);
                    } else {
                        // The full list is passed with the tapped item so the player receives the
                        // whole episode list.
                        PlayerLauncherUtils.launchVodAudio(mContext, mItem, mItemList, false, false);
                    }
                } else if (R.id.menu == v.getId()) {
                    // The item's details are fetched again over the network, so the call runs on a
                    // new thread. A null result is ignored, and mContext must be a MainActivity.
                    new Thread(() -> {
                        try {
                            Item item = Calls.getAudio(mItem.getId());

                            if(item != null) {
                                ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(item, true);
                            }
                        } catch (Exception ex) {
                            // Nothing
                        }
                    }).start();
                }
            } catch (Exception ex) {
                // Nothing
            }
        }
    }
}
