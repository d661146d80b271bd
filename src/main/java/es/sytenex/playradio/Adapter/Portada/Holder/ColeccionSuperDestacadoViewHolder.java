/*
 * Shows one large featured item for a home-screen row, fetched from the row's content URL. setData
 * sets the title, bumps a request counter and starts GetColeccionSuperDestacado. That class calls
 * the API on its own background thread and posts the result to the main thread, where stale
 * results are dropped. The chosen item fills the image, logo, description and watch button, or
 * else the row collapses to 1 pixel; showHolder undoes the collapse on a later bind that finds an
 * item. Clicks on the image or the watch button start playback on a cast device or the local
 * player, or open the detail screen.
 */
package es.sytenex.playradio.Adapter.Portada.Holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ColeccionSuperDestacadoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Item behind the current views and clicks; cleared at the start of each accepted result and
     * replaced only when the new page yields one.
     */
    private Item mItem;
    /**
     * Raised by setData; a fetch keeps the value it started with, and its callback returns early
     * on a mismatch, so a slower earlier request cannot fill a rebound holder.
     */
    private int mRequest;
    /**
     * Works as a pair with mHeight: mHeight holds the height from before the collapse and is
     * meaningful only while this flag is true.
     */
    private boolean mCollapsed;
    private int mHeight;

    private Context mContext;

    private ImageView mImage;
    private ImageView mLogo;

    private CardView mWatch;
    private ProgressBar mWatchProgress;

    private TextView mDescription;
    private TextView mTitle;
    private TextView mWatchText;

    public ColeccionSuperDestacadoViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;

        mTitle = itemView.findViewById(R.id.title);
        mWatch = itemView.findViewById(R.id.watch);

        mWatchProgress = itemView.findViewById(R.id.watch_progress);
        mWatchText = itemView.findViewById(R.id.watch_text);

        mDescription = itemView.findViewById(R.id.description);

        mImage = itemView.findViewById(R.id.image);
        mLogo = itemView.findViewById(R.id.logo);
    }

    /**
     * Does not reset the views or restore a collapsed height; both happen only when a result with
     * an item arrives. A null URL leaves the previous content in place.
     */
    public void setData(final Portada portada) {
        try {
            mTitle.setText(portada.getTitle() != null ? portada.getTitle() : "");
            mRequest++;

            if (portada.getUrlContent() != null) {
                new GetColeccionSuperDestacado().execute(portada.getUrlContent());
            }
        } catch (Exception e) {
            // Nothing to do
        }
    }

    private void goneHolder() {
        try {
            // Collapse the row when there is nothing to show
            ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
            // Only the first collapse saves the height, so a repeated collapse keeps the real
            // height instead of 1.
            if (!mCollapsed) {
                mHeight = params.height;
                mCollapsed = true;
            }
            params.height = 1;
            this.itemView.setLayoutParams(params);
        } catch (Exception e) {
            // Nothing to do
        }
    }

    /**
     * Does nothing when the row is not collapsed; it is called before the views are filled so a
     * recycled row becomes visible again.
     */
    private void showHolder() {
        if (mCollapsed) {
            ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
            params.height = mHeight;
            this.itemView.setLayoutParams(params);
            mCollapsed = false;
        }
    }

    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);
        if (mItem != null && mContext != null) {
            // The image plays directly only for a video item with a last multimedia; otherwise it
            // opens the detail screen for the multimedia if present, else for the item. The casts
            // assume the context is a BaseActivity for playback and a MainActivity for detail.
            if (R.id.image == v.getId()) {
                if (mItem.getLastMultimedia() != null && "video".equals(mItem.getContentType())) {
                    if (((BaseActivity) mContext).isCastConnected()) {
                        CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                    } else {
                        PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                    }
                } else {
                    ((MainActivity) mContext).goDetail((mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getId(),
                                                                     (mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getContentType(),
                                                                     mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
                }
            } else if (R.id.watch == v.getId()) {
                // The watch button plays the last multimedia whatever the content type, and does
                // nothing without one; a connected cast session takes priority over the local
                // player.
                if (mItem.getLastMultimedia() != null) {
                    if (((BaseActivity) mContext).isCastConnected()) {
                        CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                    } else {
                        PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                    }
                }
            }
        }
    }

    class GetColeccionSuperDestacado {
        public void execute(final String url) {
            if (url != null) {
                final int request = mRequest;
                // A new single-thread executor for each fetch; calling shutdown after submitting
                // lets the queued task finish and then ends the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    final Api api = Calls.getApi(url);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (request != mRequest) {
                            return;
                        }
                        try {
                            // Cleared before parsing, so an exception or an empty page leaves no
                            // item for clicks to act on.
                            mItem = null;
                            if (api != null) {
                                // The highlighted item wins, otherwise the first collection item
                                // is used. If neither exists, mItem stays null.
                                if (api.getPage().getItems().get(0).getItemDestacado() != null) {
                                    mItem = api.getPage().getItems().get(0).getItemDestacado();
                                } else if (api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                    mItem = api.getPage().getItems().get(0).getCollectionItems().get(0);
                                }

                                if (mItem != null) {
                                    showHolder();
                                    // The description and the accessibility text both prefer the
                                    // multimedia title and fall back to the item description.
                                    mDescription.setText(mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getTitle() : mItem.getDescription());

                                    // Posted so the view sizes are measured before the resizer
                                    // builds the URL; the image comes from the multimedia id when
                                    // there is one, else from the item's background image by its
                                    // id.
                                    mImage.post(() -> {
                                        try {
                                            if (mItem.getLastMultimedia() != null) {
                                                RTVEAudioGlide.with(mContext)
                                                        .load(ResizerUtils.getUrlResizer(mContext, String.format(String.format("http://img.sytenex.es/v/%s", mItem.getLastMultimedia().getId()), mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                                        .into(mImage);
                                            } else {
                                                RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", mItem.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                                            }
                                        } catch (Exception e) {
                                            // Nothing to do
                                        }
                                    });
                                    // The logo always uses the item id and is resized by width
                                    // only.
                                    mLogo.post(() -> {
                                        try {
                                            RTVEAudioGlide.with((mContext)).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=logo", mItem.getId()), mLogo.getWidth())).into(mLogo);
                                        } catch (Exception e) {
                                            // Nothing to do
                                        }
                                    });

                                    try {
                                        mImage.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getTitle() : mItem.getDescription()));
                                    } catch (Exception e) {
                                        // Nothing to do
                                    }

                                    // The image listener is set on every accepted bind; the watch
                                    // listener only when there is something to play.
                                    mImage.setOnClickListener(ColeccionSuperDestacadoViewHolder.this);

                                    if (mItem.getLastMultimedia() != null) {
                                        try {
                                            mWatch.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), mItem.getLastMultimedia().getTitle()));
                                        } catch (Exception e) {
                                            // Nothing to do
                                        }
                                        mWatch.setVisibility(View.VISIBLE);
                                        // A subtype with the fixed id selects the trailer label,
                                        // and any other subtype or none selects the watch-now
                                        // label; the progress bar is then filled to 100.
                                        mWatchText.setText(mItem.getLastMultimedia().getSubType() != null && 132511 == mItem.getLastMultimedia().getSubType().getId()
                                                ? R.string.watch_trailer
                                                : R.string.watch_now);
                                        mWatchProgress.setProgress(100);

                                        mWatch.setOnClickListener(ColeccionSuperDestacadoViewHolder.this);
                                    } else {
                                        // Hidden so a recycled row does not keep a watch button
                                        // from an earlier item.
                                        mWatch.setVisibility(View.GONE);
                                    }
                                } else {
                                    goneHolder();
                                }
                            } else {
                                // Collapses when the call returned nothing. An exception above,
                                // such as a null page, also collapses the row.
                                goneHolder();
                            }
                        } catch (Exception e) {
                            goneHolder();
                        }
                    });
                });
                executor.shutdown();
            }
        }
    }
}
