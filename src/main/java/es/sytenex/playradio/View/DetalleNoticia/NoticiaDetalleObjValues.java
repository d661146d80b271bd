/*
 * Annotation type that serves as a holder for the option tokens accepted inside "@NOTICIA[...]"
 * markers.
 */
package es.sytenex.playradio.View.DetalleNoticia;

public @interface NoticiaDetalleObjValues {

    public static final String ALIGN_LEFT = "L";
    public static final String ALIGN_RIGHT = "R";
    public static final String IMAGE = "IMAGEN";
    public static final String FIRMA = "FIRMA";
}
