/*
 * Whitelists the menu item types the app handles: true only when the item's tipo exactly equals
 * one of the listed strings, and false for a null tipo or any other value.
 */
package es.sytenex.playradio.Util;

import es.sytenex.playradio.ApiObject.Estructura.MenuItem;

public class MenuUtils {

    public static boolean checkMenuType(MenuItem menuItem){
        //Comprobamos que tipos de menú tratamos
        if(menuItem.getTipo() != null){
            // A string switch compares with equals, so matching is case-sensitive: "inicio" passes
            // but "Inicio" falls to default and yields false.
            switch (menuItem.getTipo()) {
                case "inicio":
                case "portada":
                case "canal":
                case "seguirescuchando":
                case "mislistas":
                case "descargas":
                case "favoritos":
                case "iniciarSesion":
                case "cerrarsesion":
                case "directos":
                case "territoriales":
                case "informacion":
                case "configuracion":
                case "submenu":
                case "parrilla":
                case "categoria":
                case "micuenta":
                case "shorts":
                case "registrarCuenta":
                case "buscadorAZ":
                case "inAppHtml":
                case "intentApp":
                    return true;

                default:
                    return false;
            }
        }else{
            return false;
        }
    }
}
