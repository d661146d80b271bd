// Stand-in for the maker's URL library's clock (not served): the maker's date-time service (the
// one Network/Calls also reads, plain text "dd-MM-yyyy HH:mm:ss", Madrid time) through the
// header library's client; the device clock when that fails.
package com.rtve.ztnr.repository;

import es.sytenex.headinfolib.impl.HeadInfoHttpClient;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ZtnrDateTime {
    private static final String DATE_TIME_URL = "http://www.radio.example/comunes/hora/diahoracompleto.inc";

    private final HeadInfoHttpClient httpClient;

    public ZtnrDateTime(HeadInfoHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Milliseconds since the epoch. Blocks on the network.
     */
    public long getDateTime() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
            return format.parse(httpClient.get(DATE_TIME_URL).trim()).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
