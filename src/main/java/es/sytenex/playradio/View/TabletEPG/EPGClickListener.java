/*
 * Callbacks the EPG grid fires when an event or channel is tapped, with its indices, or when a day
 * is picked.
 */
package es.sytenex.playradio.View.TabletEPG;

import es.sytenex.playradio.View.TabletEPG.domain.EPGChannel;
import es.sytenex.playradio.View.TabletEPG.domain.EPGEvent;

public interface EPGClickListener {
    void onEventClicked(int channelIndex, int eventIndex, EPGEvent event);
    void onChannelClicked(int channelIndex, EPGChannel channel);
    void onDaySelected(String week);
}
