/*
 * Text view that underlines all of its text: setText wraps each value in a SpannableString
 * carrying one UnderlineSpan from index 0 to its length.
 */
package es.sytenex.playradio.View;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LinkTextView extends AppCompatTextView {
    public LinkTextView(Context context) {
        // Builds with no attributes through the two-argument constructor.
        this(context, null);
    }


    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        super.setText(spannableString, type);
    }

}
