// Stand-in for androidtagview's TagContainerLayout (library not served): lays its tags out in
// wrapping rows and reports taps on them with their position and text.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends ViewGroup {

    private final int mSpacing;
    private List<String> mTags = new ArrayList<>();
    private TagView.OnTagClickListener mOnTagClickListener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = Math.round(8 * getResources().getDisplayMetrics().density);
    }

    /** colors gives each tag's background, border, text and selected background colours. */
    public void setTags(List<String> tags, List<int[]> colors) {
        removeAllViews();
        mTags = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            String text = tags.get(i) != null ? tags.get(i) : "";
            mTags.add(text);
            TagView tagView = new TagView(getContext(), text, colors.get(i));
            tagView.setOnClickListener(v -> {
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagClick(indexOfChild(v), text);
                }
            });
            tagView.setOnLongClickListener(v -> {
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagLongClick(indexOfChild(v), text);
                }
                return mOnTagClickListener != null;
            });
            addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public List<String> getTags() {
        return mTags;
    }

    public String getTagText(int position) {
        return mTags.get(position);
    }

    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }

    public void selectTagView(int position) {
        getTagView(position).setViewSelected(true);
    }

    public void deselectTagView(int position) {
        getTagView(position).setViewSelected(false);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > available) {
                height += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            widest = Math.max(widest, x);
            x += mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + width > available) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + width, y + child.getMeasuredHeight());
            x += width + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
