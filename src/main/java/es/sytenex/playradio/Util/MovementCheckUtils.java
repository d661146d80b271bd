/*
 * Replaces the default link tap in a TextView. When the finger lifts, it maps the touch point to a
 * character offset in the text. If a URLSpan covers that offset, its URL goes to CustomTabsUtils
 * with the context given to the constructor.
 */
package es.sytenex.playradio.Util;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class MovementCheckUtils extends LinkMovementMethod {

    private Context mContext;

    public MovementCheckUtils(Context context){
        this.mContext = context;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Only ACTION_UP is handled here; down, move and cancel events keep the parent behaviour.
        if (action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates: a tap at x=50 with 10 px left padding
        // and 20 px horizontal scroll maps to x=60.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // A zero-length range at off finds the spans that cover that character; if several
        // overlap, the first is used.
        URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

        if (link.length != 0) {
            String url = link[0].getURL();
            CustomTabsUtils.launchCustomTabItem(mContext, url);
        }

        // Returning true consumes the release even when no link was hit, and super is never called
        // for ACTION_UP, so the parent's link click does not also run.
        return true;
    }
}
