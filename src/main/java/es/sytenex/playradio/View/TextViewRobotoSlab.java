/*
 * TextView that applies the typeface loaded from the robotoSlab_bold.ttf asset to each instance.
 */
package es.sytenex.playradio.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewRobotoSlab extends AppCompatTextView {

    private Typeface mTypeFace;

    public TextViewRobotoSlab(Context context) {
        super(context);
        init(context);
    }

    public TextViewRobotoSlab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        // In the layout editor preview the asset is not loaded and the default typeface stays.
        if (!isInEditMode()) {
            //Cargo la fuente solo si aún no se ha cargado
            if (mTypeFace == null) {
                mTypeFace = Typeface.createFromAsset(context.getAssets(), "robotoSlab_bold.ttf");
            }
            //Modifico la fuente.
            this.setTypeface(mTypeFace);
        }
    }


}
