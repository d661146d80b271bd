package es.sytenex.playradio.Adapter.Portada.Holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.MiniLiveRadioSelectActivity_;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Emisiones;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;

import st.lowlevel.storo.Storo;

/**
 * This class is {@link RecyclerView.ViewHolder} for Directos Radio Adapter
 */
public class DirectosRadioViewHolder extends RecyclerView.ViewHolder {

    /**
     * Controls
     */
    private TextView mTitle, mTitle2;
    private RecyclerView mRecycler;
    /**
     * This opens station selection; it is wired on every bind.
     */
    private View mChangeLocal;

    /**
     * Api configuration
     */
    private Portada mPortada;

    /**
     * Height of the item view before it was collapsed
     */
    private Integer mHeight;

    /**
     * Adapter views
     */
    private Context mContext;

    /**
     * Construct of directo radio view holder
     *
     * @param view
     * @param context
     */
    public DirectosRadioViewHolder(View view, Context context) {
        // The context is kept for inflation, Glide and the activity casts in the click handlers.
        super(view);
        // Set the context
        mContext = context;
        // Instantiate all fields
        mTitle = (TextView) view.findViewById(R.id.title);
        mTitle2 = (TextView) view.findViewById(R.id.title2);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        // Tapping this opens the live radio selection screen.
        mChangeLocal = (View) view.findViewById(R.id.change_local);
    }

    /**
     * Private method to get a inflate view
     *
     * @param layout
     * @param viewGroup
     * @return
     */
    private View inflate(int layout, ViewGroup viewGroup) {
        // Passing the parent with attachToRoot false gives the view the right layout params;
        // RecyclerView attaches the view itself.
        return LayoutInflater.from(mContext).inflate(layout, viewGroup, false);
    }

    /**
     * Public method to set data to view.
     *
     * Is executed onBindViewHolder.
     *
     * @param portada
     */
    public void setData(Portada portada) {
        // Every bind starts its own fetch on a new single-thread executor, and only when
        // getUrlContent() is non-null. Any exception while binding is swallowed, and the views
        // keep what an earlier bind left.
        try {
            // Save portada data
            mPortada = portada;
            // Set the title
            mTitle.setText(mPortada.getTitle());
            // Get the live radio selected
            LiveRadioSaveObj liveRadioSaveObj = Storo.get("es.sytenex.playradio.live_radio_save_obj_key", LiveRadioSaveObj.class).execute();
            // The subtitle is shown only while the live service's bound live has getE() equal to
            // "R1" or "R5". A null anywhere along that chain hides it (GONE).
            mTitle2.setVisibility((MainActivity.getLiveAudioPlayerService() != null && MainActivity.getLiveAudioPlayerService().getBinder() != null && MainActivity.getLiveAudioPlayerService().getBinder().getLive() != null && MainActivity.getLiveAudioPlayerService().getBinder().getLive().getE() != null && (MainActivity.getLiveAudioPlayerService().getBinder().getLive().getE().equals("R1") || MainActivity.getLiveAudioPlayerService().getBinder().getLive().getE().equals("R5"))) ? View.VISIBLE : View.GONE);
            // The text is "| " followed by the stored provincial name, and is empty when the Storo
            // key holds no object, provincial or name. Visibility and text are decided separately,
            // so the text can be set while hidden.
            mTitle2.setText(liveRadioSaveObj != null && liveRadioSaveObj.getProvincial() != null && liveRadioSaveObj.getProvincial().getName() != null ? "| " + liveRadioSaveObj.getProvincial().getName() : "");
            // Set the action click of change local
            mChangeLocal.setOnClickListener(v -> {
                // Set the instrumentation
                ViewInstrumentation.onClick(v);
                // Go to liveradioselect
                MiniLiveRadioSelectActivity_.intent(mContext).start();
            });
            // If the content is not null
            if (mPortada.getUrlContent() != null) {
                // Execute get live info
                new GetDirectosRadio().execute(mPortada.getUrlContent());
            }
            // Catch any exception
        } catch (Exception e) {
        }
    }

