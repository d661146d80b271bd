/*
 * Shows a linked news item in one of four layouts: with or without an image, aligned left or
 * right. setNoticia resets the holder by hiding all four layouts and clearing the tag, then
 * getNoticia fetches the item by id on a background thread. Back on the main thread, the result is
 * applied only if no newer bind has happened. setNoticiaRetrieve then fills and shows the layout
 * chosen by the NoticiaDetalleObj flags. The fetched item is stored as the root view's tag, which
 * onClick reads to open the item's detail screen through MainActivity.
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

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Custom Holder For Noticia
 * Con dos vistas diferenciadas
 * con imagen y sin imagen
 */
public class ViewHolderNoticia extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Shown while a fetch is pending and hidden when a current result is applied.
     */
    private View mProgress;
    private View mRoot;

    //Vista con imagen
    private View mImageLeftCase;
    private TextView mImageLeftCaseText;
    private TextView mImageLeftCaseSign;
    private ImageView mImageLeftCaseImg;

    private View mImageRightCase;
    private TextView mImageRightCaseText;
    private TextView mImageRightCaseSign;
    private ImageView mImageRightCaseImg;

    //Vista sin imagen
    private View mTextLeftCase;
    private TextView mTextLeftCaseText;
    private TextView mTextLeftCaseSign;

    private View mTextRightCase;
    private TextView mTextRightCaseText;
    private TextView mTextRightCaseSign;

    /**
     * Context from the latest bind; used for strings and image loading, and cast to MainActivity
     * on tap.
     */
    private Context mContext;
    /**
     * Bumped on each bind; a fetch captures the value when it starts and drops its result if the
     * value has changed by the time the result is checked on the main thread.
     */
    private int mBindGeneration;

    /**
     * Método para gestionar dicho Holder
     * @param itemView
     */
    public ViewHolderNoticia(View itemView) {
        super(itemView);

        mRoot = itemView.findViewById(R.id.root);
        mProgress = itemView.findViewById(R.id.progress);

        mImageLeftCase = itemView.findViewById(R.id.image_left_case);
        mImageLeftCaseText = itemView.findViewById(R.id.image_left_case_text);
        mImageLeftCaseSign = itemView.findViewById(R.id.image_left_case_sign);
        mImageLeftCaseImg = itemView.findViewById(R.id.image_left_case_img);

        mImageRightCase = itemView.findViewById(R.id.image_right_case);
        mImageRightCaseText = itemView.findViewById(R.id.image_right_case_text);
        mImageRightCaseSign = itemView.findViewById(R.id.image_right_case_sign);
        mImageRightCaseImg = itemView.findViewById(R.id.image_right_case_img);

        mTextLeftCase = itemView.findViewById(R.id.text_left_case);
        mTextLeftCaseText = itemView.findViewById(R.id.text_left_case_text);
        mTextLeftCaseSign = itemView.findViewById(R.id.text_left_case_sign);

        mTextRightCase = itemView.findViewById(R.id.text_right_case);
        mTextRightCaseText = itemView.findViewById(R.id.text_right_case_text);
        mTextRightCaseSign = itemView.findViewById(R.id.text_right_case_sign);

    }

    public void setNoticia(Context context, NoticiaDetalleObj noticiaObj) {
        try {
            mContext = context;
            mBindGeneration++;
            // Cleared first so a tap on a recycled row does nothing until the new item has
            // arrived; onClick ignores a null tag.
            mRoot.setTag(null);
            mRoot.setOnClickListener(this);
            mProgress.setVisibility(View.GONE);
            // All four layouts start hidden; setNoticiaRetrieve makes at most one of them visible.
            mImageLeftCase.setVisibility(View.GONE);
            mImageRightCase.setVisibility(View.GONE);
            mTextLeftCase.setVisibility(View.GONE);
            mTextRightCase.setVisibility(View.GONE);

            // A null or empty id leaves every layout and the progress view hidden.
            if (mContext != null && noticiaObj != null && noticiaObj.getId() != null &&
                !noticiaObj.getId().isEmpty()) {
                getNoticia(noticiaObj.getId(), noticiaObj);
            }
        } catch (Exception e) {
            /* Do Nothing */
        }
    }

    private void getNoticia(String id, NoticiaDetalleObj noticiaDetalleObj) {
        try {
            mProgress.setVisibility(View.VISIBLE);
            // Captured before the task starts. Example: bind 1 starts a fetch with generation 1;
            // the row is rebound, making it 2, before the fetch returns; 1 != 2, so the stale item
            // is not shown.
            final int generation = mBindGeneration;
            // A new single-thread executor per fetch; calling shutdown right after execute still
            // lets the submitted task finish, and then the thread can end.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                Item item = Calls.getNoticia(id);
                // A null item posts nothing, so the progress view stays visible until the next
                // bind.
                if (item != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            if (generation != mBindGeneration) {
                                return;
                            }
                            mProgress.setVisibility(View.GONE);
                            setNoticiaRetrieve(item, noticiaDetalleObj);
                        } catch (Exception e) {
                            /* Do Nothing */
                        }
                    });
                }
            });
            executor.shutdown();
        } catch (Exception e) {
            /* Do Nothing */
        }
    }

    public void setNoticiaRetrieve(Item item, NoticiaDetalleObj noticiaObj) {
        try {
            if (item != null && noticiaObj != null) {
                // The tag enables the click action; onClick takes the item back from it.
                mRoot.setTag(item);
                //Vista con imagen
                if (noticiaObj.isPutImage()) {
                    if ("L".equals(noticiaObj.getAlign())) {
                        mImageLeftCase.setVisibility(View.VISIBLE);
                        mImageLeftCaseText.setText(item.getTitle() != null ? item.getTitle() : "");
                        if (noticiaObj.isPutFirma()) {
                            mImageLeftCaseSign.setVisibility(View.VISIBLE);
                            // Signature fallback: the sign name, then firma, then the default
                            // author string. Example: name null and firma "Redacción" gives
                            // "Redacción".
                            mImageLeftCaseSign.setText(item.getSign().getName() != null ? item.getSign().getName() :
                                (item.getSign().getFirma() != null ? item.getSign().getFirma() :
                                    mContext.getString(R.string.default_author)));
                        } else {
                            mImageLeftCaseSign.setVisibility(View.GONE);
                        }
                        mImageLeftCaseImg.post(() -> {
                            try {
                                // Uses the item's SEO image URL when present; otherwise it builds
                                // a resized URL from the item id with a fixed 2560 by 1260 size
                                // rather than the view's size. Posted so it runs after layout.
                                RTVEAudioGlide.with(mContext).load(item.getImageSEO() != null ?
                                        item.getImageSEO() : ResizerUtils.getUrlResizerWithoutLimitResizer(mContext,
                                String.format("http://img.media.example/n/%s", item.getId()), 2560, 1260)).into(mImageLeftCaseImg);
                            } catch (Exception e) {
                                /* Do Nothing */
                            }
                        });
                    } else if ("R".equals(noticiaObj.getAlign())) {
                        mImageRightCase.setVisibility(View.VISIBLE);
                        mImageRightCaseText.setText(item.getTitle() != null ? item.getTitle() : "");
                        if (noticiaObj.isPutFirma()) {
                            mImageRightCaseSign.setVisibility(View.VISIBLE);
                            // Same signature fallback as the left layout.
                            mImageRightCaseSign.setText(item.getSign().getName() != null ? item.getSign().getName() :
                                    (item.getSign().getFirma() != null ? item.getSign().getFirma() :
                                            mContext.getString(R.string.default_author)));
                        } else {
                            mImageRightCaseSign.setVisibility(View.GONE);
                        }
                        mImageRightCaseImg.post(() -> {
                            try {
                                // Same image choice as the left layout.
                                RTVEAudioGlide.with(mContext).load(item.getImageSEO() != null ?
                                        item.getImageSEO() : ResizerUtils.getUrlResizerWithoutLimitResizer(mContext,
                                                String.format("http://img.media.example/n/%s", item.getId()), 2560, 1260)).into(mImageRightCaseImg);
                            } catch (Exception e) {
                                /* Do Nothing */
                            }
                        });
                    }
                } else {
                    //Vista sin imagen
                    if ("L".equals(noticiaObj.getAlign())) {
                        // Text-only layouts carry the title and the signature but no image.
                        mTextLeftCase.setVisibility(View.VISIBLE);
                        mTextLeftCaseText.setText(item.getTitle() != null ? item.getTitle() : "");
                        if (noticiaObj.isPutFirma()) {
                            mTextLeftCaseSign.setVisibility(View.VISIBLE);
                            mTextLeftCaseSign.setText(item.getSign().getName() != null ? item.getSign().getName() :
                                (item.getSign().getFirma() != null ? item.getSign().getFirma() :
                                    mContext.getString(R.string.default_author)));
                        } else {
                            mTextLeftCaseSign.setVisibility(View.GONE);
                        }
                    } else if ("R".equals(noticiaObj.getAlign())) {
                        mTextRightCase.setVisibility(View.VISIBLE);
                        mTextRightCaseText.setText(item.getTitle() != null ? item.getTitle() : "");
                        if (noticiaObj.isPutFirma()) {
                            mTextRightCaseSign.setVisibility(View.VISIBLE);
                            mTextRightCaseSign.setText(item.getSign().getName() != null ? item.getSign().getName() :
                                    (item.getSign().getFirma() != null ? item.getSign().getFirma() :
                                            mContext.getString(R.string.default_author)));
                        } else {
                            mTextRightCaseSign.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            /* Do Nothing */
        }
    }

    @Override
    public void onClick(View view) {
        ViewInstrumentation.onClick(view);
        try {
            if (view != null && view.getTag() != null && view.getTag() instanceof Item) {
                // mContext is cast to MainActivity; with any other context the cast throws and the
                // catch drops the tap. The item's id and content type are passed to goDetail.
                Item item = (Item) view.getTag();
                ((MainActivity)mContext).goDetail(item.getId(), item.getContentType(), null);
            }
        } catch (Exception e) {
            /* Do nothing */
        }
    }

}
