/*
 * TextView that can cap the size of its compound drawables through two styleable attributes. init
 * reads a maximum width and a maximum height. If either is positive, initCompoundDrawableSize
 * shrinks each drawable's bounds to fit those caps while keeping its aspect ratio, then re-applies
 * the drawables.
 */
package es.sytenex.playradio.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import es.sytenex.playradio.R;

public class TextViewDrawableSize extends TextView {

    private int mDrawableWidth;
    private int mDrawableHeight;

    public TextViewDrawableSize(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){

        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewDrawableSize, defStyleAttr, defStyleRes);
            try {
                // Index 1 gives the width cap and index 0 the height cap, with -1 marking an
                // absent attribute; the TypedArray is recycled even if reading fails.
                mDrawableWidth = a.getDimensionPixelSize(1, -1);
                mDrawableHeight = a.getDimensionPixelSize(0, -1);
            } finally {
                a.recycle();
            }

            // Drawables declared in XML are already attached by the super constructor at this
            // point, so they can be resized here.
            if (mDrawableWidth > 0 || mDrawableHeight > 0) {
                initCompoundDrawableSize();
            }
        } catch (Exception e){
            /* nothing to do */
        }

    }

    private void initCompoundDrawableSize(){
        Drawable[] drawables;

        try {
            drawables = getCompoundDrawables();
            for(Drawable drawable : drawables) {
                if (drawable != null) {
                    Rect realBounds = drawable.getBounds();
                    // Height-to-width ratio, used to derive one side after the other has been
                    // capped.
                    float proportion = ((float) realBounds.height()) / realBounds.width();//used to keep proportion
                    float newWidth = realBounds.width();
                    float newHeight = realBounds.height();

                    //do calculations
                    if (mDrawableWidth > 0 && newWidth > mDrawableWidth){
                        newWidth = mDrawableWidth;
                        newHeight = newWidth * proportion;
                    }
                    if (mDrawableHeight > 0 && newHeight > mDrawableHeight){
                        newHeight = mDrawableHeight;
                        newWidth = newHeight / proportion;
                    }

                    //left stays the same
                    realBounds.right = realBounds.left + Math.round(newWidth);
                    //top stays the same
                    realBounds.bottom = realBounds.top + Math.round(newHeight);

                    drawable.setBounds(realBounds);
                }
            }
            // Setting the four drawables again (left, top, right, bottom) makes the TextView use
            // their new bounds.
            setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);
        } catch (Exception e){
            /* nothing to do */
        }
    }
}
