// Stand-in for the materialtoast library's MaterialToast (not served): a Toast whose view is a
// rounded label, built in code, in the background colour the caller sets and a text colour that
// reads on it.
package com.marcoscg.materialtoast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

public class MaterialToast extends Toast {

    private final TextView mLabel;
    private final GradientDrawable mBackground = new GradientDrawable();

    private MaterialToast(Context context, CharSequence text, int duration) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mLabel = new TextView(context);
        mLabel.setText(text);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setPadding(Math.round(16 * density), Math.round(12 * density),
                Math.round(16 * density), Math.round(12 * density));
        mBackground.setCornerRadius(24 * density);
        mLabel.setBackground(mBackground);
        setBackgroundColor(Color.parseColor("#323232"));
        setView(mLabel);
        setDuration(duration);
    }

    public static MaterialToast makeText(Context context, int textRes, int duration) {
        return new MaterialToast(context, context.getString(textRes), duration);
    }

    public MaterialToast setBackgroundColor(int color) {
        mBackground.setColor(color);
        mLabel.setTextColor(ColorUtils.calculateLuminance(color) > 0.5 ? Color.parseColor("#262626") : Color.WHITE);
        return this;
    }
}
