package com.a.a.a.e.codec;

import com.google.zxing.oned.rss.RSSUtils;

/**
 * GS1 DataBar Omnidirectional: the 42 element widths between the guards for a 14-digit value (a linkage
 * digit, 0 or 1, and the 13 digits of the item number): four data characters from the value in base
 * 4537077 and 1597, each written as four odd and four even widths of its group, and the two finder
 * patterns chosen by the checksum of all widths.
 */
class SegmentEncoder {

    private static final int[] GROUP_SUM = {0, 161, 961, 2015, 2715, 0, 336, 1036, 1516};
    private static final int[] GROUP_T = {1, 10, 34, 70, 126, 4, 20, 48, 81};
    private static final int[] MODULES_ODD = {12, 10, 8, 6, 4, 5, 7, 9, 11};
    private static final int[] MODULES_EVEN = {4, 6, 8, 10, 12, 10, 8, 6, 4};
    private static final int[] WIDEST_ODD = {8, 6, 4, 3, 1, 2, 4, 6, 8};
    private static final int[] WIDEST_EVEN = {1, 3, 5, 6, 8, 7, 5, 3, 1};
    private static final int[] FINDER_PATTERN = {
        3, 8, 2, 1, 1, 3, 5, 5, 1, 1, 3, 3, 7, 1, 1, 3, 1, 9, 1, 1, 2, 7, 4, 1, 1,
        2, 5, 6, 1, 1, 2, 3, 8, 1, 1, 1, 5, 7, 1, 1, 1, 3, 9, 1, 1};

    private SegmentEncoder() {
    }

    static int[] encode(int[] digits) {
        long value = 0;
        for (int digit : digits) {
            value = value * 10 + (digit - '0');
        }
        long left = value / 4537077;
        long right = value % 4537077;
        int[] characters = {(int) (left / 1597), (int) (left % 1597), (int) (right / 1597), (int) (right % 1597)};
        int[][] widths = new int[4][8];
        for (int i = 0; i < 4; i++) {
            int c = characters[i];
            int group;
            int odd;
            int even;
            if (i % 2 == 0) {
                group = c <= 160 ? 0 : c <= 960 ? 1 : c <= 2014 ? 2 : c <= 2714 ? 3 : 4;
                odd = (c - GROUP_SUM[group]) / GROUP_T[group];
                even = (c - GROUP_SUM[group]) % GROUP_T[group];
            } else {
                group = c <= 335 ? 5 : c <= 1035 ? 6 : c <= 1515 ? 7 : 8;
                even = (c - GROUP_SUM[group]) / GROUP_T[group];
                odd = (c - GROUP_SUM[group]) % GROUP_T[group];
            }
            boolean outside = i % 2 == 0;
            int[] oddWidths = rssWidths(odd, MODULES_ODD[group], 4, WIDEST_ODD[group], !outside);
            int[] evenWidths = rssWidths(even, MODULES_EVEN[group], 4, WIDEST_EVEN[group], outside);
            for (int e = 0; e < 4; e++) {
                widths[i][2 * e] = oddWidths[e];
                widths[i][2 * e + 1] = evenWidths[e];
            }
        }
        // element e of character i weighs 3^e * 4^i, modulo 79
        int checksum = 0;
        int weight = 1;
        for (int i = 0; i < 4; i++) {
            int elementWeight = weight;
            for (int e = 0; e < 8; e++) {
                checksum += elementWeight * widths[i][e];
                elementWeight = elementWeight * 3 % 79;
            }
            weight = weight * 4 % 79;
        }
        checksum %= 79;
        if (checksum >= 8) {
            checksum++;
        }
        if (checksum >= 72) {
            checksum++;
        }
        int leftFinder = checksum / 9;
        int rightFinder = checksum % 9;
        int[] result = new int[42];
        for (int e = 0; e < 8; e++) {
            result[e] = widths[0][e];
            result[e + 13] = widths[1][7 - e];
            result[e + 21] = widths[3][e];
            result[e + 34] = widths[2][7 - e];
        }
        for (int e = 0; e < 5; e++) {
            result[e + 8] = FINDER_PATTERN[e + 5 * leftFinder];
            result[e + 29] = FINDER_PATTERN[4 - e + 5 * rightFinder];
        }
        return result;
    }

    /**
     * The widths of the elements of one parity of a character: the combination of "elements" widths
     * adding up to n modules, none wider than maxWidth (with noNarrow, one of them one module wide),
     * that zxing's RSS numbering gives the number val.
     */
    static int[] rssWidths(int val, int n, int elements, int maxWidth, boolean noNarrow) {
        int[] widths = new int[elements];
        return find(widths, 0, n, val, maxWidth, noNarrow) ? widths : null;
    }

    private static boolean find(int[] widths, int at, int left, int val, int maxWidth, boolean noNarrow) {
        if (at == widths.length - 1) {
            if (left < 1 || left > maxWidth) {
                return false;
            }
            widths[at] = left;
            boolean narrow = false;
            for (int width : widths) {
                narrow |= width == 1;
            }
            return (!noNarrow || narrow) && RSSUtils.getRSSvalue(widths, maxWidth, noNarrow) == val;
        }
        for (int width = 1; width <= maxWidth && width < left; width++) {
            widths[at] = width;
            if (find(widths, at + 1, left - width, val, maxWidth, noNarrow)) {
                return true;
            }
        }
        return false;
    }
}
