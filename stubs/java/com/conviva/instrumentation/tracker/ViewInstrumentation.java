// Stand-in for the analytics vendor's click instrumentation (not served): reports each click to
// the event broadcaster.
package com.conviva.instrumentation.tracker;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class ViewInstrumentation {
    private ViewInstrumentation() {}

    public static void onClick(View view) {
        if (view == null) return;
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("elementClasses", view.getClass().getName());
        if (view.getId() != View.NO_ID) attributes.put("elementId", view.getId());
        EventBroadcaster.sendBroadCast("com.conviva.BUTTON_CLICK", attributes);
    }
}
