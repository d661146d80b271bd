/*
 * Shows one front-page collection as a titled horizontal carousel, or collapses the row when the
 * collection has nothing to show. setData stores the section, clears the request marker and the
 * inner list, then GetColeccionApaisado fetches the content URL on a background thread and posts
 * the result to the main thread. There the first page item supplies an optional featured item
 * followed by its collection items. A non-empty list restores the row height and installs a fresh
 * adapter, otherwise goneHolder shrinks the row. Item holders are inner classes that share the
 * outer context and inflate helper. Tapping an item opens its detail, and tapping the title opens
 * the full list.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Outer row holder rebound to different collection sections as the parent list recycles it, so the
 * size and list changes of one bind must not leak into the next.
 */
public class ColeccionApaisadoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context mContext;
    private TextView mTitle;
    private RecyclerView mRecycler;
    private Portada mPortada;
    /**
     * The fetch whose result may still be applied. It is set only in execute and cleared on every
     * bind, so a bind with no URL discards any result still pending.
     */
    private GetColeccionApaisado mCurrentRequest;
    /**
     * Row height before the first collapse. It stays null until goneHolder runs, and it is never
     * overwritten afterwards.
     */
    private Integer mExpandedHeight;

    public ColeccionApaisadoViewHolder(View itemView, Context context) {
        super(itemView);

        mContext = context;
        mTitle = itemView.findViewById(R.id.title);
        mRecycler = itemView.findViewById(R.id.recycler);
    }

    private View inflate(int layout, ViewGroup container) {
        return LayoutInflater.from(mContext).inflate(layout, container, false );
    }

    /**
     * Any exception while binding is swallowed, leaving the title set and the list empty.
     */
    public void setData(Portada portada) {
        try {
            mPortada = portada;
            // Clearing this before starting the new fetch means a result from the previous section
            // fails the identity check even if no new fetch starts.
            mCurrentRequest = null;
            mTitle.setText(portada.getTitle());
            mTitle.setOnClickListener(this);
            resetList();

            if (portada.getUrlContent() != null) {
                new GetColeccionApaisado().execute(portada.getUrlContent());
            }
        } catch (Exception e) {}
    }

    /**
     * Each successful load adds a margin decoration and a layout manager, so they are removed
     * here. Decorations go from the highest index down so the indices stay valid.
     */
    private void resetList() {
        try {
            if (mRecycler.getItemDecorationCount() != 0) {
                for (int j = mRecycler.getItemDecorationCount() - 1; j >= 0; j--) {
                    mRecycler.removeItemDecorationAt(j);
                }
            }
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
        } catch (Exception e) {}
    }

    // Collapses the holder when there is nothing to show
    private void goneHolder() {
        try {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // This is saved only once, so a second collapse does not record the collapsed value of
            // 1 as the height to restore.
            if (mExpandedHeight == null) {
                mExpandedHeight = params.height;
            }
            // The row shrinks to one pixel rather than being removed, so the parent list keeps the
            // position. For example, a saved WRAP_CONTENT height (-2) is later put back by
            // showHolder.
            params.height = 1;
            itemView.setLayoutParams(params);
        } catch (Exception e) {}
    }

    // Restores the height saved by goneHolder
    private void showHolder() {
        try {
            // It does nothing if the row was never collapsed, keeping whatever height the layout
            // gave it.
            if (mExpandedHeight != null) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = mExpandedHeight;
                itemView.setLayoutParams(params);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);

        // Needs a title and a URL, and mContext must be a MainActivity.
        if (mPortada != null && mPortada.getTitle() != null && mPortada.getUrlContent() != null) {
            ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 4);
        }
    }

    /**
     * One fetch of a collection URL. It registers itself in mCurrentRequest before starting, so
     * only the newest fetch can apply its result.
     */
    class GetColeccionApaisado {

        public void execute(String url) {
            if (url != null) {
                mCurrentRequest = this;
                // A fresh executor is used for each call. The shutdown after submission lets its
                // single thread end once the task has run.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());

                executor.execute(() -> {
                    Api api = Calls.getApi(url);

                    handler.post(() -> {
                        // This runs on the main thread like setData, so a rebind since the fetch
                        // began is seen here and the stale result is skipped.
                        if (mCurrentRequest != GetColeccionApaisado.this) {
                            return;
                        }

                        try {
                            List<Item> items = new ArrayList<>();
                            // Only the first page item is read. A null response or an empty
                            // collection collapses the row. An empty page list throws here, and
                            // the catch leaves the row as reset.
                            if (api == null || (api.getPage().getItems().get(0).getCollectionItems() == null || api.getPage().getItems().get(0).getCollectionItems().isEmpty())) {
                                goneHolder();
                            } else {
                                // The featured item, when present, goes first. For example, a
                                // featured item plus 3 collection items gives a list of 4.
                                if (api.getPage().getItems().get(0).getItemDestacado() != null) {
                                    items.add(api.getPage().getItems().get(0).getItemDestacado());
                                }
                                items.addAll(api.getPage().getItems().get(0).getCollectionItems());

                                if(!items.isEmpty()) {
                                    // The height must be restored before the new adapter is shown,
                                    // because an earlier bind of this recycled holder may have
                                    // collapsed it.
                                    showHolder();
                                    LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(layoutManager);
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_poster_adapter_margin)));
                                    ColeccionApaisadoItemAdapter adapter = new ColeccionApaisadoItemAdapter(items);
                                    // Ids are positions (see getItemId), which fits because each
                                    // load builds a new adapter and list.
                                    adapter.setHasStableIds(true);
                                    mRecycler.setAdapter(adapter);
                                    // The label combines the section title, or an empty string,
                                    // with the final count, including the featured item.
                                    mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, (mPortada.getTitle() != null ? mPortada.getTitle() : ""), String.valueOf(items.size())));
                                } else {
                                    goneHolder();
                                }
                            }
                        } catch (Exception e) {}
                    });
                });
                executor.shutdown();
            }
        }
    }

    /**
     * Adapter over the combined featured and collection list built by the fetch. It keeps the
     * passed list itself.
     */
    class ColeccionApaisadoItemAdapter extends RecyclerView.Adapter<ColeccionApaisadoItemAdapter.ColeccionApaisadoItemViewHolder> {
        private List<Item> mItemList;

        public ColeccionApaisadoItemAdapter(List<Item> itemList) {
            mItemList = itemList;
        }

        @NonNull
        @Override
        public ColeccionApaisadoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColeccionApaisadoItemViewHolder(inflate(R.layout.coleccion_apaisado_item_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(@NonNull ColeccionApaisadoItemViewHolder holder, int position) {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return (mItemList != null) ? mItemList.size() : 0;
        }

        /**
         * Appends and redraws the whole list. It is not called in the code shown here.
         */
        public void addItems(List<Item> itemList) {
            if (itemList != null) {
                mItemList.addAll(itemList);
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one landscape card. The image, subtitle and click target are all chosen from the
         * content type and whether a last multimedia entry exists.
         */
        class ColeccionApaisadoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView mImage;
            private TextView mTitle;
            private TextView mSubtitle;
            private Item mItem;

            public ColeccionApaisadoItemViewHolder(View itemView) {
                super(itemView);

                mImage = itemView.findViewById(R.id.image);
                mTitle = itemView.findViewById(R.id.title);
                mSubtitle = itemView.findViewById(R.id.subtitle);
            }

            public void setData(Item item) {
                try {
                    mItem = item;
                    // Loading waits until after layout, so the measured width and height can be
                    // passed to the resizer.
                    mImage.post(() -> {

                        try {

                            // A video with a last multimedia entry uses that entry's id. A
                            // "noticia" uses the item id. Every other item uses the item id with a
                            // background-image parameter.
                            if (item.getLastMultimedia() != null && item.getContentType() != null && item.getContentType().equals("video")) {
                                RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.radio.example/v/%s", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                            } else if (item.getContentType() != null && item.getContentType().equals("noticia")) {
                                RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.radio.example/n/%s", mItem.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                            } else {
                                RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.radio.example/p/%s?imgProgApi=imgBackground", mItem.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                            }
                        } catch (Exception e) { }
                    });

                    // The name is preferred, then the title, then an empty string.
                    mTitle.setText((mItem.getName() != null) ? mItem.getName() : (mItem.getTitle() != null) ? mItem.getTitle() : "");
                    // The subtitle shows only for a video that has a last multimedia entry, or for
                    // a "noticia". All other cards hide it.
                    mSubtitle.setVisibility(((mItem.getLastMultimedia() != null && mItem.getContentType() != null && mItem.getContentType().equals("video"))
                            || (mItem.getContentType() != null && mItem.getContentType().equals("noticia"))) ? View.VISIBLE : View.GONE);
                    // A video shows its last multimedia title, and a "noticia" shows its short
                    // description. Otherwise the text is empty, including a video whose multimedia
                    // title is null.
                    mSubtitle.setText((mItem.getLastMultimedia() != null && mItem.getContentType() != null && mItem.getContentType().equals("video") && mItem.getLastMultimedia().getTitle() != null )
                            ? mItem.getLastMultimedia().getTitle() : ((mItem.getContentType() != null && mItem.getContentType().equals("noticia")) ? mItem.getShortDescription() : ""));
                    try {
                        // With a last multimedia entry, the label pairs its title with the item
                        // name. Otherwise it uses the name, falling back to the title.
                        itemView.setContentDescription((mItem.getLastMultimedia() != null)
                                ? String.format(mContext.getString(R.string.accesibility_open_of), mItem.getLastMultimedia().getTitle(), mItem.getName()) : String.format(mContext.getString(R.string.accesibility_open), (mItem.getName() != null ? mItem.getName() : mItem.getTitle())));
                    } catch (Exception e) {}
                    itemView.setOnClickListener(this);
                } catch (Exception e) { }
            }

            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);

                // When a last multimedia entry exists, its id, type and subtype are opened.
                // Otherwise the item's own id and type are opened with a null subtype. mContext
                // must be a MainActivity.
                if (mItem != null && mContext != null) {
                    ((MainActivity) mContext).goDetail(((mItem.getLastMultimedia() != null) ? mItem.getLastMultimedia().getId() : mItem.getId()), ((mItem.getLastMultimedia() != null) ? mItem.getLastMultimedia().getContentType() : mItem.getContentType()), (mItem.getLastMultimedia() != null) ? mItem.getLastMultimedia().getSubType() : null );
                }
            }
        }
    }
}
