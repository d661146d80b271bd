/*
 * Binds one video entry in a detail-list row. It loads a thumbnail for the video id into the row's
 * image and makes the whole row clickable. setVideo must run before a click can do anything, since
 * it stores the id and context that onClick reads. On click the video goes to a cast session when
 * the hosting activity reports one connected, and to the local player otherwise. Errors while
 * loading or launching are caught and dropped.
 */
package es.sytenex.playradio.View.DetalleNoticia;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

public class ViewHolderVideo extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set only by setVideo with a non-null id; while it is null, onClick does nothing.
     */
    private String mVideoId;
    private ImageView imageVideo;
    /**
     * onClick casts this to BaseActivity; any other context throws there, the exception is caught,
     * and nothing is launched.
     */
    private Context mContext;

    public ViewHolderVideo(View itemView) {
        super(itemView);
        imageVideo = (ImageView) itemView.findViewById(R.id.img_video_detalle);
    }

    public void setVideo(String video, Context context) {

        if (video != null){
            try {
                mContext = context;
                mVideoId = video;

                // Posted so it runs after layout, when getWidth and getHeight return the measured
                // size passed to the resizer instead of 0.
                imageVideo.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", video), imageVideo.getWidth(), imageVideo.getHeight())).centerCrop().into(imageVideo);
                    }
                    catch (Exception ignored) {}
                });

                // Attached only when a non-null id was supplied.
                itemView.setOnClickListener(this);
            }
            catch (Exception ignored) {}
        }
    }

    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);
        try {
            if (mVideoId != null && mContext != null) {
                // This cast check decides the target, so a connected session takes priority over
                // local playback.
                if (((BaseActivity)mContext).isCastConnected()){
                    CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mVideoId);
                }
                else {
                    PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mVideoId);
                }
            }
        }
        catch (Exception ignored) {}
    }
}
