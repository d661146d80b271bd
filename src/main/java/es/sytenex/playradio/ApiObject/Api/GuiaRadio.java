/*
 * Gson-mapped radio guide holding a list of GuiaRadioEmisiones, from which getItemsDay picks one
 * weekday's programme items. It reads only the first list element, then that element's day
 * Emisiones, its Programas and their items.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GuiaRadio {

    @SerializedName("emisiones")
    @Expose
    private List<GuiaRadioEmisiones> emisiones;

    public List<GuiaRadioEmisiones> getEmisiones() {
        return emisiones;
    }

    /**
     * Maps i from 1 (lunes) to 7 (domingo) onto the matching day getter; e.g. i = 3 walks
     * emisiones.get(0).getMiercoles().getProgramas().getItems(). Any other i falls through to the
     * final return null.
     */
    public List<Item> getItemsDay(int i) {
        switch (i) {
            case 1:
                // Any exception along the chain, such as a null or empty emisiones list or a
                // missing day or Programas, becomes null, so callers get null rather than an
                // exception.
                try {
                    return emisiones.get(0).getLunes().getProgramas().getItems();
                } catch (Exception e) {
                    return null;
                }

            case 2:
                try {
                    return emisiones.get(0).getMartes().getProgramas().getItems();
                } catch (Exception e) {
                    return null;
                }
            case 3:
                try {
                    return emisiones.get(0).getMiercoles().getProgramas().getItems();
                } catch (Exception e) {
                    return null;
                }
            case 4:
                try {
                    return emisiones.get(0).getJueves().getProgramas().getItems();
                } catch (Exception e) {
                    return null;
                }
            case 5:
                try {
                    return emisiones.get(0).getViernes().getProgramas().getItems();
                } catch (Exception e) {
                    return null;
                }
            case 6:
                try {
                    return emisiones.get(0).getSabado().getProgramas().getItems();
                } catch (Exception e) {
                    return null;
                }

            case 7:
                try {
                    return emisiones.get(0).getDomingo().getProgramas().getItems();
                } catch (Exception e) {
                    return null;
                }
        }

        return null;
    }
}
