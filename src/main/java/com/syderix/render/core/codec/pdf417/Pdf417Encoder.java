/*
 * Encodes PDF417 through zxing. buildSegmentsGrid passes the data as text to generateBarcodeLogic,
 * reverses the rows of the module matrix it returns, and hands them to toModules. buildSymbols and
 * buildSegments return null here, so the grid is the only output these methods build.
 */
package com.syderix.render.core.codec.pdf417;

import com.a.a.a.codec.BarcodeReader;
import com.a.a.a.tags.TextTokenizer;
import com.google.zxing.WriterException;
import com.google.zxing.pdf417.encoder.PDF417;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.syderix.sdk.core.codec.util.ArrayPacker;

import java.util.Arrays;
import java.util.Collections;

/**
 * PDF417 (symbology 101), encoded by zxing: the number of data columns asked for (1 to 30, else
 * zxing's choice), the error correction level (0 to 8) and, when drawChecksum is set, the compact
 * (truncated) form.
 */
public class Pdf417Encoder extends BarcodeReader {

    public static boolean jumpGuard;

    public int narrowBarWidth;
    public int wideBarWidth = 2;
    public int ratio = 3;
    public int barSpacing;
    public boolean drawChecksum;

    public Pdf417Encoder() {
        this.orientation = 101;
    }

    @Override
    protected boolean isValidChar(int code) {
        return code >= 0 && code <= 255;
    }

    @Override
    public int[] encodeData(int[] data) {
        return TextTokenizer.stripControl(data);
    }

    @Override
    public Symbol2[] buildSymbols(int[] data, boolean inverted) {
        return null;
    }

    @Override
    public int[] decodeData(int[] data) {
        return data;
    }

    @Override
    public int[] readData(TextTokenizer tokenizer) {
        return tokenizer.getTokens(true);
    }

    @Override
    public Settings2[] buildSegments(int[] data) {
        return null;
    }

    @Override
    public Settings2[][] buildSegmentsGrid(int[] data) {
        PDF417 pdf417 = new PDF417(drawChecksum);
        // A narrowBarWidth from 1 to 30 fixes both the maximum and minimum columns to that value,
        // with 3 to 90 rows; any other value leaves the shape to zxing.
        if (narrowBarWidth >= 1 && narrowBarWidth <= 30) {
            pdf417.setDimensions(narrowBarWidth, narrowBarWidth, 90, 3);
        }
        byte[][] matrix;
        try {
            // wideBarWidth is the error correction level; outside 0 to 8 it falls back to 2, so 9
            // or -1 both give level 2.
            pdf417.generateBarcodeLogic(ArrayPacker.pack(data), wideBarWidth >= 0 && wideBarWidth <= 8 ? wideBarWidth : 2);
            matrix = pdf417.getBarcodeMatrix().getMatrix();
            // Reverses the row order of the matrix array in place, because the list from
            // Arrays.asList is backed by that array.
            Collections.reverse(Arrays.asList(matrix));
        } catch (WriterException e) {
            // A WriterException, such as data that does not fit the chosen dimensions, yields null
            // instead of a grid.
            return null;
        }
        return toModules(matrix);
    }
}
