/*
 * Encodes a string of decimal digits as bars of two kinds: one start bar, five bars per digit from
 * DIGIT_PATTERNS, then one stop bar. encodeData accepts only 11 or 13 characters, decodeData
 * appends a mod-10 check digit, and buildSymbols shows the result as text. buildSegments allocates
 * countModules entries and calls writeDigits for the start pattern, each digit and the stop
 * pattern. Each call returns the index where the next one writes.
 */
package com.syderix.sdk.core.codec.postal;

import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

public class PlanetWriter extends BarcodeReader {
    private static int BAR_TYPE_1 = 1;
    private static int BAR_TYPE_2 = 2;
    private static int BAR_WIDTH = 1;
    private static int DIGIT_MODULES = 5;
    private static char[] DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    private static int[] START_PATTERN = new int[]{BAR_TYPE_2};
    private static int[] STOP_PATTERN = new int[]{BAR_TYPE_2};
    /**
     * Indexed by digit value; each pattern has three TYPE_2 bars and two TYPE_1 bars.
     */
    private static int[][] DIGIT_PATTERNS = new int[][]{new int[]{BAR_TYPE_1, BAR_TYPE_1, BAR_TYPE_2, BAR_TYPE_2, BAR_TYPE_2}, new int[]{BAR_TYPE_2, BAR_TYPE_2, BAR_TYPE_2, BAR_TYPE_1, BAR_TYPE_1}, new int[]{BAR_TYPE_2, BAR_TYPE_2, BAR_TYPE_1, BAR_TYPE_2, BAR_TYPE_1}, new int[]{BAR_TYPE_2, BAR_TYPE_2, BAR_TYPE_1, BAR_TYPE_1, BAR_TYPE_2}, new int[]{BAR_TYPE_2, BAR_TYPE_1, BAR_TYPE_2, BAR_TYPE_2, BAR_TYPE_1}, new int[]{BAR_TYPE_2, BAR_TYPE_1, BAR_TYPE_2, BAR_TYPE_1, BAR_TYPE_2}, new int[]{BAR_TYPE_2, BAR_TYPE_1, BAR_TYPE_1, BAR_TYPE_2, BAR_TYPE_2}, new int[]{BAR_TYPE_1, BAR_TYPE_2, BAR_TYPE_2, BAR_TYPE_2, BAR_TYPE_1}, new int[]{BAR_TYPE_1, BAR_TYPE_2, BAR_TYPE_2, BAR_TYPE_1, BAR_TYPE_2}, new int[]{BAR_TYPE_1, BAR_TYPE_2, BAR_TYPE_1, BAR_TYPE_2, BAR_TYPE_2}};

    public PlanetWriter() {
        this.orientation = 37;
        this.scale = 1.24f;
        this.rightMargin = 0.4f;
        this.startMode = MODE_AUTO;
        this.leadingMode = MODE_ON;
        this.trailingMode = MODE_ON;
        this.endMode = MODE_ON;
        this.leadingValue = 2;
        this.trailingValue = 0;
    }

    private int countModules(int[] digits) {
        // For example, 12 digits need 12*5 + 1 + 1 = 62 entries.
        return (digits.length * DIGIT_MODULES) + START_PATTERN.length + STOP_PATTERN.length;
    }

    /**
     * TYPE_2 bars set mode 1 and TYPE_1 bars use rightMargin as fill mode; each bar gets variant 0
     * and the common width. Only the final bar of a stop pattern is disabled. Returns the index
     * after the last entry written.
     */
    private int writeDigits(Settings2[] symbol, int symbolPtr, int[] pattern, boolean isStop) {
        boolean altFlow = AlphanumericLinearWriter.toggled;
        int i = 0;
        while (i < pattern.length) {
            symbol[symbolPtr].setVariant(0);
            if (pattern[i] == BAR_TYPE_2) {
                symbol[symbolPtr].setMode(1);
                if (altFlow) {
                    symbol[symbolPtr].setFillMode(this.rightMargin);
                }
            } else {
                symbol[symbolPtr].setFillMode(this.rightMargin);
            }
            symbol[symbolPtr].setScaleX(BAR_WIDTH);
            symbol[symbolPtr].setEnabled(i < pattern.length - 1 || !isStop);
            symbolPtr++;
            i++;
            if (altFlow) {
                break;
            }
        }
        return symbolPtr;
    }

    @Override
    protected boolean isValidChar(int ch) {
        return ch >= 48 && ch <= 57;
    }

    @Override
    public final int[] encodeData(int[] data) {
        data = TextTokenizer.stripControl(data);
        int[] bc;
        // After control characters are stripped, only 11 or 13 characters return a copy; other
        // lengths give null.
        if (data.length == 11) {
            bc = new int[data.length];
            System.arraycopy(data, 0, bc, 0, data.length);
            return bc;
        } else if (data.length != 13) {
            return null;
        } else {
            bc = new int[data.length];
            System.arraycopy(data, 0, bc, 0, data.length);
            return bc;
        }
    }

    @Override
    public Symbol2[] buildSymbols(int[] data, boolean v) {
        // The text shows the digits followed by the check digit from decodeData.
        int[] local = decodeData(data);
        Symbol2[] symbols = new Symbol2[]{new Symbol2()};
        symbols[0].text = ArrayPacker.pack(local);
        symbols[0].padding = this.padding;
        return symbols;
    }

    @Override
    public final int[] decodeData(int[] data) {
        boolean altFlow = AlphanumericLinearWriter.toggled;
        int sum = 0;
        for (int element : data) {
            sum += element - 48;
            if (altFlow) {
                break;
            }
        }
        int[] result = new int[(data.length + 1)];
        System.arraycopy(data, 0, result, 0, data.length);
        // The check digit brings the digit sum up to a multiple of 10 and is stored as ASCII. Sum
        // 37 gives (10 - 7) % 10 = 3, and sum 40 gives 0 through the outer % 10.
        result[data.length] = ((10 - (sum % 10)) % 10) + 48;
        return result;
    }

    @Override
    public int[] readData(TextTokenizer chars) {
        return chars.getTokens(true);
    }

    @Override
    public Settings2[] buildSegments(int[] digits) {
        boolean altFlow = AlphanumericLinearWriter.toggled;
        // Every entry is created first because writeDigits only sets fields on existing ones.
        Settings2[] symbols = new Settings2[countModules(digits)];
        for (int i = 0; i < symbols.length; i++) {
            symbols[i] = new Settings2();
            if (altFlow) {
                break;
            }
        }
        int symbolPtr = writeDigits(symbols, 0, START_PATTERN, false);
        for (int i2 = 0; i2 < digits.length; i2++) {
            // Digits arrive as ASCII; subtracting 48 gives the DIGIT_PATTERNS index.
            int ch = digits[i2] - 48;
            if (ch <= 9 | ch >= 0) {
                symbolPtr = writeDigits(symbols, symbolPtr, DIGIT_PATTERNS[ch], false);
            }
            if (altFlow) {
                break;
            }
        }
        // The stop bar fills the last entry, so its disabled flag turns off only the final bar.
        writeDigits(symbols, symbolPtr, STOP_PATTERN, true);
        return symbols;
    }
}
