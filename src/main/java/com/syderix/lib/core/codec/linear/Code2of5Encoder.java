/*
 * Turns digits into standard 2 of 5 segments: encodeData and readData prepare the digits;
 * buildSymbols gives the text, adding the check digit from decodeData when both complete and
 * reverse are set; buildSegments expands the digits into alternating bar and space widths between
 * fixed start and stop bar patterns. Widths are in narrow units, a wide bar being three.
 */
package com.syderix.lib.core.codec.linear;

import com.a.a.a.codec.BarcodeReader;
import com.a.a.a.tags.TextTokenizer;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.syderix.sdk.core.codec.util.ArrayPacker;

/**
 * Standard (industrial) 2 of 5: each digit is five bars, two of them wide, with narrow spaces between all
 * bars; start and stop patterns of bars; an optional modulo 10 check digit (weights 3 and 1).
 */
public class Code2of5Encoder extends BarcodeReader {

    private static final int NARROW = 1;
    private static final int WIDE = 3;

    private static final int[] START_BARS = {WIDE, WIDE, NARROW};
    private static final int[] STOP_BARS = {WIDE, NARROW, WIDE};

    /**
     * Row d holds the five bar widths of digit d, and each row has exactly two WIDE entries.
     */
    private static final int[][] DIGIT_BARS = {
        {NARROW, NARROW, WIDE, WIDE, NARROW},
        {WIDE, NARROW, NARROW, NARROW, WIDE},
        {NARROW, WIDE, NARROW, NARROW, WIDE},
        {WIDE, WIDE, NARROW, NARROW, NARROW},
        {NARROW, NARROW, WIDE, NARROW, WIDE},
        {WIDE, NARROW, WIDE, NARROW, NARROW},
        {NARROW, WIDE, WIDE, NARROW, NARROW},
        {NARROW, NARROW, NARROW, WIDE, WIDE},
        {WIDE, NARROW, NARROW, WIDE, NARROW},
        {NARROW, WIDE, NARROW, WIDE, NARROW}
    };

    public Code2of5Encoder() {
        this.orientation = 49;
        this.startMode = MODE_ON;
        this.leadingMode = MODE_ON;
        this.trailingMode = MODE_ON;
        this.endMode = MODE_ON;
        this.leadingValue = 2;
        this.trailingValue = 0;
    }

    @Override
    protected boolean isValidChar(int c) {
        return c >= '0' && c <= '9';
    }

    @Override
    public int[] encodeData(int[] data) {
        return TextTokenizer.stripControl(data);
    }

    @Override
    public Symbol2[] buildSymbols(int[] data, boolean complete) {
        if (complete && reverse) {
            data = decodeData(data);
        }
        Symbol2[] symbols = {new Symbol2()};
        symbols[0].text = ArrayPacker.toText(data);
        symbols[0].padding = this.padding;
        return symbols;
    }

    /** Appends the check digit, weighting digits 3 and 1 from the right. */
    @Override
    public int[] decodeData(int[] data) {
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            // Example "123": 3*3 + 2*1 + 1*3 = 14, and (10 - 4) % 10 = 6 is appended as '6'. The
            // outer % 10 turns a sum of 20 into '0' rather than 10. Entries are taken to be '0' to
            // '9'.
            sum += (i % 2 == 0 ? 3 : 1) * (data[data.length - 1 - i] - '0');
        }
        return ArrayPacker.append(data, (10 - sum % 10) % 10 + '0');
    }

    @Override
    public int[] readData(TextTokenizer tokenizer) {
        return tokenizer.getTokens(true);
    }

    /** Bars and the narrow spaces between them, start to stop. */
    @Override
    public Settings2[] buildSegments(int[] data) {
        // One narrow space goes between each pair of bars and none at the ends: two digits give 3
        // + 10 + 3 = 16 bars and 31 segments.
        int bars = START_BARS.length + 5 * data.length + STOP_BARS.length;
        Settings2[] settings = new Settings2[2 * bars - 1];
        int index = 0;
        index = writeBars(settings, index, START_BARS);
        for (int c : data) {
            // An entry outside '0' to '9' indexes past DIGIT_BARS and throws
            // ArrayIndexOutOfBoundsException.
            index = writeBars(settings, index, DIGIT_BARS[c - '0']);
        }
        writeBars(settings, index, STOP_BARS);
        return settings;
    }

    private static int writeBars(Settings2[] settings, int index, int[] widths) {
        for (int width : widths) {
            // Each bar except the first of the whole symbol is preceded by a narrow space (variant
            // 1; bars use variant 0), so bars written by separate calls are separated too.
            if (index > 0) {
                settings[index] = new Settings2();
                settings[index].setVariant(1);
                settings[index].setScaleX(NARROW);
                index++;
            }
            settings[index] = new Settings2();
            settings[index].setVariant(0);
            settings[index].setScaleX(width);
            index++;
        }
        return index;
    }
}
