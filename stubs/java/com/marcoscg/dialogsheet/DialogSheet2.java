// Stand-in for the dialogsheet library's DialogSheet2 (not served): a material BottomSheetDialog
// with an icon, title, message and up to two buttons, built in code with the colours the caller
// sets. A button runs its listener and then closes the sheet.
package com.marcoscg.dialogsheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DialogSheet2 {

    private final Context mContext;
    private final BottomSheetDialog mDialog;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private int mIconResource;
    private int mBackgroundColor = Color.WHITE;
    private int mPositiveButtonColor = Color.parseColor("#262626");
    private int mNegativeButtonColor = Color.parseColor("#262626");
    private boolean mColoredNavigationBar;
    private CharSequence mPositiveText;
    private View.OnClickListener mPositiveListener;
    private CharSequence mNegativeText;
    private View.OnClickListener mNegativeListener;

    public DialogSheet2(Context context) {
        mContext = context;
        mDialog = new BottomSheetDialog(context);
    }

    public DialogSheet2 setTitle(int titleRes) {
        mTitle = mContext.getString(titleRes);
        return this;
    }

    public DialogSheet2 setMessage(int messageRes) {
        mMessage = mContext.getString(messageRes);
        return this;
    }

    public DialogSheet2 setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    public DialogSheet2 setPositiveButton(int textRes, View.OnClickListener listener) {
        mPositiveText = mContext.getString(textRes);
        mPositiveListener = listener;
        return this;
    }

    public DialogSheet2 setNegativeButton(int textRes, View.OnClickListener listener) {
        mNegativeText = mContext.getString(textRes);
        mNegativeListener = listener;
        return this;
    }

    public DialogSheet2 setIconResource(int iconRes) {
        mIconResource = iconRes;
        return this;
    }

    public DialogSheet2 setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public DialogSheet2 setPositiveButtonColor(int color) {
        mPositiveButtonColor = color;
        return this;
    }

    public DialogSheet2 setNegativeButtonColor(int color) {
        mNegativeButtonColor = color;
        return this;
    }

    /** Paints the navigation bar with the sheet's background colour while it shows. */
    public DialogSheet2 setColoredNavigationBar(boolean colored) {
        mColoredNavigationBar = colored;
        return this;
    }

    public DialogSheet2 setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        int textColor = contrastColor(mBackgroundColor);
        int padding = dp(24);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(16));
        root.setBackgroundColor(mBackgroundColor);

        LinearLayout header = new LinearLayout(mContext);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        if (mIconResource != 0) {
            ImageView icon = new ImageView(mContext);
            icon.setImageResource(mIconResource);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(36), dp(36));
            iconParams.setMarginEnd(dp(16));
            header.addView(icon, iconParams);
        }
        if (mTitle != null) {
            TextView title = new TextView(mContext);
            title.setText(mTitle);
            title.setTextColor(textColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            header.addView(title);
        }
        if (header.getChildCount() > 0) {
            root.addView(header);
        }

        if (mMessage != null) {
            TextView message = new TextView(mContext);
            message.setText(mMessage);
            message.setTextColor(textColor);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            message.setPadding(0, dp(12), 0, 0);
            root.addView(message);
        }

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(24), 0, 0);
        if (mNegativeText != null) {
            // The negative button is a text button in its colour, the positive one is filled.
            buttons.addView(button(mNegativeText, mNegativeListener, Color.TRANSPARENT, mNegativeButtonColor));
        }
        if (mPositiveText != null) {
            buttons.addView(button(mPositiveText, mPositiveListener, mPositiveButtonColor, contrastColor(mPositiveButtonColor)));
        }
        if (buttons.getChildCount() > 0) {
            root.addView(buttons);
        }

        mDialog.setContentView(root);
        mDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        mDialog.getBehavior().setSkipCollapsed(true);
        if (mColoredNavigationBar && mDialog.getWindow() != null) {
            mDialog.getWindow().setNavigationBarColor(mBackgroundColor);
        }
        mDialog.show();
    }

    private Button button(CharSequence text, View.OnClickListener listener, int fill, int textColor) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setTextColor(textColor);
        button.setAllCaps(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(fill);
        background.setCornerRadius(dp(4));
        button.setBackground(background);
        button.setMinWidth(dp(88));
        button.setPadding(dp(16), 0, dp(16), 0);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            mDialog.dismiss();
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dp(40));
        params.setMarginStart(dp(8));
        button.setLayoutParams(params);
        return button;
    }

    private static int contrastColor(int background) {
        return Color.alpha(background) < 128 || ColorUtils.calculateLuminance(background) > 0.5
                ? Color.parseColor("#262626") : Color.WHITE;
    }

    private int dp(int value) {
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }
}
