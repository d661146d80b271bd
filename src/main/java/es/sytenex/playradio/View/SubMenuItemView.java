/*
 * One submenu row: setData sets the MenuItem title, bold when isResaltado(), stores the item as
 * the root's tag and routes clicks on the row to the caller's listener.
 */
package es.sytenex.playradio.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.sytenex.playradio.ApiObject.Estructura.MenuItem;

public class SubMenuItemView extends RelativeLayout {


    public View mRoot;
    public TextView mTitle;


    private Context mContext;


    public SubMenuItemView(Context context) {
        super(context);
        mContext = context;
    }

    public SubMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SubMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * mTitle and mRoot must be bound before this runs; the listener can read the item back with
     * view.getTag().
     */
    public void setData(MenuItem item, View.OnClickListener listener) {
        mTitle.setText(item.getTitle());
        mTitle.setTypeface(null, item.isResaltado() ? Typeface.BOLD : Typeface.NORMAL);
        mRoot.setTag(item);
        mRoot.setOnClickListener(listener);
    }

}
