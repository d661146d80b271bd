/*
 * Shows a radio station's current programme and the ones after it as one card in a scrolling list.
 * setData clears the inner list and starts GetNowAndNext, which fetches the schedule and the
 * Madrid time on a worker thread, then posts back to the main thread. There it fills the header
 * from the first programme, sets the progress bar, attaches the click listeners, checks the
 * favourite state and builds a horizontal list from the remaining programmes. Network work runs on
 * short-lived single-thread executors or threads, and view changes are posted to the main looper.
 * mNowItem and radioIdAsset are written by the load and read by the click handlers.
 */
package es.sytenex.playradio.Adapter.Portada.Holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Emisiones;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.ShareUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;

/**
 * The holder is reused by its RecyclerView, so each setData call must undo the inner list set up
 * by the previous binding before loading again.
 */
public class NowAndNextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Used to inflate rows, read strings and resources, and cast to BaseActivity or MainActivity,
     * so it must be an activity of those types.
     */
    private Context mContext;
    private View mLiveItem;
    private ImageView mImage;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mDate;
    private ImageView mFav;
    private ImageView mShare;
    private RecyclerView mRecycler;
    private ProgressBar mProgressLive;
    /**
     * Asset id of the first emission's live stream, used to find the matching entry in the live
     * radio list when the card is tapped.
     */
    private String radioIdAsset;
    /**
     * The programme on air, which is the first item of the first emission; it stays null until a
     * load succeeds, and onClick ignores taps until then.
     */
    private Item mNowItem;
    private Portada mPortada;

    public NowAndNextViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        mLiveItem = itemView.findViewById(R.id.live_item);
        mImage = itemView.findViewById(R.id.image);
        mTitle = itemView.findViewById(R.id.title);
        mSubtitle = itemView.findViewById(R.id.subtitle);
        mDate = itemView.findViewById(R.id.date);
        mFav = itemView.findViewById(R.id.fav);
        mShare = itemView.findViewById(R.id.share);
        mRecycler = itemView.findViewById(R.id.recycler);
        mProgressLive = itemView.findViewById(R.id.progress_live);
    }

    /**
     * Passes attachToRoot false because the RecyclerView adds the row view itself; attaching it
     * here would give it two parents.
     */
    private View inflate(@LayoutRes int layoutId, ViewGroup root) {
        return LayoutInflater.from(mContext).inflate(layoutId, root, false);
    }

    /**
     * Any exception is swallowed, so a null portada or a missing URL just leaves the card without
     * content.
     */
    public void setData(final Portada portada) {
        try {
            mPortada = portada;
            resetList();
            new GetNowAndNext().execute(portada.getUrlContent());
        } catch (Exception ex) {
        }
    }

    /**
     * Each load adds a new margin decoration, so a reused holder would stack margins without this.
     * Removal runs from the last index down so the indexes still to be removed stay valid.
     */
    private void resetList() {
        try {
            if (mRecycler.getItemDecorationCount() != 0) {
                for(int i = mRecycler.getItemDecorationCount() - 1; i >= 0; i--) {
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            // Clearing the adapter and layout manager makes the old programmes vanish at once,
            // before the new schedule arrives.
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);
        // All three buttons need a loaded programme and a connection; with no connection the check
        // shows its own error toast and nothing else happens.
        if (mContext != null && mNowItem != null && InternetUtils.checkInternetWithErrorToast(mContext)) {
            // The live-radio section URL is read through a chain of getters, each checked for
            // null, and radioIdAsset must be known, or the tap does nothing.
            if (R.id.live_item == v.getId() && EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent() != null && radioIdAsset != null) {
                // The live list is fetched off the main thread. shutdown at the end lets the
                // queued task finish and then ends the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    final Api api = Calls.getApi(EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent());
                    if (api != null) {
                        for (final Item item : api.getPage().getItems()) {
                            if (item.getIdAsset() != null && item.getIdAsset().equals(radioIdAsset)) {
                                // Playback goes to the cast device when one is connected and to
                                // the local player otherwise. Every item whose asset id matches
                                // triggers a launch.
                                if (((BaseActivity)mContext).isCastConnected()) {
                                    CastLauncherUtils.launchLiveAudio(mContext, item);
                                } else {
                                    PlayerLauncherUtils.launchLiveAudio(mContext, item, false, false);
                                }
                            }
                        }
                    }
                });
                executor.shutdown();
            } else if (R.id.fav == v.getId() && mNowItem.getId() != null && !mNowItem.getId().isEmpty()) {
                try {
                    if (GigyaUtils.isLogin()) {
                        // The tag holds the Boolean written by setFav, so true means the programme
                        // is already a favourite and the tap removes it. A missing tag counts as
                        // not favourite.
                        if (mFav.getTag() != null && mFav.getTag() instanceof Boolean && Boolean.parseBoolean(String.valueOf(mFav.getTag()))) {
                            prepareDeleteFavorite(mNowItem.getId());
                        } else {
                            prepareAddFavorite(mNowItem.getId());
                        }
                    } else {
                        // Users who are not logged in are sent to registration instead of changing
                        // favourites.
                        RegisterAdvActivity_.intent(mContext).start();
                    }
                } catch (Exception ex) {
                }
            } else if (R.id.share == v.getId() && mNowItem.getId() != null && !mNowItem.getId().isEmpty()) {
              // The full programme is fetched on a new thread, and the share sheet is opened back
              // on the main thread.
              new Thread(() -> {
                    final Item item = Calls.getProgram(mNowItem.getId());
                    if (item != null) {
                        new Handler(Looper.getMainLooper()).post(() -> ShareUtils.shareApiItem(mContext, item));
                    }
                }).start();
            }
        }
    }

    /**
     * Posts to the main looper because it is called from executor threads as well as the main
     * thread. The ImageView tag records the state for the next fav tap.
     */
    private void setFav(final Item item, final boolean isFav) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                mFav.setImageResource(isFav ? R.drawable.icon_favoritoadded_blanco : R.drawable.icon_favorito_blanco);
                mFav.setTag(isFav);
                // The accessibility text names the action the next tap performs, remove when
                // already a favourite and add otherwise. A null item or title gives an empty name.
                final String contentDescription = isFav ?
                        String.format(mContext.getString(R.string.accesibility_program_del_fav), item != null && item.getTitle() != null ? item.getTitle() : "") :
                        String.format(mContext.getString(R.string.accesibility_program_add_fav), item != null && item.getTitle() != null ? item.getTitle() : "");
                mFav.setContentDescription(contentDescription);
            } catch (Exception ex) {}
        });
    }

    /**
     * The favourite lookup needs a login and a saved token. If either fails the icon shows not
     * favourite.
     */
    private void prepareToGetFavorites() {
        if (GigyaUtils.isLogin()) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    getFavorites();
                }

                @Override
                public void onError() {
                    setFav(null, false);
                }
            });
        } else {
            setFav(null, false);
        }
    }

    /**
     * Runs on a worker thread and marks the icon as favourite if the current programme's id
     * appears among the user's favourites.
     */
    private void getFavorites() {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                if (mNowItem != null) {
                    final List<Item> list = new ArrayList<>();
                    int page = 1;
                    Api api;
                    // Reads favourite pages from 1 upward until a call returns null or the last
                    // page it reports has been read, then searches the whole collected list. A
                    // null page ends the loop, whether it comes from the end of the list or from
                    // an error.
                    do {
                        // Example: with 3 total pages, pages 1, 2 and 3 are read, page becomes 4
                        // and the loop stops. If page 2 returns null, only page 1's items are
                        // searched.
                        api = Calls.myFavorites(page);
                        if (api != null) {
                            list.addAll(api.getPage().getItems());
                        }
                        page++;
                    } while (api != null && page <= api.getPage().getTotalPages());
                    // An empty list resets the icon to not favourite; when there are results, only
                    // a match changes the icon.
                    if (!list.isEmpty()) {
                        for (final Item item : list) {
                            // The icon is set from the matching favourite item, so its title feeds
                            // the accessibility text.
                            if (item.getId().equals(mNowItem.getId())) {
                                setFav(item, true);
                            }
                        }
                    } else {
                        setFav(null, false);
                    }
                } else {
                    setFav(null, false);
                }
            } catch (Exception ex) {}
        });
        executor.shutdown();
    }

    /**
     * The token check runs first; the deletion starts only on success, and errors are ignored.
     */
    public void prepareDeleteFavorite(final String idProgram) {
        if (idProgram != null && GigyaUtils.isLogin()) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    deleteFavorite(idProgram);
                }

                @Override
                public void onError() {}
            });
        }
    }

    /**
     * Same flow as prepareDeleteFavorite, but it adds the favourite.
     */
    public void prepareAddFavorite(final String idProgram) {
        if (idProgram != null && GigyaUtils.isLogin()) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    addFavorite(idProgram);
                }

                @Override
                public void onError() {}
            });
        }
    }

    /**
     * Runs on a worker thread and shows the progress dialog around the call. The icon changes only
     * when the server reports success.
     */
    public void deleteFavorite(final String idProgram) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ((BaseActivity)mContext).showIndeterminateProgressDialog(true);
            if (Calls.delFavorite(idProgram)) {
                // The programme is fetched again so setFav has a title for the accessibility text.
                setFav(Calls.getProgram(idProgram), false);
            }
            ((BaseActivity)mContext).showIndeterminateProgressDialog(false);
        });
        executor.shutdown();
    }

    /**
     * Mirrors deleteFavorite, marking the icon as favourite after the add succeeds.
     */
    public void addFavorite(final String idProgram) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ((BaseActivity)mContext).showIndeterminateProgressDialog(true);
            if (Calls.addFavorite(idProgram)) {
                setFav(Calls.getProgram(idProgram), true);
            }
            ((BaseActivity)mContext).showIndeterminateProgressDialog(false);
        });
        executor.shutdown();
    }

    /**
     * Inner class, so its holders use the outer mContext and inflate helper. It lists the
     * programmes that follow the current one.
     */
    class NowAndNextItemAdapter extends RecyclerView.Adapter<NowAndNextItemAdapter.NowAndNextItemViewHolder> {

        class NowAndNextItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView mImage;
            private TextView mTitle;
            private TextView mDate;
            private Item mItem;

            public NowAndNextItemViewHolder(View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.image);
                mTitle = itemView.findViewById(R.id.title);
                mDate = itemView.findViewById(R.id.date);
            }

            /**
             * Exceptions are swallowed, so a bad item leaves the row partly filled instead of
             * failing the bind.
             */
            public void setData(Item item) {
                try {
                    mItem = item;
                    // The load is posted so the ImageView has been measured and the resizer gets
                    // real sizes. If the first URL fails, the item's own image pattern, formatted
                    // with its id, is used.
                    mImage.post(() -> {
                        try {
                            RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format(
                                    "http://img.sytenex.es/p/%s?imgProgApi=imgBackground", item.getId()), mImage.getWidth(),
                                    mImage.getHeight())).error(ResizerUtils.getUrlResizer(mContext,
                                    String.format(item.getImagen(), item.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                        } catch (Exception ex) {
                        }
                    });
                    mTitle.setText(item.getNombre());
                    // The time range shows only when both start and end are present; otherwise the
                    // row shows an empty string.
                    mDate.setText(item.getHora() != null && item.getHoraFin() != null ? mContext.getString(R.string.hours_from_to_compose, item.getHora(), item.getHoraFin()) : "");
                    itemView.setOnClickListener(this);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);
                // Opens the programme screen, which needs a non-empty id; mContext must be a
                // MainActivity here.
                if (mItem != null && mItem.getId() != null && !mItem.getId().isEmpty() && mContext != null) {
                    ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                }
            }
        }

        private List<Item> mItemList;

        /**
         * Keeps the given list rather than a copy, so addItems writes into the caller's list.
         */
        public NowAndNextItemAdapter(final List<Item> list) {
            mItemList = list;
        }

        @NonNull
        @Override
        public NowAndNextItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NowAndNextItemViewHolder(inflate(R.layout.now_and_next_item_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(@NonNull NowAndNextItemViewHolder holder, int position) {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        /**
         * A null list is ignored. Otherwise the whole list is redrawn, since only an append is
         * known.
         */
        public void addItems(final List<Item> list) {
            if (list != null) {
                mItemList.addAll(list);
                notifyDataSetChanged();
            }
        }

        /**
         * With setHasStableIds(true), each position is its own id, so ids only hold while the list
         * is not reordered.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Loads the schedule for the card; a null URL does nothing.
     */
    class GetNowAndNext {

        public void execute(final String url) {
            if (url != null) {
                final ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    // The schedule and the Madrid time are fetched together on the worker, so
                    // progress is measured against server time, not device time.
                    final NowNext nowNext = Calls.getNowNext(url);
                    final DateTime now = Calls.getMadridDateTime();
                    // Views may only be changed on the main thread, so the result is posted there.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // A schedule with no emissions or no programmes leaves the card empty
                            // and its buttons without listeners.
                            if (nowNext != null && nowNext.getEmisiones() != null && !nowNext.getEmisiones().isEmpty() &&
                                    nowNext.getEmisiones().get(0).getProgramas() != null && nowNext.getEmisiones().get(0).getProgramas().getItems() != null && !nowNext.getEmisiones().get(0).getProgramas().getItems().isEmpty()) {
                                radioIdAsset = nowNext.getEmisiones().get(0).getAssetDirecto();
                                final Item item = nowNext.getEmisiones().get(0).getProgramas().getItems().get(0);
                                try {
                                    // Progress is based on the minutes left until the programme's end time, over one hour
                                    final DateTime finishH = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(item.getHoraFin());
                                    // The end time's hour and minute are copied onto today's date
                                    // in now, so the two times differ only in their time of day.
                                    final DateTime finish = now.withHourOfDay(new DateTime(finishH).getHourOfDay());
                                    final DateTime finishM = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(item.getHoraFin());
                                    final DateTime finishFinal = finish.withMinuteOfHour(new DateTime(finishM).getMinuteOfHour());
                                    // Example: end 14:30, now 14:10 gives 20 minutes, 20*100/60 =
                                    // 33 with integer division, so progress is 67. Parsing errors
                                    // leave the bar unchanged.
                                    mProgressLive.setProgress(100 - (Minutes.minutesBetween(now, finishFinal).getMinutes() * 100 / 60));
                                } catch (Exception ex) {}
                                mNowItem = item;
                                mTitle.setText(item.getNombre());
                                mSubtitle.setText(item.getPresentador());
                                mDate.setText(item.getHora() != null && item.getHoraFin() != null ? mContext.getString(R.string.hours_from_to_compose, item.getHora(), item.getHoraFin()) : "");
                                mShare.setContentDescription(String.format(mContext.getString(R.string.accesibility_program_share), item.getNombre() != null ? item.getNombre() : ""));
                                mImage.post(() -> {
                                    try {
                                        RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format(
                                                "http://img.sytenex.es/p/%s?imgProgApi=imgBackground", item.getId()), mImage.getWidth(),
                                                mImage.getHeight())).error(ResizerUtils.getUrlResizer(mContext,
                                                String.format(item.getImagen(), item.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                                    } catch (Exception ex) {
                                    }
                                });
                                // Listeners are attached only here, after mNowItem is set, so taps
                                // before the load do nothing.
                                mLiveItem.setOnClickListener(NowAndNextViewHolder.this);
                                mFav.setOnClickListener(NowAndNextViewHolder.this);
                                mShare.setOnClickListener(NowAndNextViewHolder.this);
                                // The icon shows not favourite at once, and prepareToGetFavorites
                                // updates it when the lookup returns.
                                setFav(mNowItem, false);
                                prepareToGetFavorites();
                                final WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                mRecycler.setLayoutManager(linearLayoutManager);
                                mRecycler.addItemDecoration(new LayoutMarginDecoration(1,
                                        mContext.getResources().getDimensionPixelSize(R.dimen.now_next_adapter_margin)));
                                // The first programme is in the header, so the list starts at
                                // index 1. For items A, B and C it shows B and C; a single item
                                // gives subList(1, 1), an empty list.
                                final NowAndNextItemAdapter adapter = new NowAndNextItemAdapter(nowNext.getEmisiones().get(0).getProgramas().getItems()
                                        .subList(1, nowNext.getEmisiones().get(0).getProgramas().getItems().size()));
                                // Stable ids are set before the adapter is attached, since
                                // RecyclerView refuses the change once observers are registered.
                                adapter.setHasStableIds(true);
                                mRecycler.setAdapter(adapter);
                            }
                        } catch (Exception ex) {}
                    });
                });
                executor.shutdown();
            }
        }
    }
}
