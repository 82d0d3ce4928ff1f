package com.a.a.a.e.codec;

/**
 * The five rows of GS1 DataBar Stacked Omnidirectional as modules (1 dark, 0 light), 50 each: the upper
 * row (guard, first character, left finder, second character, guard, from a space), three separator rows,
 * and the lower row (guard, fourth character, right finder, third character, guard, from a bar). The
 * separators outside the guards are light; the first and last are the complement of the row they touch,
 * alternating instead over the light modules of its finder; the middle one alternates.
 */
class PatternBuilder {

    private PatternBuilder() {
    }

    static void fillPatternsWithMask(int[][] rows, int[] widths) {
        int[] upper = new int[25];
        int[] lower = new int[25];
        upper[0] = 1;
        upper[1] = 1;
        lower[0] = 1;
        lower[1] = 1;
        System.arraycopy(widths, 0, upper, 2, 21);
        System.arraycopy(widths, 21, lower, 2, 21);
        upper[23] = 1;
        upper[24] = 1;
        lower[23] = 1;
        lower[24] = 1;
        fill(rows[0], upper, 0);
        fill(rows[4], lower, 1);
        separator(rows[1], rows[0], 18, 30);
        for (int i = 5; i < 46; i += 2) {
            rows[2][i] = 1;
        }
        separator(rows[3], rows[4], 19, 32);
    }

    private static void fill(int[] row, int[] elements, int firstDark) {
        int at = 0;
        for (int e = 0; e < elements.length; e++) {
            for (int m = 0; m < elements[e]; m++) {
                row[at++] = (e + firstDark) % 2;
            }
        }
    }

    private static void separator(int[] separator, int[] row, int finderStart, int finderEnd) {
        for (int i = 4; i < 46; i++) {
            separator[i] = 1 - row[i];
        }
        int next = 1;
        for (int i = finderStart; i < finderEnd; i++) {
            if (row[i] == 0) {
                separator[i] = next;
                next = 1 - next;
            } else {
                separator[i] = 0;
                next = 1;
            }
        }
    }
}
