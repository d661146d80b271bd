/*
 * Banner with a text, a logo and a close button: setData shows it with the given text, a tap on
 * the root opens a screen set through showScreenSet, and close hides it.
 */
package es.sytenex.playradio.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.sytenex.playradio.Util.GigyaUtils;

public class LoginBannerView extends RelativeLayout {


    public View mRoot;
    public ImageView mLogo;
    public ImageView mClose;
    public TextView mText;

    private Context mContext;


    public LoginBannerView(Context context) {
        super(context);
        mContext = context;
    }

    public LoginBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LoginBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * mText must already be bound; the banner becomes visible only here.
     */
    public void setData(String text) {
        mText.setText(text);
        setVisibility(View.VISIBLE);
    }

    public void clickRoot() {
        // The completion callback is empty, so nothing runs when it reports back.
        GigyaUtils.showScreenSet(mContext, "RTVE-RegistrationLogin-mobilePlay", null, () -> { });
    }

    public void clickClose() {
        // GONE also releases the banner's layout space.
        setVisibility(View.GONE);
    }

}
