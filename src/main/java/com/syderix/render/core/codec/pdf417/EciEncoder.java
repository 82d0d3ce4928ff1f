package com.syderix.render.core.codec.pdf417;

/**
 * The codewords of an ECI (Extended Channel Interpretation) number in PDF417: 927 and the number below
 * 900, 926 and two codewords below 810900, 925 and the rest above.
 */
final class EciEncoder {

    private EciEncoder() {
    }

    static int[] encode(int eci) {
        if (eci < 900) {
            return new int[] {927, eci};
        }
        if (eci < 810900) {
            return new int[] {926, eci / 900 - 1, eci % 900};
        }
        return new int[] {925, eci - 810900};
    }
}
