/*
 * Encodes 0–9 and A–Z as a linear symbol in which each character is four elements, framed by a
 * one-element start pattern and a one-element stop pattern. decodeData appends a check character
 * computed from each character's row and column in the 6×6 CHARSET table. buildSegments turns the
 * characters into one Settings2 per element through encodePattern. The static toggled flag is
 * shared by all instances: decodeData may invert it, and encodePattern, decodeData and
 * buildSegments read it on entry as their guard.
 */
package com.syderix.sdk.core.codec.postal;

import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

public class AlphanumericLinearWriter extends BarcodeReader {
    private static int WIDTH_1 = 1;
    private static int WIDTH_2 = 2;
    private static int WIDTH_3 = 3;
    private static int WIDTH_4 = 4;
    private static int narrowWidth = 1;
    private static int patternElements = 4;
    /**
     * Read as a 6×6 table, row by row; the check character is found at (row − 1)·6 + column − 1.
     */
    private static char[] CHARSET = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    private static int[] START_PATTERN = new int[] {WIDTH_2};
    private static int[] STOP_PATTERN = new int[] {WIDTH_4};
    /**
     * One four-element pattern per CHARSET entry, in the same order, so a digit indexes by its
     * value and a letter by its alphabet position plus 10.
     */
    private static int[][] CHAR_PATTERNS = new int[][] {
        new int[] {WIDTH_1, WIDTH_1, WIDTH_4, WIDTH_4},
        new int[] {WIDTH_1, WIDTH_3, WIDTH_2, WIDTH_4},
        new int[] {WIDTH_1, WIDTH_3, WIDTH_4, WIDTH_2},
        new int[] {WIDTH_3, WIDTH_1, WIDTH_2, WIDTH_4},
        new int[] {WIDTH_3, WIDTH_1, WIDTH_4, WIDTH_2},
        new int[] {WIDTH_3, WIDTH_3, WIDTH_2, WIDTH_2},
        new int[] {WIDTH_1, WIDTH_2, WIDTH_3, WIDTH_4},
        new int[] {WIDTH_1, WIDTH_4, WIDTH_1, WIDTH_4},
        new int[] {WIDTH_1, WIDTH_4, WIDTH_3, WIDTH_2},
        new int[] {WIDTH_3, WIDTH_2, WIDTH_1, WIDTH_4},
        new int[] {WIDTH_3, WIDTH_2, WIDTH_3, WIDTH_2},
        new int[] {WIDTH_3, WIDTH_4, WIDTH_1, WIDTH_2},
        new int[] {WIDTH_1, WIDTH_2, WIDTH_4, WIDTH_3},
        new int[] {WIDTH_1, WIDTH_4, WIDTH_2, WIDTH_3},
        new int[] {WIDTH_1, WIDTH_4, WIDTH_4, WIDTH_1},
        new int[] {WIDTH_3, WIDTH_2, WIDTH_2, WIDTH_3},
        new int[] {WIDTH_3, WIDTH_2, WIDTH_4, WIDTH_1},
        new int[] {WIDTH_3, WIDTH_4, WIDTH_2, WIDTH_1},
        new int[] {WIDTH_2, WIDTH_1, WIDTH_3, WIDTH_4},
        new int[] {WIDTH_2, WIDTH_3, WIDTH_1, WIDTH_4},
        new int[] {WIDTH_2, WIDTH_3, WIDTH_3, WIDTH_2},
        new int[] {WIDTH_4, WIDTH_1, WIDTH_1, WIDTH_4},
        new int[] {WIDTH_4, WIDTH_1, WIDTH_3, WIDTH_2},
        new int[] {WIDTH_4, WIDTH_3, WIDTH_1, WIDTH_2},
        new int[] {WIDTH_2, WIDTH_1, WIDTH_4, WIDTH_3},
        new int[] {WIDTH_2, WIDTH_3, WIDTH_2, WIDTH_3},
        new int[] {WIDTH_2, WIDTH_3, WIDTH_4, WIDTH_1},
        new int[] {WIDTH_4, WIDTH_1, WIDTH_2, WIDTH_3},
        new int[] {WIDTH_4, WIDTH_1, WIDTH_4, WIDTH_1},
        new int[] {WIDTH_4, WIDTH_3, WIDTH_2, WIDTH_1},
        new int[] {WIDTH_2, WIDTH_2, WIDTH_3, WIDTH_3},
        new int[] {WIDTH_2, WIDTH_4, WIDTH_1, WIDTH_3},
        new int[] {WIDTH_2, WIDTH_4, WIDTH_3, WIDTH_1},
        new int[] {WIDTH_4, WIDTH_2, WIDTH_1, WIDTH_3},
        new int[] {WIDTH_4, WIDTH_2, WIDTH_3, WIDTH_1},
        new int[] {WIDTH_4, WIDTH_4, WIDTH_1, WIDTH_1}
    };
    public static boolean toggled;

    public AlphanumericLinearWriter() {
        this.orientation = 39;
        this.xOffset = 7.4F;
        this.scale = 1.24F;
        this.gain = 0.333333F;
        this.leftMargin = 0.666666F;
        this.rightMargin = 0.666666F;
        this.startMode = MODE_AUTO;
        this.leadingMode = MODE_ON;
        this.trailingMode = MODE_ON;
        this.endMode = MODE_ON;
        this.leadingValue = 2;
        this.trailingValue = 0;
    }

