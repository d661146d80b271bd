package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Adapter for the Portada sections. Each row has a title and a horizontal nested RecyclerView
 * filled from the section's content URL. The context is cast to MainActivity and BaseActivity, so
 * it must be one of those.
 */
public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private boolean mSetDestacadoLogo;

    /**********************************************************************************************/
    /***************************************  LISTA NORMAL  ***************************************/
    /**********************************************************************************************/

    class ColeccionCuadradoPeqViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Read by the nested item holders (isNoLabels, title), so it is assigned before the fetch
         * that creates them.
         */
        private Portada mPortada;

        private TextView mTitle;
        private RecyclerView mRecycler;

        public ColeccionCuadradoPeqViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(Portada portada) {
            // Any failure while binding leaves the row as it was, with no fetch started.
            try {
                mPortada = portada;

                mTitle.setText(portada.getTitle());
                mTitle.setOnClickListener(this);

                // Clears the nested list before the new fetch so a recycled holder does not show
                // the previous section's carousel while the request runs.
                resetList();

                if (portada.getUrlContent() != null){
                    new GetColeccionCuadradoPeq().execute(portada.getUrlContent());
                }
            } catch (Exception e) {
            }
        }

        // Vaciar los datos
        private void resetList() {
            try {
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                // The layout manager and adapter are set again only after a successful fetch.
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {
            }
        }

        // OcultarHolder
        private void goneHolder() {
            // Collapses the row to a 1-pixel height rather than removing it from this adapter, so
            // the positions of the other sections do not shift.
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View view) {
            // Needs both title and content URL. The last argument differs by row type: 6 here, 5
            // for the audio rows.
            if(mPortada != null && mPortada.getTitle() != null && mPortada.getUrlContent() != null) {
                ((MainActivity)mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 6);
            }
        }

        class GetColeccionCuadradoPeq {

            public void execute(String url) {
                if(url != null) {
                    // Each call creates its own single-thread executor. The network call runs off
                    // the main thread, and the result is posted back to the main looper because
                    // views may only be touched there.
                    Executor executor = Executors.newSingleThreadExecutor();

                    executor.execute(() -> {

                        Api api = Calls.getApi(url);

                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                List<Item> itemList = new ArrayList<>();

                                // Only the first item of the page is read. Its collection items
                                // must be non-null and non-empty, otherwise the row collapses. The
                                // featured item, when present, goes first, so one featured item
                                // plus 4 collection items gives 5 entries, and the content
                                // description reports 5.
                                if (api != null && api.getPage().getItems().get(0).getCollectionItems() != null
                                        && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                    if (api.getPage().getItems().get(0).getItemDestacado() != null) {
                                        itemList.add(api.getPage().getItems().get(0).getItemDestacado());
                                    }

                                    itemList.addAll(api.getPage().getItems().get(0).getCollectionItems());

                                    if (!itemList.isEmpty()) {
                                        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(linearLayoutManager);

                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_cuadrado_peq_adapter_margin)));

                                        ColeccionCuadradoPeqItemAdapter adapter = new ColeccionCuadradoPeqItemAdapter(itemList);
                                        adapter.setHasStableIds(true);
                                        mRecycler.setAdapter(adapter);

                                        mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, (mPortada.getTitle() != null ? mPortada.getTitle() : ""), String.valueOf(itemList.size())));
                                    } else {
                                        goneHolder();
                                    }
                                } else {
                                    goneHolder();
                                }
                            } catch (Exception e) {
                            }
                        });
                    });
                }
            }
        }

        class ColeccionCuadradoPeqItemAdapter extends RecyclerView.Adapter<ColeccionCuadradoPeqItemAdapter.ColeccionCuadradoPeqItemViewHolder> {

            private List<Item> mItemList;

            public ColeccionCuadradoPeqItemAdapter(List<Item> itemList) {
                mItemList = itemList;
            }

            @Override
            public ColeccionCuadradoPeqItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ColeccionCuadradoPeqItemViewHolder(PortadaAdapter.this.inflate(R.layout.coleccion_cuadrado_peq_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(ColeccionCuadradoPeqItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                // A null list counts as zero items.
                return (mItemList != null ? mItemList.size() : 0);
            }

            /**
             * A null list is ignored. Otherwise the items are appended and the whole list is
             * redrawn.
             */
            public void addItems(List<Item> itemList) {
                if(itemList != null) {
                    mItemList.addAll(itemList);
                    notifyDataSetChanged();
                }
            }

            /**
             * Ids equal positions. This matches setHasStableIds(true) as long as items are only
             * appended, which is what addItems does.
             */
            @Override
            public long getItemId(int position) {
                return position;
            }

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

                public void setData(Item item) {
                    try {
                        mItem = item;

                        // Items with last multimedia show that audio's image, title and promo
                        // fields; the rest show the item's own image, name and promo fields.
                        if (item.getLastMultimedia() != null) {
                            // Deferred with post so the image view has been laid out and
                            // getWidth/getHeight give real sizes for the resized image URL instead
                            // of zero.
                            mImage.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/a/%s/square", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                            .into(mImage);
                                } catch (Exception e) {
                                }
                            });
                            mTitle.setText(item.getLastMultimedia().getTitle() != null ? item.getLastMultimedia().getTitle() : "");
                            // PromoLabels
                            mPromoCard.setVisibility((item.getLastMultimedia().getPromoTitle() != null || (!mPortada.isNoLabels() && item.getLastMultimedia().getPromoText() != null) ? View.VISIBLE : View.GONE));
                            mPromoText.setText(item.getLastMultimedia().getPromoTitle() != null ? item.getLastMultimedia().getPromoTitle() : item.getLastMultimedia().getPromoText());
                        } else {
                            mImage.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                            .into(mImage);
                                } catch (Exception e) {
                                }
                            });
                            mTitle.setText(item.getName() != null ? item.getName() : "");
                            // PromoLabels
                            mPromoCard.setVisibility((item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE));
                            mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                        }


                        try {
                            // Announces "play" for items with multimedia and "open" for the rest.
                            // A formatting failure here still lets the click listener below be
                            // set.
                            itemView.setContentDescription((item.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_play), item.getLastMultimedia().getTitle()) : String.format(mContext.getString(R.string.accesibility_open), item.getName())));
                        } catch (Exception e) {
                        }
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClick(View view) {
                    if (mItem != null && mContext != null) {
                        if (mItem.getLastMultimedia() != null) {
                            // With a cast session, the audio is only sent to the cast device.
                            // Otherwise it plays locally and the program page is opened as well.
                            if (((BaseActivity)mContext).isCastConnected()) {
                                CastLauncherUtils.launchVodAudio(mContext, mItem.getLastMultimedia());
                            } else {
                                PlayerLauncherUtils.launchVodAudio(mContext, mItem.getLastMultimedia(), null, false);
                                ((MainActivity)mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                            }
                        } else {
                            ((MainActivity)mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                        }
                    }
                }
            }
        }
    }

    class AudiosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Portada mPortada;

        private TextView mTitle;
        private RecyclerView mRecycler;

        public AudiosViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(Portada portada, int position) {
            try {
                mPortada = portada;

                mTitle.setText(portada.getTitle());
                // Destacado logo
                mTitle.setVisibility(position != 0 && !(1 == position && mSetDestacadoLogo) ? View.VISIBLE : View.GONE);
                mTitle.setOnClickListener(this);

                // Clears the nested list before the new fetch so a recycled holder does not show
                // the previous section's carousel while the request runs.
                resetList();

                if (portada.getUrlContent() != null){
                    new GetAudios().execute(portada.getUrlContent());
                }
            } catch (Exception e) {
            }
        }

        // Vaciar los datos
        private void resetList() {
            try {
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View view) {
            if(mPortada != null && mPortada.getTitle() != null && mPortada.getUrlContent() != null) {
                ((MainActivity)mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 5);
            }
        }

        class GetAudios {

            public void execute(String url) {
                if(url != null) {
                    // The network call runs on a fresh background executor, and the views are
                    // updated only from the main looper.
                    Executor executor = Executors.newSingleThreadExecutor();

                    executor.execute(() -> {

                        Api api = Calls.getApi(url);

                        new Handler(Looper.getMainLooper()).post(() -> {
                            if(api != null) {
                                try {
                                    WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(linearLayoutManager);

                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.audios_adapter_margin)));

                                    // All page items are used as they are. This row is never
                                    // collapsed, so an empty page gives an empty carousel and a
                                    // null api leaves the row blank.
                                    AudiosViewHolder.AudiosItemAdapter adapter = new AudiosViewHolder.AudiosItemAdapter(api.getPage().getItems());
                                    adapter.setHasStableIds(true);
                                    mRecycler.setAdapter(adapter);

                                    mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, (mPortada.getTitle() != null ? mPortada.getTitle() : ""), String.valueOf(api.getPage().getItems().size())));
                                } catch (Exception e) {
                                }
                            }
                        });
                    });
                }
            }
        }

        class AudiosItemAdapter extends RecyclerView.Adapter<AudiosViewHolder.AudiosItemAdapter.AudioItemViewHolder> {

            private List<Item> mItemList;

            public AudiosItemAdapter(List<Item> itemList) {
                mItemList = itemList;
            }

            @Override
            public AudiosViewHolder.AudiosItemAdapter.AudioItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new AudiosViewHolder.AudiosItemAdapter.AudioItemViewHolder(PortadaAdapter.this.inflate(R.layout.audio_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(AudiosViewHolder.AudiosItemAdapter.AudioItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                return (mItemList != null ? mItemList.size() : 0);
            }

            public void addItems(List<Item> itemList) {
                if(itemList != null) {
                    mItemList.addAll(itemList);
                    notifyDataSetChanged();
                }
            }

            /**
             * Ids equal positions, so appending items leaves existing ids unchanged.
             */
            @Override
            public long getItemId(int position) {
                return position;
            }

            class AudioItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Item mItem;

                private ImageView mImage;
                private TextView mTitle;
                private View mPromoCard;
                private TextView mPromoText;
                private ImageView mMultimediaIcon;

                public AudioItemViewHolder(View itemView) {
                    super(itemView);

                    mImage = itemView.findViewById(R.id.image);
                    mTitle = itemView.findViewById(R.id.title);
                    mPromoCard = itemView.findViewById(R.id.promo_card);
                    mPromoText = itemView.findViewById(R.id.promo_text);
                    mMultimediaIcon = itemView.findViewById(R.id.multimedia_icon);
                }

                public void setData(Item item) {
                    try {
                        mItem = item;

                        // Deferred with post so the image view has width and height before the
                        // resized URL is built.
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/a/%s/square", mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                        .into(mImage);
                            } catch (Exception e) {
                            }
                        });
                        // Only the content type "video" gets the video icon; every other type,
                        // including null, gets the audio icon.
                        mMultimediaIcon.setImageResource("video".equals(item.getContentType()) ? R.drawable.search_video_play_icon : R.drawable.icono_play_audio);
                        mTitle.setText(item.getTitle());
                        // PromoLabels
                        mPromoCard.setVisibility((item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE));
                        mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());

                        try {
                            // An empty string replaces the program title when program info is
                            // missing.
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open_of), item.getTitle(), (item.getProgramInfo() != null ? item.getProgramInfo().getTitle() : "")));
                        } catch (Exception e) {
                        }
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClick(View view) {
                    if (mItem != null && mContext != null) {
                        // With a cast session, only the cast device plays. Otherwise the whole
                        // list is passed along with the chosen item, and the program page is
                        // opened by its program reference id.
                        if (((BaseActivity)mContext).isCastConnected()) {
                            CastLauncherUtils.launchVodAudio(mContext, mItem);
                        } else {
                            PlayerLauncherUtils.launchVodAudio(mContext, mItem, mItemList, false);
                            ((MainActivity)mContext).goProgramaRadioFragment(mItem.getProgramIdByProgramRef(), "programa", mItem.getSubType());
                        }
                    }
                }
            }
        }
    }
}
