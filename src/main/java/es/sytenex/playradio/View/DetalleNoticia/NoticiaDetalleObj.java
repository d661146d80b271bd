/*
 * Holds the options of one embedded news piece taken from a "@NOTICIA[...]" marker: its id, its
 * alignment ("L" or "R") and whether to show an image and a signature. It is built during parsing
 * and passed by the adapter to the news holder.
 */
package es.sytenex.playradio.View.DetalleNoticia;

public class NoticiaDetalleObj {

    private String mId;
    private String mAlign;

    private boolean putImage;
    private boolean putFirma;


    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getAlign() {
        return mAlign;
    }

    public void setAlign(String align) {
        mAlign = align;
    }

    public boolean isPutImage() {
        return putImage;
    }

    public void setPutImage(boolean putImage) {
        this.putImage = putImage;
    }

    public boolean isPutFirma() {
        return putFirma;
    }

    public void setPutFirma(boolean putFirma) {
        this.putFirma = putFirma;
    }
}
