/*
 * Orders Provinciales by name with String.compareTo, which compares character codes and is
 * case-sensitive, so uppercase "B" sorts before lowercase "a"; a null object compares equal.
 */
package es.sytenex.playradio.Comparator;

import es.sytenex.playradio.ApiObject.Api.Provinciales;

import java.util.Comparator;

public class ProvincialesNameAscComparator implements Comparator<Provinciales> {
    @Override
    public int compare(Provinciales p1, Provinciales p2) {
        try {
            // These defaults keep a null name away from compareTo; it counts as empty and sorts
            // before every non-empty name.
            String name1 = "";
            String name2 = "";
            if (p1.getName() != null) {
                name1 = p1.getName();
            }
            if (p2.getName() != null) {
                name2 = p2.getName();
            }
            return name1.compareTo(name2);
        } catch (Exception e) {
            return 0;
        }
    }
}
