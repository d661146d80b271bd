/*
 * Shows one front-page section as a title above a horizontal carousel of square cards, whose
 * content is fetched from the section's URL. setData stores the section, bumps a bind counter,
 * clears the previous carousel and starts a fetch. The fetch runs on a background thread and posts
 * its result to the main thread, where it either installs a layout manager, a spacing decoration
 * and the inner adapter, or collapses the holder. Card holders read the outer holder's context and
 * section, and a tap on a card either starts playback, local or cast, or opens a program page; a
 * tap on the title opens the full list.
 */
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

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ColeccionCuadradoPeqViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context mContext;
    private Portada mPortada;

    private TextView mTitle;
    private RecyclerView mRecycler;

    /**
     * Incremented on every setData. A fetch captures the value when it starts and applies its
     * result only if the value still matches, so a holder rebound to another section while a
     * request is in flight ignores the stale answer.
     */
    private int mBindGeneration;
    /**
     * Height the item view had before goneHolder shrank it; null means the holder is not
     * collapsed. resetList restores it, so a recycled holder that was collapsed for an empty
     * section gets its normal size back.
     */
    private Integer mSavedHeight;

    public ColeccionCuadradoPeqViewHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;

        mTitle = itemView.findViewById(R.id.title);
        mRecycler = itemView.findViewById(R.id.recycler);
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the inflated view itself.
     */
    private View inflate(int idLayout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(idLayout, parent, false);
    }

    public void setData(Portada portada) {
        try {
            mPortada = portada;
            // Must change before the fetch starts, so that fetches started by earlier binds fail
            // the generation check.
            mBindGeneration++;
            mTitle.setText(mPortada.getTitle());
            mTitle.setOnClickListener(this);

            // Clearing first means a recycled holder never shows the previous section's cards
            // while the new request is pending.
            resetList();

            // Without a content URL the carousel stays empty and the holder keeps its restored
            // height.
            if (portada.getUrlContent() != null) {
                new GetColeccionCuadradoPeq().execute(portada.getUrlContent());
            }
        } catch (Exception e) {}
    }

    private void resetList() {
        try {
            if (mRecycler.getItemDecorationCount() != 0) {
                // Removes from the last index down so the remaining indices stay valid; without
                // this loop each rebind would stack one more margin decoration.
                for (int i = mRecycler.getItemDecorationCount() - 1; i >= 0; i--) {
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
            if (mSavedHeight != null) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = mSavedHeight;
                itemView.setLayoutParams(layoutParams);
                mSavedHeight = null;
            }
        } catch (Exception e) {}
    }

    // Collapses the holder to a 1px height when there is nothing to show
    private void goneHolder() {
        try {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Only the first collapse records the height. A second collapse without a reset would
            // otherwise store 1, and resetList could never bring back the real size.
            if (mSavedHeight == null) {
                mSavedHeight = layoutParams.height;
            }
            layoutParams.height = 1;
            itemView.setLayoutParams(layoutParams);
        } catch (Exception e) {}
    }

    /**
     * Loads a section's items once per call and fills or collapses the outer holder on the main
     * thread.
     */
    class GetColeccionCuadradoPeq {

        public void execute(final String url) {
            if (url != null) {
                // Captured on the calling thread so it can later be compared with the holder's
                // current bind counter.
                final int generation = mBindGeneration;
                // Each call gets its own single-thread executor. shutdown right after submission
                // lets that thread end once the task finishes, without waiting for it.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    // Network call made off the main thread; a null result leads to the collapsed
                    // branch.
                    final Api apiDestacados = Calls.getApi(url);

                    Handler handler = new Handler(Looper.getMainLooper());
                    // View changes must run on the main looper, so the result is handed back
                    // there.
                    handler.post(() -> {
                        try {
                            if (generation != mBindGeneration) {
                                return;
                            }
                            List<Item> itemList = new ArrayList<>();

                            // Only the first item of the page is used, and its collection must be
                            // non-empty. Any exception here, such as a null page, is swallowed and
                            // leaves the holder as resetList left it.
                            if (apiDestacados != null && !apiDestacados.getPage().getItems().isEmpty() &&
                                    apiDestacados.getPage().getItems().get(0).getCollectionItems() != null &&
                                    !apiDestacados.getPage().getItems().get(0).getCollectionItems().isEmpty()) {

                                // A featured item, when present, comes first. For example, a
                                // featured item plus 5 collection items gives 6 cards, and the
                                // title's description reports 6.
                                if (apiDestacados.getPage().getItems().get(0).getItemDestacado() != null) {
                                    itemList.add(apiDestacados.getPage().getItems().get(0).getItemDestacado());
                                }
                                itemList.addAll(apiDestacados.getPage().getItems().get(0).getCollectionItems());

                                if (!itemList.isEmpty()) {
                                    WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(linearLayoutManager);
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1,
                                            mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_cuadrado_peq_adapter_margin)));

                                    ColeccionCuadradoPeqItemAdapter coleccionCuadradoPeqItemAdapter = new ColeccionCuadradoPeqItemAdapter(itemList);
                                    // Stable ids are the positions themselves, as getItemId shows.
                                    coleccionCuadradoPeqItemAdapter.setHasStableIds(true);
                                    mRecycler.setAdapter(coleccionCuadradoPeqItemAdapter);

                                    // Describes the carousel with the section title, or an empty
                                    // string if it is null, and the card count.
                                    mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements,
                                            mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(itemList.size())));
                                } else {
                                    goneHolder();
                                }
                            } else {
                                // An empty or failed response shrinks the holder instead of
                                // leaving an empty row.
                                goneHolder();
                            }
                        } catch (Exception e) {}
                    });
                });
                executor.shutdown();
            }
        }
    }

    /**
     * Binds the fetched items to square cards. The list passed in is kept by reference, not
     * copied.
     */
    class ColeccionCuadradoPeqItemAdapter extends RecyclerView.Adapter<ColeccionCuadradoPeqItemAdapter.ColeccionCuadradoPeqItemViewHolder> {
        private List<Item> mItemList;

        public ColeccionCuadradoPeqItemAdapter(List<Item> items) {
            this.mItemList = items;
        }

        @Override
        public ColeccionCuadradoPeqItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColeccionCuadradoPeqItemViewHolder(inflate(R.layout.coleccion_cuadrado_peq_item_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(ColeccionCuadradoPeqItemViewHolder holder, int position) {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        /**
         * Appends to the same list and redraws every row; a null argument changes nothing.
         */
        public void addItems(List<Item> items) {
            if (items != null) {
                mItemList.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position) {
            // Using the position as the id stays consistent only while items are appended at the
            // end.
            return position;
        }

        /**
         * One square card. It shows an episode when the item has a last multimedia entry, and the
         * program itself otherwise.
         */
        class ColeccionCuadradoPeqItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private Item mItem;

            private ImageView mImage;
            private TextView mTitle;
            private View mPromoCard;
            private TextView mPromoText;

            public ColeccionCuadradoPeqItemViewHolder(View itemView) {
                super(itemView);

                mImage = itemView.findViewById(R.id.image);
                mTitle = itemView.findViewById(R.id.title);
                mPromoCard = itemView.findViewById(R.id.promo_card);
                mPromoText = itemView.findViewById(R.id.promo_text);
            }

            public void setData(final Item item) {
                try {
                    mItem = item;

                    if (item.getLastMultimedia() != null) {
                        // Posting waits until the view is laid out, so getWidth and getHeight
                        // return its measured size for the resized image URL. The lambda reads
                        // mItem when it runs, so it uses the latest bound item.
                        mImage.post(() -> {
                            try {
                                // The image path depends on whether the content type is "video";
                                // every other type uses the audio path.
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("video".equals(mItem.getLastMultimedia().getContentType()) ? "http://img.sytenex.es/v/%s/square" : "http://img.sytenex.es/a/%s/square", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                        .into(mImage);
                            } catch (Exception e) {}
                        });

                        mTitle.setText(item.getLastMultimedia().getTitle() != null ? item.getLastMultimedia().getTitle() : "");

                        // The promo card shows when there is a promo title, or when there is promo
                        // text and the section does not hide labels; the title takes priority over
                        // the text. Example: no title, some text and noLabels true means the card
                        // is hidden, although the text is still set.
                        mPromoCard.setVisibility((item.getLastMultimedia().getPromoTitle() != null || (!mPortada.isNoLabels() && item.getLastMultimedia().getPromoText() != null)) ? View.VISIBLE : View.GONE);
                        mPromoText.setText(item.getLastMultimedia().getPromoTitle() != null ? item.getLastMultimedia().getPromoTitle() : item.getLastMultimedia().getPromoText());
                    } else {
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                        .into(mImage);
                            } catch (Exception e) {}
                        });

                        mTitle.setText(item.getName() != null ? item.getName() : "");

                        mPromoCard.setVisibility((item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null)) ? View.VISIBLE : View.GONE);
                        mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                    }

                    // Separate try, so a failure while building the description does not skip
                    // registering the click listener below.
                    try {
                        itemView.setContentDescription(item.getLastMultimedia() != null ?
                                String.format(mContext.getString(R.string.accesibility_play), item.getLastMultimedia().getTitle()) :
                                String.format(mContext.getString(R.string.accesibility_open), item.getName()));
                    } catch (Exception e) {}

                    itemView.setOnClickListener(this);
                } catch (Exception e) {}
            }

            @Override
            public void onClick(View v) {
                // Reports the click to the instrumentation library before handling it.
                ViewInstrumentation.onClick(v);
                if (mItem != null && mContext != null) {
                    // An episode plays on the cast device when a session is connected, and locally
                    // otherwise. Local audio also opens the program page; video only prepares its
                    // player. Items without an episode always open the program page. The context
                    // is cast to BaseActivity and MainActivity.
                    if (mItem.getLastMultimedia() != null) {
                        if (((BaseActivity) mContext).isCastConnected()) {
                            if ("video".equals(mItem.getLastMultimedia().getContentType())) {
                                CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                            } else {
                                CastLauncherUtils.launchVodAudio(mContext, mItem.getLastMultimedia());
                            }
                        } else {
                            if ("video".equals(mItem.getLastMultimedia().getContentType())) {
                                PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                            } else {
                                PlayerLauncherUtils.launchVodAudio(mContext, mItem.getLastMultimedia(), null, false, false);

                                ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                            }
                        }
                    } else {
                        ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);
        // The full-list screen opens only when the section has both a title and a content URL.
        if (mPortada != null && mPortada.getTitle() != null && mPortada.getUrlContent() != null) {
            ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 6);
        }
    }
}
