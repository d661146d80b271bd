// Stand-in for androidtagview's TagView (library not served): one rounded tag label with its own
// colours (background, border, text, selected background) and the click listener the tag layout
// passes on.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /** Not called here: these tags have no cross. */
        void onTagCrossClick(int position);

        /** Not called here: these tags cannot be dragged. */
        void onSelectedTagDrag(int position, String text);
    }

    private final GradientDrawable mBackground = new GradientDrawable();
    private final int mBackgroundColor;
    private final int mBorderColor;
    private final int mSelectedBackgroundColor;
    private boolean mIsViewSelected;

    /** colors holds background, border, text and selected background, in that order. */
    TagView(Context context, String text, int[] colors) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mBackgroundColor = colors[0];
        mBorderColor = colors[1];
        mSelectedBackgroundColor = colors[3];
        setText(text);
        setTextColor(colors[2]);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setPadding(Math.round(12 * density), Math.round(6 * density), Math.round(12 * density), Math.round(6 * density));
        mBackground.setCornerRadius(100 * density);
        setBackground(mBackground);
        paint();
    }

    public void setTagTextColor(int color) {
        setTextColor(color);
    }

    void setViewSelected(boolean selected) {
        mIsViewSelected = selected;
        paint();
    }

    private void paint() {
        mBackground.setColor(mIsViewSelected ? mSelectedBackgroundColor : mBackgroundColor);
        mBackground.setStroke(Math.round(getResources().getDisplayMetrics().density), mBorderColor);
    }
}
