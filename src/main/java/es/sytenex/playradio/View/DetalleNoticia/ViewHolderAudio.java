/*
 * Binds an audio item to a row that shows its title and a cover image, and starts playback when
 * the row is tapped. setAudio must run first: it stores the item and context that onClick reads,
 * and it registers the click listener only when both are non-null. onClick hands the item to the
 * cast launcher when the hosting BaseActivity reports a cast connection, and to the local player
 * launcher otherwise.
 */
package es.sytenex.playradio.View.DetalleNoticia;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

/**
 * Custom Holder For Audio Player
 */
public class ViewHolderAudio extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView mTitle;
    private ImageView mImage;

    /**
     * Set by setAudio and read by onClick; null until the first bind, so a tap before binding does
     * nothing.
     */
    private Item mItem;
    private Context mContext;

    /**
     * Método para gestionar dicho Holder
     * @param itemView
     */
    public ViewHolderAudio(View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.title);
        mImage = itemView.findViewById(R.id.image);
    }

    public void setAudio(Context context, Item item) {
        try {
            mItem = item;
            mContext = context;
            if (mItem != null && mContext != null) {
                itemView.setOnClickListener(this);
                mTitle.setText(mItem.getTitle() != null ? mItem.getTitle() : "");

                // Posted so the image view has been laid out and getWidth returns its measured
                // width, which sizes the resizer URL; the cover URL is built from the item id.
                mImage.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext,
                            String.format("http://img.media.example/a/%s", item.getId()),
                            mImage.getWidth())).centerCrop().into(mImage);
                    } catch (Exception e) {
                        /* Do nothing */
                    }
                });
            }
        } catch (Exception e) {
            /* Do nothing */
        }
    }

    @Override
    public void onClick(View view) {
        ViewInstrumentation.onClick(view);
        try {
            if (mContext != null && mItem != null) {
                // The context is cast to BaseActivity; any other context throws, and the catch
                // below drops the tap silently.
                if (((BaseActivity) mContext).isCastConnected()) {
                    CastLauncherUtils.launchVodAudio(mContext, mItem);
                } else {
                    PlayerLauncherUtils.launchVodAudio(mContext, mItem, null, false, false);
                }
            }
        } catch (Exception e) {
            /* Do nothing */
        }
    }

}
