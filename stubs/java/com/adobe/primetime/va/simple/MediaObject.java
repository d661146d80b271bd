// Stand-in for the media analytics heartbeat's media or QoS description (not served): the values
// it was made from.
package com.adobe.primetime.va.simple;

import java.util.Map;

public class MediaObject {
    private final Map<String, Object> values;

    MediaObject(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
