// Stand-in for the wheelpicker library's WheelYearPicker (not served): a WheelPicker over a range
// of years, the current year alone until setYearFrame sets the range.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelYearPicker extends WheelPicker {

    private int mYearStart;

    public WheelYearPicker(Context context) {
        this(context, null);
    }

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        setYearFrame(year, year);
    }

    /** Keeps the selected year when it is inside the new range. */
    public void setYearFrame(int start, int end) {
        int selected = getCurrentYear();
        List<Integer> years = new ArrayList<>();
        for (int year = start; year <= end; year++) {
            years.add(year);
        }
        mYearStart = start;
        setData(years);
        setSelectedYear(selected);
    }

    public void setSelectedYear(int year) {
        setSelectedItemPosition(year - mYearStart);
    }

    public int getCurrentYear() {
        return mYearStart + getCurrentItemPosition();
    }
}
