/*
 * Validates 14-digit input and lays it out as a single-row bar symbol in a fixed 46-slot Settings2
 * array. encodeData keeps input only when it strips to exactly 14 digits with a leading '0' or
 * '1', and returns null otherwise. buildSegments writes a two-entry start pattern, the
 * SegmentEncoder.encode widths and a two-entry stop pattern, each write resuming at the slot the
 * previous one returned. The public static skipLoops flag is also read by the other encoders as
 * Itf14Encoder.skipLoops, so setting it once affects all of them.
 */
package com.a.a.a.e.codec;

import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.a.a.a.tags.TextTokenizer;

public class Itf14Encoder extends BarcodeReader {
    private static final int DIGIT_COUNT = 14;
    private static int startUnit = 1, stopUnit = 1;
    private static int[] startPattern = new int[]{stopUnit, startUnit}, stopPattern = new int[]{stopUnit, startUnit};
    // When set, every loop of the encoders stops after its first pass.
    public static boolean skipLoops;

    public Itf14Encoder() {
        orientation = 48;
        enabled = false;
        startMode = MODE_OFF;
        leadingMode = MODE_ON;
        trailingMode = MODE_OFF;
        endMode = MODE_ON;
        leadingValue = 0;
        trailingValue = 0;
    }

    /**
     * Variant alternates by slot parity, 1 on even slots and 0 on odd ones. Each width from d is
     * stored as the x scale. The returned index is where the next pattern starts.
     */
    private int writeModules(Settings2[] settings, int index, int[] d, boolean bl) {
        int i = 0;
        boolean checkSkip = skipLoops;
        while (i < d.length) {
            if (index % 2 == 1) {
                settings[index].setVariant(0);
                if (checkSkip) settings[index].setVariant(1);
            } else {
                settings[index].setVariant(1);
            }
            settings[index].setScaleX(d[i]);
            settings[index].setEnabled(false);
            ++i;
            ++index;
            if (checkSkip) break;
        }
        return index;
    }

    private int moduleCount() {
        return 46;
    }

    @Override
    protected boolean isValidChar(int n) {
        if (n >= 48 && n <= 57) {
            return true;
        }
        return false;
    }

    @Override
    public final int[] encodeData(int[] nArray) {
        int[] nArray2 = TextTokenizer.stripControl(nArray);
        // Left null for rejected input, so 13 or 15 digits, or 14 digits starting with '2', all
        // yield null.
        int[] nArray3 = null;
        // Only 14 digits starting with '0' or '1' are accepted
        if (nArray2.length == DIGIT_COUNT && (nArray2[0] == 48 || nArray2[0] == 49)) {
            nArray3 = new int[DIGIT_COUNT];
            System.arraycopy(nArray2, 0, nArray3, 0, DIGIT_COUNT);
        }
        return nArray3;
    }

    @Override
    public Symbol2[] buildSymbols(int[] nArray, boolean bl) {
        Symbol2[] symbol2Array = new Symbol2[]{new Symbol2()};
        int[] nArray2 = !bl || !this.reverse ? nArray : this.decodeData(nArray);
        symbol2Array[0].packed = ArrayPacker.pack(nArray2);
        symbol2Array[0].padding = this.padding;
        return symbol2Array;
    }

    @Override
    public int[] decodeData(int[] nArray) {
        return nArray;
    }

    @Override
    public int[] readData(TextTokenizer textTokenizer) {
        return textTokenizer.getTokens(true);
    }

    /**
     * FiveRowEncoder overrides this to return null and builds a grid instead.
     */
    @Override
    public Settings2[] buildSegments(int[] nArray) {
        int i = 0;
        boolean checkSkip = skipLoops;
        // With the four start and stop entries in place, 42 slots remain for the
        // SegmentEncoder.encode widths.
        Settings2[] settings2Array = new Settings2[this.moduleCount()];
        while (i < settings2Array.length) {
            settings2Array[i] = new Settings2();
            ++i;
            if (checkSkip) break;
        }
        int n = this.writeModules(settings2Array, 0, startPattern, false);
        int[] nArray2 = SegmentEncoder.encode(nArray);
        n = this.writeModules(settings2Array, n, nArray2, false);
        this.writeModules(settings2Array, n, stopPattern, true);
        return settings2Array;
    }
}
