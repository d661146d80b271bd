/*
 * Tunes Glide for the whole app: a 10 MiB memory cache, a 50 MiB disk cache in the internal cache
 * directory, and default decoding to RGB_565 with hardware bitmaps disabled.
 */
package es.sytenex.playradio;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class RTVEAudioGlideMod extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 10 * 1024 * 1024 = 10,485,760 bytes; the least recently used images are dropped beyond
        // that.
        LruResourceCache memCache = new LruResourceCache(10 * 1024 * 1024);
        builder.setMemoryCache(memCache);

        InternalCacheDiskCacheFactory dCache = new InternalCacheDiskCacheFactory(context, 50 * 1024 * 1024);
        builder.setDiskCache(dCache);

        // RGB_565 takes 2 bytes per pixel instead of 4, which halves bitmap memory for images
        // without alpha; without hardware bitmaps, pixels stay in ordinary readable memory.
        builder.setDefaultRequestOptions(
                new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565).disallowHardwareConfig()
        );
    }

}
