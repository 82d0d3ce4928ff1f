/*
 * Static collection helpers. One reports whether two region collections share any equal element;
 * the other two return the elements of their second argument that are absent from the first.
 */
package co.elsavia.estimote;

import co.elsavia.core.model.RVBeaconRegion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CoreUtils {
    public static boolean containsAnySameRegions(Set<RVBeaconRegion> set1, List<RVBeaconRegion> set2) {
        boolean foundAnySameRegions = false;
        // Relies on RVBeaconRegion equality. The break leaves only the inner loop, so scanning
        // continues, but the flag stays true once set.
        for (RVBeaconRegion one : set1) {
            for (RVBeaconRegion two : set2) {
                if (one.equals(two)) {
                    foundAnySameRegions = true;
                    break;
                }
            }
        }
        return foundAnySameRegions;
    }

    public static List subtractList(List<?> set1, List<?> set2) {
        // Mind the order: the result is set2 minus set1, e.g. set1 [a] and set2 [a, b] give [b].
        // removeAll drops every copy of a matched element, and both inputs are left unchanged
        // because the work happens on a copy.
        List subtractionSet = new ArrayList(set2);
        subtractionSet.removeAll(set1);
        return subtractionSet;
    }

    public static Set subtractSet(Set<?> set1, Set<?> set2) {
        // Same order as subtractList, set2 minus set1, built on a HashSet copy, so the result
        // keeps no element order.
        Set subtractionSet = new HashSet(set2);
        subtractionSet.removeAll(set1);
        return subtractionSet;
    }
}
