package com.a.a.a.e.codec;

import com.syderix.sdk.core.codec.util.ArrayPacker;

import uk.org.okapibarcode.backend.DataBarLimited;
import uk.org.okapibarcode.backend.HumanReadableLocation;

/**
 * GS1 DataBar Limited: the 42 element widths between the guards (left character, check character, right
 * character) for the 13 digits of an item number starting with 0 or 1, with the linkage flag of a composite
 * symbol when it is set.
 */
class ModuleEncoder {

    private ModuleEncoder() {
    }

    static int[] encode(int[] digits, boolean linked) {
        String row = new LimitedRow().encode(ArrayPacker.pack(digits), linked);
        int[] widths = new int[42];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = row.charAt(i + 3) - '0';
        }
        return widths;
    }

    private static class LimitedRow extends DataBarLimited {

        String encode(String digits, boolean linked) {
            setHumanReadableLocation(HumanReadableLocation.NONE);
            if (linked) {
                setLinkageFlag();
            }
            setContent(digits);
            return pattern[pattern.length - 1];
        }
    }
}