    /**
     * Start and stop add two elements and each character adds four, so three characters need 14
     * segments.
     */
    private int symbolWidth(int[] data) {
        return START_PATTERN.length + STOP_PATTERN.length + data.length * patternElements;
    }

    /**
     * Fills one Settings2 per pattern element starting at index and returns the index after the
     * last one filled. The element value picks the setter: WIDTH_4 calls setMode(1), WIDTH_2
     * setHeightMode(leftMargin), WIDTH_3 setFillMode(rightMargin) and WIDTH_1 setWidthMode(gain).
     * When last is true, the final element is disabled.
     */
    private int encodePattern(Settings2[] segments, int index, int[] pattern, boolean last) {
        boolean guard = toggled;
        for (int pos = 0; pos < pattern.length; pos++) {
            segments[index].setVariant(0);
            element: {
                if (pattern[pos] == WIDTH_4) {
                    segments[index].setMode(1);
                    if (!guard) break element;
                }
                if (pattern[pos] == WIDTH_2) {
                    segments[index].setHeightMode(this.leftMargin);
                    if (!guard) break element;
                }
                if (pattern[pos] == WIDTH_3) {
                    segments[index].setFillMode(this.rightMargin);
                    if (guard) segments[index].setWidthMode(this.gain);
                } else {
                    segments[index].setWidthMode(this.gain);
                }
            }
            segments[index].setScaleX(narrowWidth);
            segments[index].setEnabled((pos < pattern.length - 1 || !last));
            index++;
            if (guard) break;
        }
        return index;
    }

    @Override
    protected boolean isValidChar(int ch) {
        // Accepts exactly the characters listed in CHARSET.
        return ((ch >= 48 && ch <= 57) || (ch >= 65 && ch <= 90));
    }

    @Override
    public final int[] encodeData(int[] data) {
        return TextTokenizer.stripControl(data);
    }

    @Override
    public Symbol2[] buildSymbols(int[] data, boolean flag) {
        // Returns a single Symbol2 holding the packed data and the inherited padding.
        Symbol2[] symbols = { new Symbol2() };
        symbols[0].content = ArrayPacker.pack(data);
        symbols[0].padding = this.padding;
        return symbols;
    }

    // Appends the check character taken from the row and column sums modulo 6.
    @Override
    public final int[] decodeData(int[] data) {
        // For A1, A sits at index 10 and gives column 5 and row 2, while 1 gives column 2 and row
        // 1. The sums 7 and 3 reduce to column 1 and row 3, which selects index 12, so A1C is
        // returned.
        boolean guard = toggled;
        int columnSum = 0;
        int rowSum = 0;
        for (int pos = 0, length = data.length; pos < length; pos++) {
            int ch = data[data.length - 1 - pos];
            character: {
                if (ch >= 48 && ch <= 57) {
                    // (index + 1) % 6 is the 1-based column with 6 wrapped to 0, and index / 6 + 1
                    // is the 1-based row; for letters, index is the alphabet position plus 10.
                    columnSum += (ch - 48 + 1) % 6;
                    rowSum += (ch - 48) / 6 + 1;
                    if (!guard) break character;
                }
                if (ch >= 65 && ch <= 90) {
                    columnSum += (ch - 65 + 11) % 6;
                    rowSum += (ch - 65 + 10) / 6 + 1;
                }
            }
            if (guard) break;
        }
        int column = columnSum % 6;
        int row = rowSum % 6;
        // A sum divisible by 6 stands for the sixth row or column, not for 0.
        if (column == 0) column = 6;
        if (row == 0) row = 6;
        int[] result = new int[data.length + 1];
        result[data.length] = CHARSET[(row - 1) * 6 + column - 1];
        System.arraycopy(data, 0, result, 0, data.length);
        // Inverts the shared toggled flag when BarcodeReader.instanceTotal is nonzero; later calls
        // on any instance read the new value as their guard.
        if (BarcodeReader.instanceTotal != 0) {
            toggled = !guard;
        }
        return result;
    }

    @Override
    public int[] readData(TextTokenizer tokenizer) {
        return tokenizer.getTokens(true);
    }

    @Override
    public Settings2[] buildSegments(int[] data) {
        boolean guard = toggled;
        Settings2[] segments = new Settings2[symbolWidth(data) + 0];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new Settings2();
            if (guard)
                break;
        }
        int index = encodePattern(segments, 0, START_PATTERN, false);
        for (int pos = 0; pos < data.length; pos++) {
            character: {
                // A character outside 0–9 and A–Z adds no segments, so the stop pattern moves
                // forward and the trailing Settings2 entries keep their defaults.
                if (data[pos] >= 48 && data[pos] <= 57) {
                    int m = data[pos] - 48;
                    index = encodePattern(segments, index, CHAR_PATTERNS[m], false);
                    if (!guard)
                        break character;
                }
                if (data[pos] >= 65 && data[pos] <= 90) {
                    int m = data[pos] - 65 + 10;
                    index = encodePattern(segments, index, CHAR_PATTERNS[m], false);
                }
            }
            if (guard) break;
        }
        // Passing true disables the stop element.
        encodePattern(segments, index, STOP_PATTERN, true);
        return segments;
    }
}
