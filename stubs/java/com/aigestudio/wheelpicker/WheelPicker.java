// Stand-in for the wheelpicker library's WheelPicker (not served): a NumberPicker wheel showing
// the text of each data item, with the selection and item-selected listener the app uses. In a
// layout, app:wheel_data="@array/..." gives its initial items (the attr must be declared in the
// app's attrs.xml).
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WheelPicker extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List<?> mData = new ArrayList<>();
    private OnItemSelectedListener mOnItemSelectedListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (mOnItemSelectedListener != null && newVal < mData.size()) {
                mOnItemSelectedListener.onItemSelected(this, mData.get(newVal), newVal);
            }
        });
        List<?> data = new ArrayList<>();
        int dataAttr = attrs == null ? 0
                : getResources().getIdentifier("wheel_data", "attr", context.getPackageName());
        if (dataAttr != 0) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{dataAttr});
            CharSequence[] items = array.getTextArray(0);
            array.recycle();
            if (items != null) {
                data = Arrays.asList(items);
            }
        }
        setData(data);
    }

    /** Shows each item's toString(); the position stays where it was when still in range. */
    public void setData(List<?> data) {
        mData = data != null ? data : new ArrayList<>();
        String[] values = new String[Math.max(1, mData.size())];
        Arrays.fill(values, "");
        for (int i = 0; i < mData.size(); i++) {
            values[i] = String.valueOf(mData.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setWrapSelectorWheel(false);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    public void setSelectedItemPosition(int position) {
        setValue(Math.max(0, Math.min(position, getMaxValue())));
    }

    /** The wheel moves at once; there is no animation. */
    public void setSelectedItemPosition(int position, boolean animated) {
        setSelectedItemPosition(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }
}
