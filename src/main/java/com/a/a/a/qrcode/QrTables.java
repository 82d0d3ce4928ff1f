/*
 * Turns token data into a QR Code module grid. Tokens are first stripped of control entries, then
 * packed into a string and handed to zxing's Encoder, and the matrix it returns goes through the
 * inherited toModules. buildSymbols and buildSegments return null here, so only the grid path
 * yields a symbol.
 */
package com.a.a.a.qrcode;

import com.a.a.a.codec.BarcodeReader;
import com.a.a.a.tags.TextTokenizer;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.syderix.sdk.core.codec.util.ArrayPacker;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR Code (symbology 103), encoded by zxing: the version asked for (1 to 40, else the smallest that
 * holds the data) and the error correction level (0 to 3: L, M, Q, H); zxing chooses the mask.
 */
public class QrTables extends BarcodeReader {

    /**
     * Values 1 to 40 force that QR version; any other value, including the default 0, lets zxing
     * pick the size.
     */
    public int version;
    public int maskPattern;
    /**
     * An index into L, M, Q, H; any value outside 0 to 3 falls back to M.
     */
    public int errorLevel = 1;

    public QrTables() {
        this.orientation = 103;
    }

    @Override
    protected boolean isValidChar(int code) {
        // One byte per code, which matches the ISO-8859-1 character set passed to zxing below.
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
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Pins a single-byte charset, so each char from 0 to 255 that isValidChar accepts becomes
        // exactly one byte.
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        if (version >= 1 && version <= 40) {
            hints.put(EncodeHintType.QR_VERSION, version);
        }
        ErrorCorrectionLevel[] levels = {ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};
        ByteMatrix matrix;
        try {
            matrix = Encoder.encode(ArrayPacker.pack(data), levels[errorLevel >= 0 && errorLevel < 4 ? errorLevel : 1], hints).getMatrix();
        } catch (WriterException e) {
            // zxing throws when the data does not fit the forced version or level; the caller then
            // gets null instead of an exception.
            return null;
        }
        return toModules(matrix.getArray());
    }
}
