/*
 * One menu row: setData fills the title, arrow and separator line from a MenuItem and hands clicks
 * on the row to the caller's listener, with the item stored as the root's tag.
 */
package es.sytenex.playradio.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.sytenex.playradio.ApiObject.Estructura.MenuItem;
import es.sytenex.playradio.R;

public class MenuItemView extends RelativeLayout {


    public View mRoot;
    public TextView mTitle;
    public ImageView mArrow;
    public View mLine;


    private Context mContext;


    public MenuItemView(Context context) {
        super(context);
        mContext = context;
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * The title is bold when isResaltado(); the arrow shows only when isDecorado() and uses
     * flecha_derecha for tipo "intentApp" and flecha_derecha_inc otherwise, a null tipo included;
     * the listener can read the item back via view.getTag().
     */
    public void setData(MenuItem item, boolean showLine, View.OnClickListener listener) {
        mTitle.setText(item.getTitle());
        mTitle.setTypeface(null, item.isResaltado() ? Typeface.BOLD : Typeface.NORMAL);
        mArrow.setVisibility(item.isDecorado() ? VISIBLE : GONE);
        mArrow.setImageResource("intentApp".equals(item.getTipo()) ? R.drawable.flecha_derecha : R.drawable.flecha_derecha_inc);
        mLine.setVisibility(showLine ? VISIBLE : GONE);
        mRoot.setTag(item);
        mRoot.setOnClickListener(listener);
    }

}
