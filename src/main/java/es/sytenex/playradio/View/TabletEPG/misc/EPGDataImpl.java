/*
 * Adapts a LinkedHashMap from channel to event list into index-based EPGData. Keys and values are
 * copied into two parallel lists in the map's insertion order, so channels index i and events
 * index i describe the same channel.
 */
package es.sytenex.playradio.View.TabletEPG.misc;

import es.sytenex.playradio.View.TabletEPG.EPGData;
import es.sytenex.playradio.View.TabletEPG.domain.EPGChannel;
import es.sytenex.playradio.View.TabletEPG.domain.EPGEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EPGDataImpl implements EPGData {
    private List<EPGChannel> channels;
    private List<List<EPGEvent>> events;

    /**
     * Later changes to the map's membership are not seen. The event lists themselves are shared by
     * reference, not copied.
     */
    public EPGDataImpl(LinkedHashMap<EPGChannel, List<EPGEvent>> mapEventos) {
        this.channels = new ArrayList<>(mapEventos.keySet());
        this.events = new ArrayList<>(mapEventos.values());
    }

    @Override public EPGChannel getChannel(int channelIndex) {
        return channels.get(channelIndex);
    }
    @Override public List<EPGEvent> getEvents(int channelIndex) {
        return events.get(channelIndex);
    }
    /**
     * An index out of range in either list throws IndexOutOfBoundsException.
     */
    @Override public EPGEvent getEvent(int channelIndex, int eventIndex) {
        return this.events.get(channelIndex).get(eventIndex);
    }

    @Override public int getChannelCount() {
        return channels.size();
    }
    /**
     * This returns true as long as any channel exists, even if every event list is empty.
     */
    @Override public boolean hasData() {
        return !channels.isEmpty();
    }
}
