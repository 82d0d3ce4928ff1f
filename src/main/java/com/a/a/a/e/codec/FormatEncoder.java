/*
 * Turns text into the symbol characters of a GS1 DataBar Expanded symbol, and those characters
 * into bar and space widths. decode expands parenthesised AIs through elementString, packs the
 * result as bits in numeric, alphanumeric and ISO modes, pads it, and cuts it into 12-bit values.
 * encode takes those values, computes the check character, and lays out character widths and
 * finder patterns. characterWidths turns one value into eight widths for data and check characters
 * alike.
 */
package com.a.a.a.e.codec;

/**
 * GS1 DataBar Expanded: the data characters of a text (decode) and the element widths of the symbol
 * (encode): the check character and the data characters, two to a finder pattern, the finders in the
 * sequence the number of pairs sets; character widths numbered as zxing's RSS reader reads them.
 */
class FormatEncoder {

    private static final int FNC1 = -1;
    private static final String ISO_SPECIALS = "!\"%&'()*+,-./:;<=>?_ ";
    private static final String FIXED_LENGTH_AIS = "00 01 02 03 04 11 12 13 14 15 16 17 18 19 20 31 32 33 34 35 36 41";

    private static final int[] GROUP_SUM = {0, 348, 1388, 2948, 3988};
    private static final int[] GROUP_T_EVEN = {4, 20, 52, 104, 204};
    private static final int[] WIDEST_ODD = {7, 5, 4, 3, 1};
    private static final int[][] FINDER_PATTERNS = {
        {1, 8, 4, 1, 1}, {3, 6, 4, 1, 1}, {3, 4, 6, 1, 1}, {3, 2, 8, 1, 1}, {2, 6, 5, 1, 1}, {2, 2, 9, 1, 1}};
    private static final int[][] FINDER_SEQUENCES = {
        {0, 0}, {0, 1, 1}, {0, 2, 1, 3}, {0, 4, 1, 3, 2}, {0, 4, 1, 3, 3, 5}, {0, 4, 1, 3, 4, 5, 5},
        {0, 0, 1, 1, 2, 2, 3, 3}, {0, 0, 1, 1, 2, 2, 3, 4, 4}, {0, 0, 1, 1, 2, 2, 3, 4, 5, 5},
        {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5}};


    /**
     * The data characters (12 bits each) of the text: element strings written "(AI)data" become the AI
     * and its data, with an FNC1 after each field whose AI is not of predefined length; then the general
     * purpose encodation (numeric, alphanumeric and ISO 646 modes) after the header (linkage 0, method
     * 00, symbol size field), padded.
     */
    static int[] decode(int[] tokens) {
        // The first five bits are the header; bits 3 and 4 stay 0 here and are set once the length
        // is known.
        StringBuilder bits = new StringBuilder("00000");
        int[] text = elementString(tokens);
        int mode = 0;
        for (int i = 0; i < text.length; ) {
            int c = text[i];
            // FNC1 counts as a digit with value 10, so a digit and an FNC1 can form a numeric
            // pair, but two FNC1s in a row cannot.
            boolean pair = i + 1 < text.length && numeric(c) && numeric(text[i + 1]) && !(c == FNC1 && text[i + 1] == FNC1);
            if (mode == 0) {
                if (pair) {
                    // Example: "12" packs as 11·1+2+8 = 21, written as the seven bits 0010101.
                    append(bits, 11 * digitValue(c) + digitValue(text[i + 1]) + 8, 7);
                    i += 2;
                    continue;
                }
                // With no pair available, 0000 latches to alphanumeric, and the same character is
                // read again in that mode.
                append(bits, 0, 4);
                mode = 1;
            } else if (pair) {
                // An upcoming numeric pair returns to numeric mode with 000; the pair itself is
                // packed on the next pass.
                append(bits, 0, 3);
                mode = 0;
            } else if (c == FNC1 || c >= '0' && c <= '9') {
                append(bits, c == FNC1 ? 15 : c - '0' + 5, 5);
                i++;
            } else if (mode == 1 && c >= 'A' && c <= 'Z') {
                append(bits, c - 'A' + 32, 6);
                i++;
            } else if (mode == 1 && "*,-./".indexOf(c) >= 0) {
                append(bits, "*,-./".indexOf(c) + 58, 6);
                i++;
            } else if (mode == 1) {
                // A character alphanumeric mode cannot hold latches to ISO with 00100 and is read
                // again there.
                append(bits, 4, 5);
                mode = 2;
            } else if (c >= 'A' && c <= 'Z') {
                append(bits, c - 'A' + 64, 7);
                i++;
            } else if (c >= 'a' && c <= 'z') {
                append(bits, c - 'a' + 90, 7);
                i++;
            } else {
                // A character that no branch accepts is skipped without writing bits.
                if (ISO_SPECIALS.indexOf(c) >= 0) {
                    append(bits, ISO_SPECIALS.indexOf(c) + 232, 8);
                }
                i++;
            }
        }
        if (mode == 0 && bits.length() % 12 != 0) {
            // Up to four zero bits move numeric mode toward the next 12-bit boundary.
            append(bits, 0, Math.min(4, 12 - bits.length() % 12));
        }
        // The repeating 00100 pattern is added until the length is a multiple of 12 and at least
        // 36. Example: the header plus one pair is 12 bits, padded by 24 to 36, which gives three
        // characters.
        for (int pad = 0; bits.length() % 12 != 0 || bits.length() < 36; pad++) {
            bits.append("00100".charAt(pad % 5));
        }
        int count = bits.length() / 12;
        // Bit 3 is the parity of the character count including the check character, and bit 4 is
        // set when that count exceeds 14. Three data characters give 4, so both bits stay 0.
        bits.setCharAt(3, (count + 1) % 2 == 0 ? '0' : '1');
        bits.setCharAt(4, count + 1 > 14 ? '1' : '0');
        int[] data = new int[count];
        for (int d = 0; d < count; d++) {
            data[d] = Integer.parseInt(bits.substring(12 * d, 12 * d + 12), 2);
        }
        return data;
    }

