// Stand-in for the cast helper's expanded controls screen (not served). The cast options name it
// as the screen a cast notification opens; the stand-in device has no remote controls to show.
package pl.droidsonroids.casty;

import android.app.Activity;

public class ExpandedControlsActivity extends Activity {
}
