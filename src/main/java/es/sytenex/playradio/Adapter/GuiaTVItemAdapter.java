/*
 * Binds one day's schedule of radio programs to rows, marks the row whose order matches the
 * schedule's current-item index as live, and decides what a tap does. Tapping the live row fetches
 * the live-radio listing on a worker thread and starts the channel whose asset id matches the
 * selected channel. Tapping another row with an asset id goes through CheckIdAssetAndHourTask,
 * which plays the recording only if the program has already started. A row with only a program id
 * opens that program's screen. Background results come back to the main thread through a
 * main-looper Handler, and the context is cast to activity types when a tap is handled.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.GuiaTV;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Canales;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GuiaTVItemAdapter extends RecyclerView.Adapter<GuiaTVItemAdapter.GuiaTVItemViewHolder> {


    private Context mContext;
    private List<Item> mItemList;
    /**
     * Supplies the index of the item airing now. When it is null, no row is marked live and asset
     * rows hide the play badge.
     */
    private GuiaTV mSchedule;
    /**
     * Its asset id is matched against the live-radio listing when the live row is tapped. If it is
     * null, that branch is skipped.
     */
    private Canales mCanalSelected;

    /**
     * Keeps the list reference as given, so later changes to that list show up only after the
     * adapter is notified.
     */
    public GuiaTVItemAdapter(Context mContext, List<Item> mItemList, GuiaTV mSchedule, Canales canalSelected) {
        this.mContext = mContext;
        this.mItemList = mItemList;
        this.mSchedule = mSchedule;
        mCanalSelected = canalSelected;
    }

    @Override
    public GuiaTVItemAdapter.GuiaTVItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GuiaTVItemAdapter.GuiaTVItemViewHolder(inflate(R.layout.guia_tv_item_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(GuiaTVItemAdapter.GuiaTVItemViewHolder holder, int position) {
        // Positions always come from getItemCount, so a null list never reaches this get call.
        holder.setData(mItemList.get(position));
    }

    private View inflate(int layoutRes, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItemList != null ? mItemList.size() : 0;
    }

    /**
     * Caches the row's views once. setData resets every view that depends on the item because
     * recycled rows keep whatever the previous item set.
     */
    class GuiaTVItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Item mItem;
        private TextView mFromToHour;
        private TextView mHour;
        private TextView mTitle;
        private TextView mSubtitle;
        private ImageView mImage;
        private View mImagePlay;
        private View mImageContainer;
        private View mRoot;
        private View mBackground;
        private View mNowCorner;

        public GuiaTVItemViewHolder(View itemView) {
            super(itemView);
            mHour = (TextView) itemView.findViewById(R.id.hour);
            mRoot = (View) itemView.findViewById(R.id.root);
            mBackground = (View) itemView.findViewById(R.id.background);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
            mFromToHour = (TextView) itemView.findViewById(R.id.from_to_hour);
            mNowCorner = (View) itemView.findViewById(R.id.now_corner);
            mImage = itemView.findViewById(R.id.image);
            mImageContainer = itemView.findViewById(R.id.image_container);
            mImagePlay = itemView.findViewById(R.id.image_play);
        }

        public void setData(Item item) {
            mItem = item;

            mRoot.setOnClickListener(this);

            //Comprobamos si la emisión es en directo
            if (mSchedule != null && mSchedule.getItemahora() == mItem.getOrden()-1) {
                // getItemahora() is compared as a zero-based index against the one-based order.
                // For example, itemahora 3 marks the item with order 4. Each branch sets colour,
                // corner and typeface, so a recycled row never keeps the live highlight.
                mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.guia_tv_item_viewholder_now_background));
                mNowCorner.setVisibility(View.VISIBLE);
                mHour.setTypeface(null, Typeface.BOLD);
            } else {
                mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.guia_tv_item_viewholder_background));
                mNowCorner.setVisibility(View.GONE);
                mHour.setTypeface(null, Typeface.NORMAL);
            }

            // Null and empty names both hide the view, so the row collapses instead of showing a
            // blank line.
            if (mItem.getOriginalEventName() != null && !mItem.getOriginalEventName().isEmpty()) {
                mTitle.setText(mItem.getOriginalEventName());
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(View.GONE);
            }

            if (mItem.getOriginalEpisodeName() != null && !mItem.getOriginalEpisodeName().isEmpty()) {
                mSubtitle.setText(mItem.getOriginalEpisodeName());
                mSubtitle.setVisibility(View.VISIBLE);
            } else {
                mSubtitle.setVisibility(View.GONE);
            }

            // Both hours must be present. The string resource places start and end into one label.
            if (mItem.getHora() != null && mItem.getHoraFin() != null) {
                mFromToHour.setVisibility(View.VISIBLE);
                mFromToHour.setText(mContext.getString(R.string.from_to_at, mItem.getHora(), mItem.getHoraFin()));
            } else {
                mFromToHour.setVisibility(View.GONE);
            }

            // The image source is chosen in order: asset id, then program id, then a bare image,
            // and only the first match applies. Asset rows show the play badge whenever a schedule
            // exists.
            if (mItem.getIdAsset() != null && !mItem.getIdAsset().isEmpty()) {
                mImagePlay.setVisibility(mSchedule != null ? View.VISIBLE : View.GONE);
                mImageContainer.setVisibility(View.VISIBLE);
                // Posting waits until the view is laid out, so getWidth and getHeight give the
                // measured size used to request a resized image. Load errors are swallowed.
                mImage.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext)
                                .load(ResizerUtils.getUrlResizer(mContext, mItem.getImagen(), mImage.getWidth(), mImage.getHeight()))
                                .into(mImage);
                    } catch (Exception e) {
                    }
                });
            } else if (mItem.getIdPrograma() != null && !mItem.getIdPrograma().isEmpty()) {
                // Program-only rows show the play badge only when they are the live row, using the
                // same index check as above.
                mImagePlay.setVisibility(mSchedule != null && mSchedule.getItemahora() == mItem.getOrden()-1 ? View.VISIBLE : View.GONE);
                mImageContainer.setVisibility(View.VISIBLE);
                mImage.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext)
                                .load(ResizerUtils.getUrlResizer(mContext, mItem.getImagen(), mImage.getWidth(), mImage.getHeight()))
                                .into(mImage);
                    } catch (Exception e) {
                    }
                });
            } else if (mItem.getImagen() != null) {
                // Image-only rows show the picture with the play badge hidden.
                mImagePlay.setVisibility(View.GONE);
                mImageContainer.setVisibility(View.VISIBLE);
                mImage.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext)
                                .load(ResizerUtils.getUrlResizer(mContext, mItem.getImagen(), mImage.getWidth(), mImage.getHeight()))
                                .into(mImage);
                    } catch (Exception e) {
                    }
                });
            } else {
                // With no image source, the whole container is hidden.
                mImageContainer.setVisibility(View.GONE);
            }

            try {
                DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMddHHmmss").withZone(DateTimeZone.forID("Europe/Madrid"));
                // The digits are parsed as Madrid local time and the instant is then shown in
                // Madrid time, so they come through unchanged on any device. A parse failure
                // clears the hour text.
                DateTime begintime = new DateTime(dtf.parseDateTime(mItem.getBegintime()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
                // Prints 24-hour hours and minutes from the parsed start. For example, trailing
                // digits 213000 show as 21:30.
                mHour.setText(begintime.toString("HH:mm"));
            } catch(Exception e) {
                mHour.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // Runs before any early return, so it sees every tap.
            ViewInstrumentation.onClick(v);

            // A row that was never bound has no item, and tapping it does nothing.
            if (mItem == null || mContext == null) return;

            //Comprobamos si es en directo para saltar a la radio en vivo
            if (mSchedule != null && mSchedule.getItemahora() == mItem.getOrden()-1
                    && mCanalSelected != null
                    && EstructuraManager.getEstructura() != null
                    && EstructuraManager.getEstructura().getAppMode() != null
                    && EstructuraManager.getEstructura().getAppMode().getSecciones() != null
                    && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio() != null
                    && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent() != null
                    && mCanalSelected.getIdAsset() != null) {

                // Every link of the structure chain was checked first because the worker thread
                // reads the content URL again. A fresh single-thread executor keeps the network
                // call off the main thread. Shutting it down right after execute still lets the
                // queued task run, then frees the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    // A null response skips launching silently, so the tap has no visible effect.
                    Api response = Calls.getApi(EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent());
                    if (response != null) {
                        // Launching playback touches the UI, so it is posted back to the main
                        // looper.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            //Obtenemos el canal y lo lanzamos
                            for (Item itemTmp : response.getPage().getItems()) {
                                if (itemTmp.getIdAsset() != null && itemTmp.getIdAsset().equals(mCanalSelected.getIdAsset())) {
                                    // Playback goes to the cast session when one is connected and
                                    // otherwise to the local player, without autoplay-related
                                    // flags.
                                    if (((BaseActivity)mContext).isCastConnected()) {
                                        CastLauncherUtils.launchLiveAudio(mContext, itemTmp);
                                    } else {
                                        PlayerLauncherUtils.launchLiveAudio(mContext, itemTmp, false, false);
                                    }
                                }
                            }
                        });
                    }
                });
                executor.shutdown();

            } else if (mItem.getIdAsset() != null && !mItem.getIdAsset().isEmpty()) {
                // Asset rows are not played directly. The task first checks that the program has
                // already started.
                new CheckIdAssetAndHourTask(mItem).execute();
            } else if (mItem.getIdPrograma() != null && !mItem.getIdPrograma().isEmpty()) {
                ((MainActivity)mContext).goProgramaRadioFragment(String.valueOf(mItem.getIdPrograma()), "programa", null);
            }
        }
    }


    /**
     * Decides on a worker thread whether a tapped schedule row can be played on demand. It
     * compares the program's start with the current Madrid time and fetches the video only when
     * the start is earlier.
     */
    class CheckIdAssetAndHourTask {

        private Item mItem;

        public CheckIdAssetAndHourTask(Item item) {
            mItem = item;
        }

        public void execute() {

            // Returns before the progress dialog is shown, so nothing needs dismissing.
            if (mItem == null) return;

            ((BaseActivity) mContext).showIndeterminateProgressDialog(true);

            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {

                // Prefers the time returned by the network call. When that is null, it falls back
                // to the device clock converted to Madrid time.
                DateTime dateTimeZoneMadrid = Calls.getMadridDateTime();
                if (dateTimeZoneMadrid == null) {
                    dateTimeZoneMadrid = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
                }

                // Stays null for programs that begin now or later, or whose start time or video
                // cannot be read. Then only the dialog is dismissed.
                Item itemToLaunch = null;

                try {
                    // Uses the same pattern and zone as the row's hour label, so the start
                    // compared here is the one the row displays.
                    DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMddHHmmss").withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
                    DateTime begintimePrograma = new DateTime(dtf.parseDateTime(mItem.getBegintime()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));

                    //Guía TV
                    if (begintimePrograma.isBefore(dateTimeZoneMadrid)) {
                        // isBefore is strict. A start of 21:30 with now at 21:45 fetches the
                        // video, but a start equal to now does not.
                        Item vod = Calls.getVideo(mItem.getIdAsset());
                        if (vod != null) {
                            itemToLaunch = vod;
                        }
                    }
                } catch (Exception e) {
                }

                // Copied into an effectively final local so the main-thread lambda can capture it.
                Item finalItemToLaunch = itemToLaunch;
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        ((BaseActivity)mContext).showIndeterminateProgressDialog(false);

                        //Clip
                        if (finalItemToLaunch != null) {
                            if (((BaseActivity)mContext).isCastConnected()) {
                                // Only the id of the fetched video is passed on, whether playback
                                // goes to the cast device or the local player.
                                CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, finalItemToLaunch.getId());
                            } else {
                                PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, finalItemToLaunch.getId());
                            }
                        }

                    } catch (Exception e) {
                    }
                });

            });
            // Called right after execute: queued work still runs, and no further tasks are
            // accepted.
            executor.shutdown();
        }
    }

    /**
     * Ids are positions, so they stay stable only while the list order does not change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
