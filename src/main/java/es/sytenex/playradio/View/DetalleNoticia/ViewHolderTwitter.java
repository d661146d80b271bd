package es.sytenex.playradio.View.DetalleNoticia;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.yashx.android_tweet_embed.AndroidTweetEmbed;

import es.sytenex.playradio.R;

/**
 * Custom Holder For Twitter
 * se hara por librería de tercero Embed
 */
public class ViewHolderTwitter extends RecyclerView.ViewHolder {

    private AndroidTweetEmbed mAndroidTweetEmbed;

    /**
     * Método para gestionar dicho Holder
     *
     * @param itemView
     */
    public ViewHolderTwitter(View itemView) {
        super(itemView);
        mAndroidTweetEmbed = itemView.findViewById(R.id.android_tweet_embed);
    }

    /**
     * Nothing loads when the id, context or embed view is null. The context is checked here but
     * not used otherwise, and only the id is passed to the embed.
     */
    public void setTweetId(String id, Context context) {
        try {
            if (mAndroidTweetEmbed != null && id != null && context != null) {
                mAndroidTweetEmbed.loadTweetId(id, null, null, null, null);
            }
        } catch (Exception e) {
            /* Do nothing */
        }
    }

}
