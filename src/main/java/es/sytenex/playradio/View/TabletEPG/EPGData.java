package es.sytenex.playradio.View.TabletEPG;

import es.sytenex.playradio.View.TabletEPG.domain.EPGChannel;
import es.sytenex.playradio.View.TabletEPG.domain.EPGEvent;

import java.util.List;

public interface   EPGData {
    EPGChannel getChannel(int channelIndex);
    /** Es lo mismo que getEvent(int channelIndex, int eventIndex) solo que sin usar el index en el evento seleccionado **/
    List<EPGEvent> getEvents(int channelIndex);
    EPGEvent getEvent(int channelIndex, int event);
    int getChannelCount();
    /**
     * False when there are no channels. Index-based getters should only be called when this is
     * true.
     */
    boolean hasData();
}
