/*
 * A MediaRouteButton with no added behaviour; its three constructors only forward their arguments,
 * so it can be built in code or from a layout.
 */
package es.sytenex.playradio.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.mediarouter.app.MediaRouteButton;

public class CastView extends MediaRouteButton {




    public CastView(Context context) {
        super(context);
    }

    public CastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
