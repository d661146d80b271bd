/*
 * Immutable channel value: image address, name and live id are fixed at construction. It does not
 * override equals or hashCode, so as a map key it matches by identity.
 */
package es.sytenex.playradio.View.TabletEPG.domain;

public class EPGChannel {
    private final String imageURL;
    private final String name;
    private final String liveId;

    public EPGChannel(String imageURL, String name, String liveId) {
        this.imageURL = imageURL;
        this.name = name;
        this.liveId = liveId;
    }

    public String getLiveId() {
        return liveId;
    }
    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }

}
