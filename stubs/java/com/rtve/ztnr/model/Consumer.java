// Stand-in for the maker's URL library's consumer profile (not served): where and how the asset
// is played, sent with the URL in lower case.
package com.rtve.ztnr.model;

public enum Consumer {
    PLAY_TELEVISION,
    PLAY_TELEVISION_LOW,
    PLAY_CHROMECAST_VIDEO,
    PLAY_CHROMECAST_AUDIO
}
