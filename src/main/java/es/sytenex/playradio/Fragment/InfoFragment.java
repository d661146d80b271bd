/*
 * Shows a title from the arguments and a version line. The line is built from a string resource
 * filled with version name, version code and the tail of the Firebase application id. The back
 * action is delegated to the hosting activity.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.R;

public class InfoFragment extends BaseFragment {
    public TextView mTitle;
    public TextView mVersion;
    public String argTitle;

    private Context mContext;

    /**
     * Needs mTitle and mVersion bound before it runs; it also saves the context that clickBack
     * later uses.
     */
    public void afterViews() {
        mContext = getContext();
        mTitle.setText(argTitle);
        // Version name, version code and the last four characters of the Firebase application id
        mVersion.setText(getString(R.string.config_version_compose, "2.4.1", String.valueOf(80),
                FirebaseApp.getInstance()!=null&&FirebaseApp.getInstance().getOptions()!=null&&FirebaseApp.getInstance().getOptions().getApplicationId()!=null?
                        FirebaseApp.getInstance().getOptions().getApplicationId().substring((FirebaseApp.getInstance().getOptions().getApplicationId().length())-4):""));
    }

    /**
     * Casts the context saved in afterViews, so it works only when the fragment is hosted by
     * MainActivity and afterViews has already run.
     */
    public void clickBack() {
        ((MainActivity) mContext).onBackPressed();
    }
}
