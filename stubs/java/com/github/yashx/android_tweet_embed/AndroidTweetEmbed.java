// Stand-in for android_tweet_embed's AndroidTweetEmbed (library not served): shows an embedded
// post as its link, and opens that link in the browser or the post's app when tapped.
package com.github.yashx.android_tweet_embed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.TextView;

public class AndroidTweetEmbed extends TextView {

    public AndroidTweetEmbed(Context context) {
        super(context);
    }

    public AndroidTweetEmbed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the post with this id. The other four arguments are display options that the app
     * always leaves null; this view has none, so they are not read.
     */
    public void loadTweetId(String tweetId, Object option1, Object option2, Object option3, Object option4) {
        String link = "https://twitter.com/i/web/status/" + tweetId;
        setText(link);
        setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // Nothing on the device opens web links.
            }
        });
    }
}
