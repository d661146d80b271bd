package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItem;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItemCdn;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Storage.Constants;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Adapter for the home screen rows, including the links row and the featured collection row for
 * tablets with its muted preview player.
 */
public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private boolean mSetDestacadoLogo;

    /**
     * Row that shows a horizontal list of link items. When the links are null or empty, the
     * recycler is left as it was.
     */
    class LinksViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRecycler;

        public LinksViewHolder(View view) {
            super(view);
            mRecycler = view.findViewById(R.id.recycler);
        }

        public void setData(Portada portada) {
            try {
                if(portada.getLinks() != null && !portada.getLinks().isEmpty()) {
                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(
                            mContext, LinearLayoutManager.HORIZONTAL, false);
                    mRecycler.setLayoutManager(layoutManager);
                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.links_adapter_margin)));

                    LinksItemAdapter linksAdapter = new LinksItemAdapter(portada.getLinks());
                    // Must be called before setAdapter. RecyclerView throws IllegalStateException
                    // if stable ids change once the adapter has observers.
                    linksAdapter.setHasStableIds(true);
                    mRecycler.setAdapter(linksAdapter);
                }
            } catch (Exception exception) { }
        }

        class LinksItemAdapter extends RecyclerView.Adapter<LinksItemAdapter.LinksItemViewHolder> {
            private List<Item> mApiItems;

            public LinksItemAdapter(List<Item> items) {
                mApiItems = items;
            }

            @Override
            public LinksItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                return new LinksItemViewHolder(inflate(R.layout.links_item_viewholder, viewGroup));
            }

            @Override
            public void onBindViewHolder(LinksItemViewHolder holder, int i) {
                holder.setData(mApiItems.get(i), i);
            }

            @Override
            public int getItemCount() {
                // A null list counts as empty, so the row draws nothing instead of throwing.
                return mApiItems != null ? mApiItems.size() : 0;
            }

            @Override
            public long getItemId(int position) {
                // The position is the id. Ids stay stable only while the link list is not
                // reordered or changed in place.
                return position;
            }

            class LinksItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                private Item mItem;

                private TextView mTitle;
                private ImageView mImage;
                private View mContainer;

                public LinksItemViewHolder(View view) {
                    super(view);
                    mTitle = view.findViewById(R.id.title);
                    mImage = view.findViewById(R.id.image);
                    mContainer = view.findViewById(R.id.container);
                }

                public void setData(Item item, int position) {
                    try {
                        mItem = item;

                        // A null title is shown as an empty string.
                        mTitle.setText(item.getTitle() != null ? item.getTitle() : "");

                        // The image load is deferred until the view has been posted, so Glide gets
                        // a laid-out target.
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(item.getImage()).into(mImage);
                            } catch (Exception ex) {
                            }
                        });

                        try {
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                        } catch (Exception ex) {
                        }

                        // The gradient repeats every 6 items. Position 7 uses entry 1, and
                        // position 12 uses entry 0.
                        mContainer.setBackgroundResource(Constants.LINKS_GRADIENT_RESOURCES.get(position % 6));

                        itemView.setOnClickListener(this);
                    } catch (Exception exception) { }
                }

                @Override
                public void onClick(View v) {
                    try {
                        // The click does nothing unless the type, url and context are all
                        // non-null.
                        if (mItem != null && mItem.getTipo() != null && mItem.getUrl() != null && mContext != null)
                            switch (mItem.getTipo()) {
                                case "collection":
                                    ((MainActivity) mContext).goViewAllFragment(mItem.getTitle(), mItem.getUrl(), 6);

                                    break;
                                case "portadaPlay":
                                    ((MainActivity) mContext).goSubPortadaFragment(mItem.getTitle(), mItem.getUrl(), null, false);

                                    break;
                                case "enlaceExterno":
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(mItem.getUrl()));
                                    mContext.startActivity(intent);

                                    break;
                                case "videoPlay":
                                case "programaPlay":
                                case "audioPlay":
                                    // The api call runs off the main thread. Navigation is then
                                    // posted back to the main looper.
                                    Executors.newSingleThreadExecutor().execute(() -> {
                                        final Api api = Calls.getApi(mItem.getUrl());

                                        if (api != null)
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                try {
                                                    // Only the first item of the page is used. An empty
                                                    // page throws, the exception is caught, and nothing
                                                    // opens.
                                                    if (mItem.getTipo().equals("audioPlay"))
                                                        ((MainActivity) mContext).goProgramaRadioFragment(((Item) api.getPage().getItems().get(0)).getProgramIdByProgramRef(), "programa", ((Item) api.getPage().getItems().get(0)).getSubType());
                                                    else
                                                        ((MainActivity) mContext).goDetail(((Item) api.getPage().getItems().get(0)).getId(), ((Item) api.getPage().getItems().get(0)).getContentType(), ((Item) api.getPage().getItems().get(0)).getSubType());
                                                } catch (Exception exception) {
                                                }
                                            });
                                    });

                                    break;
                                default:
                                    break;
                            }
                    } catch (Exception exception) { }
                }
            }
        }
    }

    /**
     * Featured collection row for tablets. It can play a muted preview that repeats a limited
     * number of times.
     */
    class ColeccionDestacadoTabletViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Player.Listener {
        private ImageView mBgImg, mLogoImg, mPlayLogo;
        public ImageView mIconPlayerPrev;
        private TextView mTitle, mWatchText;
        private CardView mWatch;
        private ProgressBar mWatchProgress;
        private View mMenu;

        private RecyclerView mRecycler;
        public CardView mPromoCard;
        private StyledPlayerView mPlayerView;
        public TextView mPromoText;

        private Portada mPortada;
        private Item mDestacado;
        private SparkGetPreviewsResponseItem mPrev;

        /**
         * The count starts at 1, so the preview plays twice in total: the first run plus one
         * replay.
         */
        private final int PLAYER_REPEAT_TIMES = 2;
        private ExoPlayer mPlayer;
        private int mActualPlayerRepeatTimes = 1;
        /**
         * This stays false until the first STATE_READY. While it is false, STATE_ENDED is ignored
         * and the fade-in has not run yet.
         */
        private boolean isPlayerLoaded;

        public ColeccionDestacadoTabletViewHolder(View view) {
            super(view);
            mBgImg = view.findViewById(R.id.bg_img);
            mLogoImg = view.findViewById(R.id.logo_img);
            mTitle = view.findViewById(R.id.title);
            mWatch = view.findViewById(R.id.watch);
            mWatchProgress = view.findViewById(R.id.watch_progress);
            mWatchText = view.findViewById(R.id.watch_text);
            mMenu = view.findViewById(R.id.menu);
            mRecycler = view.findViewById(R.id.recycler);
            mPlayLogo = view.findViewById(R.id.play_logo);
            mPromoCard = view.findViewById(R.id.promo_card);
            mPromoText = view.findViewById(R.id.promo_text);
            mPlayerView = view.findViewById(R.id.video_player_view);
            mIconPlayerPrev = view.findViewById(R.id.icon_player_prev);

            if (mPlayLogo != null) {
                // mSetDestacadoLogo is read only when the holder is built. Holders that already
                // exist keep the earlier value.
                mPlayLogo.setVisibility(mSetDestacadoLogo ? View.VISIBLE : View.GONE);
                // The plus logo is used only when the user is logged in and the stored OTT flag is
                // true. Otherwise the splash logo is used.
                mPlayLogo.setImageResource(GigyaUtils.isLogin() && PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false) ? R.drawable.rtve_play_plus_logo : R.drawable.rtve_play_splash_logo);
            }
        }

        public void setData(Portada portada) {
            try {
                mPortada = portada;

                // The previous decorations, layout manager and adapter are cleared first, so a
                // recycled holder does not show the earlier portada's list.
                resetList();

                if (portada.getUrlContent() != null)
                    new GetColeccionDestacado().execute(portada.getUrlContent());
            } catch (Exception exception) { }
        }

        private void resetList() {
            try {
                // Removed from the end so that shifting indexes skip no decoration
                if (mRecycler.getItemDecorationCount() != 0)
                    for (int i = mRecycler.getItemDecorationCount() - 1; i >= 0; i--)
                        mRecycler.removeItemDecorationAt(i);

                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception exception) { }
        }

        /**
         * The row collapses to 1 pixel but stays in the adapter, so the positions of later rows do
         * not shift.
         */
        private void goneHolder() {
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);
            } catch (Exception ex) {
            }
        }

        public void configPreview() {
            try {
                // The preview starts only if all three hold: a preview exists, trailer autoplay is
                // on (the default is true), and at least 500 MB of RAM is available.
                if (mPrev != null && PreferencesManager.getBoolean("es.sytenex.playradio.autoplay_trailers", true) && DeviceUtils.getAvaliableDeviceRAMInMB(mContext) >= 500) {
                    final String prevUrl = "https://" + ((SparkGetPreviewsResponseItemCdn) mPrev.getCdns().get(0)).getHostname() + mPrev.getUrl() + "&size=640x360";

                    final Uri prevUri = Uri.parse(prevUrl);

                    // Cross-protocol redirects let the source follow http to https hops and https
                    // to http hops.
                    final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory()
                            .setUserAgent(Util.getUserAgent(mContext, mContext.getString(R.string.app_name)))
                            .setAllowCrossProtocolRedirects(true)
                            .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
                            .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS))
                            .createMediaSource(MediaItem.fromUri(prevUri));


                    // The state is reset for the new player so that a replay count or loaded flag
                    // from an earlier preview does not carry over.
                    isPlayerLoaded = false;
                    mActualPlayerRepeatTimes = 1;

                    mPlayer = new ExoPlayer.Builder(mContext).build();
                    mPlayer.addListener(this);

                    // The view stays hidden until STATE_READY fades it in, so no blank frame shows
                    // while the player buffers.
                    mPlayerView.setVisibility(View.GONE);
                    mPlayerView.setUseController(false);
                    mPlayerView.setPlayer(mPlayer);
                    mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    // The preview always starts muted.
                    mPlayer.setVolume(0);
                    mPlayer.setPlayWhenReady(true);
                    mPlayer.setMediaSource(mediaSource);
                    mPlayer.prepare();
                }
            } catch (Exception ex) {
            }
        }

        private void pausePreviewPlayer() {
            try {
                // Pausing through playWhenReady keeps the playback position. The icon switches to
                // play.
                mPlayer.setPlayWhenReady(false);
                mIconPlayerPrev.setImageResource(R.drawable.icono_play_prev);
            } catch (Exception ex) {
            }
        }

        private void playPreviewPlayer() {
            try {
                mPlayer.setPlayWhenReady(true);
                mIconPlayerPrev.setImageResource(R.drawable.icono_pause_prev);
            } catch (Exception ex) {
            }
        }

        private void resetPreviewPlayer() {
            try {
                mPlayerView.setVisibility(View.GONE);
                mIconPlayerPrev.setVisibility(View.GONE);

                isPlayerLoaded = false;

                // The player is released and then nulled. Later calls through mPlayer throw, and
                // the catch blocks swallow the exception. The preview icon click checks for null
                // first.
                mPlayer.release();
                mPlayer = null;
            } catch (Exception ex) {
            }
        }

        @Override
        public void onClick(View view) {
            if (mDestacado != null && mContext != null) {
                if (R.id.watch == view.getId()) {
                    // The preview is stopped before launching the video. The video goes to the
                    // cast device when one is connected, and to the local player otherwise.
                    resetPreviewPlayer();

                    if (mDestacado.getLastMultimedia() != null)
                        if (((BaseActivity) mContext).isCastConnected())
                            CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mDestacado.getLastMultimedia().getId());
                        else
                            PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mDestacado.getLastMultimedia().getId());
                } else if (R.id.menu == view.getId()) {
                    resetPreviewPlayer();

                    if (mDestacado.getLastMultimedia() != null)
                        new Thread(() -> {
                            try {
                                Item multimedia = (Item) Calls.getVideo(mDestacado.getLastMultimedia().getId());

                                if (multimedia != null)
                                    ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(multimedia, true);
                            } catch (Exception ex) {
                            }
                        }).start();
                } else if (R.id.icon_player_prev == view.getId()) {
                    if (mPlayer != null) {
                        if (mPlayer.getPlayWhenReady())
                            pausePreviewPlayer();
                        else
                            playPreviewPlayer();
                    }
                } else if (view == itemView) {
                    resetPreviewPlayer();

                    // The detail opens the last multimedia when there is one, and the featured
                    // item itself otherwise. The subtype is null in the second case.
                    final Item reference = mDestacado.getLastMultimedia() != null ? mDestacado.getLastMultimedia() : mDestacado;
                    ((MainActivity) mContext).goDetail(reference.getId(), reference.getContentType(), mDestacado.getLastMultimedia() != null ? mDestacado.getLastMultimedia().getSubType() : null);
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            try {
                // Each end of playback while the count is below the limit replays from 0. For
                // example, a count of 1 becomes 2 and the preview replays. On the next end, 2 is
                // not below 2, so the player is reset.
                if (Player.STATE_ENDED == state && isPlayerLoaded) {
                    if (mActualPlayerRepeatTimes < PLAYER_REPEAT_TIMES) {
                        mActualPlayerRepeatTimes++;

                        mPlayer.seekTo(0);
                        mPlayer.setPlayWhenReady(true);
                    } else
                        resetPreviewPlayer();
                } else if (Player.STATE_READY == state && !isPlayerLoaded) {
                    isPlayerLoaded = true;
                    mPlayerView.setVisibility(View.VISIBLE);
                    mPlayerView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_long));

                    // The pause icon is set but the icon stays hidden. It only matches the playing
                    // state if it is shown later.
                    mIconPlayerPrev.setVisibility(View.GONE);
                    mIconPlayerPrev.setImageResource(R.drawable.icono_pause_prev);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Any playback error removes the preview and releases the player.
            resetPreviewPlayer();
        }
    }
}
