/*
 * Shows one image with its caption text and opens it in the photo gallery screen on tap. setImage
 * posts the image load until the view is measured, installs the click listener, then calls
 * loadFoot, which fetches the image's details on a shared pool thread. The fetched item is kept in
 * mImageFoot. Its caption fills the foot TextView and serves as the gallery title when no
 * non-empty title was given. mFootId marks the latest bound id, so fetches for earlier binds are
 * ignored.
 */
package es.sytenex.playradio.View.DetalleNoticia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.PhotoGalleryActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ViewHolder detalles TipoImagen
 *
 */
public class ViewHolderImagen extends RecyclerView.ViewHolder {

    /**
     * Shared by all instances; a cached pool runs concurrent fetches and reuses idle threads.
     */
    private static final ExecutorService FOOT_EXECUTOR = Executors.newCachedThreadPool();

    private ImageView imageView;
    private TextView mFootText;
    private Item mImageFoot;
    private String mTitle;
    /**
     * Volatile because loadFoot writes it on the main thread and the pool thread reads it to
     * detect a newer bind.
     */
    private volatile String mFootId;

    /**
     * Constructor
     * @param view
     */
    public ViewHolderImagen(View view) {
        super(view);
        imageView = view.findViewById(R.id.img_imagen_detalle);
        mFootText = view.findViewById(R.id.img_imagen_foot_text);
    }

    public void setImage(String id, String titulo, Context context) {
        try {
            mTitle = titulo;
            if (id != null && context != null && imageView != null) {
                imageView.post(() -> {
                    try {
                        RTVEAudioGlide.with(context)
                                .load(ResizerUtils.getUrlResizerWithoutLimitResizer(
                                        context,
                                        String.format("http://img.media.example/im/%s", id),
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
                        imageList.add(String.format("http://img.media.example/im/%s", id));
                        // The title is chosen at tap time: the given title if non-empty, else the
                        // fetched caption, else "". Example: title "" and caption "Vista" gives
                        // "Vista"; before the fetch finishes mImageFoot is null, so it gives "".
                        PhotoGalleryActivity_.intent(context)
                            .mImageUrls(imageList)
                            .mTitleText(
                                mTitle != null && !mTitle.isEmpty() ? mTitle : (
                                    mImageFoot != null && mImageFoot.getFoot() != null ? mImageFoot.getFoot() : ""))
                            .start();
                    } catch (Exception e) {
                        /* Do nothing */
                    }
                });

                loadFoot(id);
            }
        } catch (Exception e) {
            /* Do Nothing */
        }
    }

    /**
     * The fetch runs on a shared pool thread; a result for an id that is no longer bound is dropped.
     * mImageFoot is assigned there even when the result is null, so the click handler always sees
     * the latest result. Only the TextView update is sent to the main looper.
     */
    private void loadFoot(String id) {
        if (id != null) {
            // Recorded before the task starts, so a later bind replaces it and this task's result
            // then fails the check below.
            mFootId = id;
            // Cleared so a tap during the new fetch does not use the caption of the image
            // previously bound to this holder.
            mImageFoot = null;
            FOOT_EXECUTOR.execute(() -> {
                Item item = Calls.getImagen(id);
                if (!id.equals(mFootId)) {
                    return;
                }
                mImageFoot = item;
                if (item != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // Checked again on the main thread, because another bind may happen
                            // between the pool-thread check and this post running.
                            if (id.equals(mFootId) && item.getFoot() != null && mFootText != null) {
                                mFootText.setText(item.getFoot());
                            }
                        } catch (Exception e) {
                            /* Do nothing */
                        }
                    });
                }
            });
        }
    }

}
