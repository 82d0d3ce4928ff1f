/*
 * Encodes values 0 to 127 as a single-row bar symbol. buildSegments sizes a Settings2 array from
 * the input length, then chains three writeModules calls, each starting at the index the previous
 * one returned: a two-entry start pattern, the widths from FormatEncoder.encode, and a two-entry
 * stop pattern. buildSymbols packs the values into one Symbol2, and readData sends tokenizer
 * output back through FormatEncoder.decode.
 */
package com.a.a.a.e.codec;

import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.a.a.a.tags.TextTokenizer;

public class AsciiEncoder extends BarcodeReader {
    private static int unitA = 1;
    private static int unitB = 1;
    private static int[] startPattern = new int[]{unitA, unitB}, stopPattern = new int[]{unitA, unitB};

    public AsciiEncoder() {
        orientation = 52;
        enabled = false;
        startMode = MODE_OFF;
        leadingMode = MODE_ON;
        trailingMode = MODE_OFF;
        endMode = MODE_ON;
        leadingValue = 0;
        trailingValue = 0;
    }

    /**
     * The count is the input length plus one, so 3 values give n = 4 and 32 + 5 * 2 + 2 + 2 = 46
     * slots.
     */
    private int symbolSize(int[] nArray) {
        int n = nArray.length + 1;
        return 8 * n + 5 * ((n + 1) / 2) + 2 + 2;
    }

    /**
     * Writes one entry per width in d, starting at slot index. Variant follows slot parity, 1 on
     * even slots and 0 on odd ones. Each width becomes the x scale. The returned value is the next
     * free slot, so calls can be chained.
     */
    private int writeModules(Settings2[] settings, int index, int[] d, boolean bl) {
        int i = 0;
        boolean checkLoop = Itf14Encoder.skipLoops;
        while (i < d.length) {
            if (index % 2 == 1) {
                settings[index].setVariant(0);
                if (checkLoop) settings[index].setVariant(1);
            } else {
                settings[index].setVariant(1);
            }
            settings[index].setScaleX(d[i]);
            settings[index].setEnabled(false);
            ++i;
            ++index;
            if (checkLoop) break;
        }
        return index;
    }

    @Override
    protected boolean isValidChar(int n) {
        if (n >= 0 && n <= 127) {
            return true;
        }
        return false;
    }

    @Override
    public final int[] encodeData(int[] nArray) {
        return TextTokenizer.stripControl(nArray);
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
        return FormatEncoder.decode(textTokenizer.getTokens(true));
    }

    @Override
    public final Settings2[] buildSegments(int[] nArray) {
        int i = 0;
        boolean checkLoop = Itf14Encoder.skipLoops;
        // Every slot gets an object before any writing, because writeModules calls setters on each
        // entry it reaches. The encoded widths must fit in the slots left after the four start and
        // stop entries.
        Settings2[] settings2Array = new Settings2[this.symbolSize(nArray)];
        while (i < settings2Array.length) {
            settings2Array[i] = new Settings2();
            ++i;
            if (checkLoop) break;
        }
        int n = this.writeModules(settings2Array, 0, startPattern, false);
        int[] nArray2 = FormatEncoder.encode(nArray);
        n = this.writeModules(settings2Array, n, nArray2, false);
        this.writeModules(settings2Array, n, stopPattern, true);
        return settings2Array;
    }
}
