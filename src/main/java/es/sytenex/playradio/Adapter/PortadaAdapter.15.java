package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.Player;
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
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.View.ColeccionDestacadoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Adapter for the front page ("portada") rows. Phone rows delegate to ColeccionDestacadoView,
 * while tablet rows build their own featured header and carousel.
 */
public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Read only in the phone holder constructor, so changing it later does not affect holders that
     * already exist.
     */
    private boolean mSetDestacadoLogo;

    class ColeccionDestacadoPhoneViewHolder extends RecyclerView.ViewHolder {
        private ColeccionDestacadoView mColeccionDestacadoView;
        private ImageView mPlayLogo;

        public ColeccionDestacadoPhoneViewHolder(View itemView) {
            super(itemView);

            mPlayLogo = itemView.findViewById(R.id.play_logo);
            mColeccionDestacadoView = itemView.findViewById(R.id.coleccion_destacado);

            if (mPlayLogo != null) {
                mPlayLogo.setVisibility(mSetDestacadoLogo ? View.VISIBLE : View.GONE);
                // The plus logo appears only when the user is logged in and the stored OTT flag is
                // true. Otherwise the splash logo is used, including when the preference is
                // missing.
                mPlayLogo.setImageResource(GigyaUtils.isLogin() && PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false) ? R.drawable.rtve_play_plus_logo : R.drawable.rtve_play_splash_logo);
            }
        }

        /**
         * A null URL leaves the view untouched. Any failure, including mContext not being a
         * BaseActivity, is swallowed.
         */
        public void setData(Portada mPortada) {
            try {
                if (mPortada.getUrlContent() != null)
                    mColeccionDestacadoView.setData(mPortada.getUrlContent(), ((BaseActivity) mContext).getSupportFragmentManager());
            } catch (Exception e) {}
        }

    }

    /**
     * Tablet featured row: one highlighted item with background, logo, title and watch button,
     * followed by a horizontal carousel of the remaining items.
     */
    class ColeccionDestacadoTabletViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Player.Listener {
        private ImageView mBgImg;
        private ImageView mLogoImg;
        private CardView mWatch;
        private ProgressBar mWatchProgress;
        private TextView mWatchText;
        private TextView mTitle;
        private View mMenu;
        private RecyclerView mRecycler;
        public CardView mPromoCard;
        public TextView mPromoText;
        public ImageView mIconPlayerPrev;
        private Item mDestacado;
        private Portada mPortada;

        class GetColeccionDestacado {

            /**
             * Each call creates a new single-thread executor. The network call runs off the main
             * thread, and every view change is posted back to the main looper.
             */
            public void execute(String url) {
                if (url != null)
                    Executors.newSingleThreadExecutor().execute(() -> {
                        // Api
                        Api api = Calls.getApi(url);
                        // A null response hides the row instead of leaving stale content.
                        if (api != null) {
                            // Items list
                            List<Item> mItemList = new ArrayList<>();

                            // Only the first item of the page is read. Its highlighted item goes
                            // first, then its collection items, so the featured entry is always
                            // index 0.
                            if (((Item) api.getPage().getItems().get(0)).getItemDestacado() != null)
                                mItemList.add(((Item) api.getPage().getItems().get(0)).getItemDestacado());

                            if (((Item) api.getPage().getItems().get(0)).getCollectionItems() != null)
                                mItemList.addAll(((Item) api.getPage().getItems().get(0)).getCollectionItems());

                            if (!mItemList.isEmpty()) {
                                // If there is no highlighted item, the first collection item
                                // becomes the featured one instead.
                                mDestacado = mItemList.get(0);

                                // El contenido principal no hay que mostrarlo después como ítem
                                mItemList.remove(0);

                                // Views may only be touched on the main thread.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    try {
                                        // Background image
                                        mBgImg.post(() -> {
                                            // Runs via post so it executes after layout. With last
                                            // multimedia, the video image is requested at
                                            // 2560x1260. Otherwise the program "imgPortada" image
                                            // is tried at width 2560, falling back to
                                            // "imgBackground" on error.
                                            try {
                                                if (mDestacado.getLastMultimedia() != null) {
                                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.media.example/v/%s", mDestacado.getLastMultimedia().getId()), 2560, 1260))
                                                            .into(mBgImg);
                                                } else {
                                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.media.example/p/%s?imgProgApi=imgPortada", mDestacado.getId()), 2560))
                                                            .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.media.example/p/%s?imgProgApi=imgBackground", mDestacado.getId()), 2560)))
                                                            .into(mBgImg);
                                                }
                                            } catch (Exception e) {
                                            }
                                        });

                                        // Logo
                                        mLogoImg.post(() -> {
                                            try {
                                                // Posted so getWidth() returns the measured width.
                                                // Before layout it would be 0.
                                                RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.media.example/p/%s?imgProgApi=logo", mDestacado.getId()), mLogoImg.getWidth()))
                                                        .into(mLogoImg);
                                            } catch (Exception e) {
                                            }
                                        });

                                        // Promocionals
                                        mPromoCard.setVisibility((mDestacado.getPromoTitle() != null || (!mPortada.isNoLabels() && mDestacado.getPromoText() != null) ? View.VISIBLE : View.GONE));
                                        // The card shows whenever there is a promo title. A promo
                                        // text alone shows it only if the portada does not
                                        // suppress labels. The title takes precedence over the
                                        // text.
                                        mPromoText.setText(mDestacado.getPromoTitle() != null ? mDestacado.getPromoTitle() : mDestacado.getPromoText());

                                        // Title
                                        if (mDestacado.getLastMultimedia() != null) {
                                            // With a season title the text reads "<season> -
                                            // <title>", for example "Temporada 2 - Capítulo 5".
                                            // Otherwise it is just the title.
                                            mTitle.setText(mDestacado.getLastMultimedia().getSeasonTitle() != null ? mDestacado.getLastMultimedia().getSeasonTitle() + " - " + mDestacado.getLastMultimedia().getTitle() : mDestacado.getLastMultimedia().getTitle());
                                            mTitle.setVisibility(View.VISIBLE);
                                            mMenu.setVisibility(View.VISIBLE);
                                            mWatch.setVisibility(View.VISIBLE);
                                            mWatchText.setText(R.string.watch_now);
                                            // The watch button always shows a full bar here,
                                            // regardless of playback position.
                                            mWatchProgress.setProgress(100);
                                            mWatch.setOnClickListener(ColeccionDestacadoTabletViewHolder.this);
                                            mMenu.setOnClickListener(ColeccionDestacadoTabletViewHolder.this);
                                        } else {
                                            // Without last multimedia there is nothing to play, so
                                            // the title, menu and watch button are all hidden.
                                            mTitle.setVisibility(View.GONE);
                                            mMenu.setVisibility(View.GONE);
                                            mWatch.setVisibility(View.GONE);
                                        }

                                        // Recycler
                                        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        // The manager and margin decoration are attached only the
                                        // first time. Rebinding would otherwise stack decorations
                                        // and widen the margins on each load.
                                        if (mRecycler.getLayoutManager() == null) {
                                            mRecycler.setLayoutManager(mLayoutManager);
                                            mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_destacado_tab_layout_margin)));
                                        }
                                        ColeccionDestacadoItemAdapter mColeccionDestacadoItemAdapter = new ColeccionDestacadoItemAdapter(mItemList);
                                        // Must be called before setAdapter, because RecyclerView
                                        // rejects changing stable ids once the adapter has
                                        // observers.
                                        mColeccionDestacadoItemAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(mColeccionDestacadoItemAdapter);

                                        mIconPlayerPrev.setOnClickListener(ColeccionDestacadoTabletViewHolder.this);
                                        itemView.setOnClickListener(ColeccionDestacadoTabletViewHolder.this);
                                        try {
                                            itemView.setContentDescription(mDestacado.getLastMultimedia() != null
                                                    ? String.format(mContext.getString(R.string.accesibility_open_of), mDestacado.getLastMultimedia().getTitle(), mDestacado.getName())
                                                    : String.format(mContext.getString(R.string.accesibility_open), mDestacado.getName()));
                                        } catch (Exception e) {}

                                        // Preview
                                        configPreview();
                                    } catch (Exception e) {}
                                });
                            } else {
                                // An empty list (no highlighted item and no collection items)
                                // hides the row.
                                new Handler(Looper.getMainLooper()).post(() -> goneHolder());
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> goneHolder());
                        }
                    });
            }
        }

        /**
         * Carousel of the featured collection, excluding the item already shown in the header.
         */
        class ColeccionDestacadoItemAdapter extends RecyclerView.Adapter<ColeccionDestacadoItemAdapter.ColeccionDestacadoItemViewHolder> {
            private List<Item> mItemList;

            public ColeccionDestacadoItemAdapter(List<Item> mItemList) {
                this.mItemList = mItemList;
            }

            @NonNull
            @Override
            public ColeccionDestacadoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ColeccionDestacadoItemViewHolder(inflate(R.layout.coleccion_destacado_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull ColeccionDestacadoItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                // A null list counts as empty.
                return mItemList != null ? mItemList.size() : 0;
            }

            @Override
            public long getItemId(int position) {
                // The position is used as the id. It stays stable only because a new adapter is
                // built for every new list.
                return position;
            }

            class ColeccionDestacadoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                private ImageView mImage;
                private Item mItem;
                private View mPromoCard;
                private TextView mPromoText;

                public ColeccionDestacadoItemViewHolder(@NonNull View itemView) {
                    super(itemView);
                    mImage = itemView.findViewById(R.id.image);
                    mPromoCard = itemView.findViewById(R.id.promo_card);
                    mPromoText = itemView.findViewById(R.id.promo_text);
                }

                public void setData(Item mItem) {
                    try {
                        // Stored for onClick. The thumbnail lambda below captures the parameter,
                        // not this field.
                        this.mItem = mItem;

                        // Thumbnail
                        mImage.post(() -> {
                            // Posted so the image size is known before the resize URL is built.
                            // "programa"/"program" items use the vertical preview only when the
                            // API reports one. "video" items always try the vertical image and
                            // fall back to the plain video image on error. All other items use the
                            // program poster.
                            try {
                                if (mItem.getLastMultimedia() != null && mItem.getContentType() != null && (mItem.getContentType().equals("programa") || mItem.getContentType().equals("program")) && mItem.getLastMultimedia().getPreviews() != null && mItem.getLastMultimedia().getPreviews().getVertical() != null)
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s/vertical", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())).error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))).into(mImage);
                                else if (mItem.getLastMultimedia() != null && mItem.getContentType() != null && mItem.getContentType().equals("video"))
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s/vertical", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())).error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))).into(mImage);
                                else
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/p/%s?imgProgApi=imgPoster", mItem.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                            } catch (Exception e) {}
                        });

                        // Promocionals
                        mPromoCard.setVisibility((mItem.getPromoTitle() != null || (!mPortada.isNoLabels() && mItem.getPromoText() != null) ? View.VISIBLE : View.GONE));
                        // Same rule as the header: a title always shows the card, and a text shows
                        // it only if labels are not suppressed. mPortada is the row's portada,
                        // read from the outer holder.
                        mPromoText.setText(mItem.getPromoTitle() != null ? mItem.getPromoTitle() : mItem.getPromoText());

                        // Accesibility
                        try {
                            itemView.setContentDescription(mItem.getLastMultimedia() != null
                                    ? String.format(mContext.getString(R.string.accesibility_open_of), mItem.getLastMultimedia().getTitle(), mItem.getName())
                                    : String.format(mContext.getString(R.string.accesibility_open), mItem.getName()));
                        } catch (Exception e) {}

                        // Set last, so an exception earlier in setData leaves the item without a
                        // click handler.
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {}
                }

                @Override
                public void onClick(View v) {
                    // Opens the last multimedia when present, with its own content type and
                    // subtype. Otherwise it opens the item itself with no subtype. Assumes
                    // mContext is a MainActivity.
                    if (mItem != null && mContext != null) {
                        ((MainActivity) mContext).goDetail(mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getId() : mItem.getId(), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getContentType() : mItem.getContentType(), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
                    }
                }
            }
        }

    }
}
