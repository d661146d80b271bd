/*
 * Shows the cover image of a photo gallery and opens the full gallery on tap. setFotoGaleria
 * records the gallery id, title and context, hides the row when input is missing, and otherwise
 * starts getFotogaleria, which fetches the gallery's items on a shared pool thread. The result is
 * handled on the main thread. Results for an id that no longer matches mId are dropped, and a null
 * result hides the row. Otherwise the first item becomes the cover, and a click listener builds
 * the image URL list for the gallery screen.
 */
package es.sytenex.playradio.View.DetalleNoticia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.PhotoGalleryActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ViewHolder detalles TipoFotoGaleria
 * Este recurso es parecido al tipo imagen, pero en vez de recibir la imagen en la propiedad id, recibe el id de la foto galeria
 * las acciones son las mismas que TipoImagen esto quiere decir que hay que hacer una llamada a fotogaleria
 *
 */
public class ViewHolderFotoGaleria extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private ProgressBar mProgress;
    /**
     * Set on the main thread from the latest matching fetch; the click listener reads it at tap
     * time, not at bind time.
     */
    private List<Item> mItems;
    private Context mContext;
    private String mTitle;
    /**
     * Id of the latest bind; each fetch's id is compared with it, so a recycled holder ignores
     * answers for an earlier gallery.
     */
    private String mId;
    /**
     * Cached pool shared by all instances: it creates threads as needed and reuses idle ones, so
     * several holders can fetch at once.
     */
    private static final ExecutorService FETCH_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Constructor
     * @param view
     */
    public ViewHolderFotoGaleria(View view) {
        super(view);
        imageView = view.findViewById(R.id.img_fotogaleria_detalle);
        mProgress = view.findViewById(R.id.progress_fotogaleria_detalle);
    }

    public void setFotoGaleria(String id, String titulo, Context context) {
        try {
            mContext = context      ;
            mTitle = titulo;
            mId = id;
            // All four must be present; if any is missing the whole row is hidden and no fetch
            // starts.
            if (mContext != null && id != null && imageView != null && mProgress != null) {
                itemView.setVisibility(View.VISIBLE);
                getFotogaleria(id);
            } else {
                itemView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            /* Do Nothing */
        }
    }

    /**
     * Every call runs on a shared executor, which keeps Calls.getFotogaleria off the
     * main thread. The result is applied through the main looper, because views may only be
     * changed there.
     */
    private void getFotogaleria(String id) {
        if (id != null) {
            FETCH_EXECUTOR.execute(() -> {
                List<Item> items = Calls.getFotogaleria(id);
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        // Example: the holder is bound to "A", then rebound to "B" before A's
                        // answer arrives; mId is now "B", so A's items are discarded here and only
                        // B's answer updates the views.
                        if (!id.equals(mId)) {
                            return;
                        }
                        mItems = items;
                        // The progress bar is hidden whether or not items came back.
                        mProgress.setVisibility(View.GONE);
                        if (mItems != null) {
                            // Posted again so width and height are measured before the resizer URL
                            // is built. Only the first item is used; an empty list makes get(0)
                            // throw, the catch swallows it, and no cover is shown.
                            imageView.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizerWithoutLimitResizer(
                                            mContext,
                                            String.format("http://img.media.example/im/%s", mItems.get(0).getId()),
                                            imageView.getWidth(),
                                            imageView.getHeight())).into(imageView);
                                } catch (Exception e) {
                                    /* Do Nothing */
                                }
                            });
                            itemView.setOnClickListener(v -> {
                                ViewInstrumentation.onClick(v);
                                try {
                                    ArrayList<String> imageList = new ArrayList<>();
                                    // Items without an id are skipped, so the gallery may receive
                                    // fewer URLs than mItems holds.
                                    for (Item item : mItems) {
                                        if (item.getId() != null) {
                                            imageList.add(String.format("http://img.media.example/im/%s", item.getId()));
                                        }
                                    }
                                    PhotoGalleryActivity_.intent(mContext).mImageUrls(imageList).mTitleText(
                                        mTitle != null ? mTitle : "").start();
                                } catch (Exception e) {
                                    /* Do nothing */
                                }
                            });
                        } else {
                            itemView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        /* Do Nothing */
                    }
                });
            });
        }
    }

}
