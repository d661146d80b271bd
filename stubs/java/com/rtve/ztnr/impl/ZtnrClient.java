// Stand-in for the maker's URL library's client (not served). getURL builds the asset's stream
// URL from its fields: <endpoint>/<id>.<m3u8|mp3>?consumer=<consumer>&t=<time in seconds from
// the date-time service>. Nothing is signed or ciphered.
package com.rtve.ztnr.impl;

import android.content.Context;

import com.rtve.ztnr.encrypt.BlowFishEncrypt;
import com.rtve.ztnr.model.Asset;
import com.rtve.ztnr.repository.ZtnrDateTime;

import java.util.Locale;

public class ZtnrClient {
    private final ZtnrDateTime dateTime;

    public ZtnrClient(Context context, BlowFishEncrypt encrypt, ZtnrDateTime dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Blocks on the date-time service.
     */
    public String getURL(Asset asset) {
        String endpoint = asset.getEndpoint().endsWith("/") ? asset.getEndpoint() : asset.getEndpoint() + "/";
        return endpoint + asset.getId() + "." + asset.getContentType().getExtension()
                + "?consumer=" + asset.getConsumer().name().toLowerCase(Locale.ROOT)
                + "&t=" + dateTime.getDateTime() / 1000;
    }
}
