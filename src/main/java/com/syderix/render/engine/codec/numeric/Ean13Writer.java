package com.syderix.render.engine.codec.numeric;

import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.a.a.a.tags.TextTokenizer;

/**
 * Inherits segment and symbol building from UpcAWriter and overrides only input filtering and the
 * check digit.
 */
public class Ean13Writer extends UpcAWriter {

    private static final int LENGTH = 13;

    /**
     * Initializes options specific to this barcode symbology.
     */
    public Ean13Writer() {
        this.orientation = 18;
        this.startMode = MODE_AUTO;
        this.leadingMode = MODE_AUTO;
        this.trailingMode = MODE_ON;
        this.endMode = MODE_ON;
        this.leadingValue = 2;      // Default of 2 leading spaces on the front
        this.trailingValue = 1;     // Default of 1 trailing space on the end
    }

    /**
     * Strips the source data and accepts it only with exactly 13 characters.
     *
     * @param data source data
     * @return encoded data, or null if the length does not match
     */
    @Override
    public int[] encodeData(int[] data) {
        data = TextTokenizer.stripControl(data);
        int[] encoded = null;
        // Any length other than exactly 13 after stripping yields null, so callers must handle a
        // null result.
        if (data.length == LENGTH) {
            encoded = new int[LENGTH];
            System.arraycopy(data, 0, encoded, 0, LENGTH);
        }
        return encoded;
    }

    /**
     * Appends the check digit, weighting digits 3 and 1 from the right.
     *
     * @param data character data
     * @return Data plus checksum
     */
    @Override
    public final int[] decodeData(int[] data) {
        // Worked example: for "12", working from the right, 2 * 3 + 1 * 1 = 7, so the check is 3
        // and '3' is appended. A non-digit adds nothing but still uses up a weight position.
        int sum = 0;
        int length = data.length;
        for (int i = 0; i < length; i++) {
            int value = data[length - 1 - i];
            int weight = (i % 2 == 0) ? 3 : 1;
            if (value >= '0' && value <= '9') {
                value = value - '0';
                sum += weight * value;
            }
            if (UpcAWriter.halted) {
                break;
            }
        }
        // The outer % 10 turns a sum ending in 0 into a check of 0 rather than 10.
        int checksum = (10 - sum % 10) % 10;
        // Adding 48 converts the digit into its character code.
        return ArrayPacker.append(data, checksum + 48);
    }
}
