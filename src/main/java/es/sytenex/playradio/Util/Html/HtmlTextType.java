/*
 * Holds one piece of parsed article content as a pair of an integer kind, one of the TYPE_
 * constants, and a string value that is either HTML markup or a value pulled from it, such as a
 * tweet id or an iframe src.
 */
package es.sytenex.playradio.Util.Html;

public class HtmlTextType {
    /**
     * The TYPE_ codes are plain ints compared by value, so each one has to stay distinct.
     */
    public static final int TYPE_HTML = 101;

    public static final int TYPE_TWEET = 102;

    public static final int TYPE_INSTAGRAM = 103;

    public static final int TYPE_FOTOGALERIA = 104;

    public static final int TYPE_YOUTUBE = 105;

    public static final int TYPE_FACEBOOK = 106;

    public static final int TYPE_GRAPHICS = 107;

    public static final int TYPE_NOTICIA = 108;

    private int mType;
    private String mValue;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public HtmlTextType(int type, String value) {
        this.mType = type;
        this.mValue = value;
    }
}