    private static int[] elementString(int[] tokens) {
        int[] text = new int[2 * tokens.length];
        int count = 0;
        boolean variable = false;
        for (int i = 0; i < tokens.length; i++) {
            int c = tokens[i];
            if (c == '(') {
                int close = i + 1;
                while (close < tokens.length && tokens[close] != ')') {
                    close++;
                }
                // An FNC1 ends the previous field only when the previous AI had a variable length.
                // Example: after (01) no FNC1 is added before the next AI, and after (10) one is.
                if (variable) {
                    text[count++] = FNC1;
                }
                StringBuilder ai = new StringBuilder();
                for (int k = i + 1; k < close; k++) {
                    text[count++] = tokens[k];
                    ai.append((char) tokens[k]);
                }
                // The AI's first two digits decide; an AI shorter than two characters counts as
                // variable.
                variable = ai.length() < 2 || FIXED_LENGTH_AIS.indexOf(ai.substring(0, 2)) < 0;
                i = close;
            } else if (c >= 0x1A0100 && c <= 0x1AFFFF) {
                text[count++] = FNC1;
            } else {
                text[count++] = c;
            }
        }
        return java.util.Arrays.copyOf(text, count);
    }

    private static boolean numeric(int c) {
        return c == FNC1 || c >= '0' && c <= '9';
    }

    private static int digitValue(int c) {
        return c == FNC1 ? 10 : c - '0';
    }

    private static void append(StringBuilder bits, int value, int length) {
        for (int b = length - 1; b >= 0; b--) {
            bits.append((value >> b & 1) == 1 ? '1' : '0');
        }
    }

    static int[] encode(int[] data) {
        // The count is one more than the data, for the check character. Characters sit two to a
        // finder, so the last pair may have only its left character. Example: three data values
        // give count 4 and 2 pairs.
        int count = data.length + 1;
        int pairs = (count + 1) / 2;
        // pairs - 2 indexes the ten rows, so pairs runs from 2 to 11, which is 2 to 21 data
        // values.
        int[] sequence = FINDER_SEQUENCES[pairs - 2];
        int[][] widths = new int[count][];
        for (int d = 0; d < data.length; d++) {
            widths[d + 1] = characterWidths(data[d]);
        }
        int checksum = 0;
        for (int p = 1; p < count; p++) {
            int pair = p / 2;
            // The row comes from the pair's finder value, whether the pair is even or odd, and
            // whether the character is left or right of its finder. The weights start at 3^(8·row)
            // and are each multiplied by 3 mod 211.
            int row = 4 * sequence[pair] + (pair % 2 == 0 ? 0 : 2) + (p % 2 == 0 ? 0 : 1) - 1;
            int weight = power3(8 * row);
            for (int k = 0; k < 8; k++) {
                checksum += weight * widths[p][k];
                weight = weight * 3 % 211;
            }
        }
        // Example: for count 4 the check value is the checksum mod 211, and each extra character
        // adds 211.
        widths[0] = characterWidths(211 * (count - 4) + checksum % 211);
        // Example: 4 characters in 2 pairs give 8·4 + 5·2 = 42 widths.
        int[] result = new int[8 * count + 5 * pairs];
        int at = 0;
        for (int pair = 0; pair < pairs; pair++) {
            at = put(result, at, widths[2 * pair], false);
            int[] finder = FINDER_PATTERNS[sequence[pair]];
            for (int e = 0; e < 5; e++) {
                // Odd pairs write their finder in reverse order.
                result[at++] = finder[pair % 2 == 0 ? e : 4 - e];
            }
            // Right-hand characters are written reversed, and a last pair without one ends after
            // its finder.
            if (2 * pair + 1 < count) {
                at = put(result, at, widths[2 * pair + 1], true);
            }
        }
        return result;
    }

    private static int put(int[] result, int at, int[] widths, boolean reversed) {
        for (int k = 0; k < 8; k++) {
            result[at++] = widths[reversed ? 7 - k : k];
        }
        return at;
    }

    private static int power3(int exponent) {
        int value = 1;
        for (int i = 0; i < exponent; i++) {
            value = value * 3 % 211;
        }
        return value;
    }

    static int[] characterWidths(int value) {
        // Example: 500 falls in group 1 (348 to 1387); 500 - 348 = 152 gives odd value 152/20 = 7
        // and even value 152%20 = 12.
        int group = value < 348 ? 0 : value < 1388 ? 1 : value < 2948 ? 2 : value < 3988 ? 3 : 4;
        int odd = (value - GROUP_SUM[group]) / GROUP_T_EVEN[group];
        int even = (value - GROUP_SUM[group]) % GROUP_T_EVEN[group];
        int[] oddWidths = SegmentEncoder.rssWidths(odd, 12 - 2 * group, 4, WIDEST_ODD[group], true);
        int[] evenWidths = SegmentEncoder.rssWidths(even, 5 + 2 * group, 4, 9 - WIDEST_ODD[group], false);
        int[] widths = new int[8];
        // Odd-set widths fill the even positions and even-set widths fill the odd ones,
        // alternating.
        for (int k = 0; k < 4; k++) {
            widths[2 * k] = oddWidths[k];
            widths[2 * k + 1] = evenWidths[k];
        }
        return widths;
    }
}
