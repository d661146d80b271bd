/*
 * Shows a program's audio and video episodes as cards in a RecyclerView, with each row showing
 * listening or viewing progress, download controls and an optional emission date. The adapter
 * registers itself with the podcast and video download singletons. Their callbacks fill two
 * progress maps keyed by the list's own Item instances and then ask RecyclerView to rebind, so
 * setData reads those maps to pick icons and progress values. If the user is logged in, two
 * history maps keyed by item id are fetched in the background; each result triggers a rebind on
 * the main thread. Clicks start, cancel or delete downloads, post a PlayEvent on the EventBus, or
 * open the extra-options menu.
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
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownload;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Event.PlayEvent;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Listener.IOnPodcastDownloadListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Singleton.PodcastDownloaderSingleton;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.PodcastDownloadedUtils;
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

/**
 * Acts as both the list adapter and a listener for podcast and video download events, so every
 * download callback ends with a RecyclerView notification that rebinds the affected rows.
 */
public class ProgramaRadioItemAdapter extends RecyclerView.Adapter<ProgramaRadioItemAdapter.ProgramaRadioItemViewHolder> implements IOnPodcastDownloadListener, VideoActiveDownloadListener {


    private Context mContext;
    private List<Item> mItemList;
    /**
     * Program that owns the listed items. Podcast download controls appear only when it is
     * non-null and downloadable, and its program type id decides whether video rows show a date.
     */
    private Item mProgram;
    /**
     * Keys are the instances held in mItemList (see getItemFromList), so setData's
     * containsKey(mItem) finds the entry for the bound row. Presence of a key means a download is
     * running.
     */
    private HashMap<Item, Integer> mAudioHashMapProgress; //Almacena los objetos que se están descargando
    private HashMap<Item, Integer> mVideoHashMapProgress; //Almacena los vídeos que se están descargando
    /**
     * History results keyed by item id; both stay null until the first fetch in
     * refreshSeguirViendo or refreshSeguirEscuchando finishes, and while null no row shows a
     * progress bar.
     */
    private HashMap<String, Item> mSeguirViendo;
    private HashMap<String, Item> mSeguirEscuchando;


    /**
     * The list is kept by reference, not copied, so addItems appends to the caller's list and the
     * adapter sees changes made to it elsewhere only after a notify call.
     */
    public ProgramaRadioItemAdapter(Context pContext, List<Item> pItemList, Item pProgram) {
        mContext = pContext;
        mItemList = pItemList;
        mProgram = pProgram;

        mAudioHashMapProgress = new HashMap<>();
        mVideoHashMapProgress = new HashMap<>();

        // Registration happens here so that downloads already in progress for these items report
        // to this adapter from the first callback onward.
        PodcastDownloaderSingleton.getInstance().addListener(this);
        VideoDownloadSingleton.getInstance().putVideoActiveDownloadListener(this);

        // Both history fetches run asynchronously; the first bind happens without them, and rows
        // gain their progress bars when each result arrives.
        refreshSeguirEscuchando();
        refreshSeguirViendo();
    }