    /**
     * Private method to reset list data
     */
    private void resetList() {
        // This clears decorations, layout manager and adapter so the next successful load rebuilds
        // them.
        try {
            // If any decoration is set
            if (mRecycler.getItemDecorationCount() != 0) {
                // For each decoration
                for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                    // Remove it
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            // Reset the layout manager and adapter
            mRecycler.setLayoutManager(null);
            // A null layout manager is what makes the load path install a new horizontal manager
            // and margin decoration.
            mRecycler.setAdapter(null);
            // Catch any exception
        } catch (Exception e) {
        }
    }

    /**
     * Collapses the holder when there is nothing to load
     */
    private void goneHolder() {
        // Only the height changes, to 1 px. The row keeps its slot in the parent list.
        try {
            // Obtain the layout params
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Keep the height to restore it later
            if (mHeight == null) {
                mHeight = layoutParams.height;
            }
            // Set a minimal height
            layoutParams.height = 1;
            // Save again itemView
            itemView.setLayoutParams(layoutParams);
            // Catch any exception
        } catch (Exception e) {
        }
    }

    /**
     * Class to get live programas
     */
    class GetDirectosRadio {

        /**
         * Method executed
         * @param url
         */
        public void execute(String url) {
            // If no url is received
            if (url == null) {
                // Nothing to do
                return;
            }
            // Keep the portada this fetch belongs to
            final Portada portada = mPortada;
            // Create the executor for async task
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Run with executor
            executor.execute(() -> {
                // Get the dateTime
                DateTime dateTime = Calls.getMadridDateTime();
                // Get the directos radio
                Api api = Calls.getApi(url);
                // Create a map with live and program info
                LinkedHashMap<Item, Item> items = new LinkedHashMap<>();
                // If the api was received
                if (api != null) {
                    // For each list of live radio
                    for (Item item : api.getPage().getItems()) {
                        // If item has a valid urlRadio
                        if (item.getUrlRadio() != null && !item.getUrlRadio().isEmpty()) {
                            // Get now/next of live radio
                            NowNext nowNext = Calls.getNowNext(item.getUrlRadio());
                            // Check if now/next could be generated
                            if (nowNext != null && nowNext.getEmisiones() != null && !nowNext.getEmisiones().isEmpty() && nowNext.getEmisiones().get(0).getProgramas() != null && nowNext.getEmisiones().get(0).getProgramas().getItems() != null && !nowNext.getEmisiones().get(0).getProgramas().getItems().isEmpty()) {
                                // Add item to map
                                items.put(item, nowNext.getEmisiones().get(0).getProgramas().getItems().get(0));
                            }
                        }
                    }
                }
                // Post any data to UI thread
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Try to
                    try {
                        // If the holder was bound to other data meanwhile
                        if (portada != mPortada) {
                            return;
                        }
                        // If any portada is received
                        if (!items.isEmpty()) {
                            // Restore the height if the holder was collapsed
                            if (mHeight != null && itemView.getLayoutParams() != null) {
                                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                                layoutParams.height = mHeight;
                                itemView.setLayoutParams(layoutParams);
                            }
                            // If layoutmanager is not set
                            if (mRecycler.getLayoutManager() == null) {
                                // Set it
                                WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, WrapContentLinearLayoutManager.HORIZONTAL, false);
                                // Save it
                                mRecycler.setLayoutManager(layoutManager);
                                // Add item content margin
                                mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.directos_radio_adapter_margin)));
                            }
                            // Create the adapter
                            DirectosRadioBubbleAdapter adapter = new DirectosRadioBubbleAdapter(items, dateTime);
                            // Set stable ids
                            adapter.setHasStableIds(true);
                            // Disable item animations
                            mRecycler.setItemAnimator(null);
                            // Save the adapter
                            mRecycler.setAdapter(adapter);
                        } else {
                            // Set the GONE visibility to view holder
                            goneHolder();
                        }
                    // Catch any exception
                    } catch (Exception e) {
                    }
                });
            });
            // Let the thread end once the task finishes
            executor.shutdown();
        }
    }

    /**
     * Class that instance a adapter responsible to create bubble adapter
     */
    class DirectosRadioBubbleAdapter extends RecyclerView.Adapter<DirectosRadioBubbleAdapter.DirectoRadioBubbleAdapter> {

        /**
         * Variables for inner adapter
         */
        private LinkedHashMap<Item, Item> mItems;
        /**
         * This is Madrid time taken before the network calls, so every bubble measures progress
         * from the same instant. That instant can be earlier than bind time by as long as the
         * requests took.
         */
        private DateTime mNow;

        /**
         * Contructr of inner adapter
         *
         * @param items
         */
        public DirectosRadioBubbleAdapter(LinkedHashMap<Item, Item> items, DateTime now) {
            // Set local variables
            this.mItems = items;
            // The same instant is handed to every bubble holder.
            this.mNow = now;
        }

        @Override
        public DirectoRadioBubbleAdapter onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every bubble uses the same layout; there is a single view type.
            return new DirectoRadioBubbleAdapter(inflate(R.layout.directo_radio_bubble_adapter, parent));
        }

        /**
         * Positions map to keys through the LinkedHashMap insertion order, which is the API order
         * of the radios that had a usable now/next. Each bind copies the key set into an array
         * twice, so it costs O(n).
         */
        @Override
        public void onBindViewHolder(DirectoRadioBubbleAdapter holder, int position) {
            // Set item data
            holder.setData((Item)mItems.keySet().toArray()[position], mItems.get(mItems.keySet().toArray()[position]), mNow);
        }

        /**
         * A null map counts as zero bubbles.
         */
        @Override
        public int getItemCount() {
            // Get the item count
            return mItems != null ? mItems.keySet().size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions. The whole adapter is replaced on each load, so an id always
            // points at the same row within one adapter.
            return position;
        }

        /**
         * This class is {@link RecyclerView.ViewHolder} for Directos Radio Adapter
         */
        class DirectoRadioBubbleAdapter extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * Controls
             */
            private View mWebCam;
            private ImageView mLogo, mImage1;
            private CircularProgressBar mProgress;
            private TextView mTitle;

            /**
             * Adapter data
             *
             */
            private Item mItem;
            /**
             * Progress moves the show's HoraFin (HH:mm, read in Europe/Madrid) onto this date,
             * then computes 100 - minutesLeft*100/60. Integer division treats every show as 60
             * minutes long: 15 minutes left gives 100 - 1500/60 = 75, and 7 left gives 100 - 11 =
             * 89.
             */
            private DateTime mNow;

            /**
             * Construct of directo radio view holder
             *
             * @param view
             */
            public DirectoRadioBubbleAdapter(View view) {
                super(view);
                // Instantiate all fields
                mImage1 = view.findViewById(R.id.image1);
                mTitle = view.findViewById(R.id.title);
                mProgress = view.findViewById(R.id.progress);
                mLogo = view.findViewById(R.id.logo);
                // The webcam button is visible only when isWebcam() is true and the webcam id is
                // non-empty.
                mWebCam = view.findViewById(R.id.webcam_button);
            }

            /**
             * Public method to set data to view.
             *
             * Is executed onBindViewHolder.
             *
             * @param live, show
             */
            public void setData(Item live, Item show, DateTime now) {
                // Try
                try {
                    // Save item data
                    mItem = live;
                    // Save dateTime
                    mNow = now;
                    // Set the show name
                    mTitle.setText(show.getNombre() != null ? show.getNombre() : "");
                    // Posting to the view's queue delays the load until after layout, so the
                    // resizer gets the measured width and height instead of 0.
                    mImage1.post(() -> {
                        try {
                            // A non-empty show id builds the image address from that id; otherwise
                            // the show's own imagen is used. Memory caching stays on and disk
                            // caching is off.
                            RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, show.getId() != null && !show.getId().isEmpty() ? String.format("https://img.sytenex.es/p/%s/imgbackground2", show.getId()) : show.getImagen(), mImage1.getWidth(), mImage1.getHeight())).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImage1);
                        // Catch any exception
                        } catch (Exception e) {
                        }
                    });
                    mLogo.post(() -> {
                        try {
                            // Same as the show image: the load waits for layout, and the logo is
                            // sized to the measured view.
                            RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, live.getLogo(), mLogo.getWidth(), mLogo.getHeight())).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(mLogo);
                        // Catch any exception
                        } catch (Exception e) {
                        }
                    });
                    // Set click listener to be able to go to subportada
                    mLogo.setOnClickListener(this);
                    // Set video button visibility
                    mWebCam.setVisibility(live.isWebcam() && live.getWebcamId() != null && !live.getWebcamId().isEmpty() ? View.VISIBLE : View.GONE);
                    // Set webcam listener
                    mWebCam.setOnClickListener(this);
                    // Try to
                    try {
                        // Get current datetime plus endtime of item
                        DateTime endTime = mNow.withHourOfDay(new DateTime(DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(show.getHoraFin())).getHourOfDay()).withMinuteOfHour(new DateTime(DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(show.getHoraFin())).getMinuteOfHour());
                        // Get the remining minutes
                        int minutes = Minutes.minutesBetween(mNow, endTime).getMinutes();
                        // Calculate the progress
                        int progress = 100 - ((minutes * 100) / 60);
                        // Set and show progress
                        mProgress.setProgress(progress);
                    // Catch any exception
                    } catch (Exception e) {
                    }
                    // Set accesibility
                    try {
                        // The "_of" strings, which include the channel, are used only when
                        // getCanal() is non-null. These lines have their own try so that a
                        // formatting failure still lets the row click listener be set below.
                        itemView.setContentDescription(live.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), show.getNombre(), live.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), show.getNombre()));
                        // The webcam description follows the same channel rule as the row
                        // description.
                        mWebCam.setContentDescription(live.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_webcam_of), show.getNombre(), live.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live_webcam), show.getNombre()));
                    } catch (Exception e) {
                    }
                    // Set the onClickListener
                    itemView.setOnClickListener(this);
                // Catch any exception
                } catch (Exception e) {
                }
            }

            /**
             * One listener serves the webcam button, the logo and the whole row; any view other
             * than the first two plays the live audio. The casts need mContext to be a
             * BaseActivity, and a MainActivity for the logo; these casts sit outside any try.
             */
            @Override
            public void onClick(View view) {
                // Set the instrumentation
                ViewInstrumentation.onClick(view);
                // If no context or item is received
                if (mContext == null || mItem == null) {
                    // Nothing to do
                    return;
                }
                // If is webcam button
                if (R.id.webcam_button == view.getId()) {
                    // Get video from live
                    Item videoLive = new Item();
                    // Set webcam id, title, tipo
                    videoLive.setIdAsset(mItem.getWebcamId());
                    // The webcam video is built from the radio item: the webcam id becomes the
                    // asset id and the radio's titulo becomes the title.
                    videoLive.setTitulo(mItem.getTitulo());
                    // Whether it goes to cast or to the local player depends only on
                    // isCastConnected() at the moment of the click.
                    videoLive.setTipo("broadcast");
                    // If cast is connected
                    if (((BaseActivity) mContext).isCastConnected()) {
                        // Launch the video live
                        CastLauncherUtils.launchLiveVideo(mContext, videoLive, null, false);
                    } else {
                        // In other case, launch the video live
                        PlayerLauncherUtils.launchLiveVideo(mContext, videoLive, null, false);
                    }
                // If the logo image is clicked
                } else if (R.id.logo == view.getId()) {
                    // If url portada is received
                    if (mItem.getUrlPortada() != null) {
                        // Go to portada detail
                        ((MainActivity) mContext).goSubPortadaFragment(mItem.getTitulo(), mItem.getUrlPortada(), mItem.getLogo(), false);
                    }
                // In other case
                } else {
                    // If cast is connected
                    if (((BaseActivity) mContext).isCastConnected()) {
                        // Launch the live in cast service
                        CastLauncherUtils.launchLiveAudio(mContext, mItem);
                    } else {
                        // In other case, launch the live audio
                        PlayerLauncherUtils.launchLiveAudio(mContext, mItem, false, false);
                    }
                }
            }
        }
    }
}
