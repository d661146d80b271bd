// Stand-in for the maker's URL library's content kind (not served): video assets are HLS
// (.m3u8), audio assets mp3 (.mp3).
package com.rtve.ztnr.model;

public enum ContentType {
    VIDEO("m3u8"),
    AUDIO("mp3");

    private final String extension;

    ContentType(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
