/*
 * Sorts three regional stations parsed from JSON with ProvincialesNameAscComparator and checks the
 * resulting id order; one entry has no name field.
 */
package es.sytenex.playradio.Comparator;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import es.sytenex.playradio.ApiObject.Api.Provinciales;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProvincialesNameAscComparatorTest {

    @Test
    public void regionalStationsSortByNameWithMissingNamesFirst() {
        Provinciales[] parsed = new Gson().fromJson(
                "[{\"id\":\"3\",\"name\":\"Zaragoza\"},{\"id\":\"1\"},{\"id\":\"2\",\"name\":\"Almería\"}]",
                Provinciales[].class);
        List<Provinciales> list = new ArrayList<>(Arrays.asList(parsed));

        Collections.sort(list, new ProvincialesNameAscComparator());

        // Expected order is 1, 2, 3: the nameless entry (a null name after Gson parsing) comes
        // first, then Almería before Zaragoza.
        assertEquals(Arrays.asList("1", "2", "3"),
                Arrays.asList(list.get(0).getId(), list.get(1).getId(), list.get(2).getId()));
    }
}
