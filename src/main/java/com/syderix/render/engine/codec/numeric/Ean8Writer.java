/*
 * Turns a string of digits into width settings, one five-element pattern per digit, placed between
 * a three-element start pattern and a three-element pattern written last. buildSegments sizes the
 * array and calls encodePattern for each pattern, carrying the returned index forward. decodeData
 * adds no check digit, and buildSymbols returns the digits as text. The loops read the static
 * halted flag of UpcAWriter, which is shared with that class.
 */
package com.syderix.render.engine.codec.numeric;

import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

public class Ean8Writer extends BarcodeReader {

    /**
     * NARROW and WIDE are the widths handed to setScaleX.
     */
    private static int NARROW = 1; // Width of a narrow line.
    private static int WIDE = 2; // Width of a wide line.

    /**
     * Each digit takes five settings, so encodedLength multiplies the digit count by this.
     */
    private static int MODULES_PER_DIGIT = 5;

    private static char[] DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    private static int[] START_PATTERN = {
        WIDE, WIDE, NARROW
    };

    private static int[] MIDDLE_PATTERN = {
        WIDE, NARROW, WIDE
    };

    /**
     * Rows are indexed by digit value. Every row has two WIDE and three NARROW elements, so each
     * digit spans 2 * 2 + 3 = 7 units.
     */
    private static int[][] DIGIT_PATTERNS = {
        {
            NARROW, NARROW, WIDE, WIDE, NARROW
        },
        {
            WIDE, NARROW, NARROW, NARROW, WIDE
        },
        {
            NARROW, WIDE, NARROW, NARROW, WIDE
        },
        {
            WIDE, WIDE, NARROW, NARROW, NARROW
        },
        {
            NARROW, NARROW, WIDE, NARROW, WIDE
        },
        {
            WIDE, NARROW, WIDE, NARROW, NARROW
        },
        {
            NARROW, WIDE, WIDE, NARROW, NARROW
        },
        {
            NARROW, NARROW, NARROW, WIDE, WIDE
        },
        {
            WIDE, NARROW, NARROW, WIDE, NARROW
        },
        {
            NARROW, WIDE, NARROW, WIDE, NARROW
        }
    };

    /**
     * Initializes options specific to this barcode symbology.
     */
    public Ean8Writer() {
        this.orientation = 2;
        this.wideRatio = 3.0F;        // Default wide ratio of 3.
        this.startMode = MODE_OFF;
        this.leadingMode = MODE_ON;
        this.trailingMode = MODE_ON;
        this.endMode = MODE_ON;
        this.leadingValue = 2;      // Default of 2 leading spaces on the front
        this.trailingValue = 0;     // Default no trailing spaces on the end
    }

    /**
     * For eight digits this gives 3 + 3 + 8 * 5 = 46 settings.
     */
    private int encodedLength(int[] data) {
        return START_PATTERN.length + MIDDLE_PATTERN.length + data.length * MODULES_PER_DIGIT;
    }

    /**
     * Unlike Code39Writer, every element here gets variant 0. Every element is enabled except the
     * last one of a pattern written with complete true.
     */
    private int encodePattern(Settings2[] settings, int index, int[] pattern, boolean complete) {
        for (int i = 0; i < pattern.length; i++) {
            settings[index].setVariant(0);
            settings[index].setScaleX(pattern[i]);
            settings[index].setEnabled(i < pattern.length - 1 || !complete);
            index++;
            if (UpcAWriter.halted) {
                break;
            }
        }
        return index;
    }

    /**
     * Tests if character is in the barcode character set.
     *
     * @param c character
     * @return true/false
     */
    @Override
    protected boolean isValidChar(int c) {
        return (c >= '0') && (c <= '9');
    }

    @Override
    public final int[] encodeData(int[] data) {
        return TextTokenizer.stripControl(data);
    }

    @Override
    public Symbol2[] buildSymbols(int[] data, boolean unpacked) {
        Symbol2[] symbols2;
        symbols2 = new Symbol2[1];
        symbols2[0] = new Symbol2();
        symbols2[0].text = ArrayPacker.toText(data);
        symbols2[0].padding = this.padding;
        return symbols2;
    }

    /**
     * Returns the data unchanged; no check digit is added.
     *
     * @param data character data
     * @return Data
     */
    @Override
    public final int[] decodeData(int[] data) {
        // No check digit is appended for this symbology.
        return data;
    }

    @Override
    public int[] readData(TextTokenizer tokenizer) {
        return tokenizer.getTokens(true);
    }

    @Override
    public Settings2[] buildSegments(int[] data) {
        Settings2[] settings;
        int index;

        settings = new Settings2[encodedLength(data)];
        for (index = 0; index < settings.length; index++) {
            settings[index] = new Settings2();
            if (UpcAWriter.halted) {
                break;
            }
        }

        // The start pattern is written from slot 0.
        index = encodePattern(settings, 0, START_PATTERN, false);
        for (int i = 0; i < data.length; i++) {
            int digit;
            // Converts the character code to its digit value, so '7' (code 55) becomes 7. A
            // non-digit is skipped without advancing index.
            digit = data[i] - 48;
            if ((digit >= 0) && (digit <= 9)) {
                index = encodePattern(settings, index, DIGIT_PATTERNS[digit], false);
            }
            if (UpcAWriter.halted) {
                break;
            }
        }
        // MIDDLE_PATTERN comes after all digits and is written with complete true, so its last
        // element is the only disabled one.
        encodePattern(settings, index, MIDDLE_PATTERN, true);
        return settings;
    }
}
