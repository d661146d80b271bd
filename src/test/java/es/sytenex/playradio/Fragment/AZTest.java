/*
 * Tests the A–Z programme list: letter buttons filter the grid by title initial, and a wheel in
 * the selector sheet switches the channel. letter finds a letter view by its text. shown lays out
 * the whole grid and joins the images' content descriptions, since the grid shows no titles. The
 * single test checks the count and titles after each filter step.
 */
package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Programmes A–Z, by channel or category from the selector sheet, filtered by letter. */
@RunWith(RobolectricTestRunner.class)
public class AZTest {

    /**
     * Walks mLetterContainer's children, each cast to TextView, comparing text case-insensitively
     * so "l" matches "L"; a missing letter fails the test instead of returning null.
     */
    private static View letter(AZFragment az, String text) {
        for (int i = 0; i < az.mLetterContainer.getChildCount(); i++) {
            View v = az.mLetterContainer.getChildAt(i);
            if (((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
        }
        throw new AssertionError("no letter " + text);
    }

    /** What the shown programme images read out (the A–Z grid shows images only). */
    private static String shown(RecyclerView r) {
        // Everything is laid out first so that rows beyond the screen are created and collected;
        // each description is followed by '|', giving for example "A|B|".
        MainScreen.layoutAll(r, 20000);
        StringBuilder out = new StringBuilder();
        for (View v : MainScreen.find(r, v -> v.getContentDescription() != null)) out.append(v.getContentDescription()).append('|');
        return out.toString();
    }

    @Test
    public void letterAndChannelSelectorFilterTheList() {
        MainActivity_ main = MainScreen.open();
        main.goAZFragment("Programas A-Z");
        AZFragment az = MainScreen.top(main, AZFragment.class);
        // Waiting for a non-empty grid first means the count of four checked next comes from the
        // loaded default channel.
        TestHost.settleUntil(() -> MainScreen.count(az.mRecycler) > 0, 10000);
        assertEquals("Radio Nacional", az.mChannelsText.getText().toString());
        assertEquals(4, MainScreen.count(az.mRecycler));

        // letters filter by the first character of the title, case-insensitive
        letter(az, "l").performClick();
        TestHost.settle(300);
        assertEquals(2, MainScreen.count(az.mRecycler));
        // The first argument is the failure message, so a failed check prints the descriptions
        // actually shown.
        assertTrue(shown(az.mRecycler), shown(az.mRecycler).contains("La radio por dentro") && shown(az.mRecycler).contains("Las mañanas de la radio"));
        letter(az, "j").performClick();
        TestHost.settle(300);
        assertEquals(View.VISIBLE, az.mNoResult.getVisibility());
        // The all letter comes from a string resource and clears the filter, bringing back all
        // four programmes.
        letter(az, main.getString(R.string.all_masc)).performClick();
        TestHost.settle(300);
        assertEquals(4, MainScreen.count(az.mRecycler));

        // the selector sheet: pick another channel
        az.mChannelsContainer.performClick();
        TestHost.settle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.az_fragment_selector_include).getVisibility());
        ((WheelPicker) main.findViewById(R.id.az_selector_wheel_picker)).setSelectedItemPosition(2);
        main.findViewById(R.id.az_selector_accept).performClick();
        // the name shows at once; the channel's programmes come from a background call
        TestHost.settleUntil(() -> "Radio 3".contentEquals(az.mChannelsText.getText()) && MainScreen.count(az.mRecycler) == 3, 10000);
        TestHost.settle(1000);
        assertEquals(View.GONE, main.findViewById(R.id.az_fragment_selector_include).getVisibility());
        assertEquals(3, MainScreen.count(az.mRecycler));
        assertTrue(shown(az.mRecycler), shown(az.mRecycler).contains("Jazz de madrugada"));
    }
}
