package es.sytenex.playradio.View.DetalleNoticia;

import es.sytenex.parserlib.ParsedElement;

/**
 * One block of detail content. Parser elements set tipo and leave type at -1, while HTML fragments
 * set type.
 */
public class DetalleItem {

    ParsedElement.ParsedElementType tipo; //para los Elementos del parser
    int type = -1; //para los elementos de HtmlTextTypeUtil
    Object datos;
    String title;
}
