package androidx.media;

import android.support.v4.media.MediaBrowserCompat;

import java.util.List;

/** What a car's browser receives from onLoadChildren/onSearch (the result's constructor is package-private). */
public class CarResult extends MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> {
    public volatile List<MediaBrowserCompat.MediaItem> items;

    public CarResult() {
        super("car");
    }

    @Override
    void onResultSent(List<MediaBrowserCompat.MediaItem> result) {
        items = result;
    }
}
