/*
 * Drives the app from a launcher intent through the activities it opens, at most twelve, until the
 * main screen shows its home rows, printing each screen's name and saving a PNG of it under
 * target/screens. Each pass waits until the current activity starts another, shows an alert dialog
 * or finishes, then plays the user's part: accepting the dialog, closing the tutorial or
 * continuing from the station picker. The intent that activity started is then built into the next
 * activity. On the main screen it waits for the recycler's rows, taps away the cast intro if one
 * covers them, and prints the row count and the visible texts.
 */
package es.sytenex.playradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.LiveRadioSelectActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.SplashActivity_;
import es.sytenex.playradio.Activity.TutorialActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as the launcher does and follows it to the main screen (not a test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start {

    /**
     * It asserts nothing: the run fails only if a step throws.
     */
    @Test
    public void start() throws Exception {
        // Called before any activity is built, as Launch.splash does, so the server is in place
        // when the splash starts.
        TestHost.server();
        // the host's part: frames come at the display's pace, so endless animations (the cast intro) don't spin the looper
        ShadowChoreographer.setPaused(true);
        // ACTION_MAIN with CATEGORY_LAUNCHER gives the splash the same intent a launcher tap
        // would.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity_.class);
        // setup() takes the splash through create, start and resume until it is visible, so its
        // startup work begins at once.
        Activity activity = Robolectric.buildActivity(SplashActivity_.class, launcher).setup().get();
        // The counter both bounds the walk and numbers the screenshots; one pass can move it by
        // two when the cast intro adds a second shot.
        for (int step = 0; step < 12 && activity != null; step++) {
            // An effectively final copy, so the wait lambdas below can capture it.
            Activity current = activity;
            if (current instanceof MainActivity) {
                // the main screen: wait for the home rows the server's structure gives
                TestHost.settleUntil(() -> homeRows(current) > 0, 30000);
                // Extra time so images and later content are drawn before the screenshot.
                TestHost.settle(3000);
                shot(current, step);
                View intro = overlay(current.getWindow().getDecorView());
                if (intro != null) {
                    // the user's part: tap away the cast intro that covers the home rows on the first start
                    System.out.println("cast intro: tap outside it");
                    long now = android.os.SystemClock.uptimeMillis();
                    float x = intro.getWidth() / 2f, y = intro.getHeight() - 20f;
                    // A DOWN and an UP 50 ms later at the same point make a tap, dispatched
                    // straight to the overlay view rather than through the window.
                    intro.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                    intro.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                    TestHost.settle(3000);
                    // The pre-increment gives the second shot its own file name: if the main
                    // screen was reached at step 3, this one is saved as 4-<activity>.png.
                    shot(current, ++step);
                }
                System.out.println("home rows: " + homeRows(current) + " " + texts(current.getWindow().getDecorView(), new StringBuilder()));
                break;
            }
            // Any of three outcomes ends the wait: a queued activity start, a showing alert
            // dialog, or the activity finishing.
            TestHost.settleUntil(() -> Shadows.shadowOf(current).peekNextStartedActivity() != null || dialog() != null || current.isFinishing(), 30000);
            // Lets layout and drawing finish before the screenshot.
            TestHost.settle(500);
            shot(current, step);
            Dialog dialog = dialog();
            if (dialog != null) {
                // the user's part: accept the consent banner
                System.out.println("dialog: accept");
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Waits for the start that follows the accepted banner. It is only peeked, so the
                // wait below returns at once when it is already queued.
                TestHost.settleUntil(() -> Shadows.shadowOf(current).peekNextStartedActivity() != null, 30000);
            } else if (current instanceof TutorialActivity) {
                System.out.println("tutorial: close");
                current.findViewById(R.id.closeClickArea).performClick();
            } else if (current instanceof LiveRadioSelectActivity) {
                System.out.println("station: continue with the one selected");
                current.findViewById(R.id.continue_txt).performClick();
            }
            // Up to 10 s for the start that the user's action causes.
            TestHost.settleUntil(() -> Shadows.shadowOf(current).peekNextStartedActivity() != null, 10000);
            // getNextStartedActivity takes the intent off the queue, unlike the peeks used in the
            // waits.
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            // Nothing started: the walk stops on the current screen without reaching the main
            // screen.
            if (next == null) break;
            System.out.println("-> " + next.getComponent().getShortClassName());
            // The class comes from the intent's component, so the exact activity class the app
            // asked for is built with the app's own intent and extras.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /**
     * Only a showing AlertDialog counts, so the cast to AlertDialog when accepting the banner
     * holds. A dismissed dialog or another Dialog type gives null.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? dialog : null;
    }

    /** The cast intro overlay (a view of the cast library laid over the window), or null. */
    private static View overlay(View view) {
        // Both INVISIBLE and GONE prune the whole subtree.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matched by the class's package prefix; the search is depth-first and returns the first
        // match.
        if (view.getClass().getName().startsWith("com.google.android.gms.cast.framework.internal.featurehighlight")) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = overlay(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * 0 while the recycler is absent or has no adapter yet.
     */
    private static int homeRows(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        return recycler != null && recycler.getAdapter() != null ? recycler.getAdapter().getItemCount() : 0;
    }

    /**
     * Collects each visible, non-empty TextView as "[text] " in tree order, e.g. "[Directos]
     * [Podcasts] ".
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append('[').append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static void shot(Activity activity, int step) throws Exception {
        View root = activity.getWindow().getDecorView();
        String fragment = "";
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) fragment += " " + f.getClass().getSimpleName();
        }
        System.out.println("screen " + step + ": " + activity.getClass().getSimpleName() + fragment);
        // A width of 0 means the window is not laid out yet. No image is saved, though the screen
        // line above is still printed.
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so it lands under the working directory; mkdirs does nothing when the
        // folder exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        // A later shot with the same step number and activity class overwrites the file.
        try (FileOutputStream out = new FileOutputStream(new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