    @Override
    public ProgramaRadioItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // still passed so the layout params of the root are resolved.
        View v = inflate(R.layout.programa_radio_item_viewholder, parent);
        return new ProgramaRadioItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProgramaRadioItemViewHolder holder, final int position) {

        holder.setData(mItemList.get(position));
    }

    private View inflate(final int resource, final ViewGroup root) {
        return (LayoutInflater.from(mContext).inflate(resource, root, false));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing the count.
        return (mItemList != null) ? mItemList.size() : 0;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Holders are recycled between rows, so setData sets the visibility of every view it uses on
     * each bind instead of relying on defaults from the layout.
     */
    class ProgramaRadioItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImage;
        private ImageView mMultimediaIcon;
        private TextView mTitle;
        private TextView mNumber;
        private TextView mDuration;
        private TextView mDateOfEmission;
        private ImageView mDownload;
        private View mDeleteDownload;
        private ProgressBar mDownloadProgress;
        private ProgressBar mProgress;
        private CardView mCard;
        private View mMenu;
        private TextView mMobileDesc;

        private Item mItem;
        /**
         * Visibility of the date view as inflated from the layout, captured before any bind
         * changes it, so audio rows can restore the layout's own choice after a video row has
         * forced it.
         */
        private int mDateLayoutVisibility;


        public ProgramaRadioItemViewHolder(View itemView) {

            super(itemView);

            mImage = (ImageView) itemView.findViewById(R.id.image);
            mMultimediaIcon = (ImageView) itemView.findViewById(R.id.multimedia_icon);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mNumber = (TextView) itemView.findViewById(R.id.number);
            mDuration = (TextView) itemView.findViewById(R.id.duration);
            mMobileDesc = (TextView) itemView.findViewById(R.id.mobile_desc);
            mDateOfEmission = (TextView) itemView.findViewById(R.id.date_of_emission);
            mDateLayoutVisibility = mDateOfEmission.getVisibility();
            mDownload = (ImageView) itemView.findViewById(R.id.download);
            mDeleteDownload = itemView.findViewById(R.id.delete_download);
            mDownloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            mProgress = (ProgressBar) itemView.findViewById(R.id.progress);
            mCard = (CardView) itemView.findViewById(R.id.card);
            mMenu = itemView.findViewById(R.id.menu);
        }


        /**
         * Picks one of two branches by content type ("audio" or "video"). Each branch fills the
         * title, icon, progress, date, description, image, duration and download controls, then
         * the accessibility texts are set for both.
         */
        public void setData(Item pItem) {

            mItem = pItem;

            // Audio rows never show an episode number, and their history progress comes from
            // mSeguirEscuchando.
            if (mItem.getContentType() != null && mItem.getContentType().equals("audio")) {
                mTitle.setText(mItem.getTitle());

                if (mMultimediaIcon != null)
                    mMultimediaIcon.setImageResource(R.drawable.icono_play_audio);

                mNumber.setVisibility(View.GONE);

                if (mSeguirEscuchando != null && mSeguirEscuchando.containsKey(mItem.getId())) {
                    try {
                        // Percentage is stored progress over a thousandth of the duration; for
                        // example, a duration of 600000 gives max 600, and a stored progress of
                        // 150 gives (150 / 600) * 100 = 25. A missing history entry or media
                        // status throws inside the try and hides the bar.
                        float max = mItem.getDuration() / 1000;
                        float pro = mSeguirEscuchando.get(mItem.getId()).getMediaStatus().getProgress();
                        mProgress.setProgress((int) ((pro / max) * 100));
                        mProgress.setVisibility((pro > 0) ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        mProgress.setVisibility(View.GONE);
                    }
                } else {
                    mProgress.setVisibility(View.GONE);
                }

                // A video row bound earlier to this holder may have set the date view to VISIBLE
                // or GONE, so the original layout value is put back before the date text is set.
                mDateOfEmission.setVisibility(mDateLayoutVisibility);
                try {
                    // Expected input looks like "05-03-2021 14:30:00". If parsing fails, the date
                    // is cleared.
                    DateTime dt = DateTime.parse(mItem.getDateOfEmission(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss"));
                    mDateOfEmission.setText(dt.toString("dd MMM yyyy").toUpperCase());
                } catch (Exception e) {
                    mDateOfEmission.setText("");
                }
                // The audio branch restores the date view's visibility from the layout. The
                // description appears only if the layout hides that view.
                if (mMobileDesc != null && View.GONE == mDateOfEmission.getVisibility()) {
                    mMobileDesc.setVisibility(View.VISIBLE);
                    mMobileDesc.setText(TextUtils.stripHtml(mItem.getDescription()));
                } else if (mMobileDesc != null) {
                    mMobileDesc.setVisibility(View.GONE);
                }


                // Posting defers the load until the view has been laid out, so getWidth and
                // getHeight return measured sizes instead of 0 for the resizer URLs. It first
                // tries the episode's square image sized by height, then falls back to the
                // program's background image sized by width and height.
                mImage.post(() -> {
                    try {
                        //Hay imágenes cuadradas para lista de audios algunos programas no tienen porque se muestra la imagen de programa
                        RTVEAudioGlide.with(mContext)
                                .load(ResizerUtils.getUrlResizerHeight(mContext, String.format("https://img.sytenex.es/a/%s/square", mItem.getId()), mImage.getHeight()))
                                .error(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", mItem.getProgramIdByProgramRef()), mImage.getWidth(), mImage.getHeight()))
                                .centerCrop()
                                .into(mImage);
                    } catch (Exception ignored) {
                    }
                });
                mDuration.setText(VideoDurationUtils.getDurationWellFormed(mItem.getDuration()));

                //Descargas
                if (mItem.isNotDownloadable() || mProgram == null || mProgram.isNotDownloadable() || mItem.getConsumption() == null || !mItem.getConsumption().equalsIgnoreCase("podcast")) {
                    // Download controls are hidden when the item or program is not downloadable,
                    // the program is null, or the consumption is not "podcast" in any letter case.
                    mDownload.setVisibility(View.GONE);
                    mDeleteDownload.setVisibility(View.GONE);
                    mDownloadProgress.setVisibility(View.GONE);
                } else {
                    //Durante la descarga permanece visible el progress
                    mDownloadProgress.setVisibility((PodcastDownloaderSingleton.getInstance().isPodcastItemDownload(mItem.getId())) ? View.VISIBLE : View.GONE);
                    // Progress value comes from the adapter's map, filled by
                    // onStartPodcastDownload and onProgressUpdate, and is 0 when no callback has
                    // arrived yet. Visibility instead depends on the singleton's own record of
                    // running downloads.
                    mDownloadProgress.setProgress((mAudioHashMapProgress.containsKey(mItem)) ? mAudioHashMapProgress.get(mItem) : 0);
                    // A podcast counts as downloaded only when both its file and its database
                    // entry exist; then the download button is hidden and the delete button is
                    // shown.
                    mDownload.setVisibility((PodcastDownloadedUtils.existPodcastDownloadedFileAndDatabase(mContext, mItem.getId())) ? View.GONE : View.VISIBLE);
                    // The button shows the close icon while a download is tracked in the map, and
                    // onClick then treats a press as a cancel request through the singleton's
                    // check.
                    mDownload.setImageResource((mAudioHashMapProgress == null || !mAudioHashMapProgress.containsKey(mItem)) ? R.drawable.icono_menu_descarga : R.drawable.icono_cerrar);
                    mDeleteDownload.setVisibility((PodcastDownloadedUtils.existPodcastDownloadedFileAndDatabase(mContext, mItem.getId())) ? View.VISIBLE : View.GONE);
                }

                // Listeners are attached even when the download buttons are hidden, and onClick
                // tells them apart by view id.
                mDownload.setOnClickListener(this);
                mDeleteDownload.setOnClickListener(this);
                mMenu.setOnClickListener(this);
                mCard.setOnClickListener(this);

            } else if (mItem.getContentType() != null && mItem.getContentType().equals("video")) {

                // Video rows take progress from mSeguirViendo and show downloads only for one item
                // type id (39816).
                mTitle.setText(mItem.getTitle());

                if (mMultimediaIcon != null)
                    mMultimediaIcon.setImageResource(R.drawable.icono_play);

                // Episode 0 means no number, and topics containing "Infantiles" also hide it; the
                // description below may appear only when this number is hidden.
                mNumber.setText((mItem.getEpisode() != 0) ? String.valueOf(mItem.getEpisode()) : "");
                mNumber.setVisibility(((mItem.getMainTopic() != null && mItem.getMainTopic().contains("Infantiles")) || mItem.getEpisode() == 0) ? View.GONE : View.VISIBLE);

                mNumber.setText((mItem.getEpisode() != 0) ? String.valueOf(mItem.getEpisode()) : "");
                mNumber.setVisibility(((mItem.getMainTopic() != null && mItem.getMainTopic().contains("Infantiles")) || mItem.getEpisode() == 0) ? View.GONE : View.VISIBLE);


                // Progress is shown only for items whose type id equals 39816 and that have a
                // history entry; the percentage is worked out as in the audio branch.
                if (mItem.getType() != null && mItem.getType().getId() == 39816 && mSeguirViendo != null && mSeguirViendo.containsKey(mItem.getId())) {
                    try {
                        float max = mItem.getDuration() / 1000;
                        float pro = mSeguirViendo.get(mItem.getId()).getMediaStatus().getProgress();
                        mProgress.setProgress((int) ((pro / max) * 100));
                        mProgress.setVisibility((pro > 0) ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        mProgress.setVisibility(View.GONE);
                    }
                } else {
                    mProgress.setVisibility(View.GONE);
                }

                //Se muestra la fecha solo en los tipos de programa configurados en la estructura
                if (mProgram != null && mProgram.getProgramTypeID() != null && mItem.getDateOfEmission() != null && EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getShowDateEmision() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getShowDateEmision().contains(mProgram.getProgramTypeID())) {
                    // Reached only when every link of the structure configuration is present and
                    // its showDateEmision list contains this program's type id; a date that does
                    // not parse leaves the view visible with empty text.
                    mDateOfEmission.setVisibility(View.VISIBLE);
                    try {
                        DateTime dt = DateTime.parse(mItem.getDateOfEmission(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss"));
                        mDateOfEmission.setText(dt.toString("dd MMM yyyy").toUpperCase());
                    } catch (Exception e) {
                        mDateOfEmission.setText("");
                    }
                } else {
                    mDateOfEmission.setVisibility(View.GONE);
                }

                // Video rows show the stripped description only when neither the date nor the
                // episode number takes the space.
                if (mMobileDesc != null && View.GONE == mDateOfEmission.getVisibility() && View.GONE == mNumber.getVisibility()) {
                    mMobileDesc.setVisibility(View.VISIBLE);
                    mMobileDesc.setText(TextUtils.stripHtml(mItem.getDescription()));
                } else if (mMobileDesc != null) {
                    mMobileDesc.setVisibility(View.GONE);
                }


                // Posted for the same reason as the audio image: the resizer needs the measured
                // width and height. No fallback image is set here.
                mImage.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext)
                                .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                .into(mImage);
                    } catch (Exception ignored) {
                    }
                });
                mDuration.setText(VideoDurationUtils.getDurationWellFormed(mItem.getDuration()));


                //Descargas
                if (mItem.getType() == null || mItem.getType().getId() != 39816 || mItem.isNotDownloadable()) {
                    // Only items with type id 39816 that are downloadable get video download
                    // controls, and in that case the click listeners are attached only to them.
                    mDownload.setVisibility(View.GONE);
                    mDeleteDownload.setVisibility(View.GONE);
                    mDownloadProgress.setVisibility(View.GONE);
                } else {
                    // Video download state is checked through the database entry alone, unlike
                    // podcasts, which also require the file.
                    boolean isDownloaded = VideoDownloadedUtils.existVideoDownloadedDastabaseItem(mContext, mItem.getId());
                    mDownload.setVisibility((isDownloaded) ? View.GONE : View.VISIBLE);
                    // Close icon and visible progress both depend on the item being present in
                    // mVideoHashMapProgress, which the video download callbacks maintain.
                    mDownload.setImageResource((mVideoHashMapProgress == null || !mVideoHashMapProgress.containsKey(mItem)) ? R.drawable.icono_menu_descarga : R.drawable.icono_cerrar);
                    mDeleteDownload.setVisibility((isDownloaded) ? View.VISIBLE : View.GONE);
                    mDownloadProgress.setVisibility((mVideoHashMapProgress != null && mVideoHashMapProgress.containsKey(mItem)) ? View.VISIBLE : View.GONE);
                    mDownloadProgress.setProgress((mVideoHashMapProgress != null && mVideoHashMapProgress.containsKey(mItem)) ? mVideoHashMapProgress.get(mItem) : 0);

                    // Listeners are attached only in this branch; a recycled holder keeps
                    // listeners from an earlier row, but those views are hidden whenever this
                    // branch is skipped.
                    mDownload.setOnClickListener(this);
                    mDeleteDownload.setOnClickListener(this);
                }

                mMenu.setOnClickListener(this);
                mCard.setOnClickListener(this);
            }


            //Accesibilidad:
            try {
                // R.string.accesibility_play is used as a format pattern with the title as its
                // only argument; any failure here is swallowed so that binding never fails because
                // of accessibility text.
                mCard.setContentDescription(String.format(mContext.getString(R.string.accesibility_play), mItem.getTitle()));
                // This uses the progress map that matches the row type.
                HashMap<Item, Integer> progressMap = "video".equals(mItem.getContentType()) ? mVideoHashMapProgress : mAudioHashMapProgress;
                // Announces cancel while a download is tracked, so screen readers match the close
                // icon shown by setData.
                mDownload.setContentDescription((progressMap != null && progressMap.containsKey(mItem)) ? mContext.getString(R.string.accesibility_cancel_download) : mContext.getString(R.string.accesibility_download));
                mDeleteDownload.setContentDescription(mContext.getString(R.string.accesibility_delete));
                mMenu.setContentDescription(mContext.getString(R.string.accesibility_view_more_info_of, (mItem.getTitle() != null) ? mItem.getTitle() : ""));
            } catch (Exception e) {
            }
        }


        @Override
        public void onClick(View view) {
            // Reports the click to ViewInstrumentation first, before any branch below can throw
            // and be swallowed.
            ViewInstrumentation.onClick(view);
            try {
                // Every branch runs inside one try block, so a failed cast or a missing item
                // leaves the click with no effect instead of crashing.
                if (R.id.download == view.getId()) { //Pulsó el botón de la descarga
                    if (mItem.getContentType() != null && mItem.getContentType().equals("audio")) { //Caso para descargar audios (podcast)
                        // Pressing download on a podcast that is already downloading asks whether
                        // to cancel, and only the positive button cancels it in the singleton.
                        if (PodcastDownloaderSingleton.getInstance().isPodcastItemDownload(mItem.getId())) { //Ya existe una descarga en curso de este podcast
                            new DialogSheet2(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.error_already_download_podcast)
                                    .setPositiveButton(R.string.yes, v -> {
                                        //Se cancela la descarga en el Singleton
                                        PodcastDownloaderSingleton.getInstance().cancelDownloadPodcast(mItem);
                                    })
                                    .setNegativeButton(R.string.no, v -> {
                                    })
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))   // Your custom background color
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))  // Your custom positive button color
                                    .setNegativeButtonColor(Color.parseColor("#262626"))  // Your custom negative button color
                                    .setColoredNavigationBar(true) // Enable if you want to show dialog with colored navigation bar
                                    .show();
                        } else if (InternetUtils.checkInternetWithErrorToast(mContext)) {
                            // New downloads are checked in order: connectivity, then the
                            // singleton's download limit, then mobile data, where the user must
                            // confirm; on Wi-Fi the download starts at once.
                            if (PodcastDownloaderSingleton.getInstance().isDownloadLimitExceded()) { //Exceso de limite de descargas
                                new DialogSheet2(mContext)
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.download_podcast_max_request)
                                        .setPositiveButton(R.string.accept, v -> {
                                        })
                                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                                        .setBackgroundColor(Color.parseColor("#e1e1e1"))   // Your custom background color
                                        .setPositiveButtonColor(Color.parseColor("#ff4200"))  // Your custom positive button color
                                        .setNegativeButtonColor(Color.parseColor("#262626"))  // Your custom negative button color
                                        .setColoredNavigationBar(true) // Enable if you want to show dialog with colored navigation bar
                                        .show();
                            } else if (InternetUtils.checkInternetWithMobileData(mContext)) { //Comprueba si hay conexión a internet por datos móviles
                                new DialogSheet2(mContext)
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.download_podcast_with_mobile_data_alert)
                                        .setPositiveButton(R.string.yes, v -> {
                                            PodcastDownloaderSingleton.getInstance().downloadPodcast(mContext, mItem);
                                        })
                                        .setNegativeButton(R.string.no, v -> {
                                        })
                                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                                        .setBackgroundColor(Color.parseColor("#e1e1e1"))   // Your custom background color
                                        .setPositiveButtonColor(Color.parseColor("#ff4200"))  // Your custom positive button color
                                        .setNegativeButtonColor(Color.parseColor("#262626"))  // Your custom negative button color
                                        .setColoredNavigationBar(true) // Enable if you want to show dialog with colored navigation bar
                                        .show();
                            } else { //Conexión wifi
                                // Only the singleton is asked to download here; the row updates
                                // later through onStartPodcastDownload and the progress callbacks.
                                PodcastDownloaderSingleton.getInstance().downloadPodcast(mContext, mItem);
                            }

                        }

                    } else if (mItem.getContentType() != null && mItem.getContentType().equals("video")) { //Caso para descargar vídeos
                        // Video downloads are handed entirely to the singleton, which decides
                        // whether to start, cancel or ask; the context must be a BaseActivity or
                        // the cast throws and the click is ignored.
                        VideoDownloadSingleton.getInstance().checkVideoDownloadsCases(((BaseActivity) mContext).getApp(), ((BaseActivity) mContext), mItem);
                    }
                } else if (R.id.delete_download == view.getId()) { //Icono de eliminar descarga
                    if (mItem.getContentType() != null && mItem.getContentType().equals("audio")) { //Eliminar podcast descargado
                        // Deletion only happens after confirmation; the row refreshes through
                        // onDeletePodcast once the singleton reports it.
                        new DialogSheet2(mContext)
                                .setTitle(R.string.alert)
                                .setMessage(R.string.delete_podcast_alert)
                                .setPositiveButton(R.string.yes, v -> {
                                    PodcastDownloaderSingleton.getInstance().deletePodcast(mContext, mItem);
                                })
                                .setNegativeButton(R.string.no, v -> {
                                })
                                .setIconResource(R.drawable.baseline_info_outline_black_36)
                                .setBackgroundColor(Color.parseColor("#e1e1e1"))   // Your custom background color
                                .setPositiveButtonColor(Color.parseColor("#ff4200"))  // Your custom positive button color
                                .setNegativeButtonColor(Color.parseColor("#262626"))  // Your custom negative button color
                                .setColoredNavigationBar(true) // Enable if you want to show dialog with colored navigation bar
                                .show();

                    } else if (mItem.getContentType() != null && mItem.getContentType().equals("video")) { //Caso para vídeos
                        // Video deletion goes through the same singleton entry point as the
                        // download button, which picks the action from the item's current state.
                        VideoDownloadSingleton.getInstance().checkVideoDownloadsCases(((BaseActivity) mContext).getApp(), ((BaseActivity) mContext), mItem);
                    }
                } else if (R.id.card == view.getId()) { //Pulsó sobre el cuerpo de la card
                    //Lanza un evento para reproducir. La actividad principal lo capturará.
                    PlayEvent playEvent = new PlayEvent(mItem, mItemList);
                    // The whole list is sent with the item, so the receiver can play the other
                    // episodes in order after the chosen one.
                    EventBus.getDefault().post(playEvent);
                } else if (R.id.menu == view.getId()) { //Muestra el menú con más opciones
                    // Full item details are fetched by network call, so this runs on a new thread
                    // instead of the UI thread.
                    new Thread(() -> {
                        try {
                            // Picks the audio or video endpoint by content type; any non-audio
                            // type, including null, uses the video call.
                            Item item = ((mItem.getContentType() != null && mItem.getContentType().equals("audio")) ? Calls.getAudio(mItem.getId()) : Calls.getVideo(mItem.getId()));
                            // Needs the context to be MainActivity; a null result or any exception
                            // means the menu is simply not shown.
                            if (item != null)
                                ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(item, true);
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (Exception ignored) {
            }
        }
    }

    //Listener para conocer los eventos de las descarga del podcast
    @Override
    public void onStartPodcastDownload(Item pItem) {
        try {
            // Looks up the list's own instance by id, so events for items of other programs are
            // ignored and the map key matches the bound mItem.
            Item item = getItemFromList(pItem);
            if (item != null) {
                // Progress starts at 0, which also makes setData switch the download icon to the
                // close icon.
                mAudioHashMapProgress.put(item, 0);
                notifyItemChanged(mItemList.indexOf(item));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancelDownloadPodcast(Item pItem) {
        try {
            Item item = getItemFromList(pItem);
            if (item != null) {
                // Removing the key brings back the download icon and resets the shown progress to
                // 0 on the next bind.
                mAudioHashMapProgress.remove(item);
                notifyItemChanged(mItemList.indexOf(item));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onProgressUpdate(Item pItem, int pProgress) {
        try {
            Item item = getItemFromList(pItem);
            if (item != null) {
                // Each update replaces the previous value and rebinds only this row, which is
                // cheaper than refreshing the whole list for every progress tick.
                mAudioHashMapProgress.put(item, pProgress);
                notifyItemChanged(mItemList.indexOf(item));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCompleteDownloadPodcast(Item pItem) {
        try {
            Item item = getItemFromList(pItem);
            if (item != null) {
                // After completion the row rebinds, and setData then hides the download button
                // because the file and database entry now exist.
                mAudioHashMapProgress.remove(item);
                notifyItemChanged(mItemList.indexOf(item));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorDownloadPodcast(Item pItem, com.downloader.Error pError) {
        try {
            Item item = getItemFromList(pItem);
            if (item != null) {
                // An error is handled like a cancel: tracking stops and the row goes back to the
                // downloadable state.
                mAudioHashMapProgress.remove(item);
                notifyItemChanged(mItemList.indexOf(item));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDeletePodcast(Item pItem) {
        try {
            // The whole list is rebound because the deleted podcast arrives without a lookup in
            // this list.
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }


    /**
     * Se obtiene objeto de la lista comparando el id con el pasado por parámetro
     *
     * @param pItem
     * @return
     */
    private Item getItemFromList(Item pItem) {
        // Returns null when the list, the item or its id is null, or when no element has an equal
        // id.
        Item item = null;

        if (mItemList != null && pItem != null && pItem.getId() != null) {
            boolean encontrado = false;
            // Stops at the first element with an equal id, so if ids repeat, only the earliest
            // match gets progress tracking.
            for (int i = 0; i < mItemList.size() && !encontrado; i++) {
                if (mItemList.get(i).getId() != null && mItemList.get(i).getId().equals(pItem.getId())) { //Se comprueba por id
                    item = mItemList.get(i);
                    encontrado = true;
                }
            }
        }

        return item;
    }

    /**
     * Listeners para los vídeos
     *
     * @param pVideoActiveDownload
     * @param pProgreso
     */
    @Override
    public void onVideoDownloadProgressUpdate(VideoActiveDownload pVideoActiveDownload, int pProgreso) {
        try {
            // Items from other programs give null and are not stored, but the list is still
            // rebound below.
            Item item = getItemFromList(pVideoActiveDownload.getApiItem());
            //Se añade a la lista solo si pertenece al programa que se está mostrando
            if (item != null)
                mVideoHashMapProgress.put(item, pProgreso);

            // Video callbacks rebind every row instead of one, so any row whose state depends on
            // the video maps is refreshed.
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoDownloadComplete(VideoActiveDownload pVideoActiveDownload) {
        try {
            Item item = getItemFromList(pVideoActiveDownload.getApiItem());
            //Se elimina de la lista solo si pertenece al programa que se está mostrando
            if (item != null)
                mVideoHashMapProgress.remove(item);

            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoDownloadError(VideoActiveDownload pVideoActiveDownload) {
        try {
            Item item = getItemFromList(pVideoActiveDownload.getApiItem());
            //Se elimina de la lista solo si pertenece al programa que se está mostrando
            if (item != null)
                mVideoHashMapProgress.remove(item);

            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoDownloadDelete(Item pApiItem) {
        try {
            Item item = getItemFromList(pApiItem);
            if (item != null)
                mVideoHashMapProgress.remove(item);

            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoDownloadsCancel() {
        try {
            // Cancelling all video downloads drops every tracked video at once, and all rows go
            // back to their plain download icons.
            mVideoHashMapProgress.clear();
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Se comprueba si está logeado para obtener los elementos que se han seguido escuchando.
     */
    public void refreshSeguirEscuchando() {
        try {
            // Fetches history only for logged-in users with a non-null list; otherwise
            // mSeguirEscuchando keeps its last value.
            if (GigyaUtils.isLogin() && mItemList != null) {
                // The copy fixes the items that are sent to the history call, so later additions
                // by addItems do not affect a fetch already running.
                final List<Item> itemsSnapshot = new ArrayList<>(mItemList);
                // The history call runs only after the identity token check reports success;
                // onError leaves the map unchanged.
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            // A new single-thread executor is created for each fetch and shut down
                            // right after the task is submitted; shutdown lets that task finish
                            // and then releases the thread.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(() -> {
                                // The map is replaced as a whole rather than merged, so it holds
                                // only the ids returned for this snapshot.
                                mSeguirEscuchando = Calls.getHistoricIds(itemsSnapshot);
                                // RecyclerView notifications must run on the main thread, so the
                                // rebind is posted to the main looper.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    try {
                                        notifyDataSetChanged();
                                    } catch (Exception ignored) {
                                    }
                                });
                            });
                            executor.shutdown();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Se comprueba si está logeado para obtener los elementos que se han seguido viendo.
     */
    public void refreshSeguirViendo() {
        try {
            if (GigyaUtils.isLogin() && mItemList != null) {
                // Mirrors refreshSeguirEscuchando, but the try block here is inside the executor
                // task, so a failing history call also leaves mSeguirViendo unchanged.
                final List<Item> itemsSnapshot = new ArrayList<>(mItemList);
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(() -> {
                            try {
                                // The same history call as for audio fills the video map; setData
                                // then reads it only for video rows of type 39816.
                                mSeguirViendo = Calls.getHistoricIds(itemsSnapshot);
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    try {
                                        notifyDataSetChanged();
                                    } catch (Exception ignored) {
                                    }
                                });
                            } catch (Exception e) {
                            }
                        });
                        executor.shutdown();

                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends to the list given to the constructor, which must be non-null; a null argument is
     * ignored. Both histories are then fetched again for the whole list.
     */
    public void addItems(List<Item> list) {
        if (list != null) {
            mItemList.addAll(list);
            notifyDataSetChanged();
            refreshSeguirEscuchando();
            refreshSeguirViendo();
        }
    }
}
