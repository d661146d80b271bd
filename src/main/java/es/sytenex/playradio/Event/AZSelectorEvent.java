/*
 * Carries one selected object of any type; getObjSelected returns exactly what the constructor
 * received.
 */
package es.sytenex.playradio.Event;

public class AZSelectorEvent {

    private Object mObjSelected;
    public AZSelectorEvent(Object objSelected){
        mObjSelected = objSelected;
    }

    public Object getObjSelected() {
        return mObjSelected;
    }

}
