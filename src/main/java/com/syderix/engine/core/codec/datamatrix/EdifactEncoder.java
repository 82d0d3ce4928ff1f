package com.syderix.engine.core.codec.datamatrix;

/**
 * DataMatrix EDIFACT encodation: characters 32 to 94 as their low six bits, four in three codewords,
 * ended by the unlatch value 31 (the rest of its codeword zero).
 */
class EdifactEncoder {

    private EdifactEncoder() {
    }

    static int[] encode(int[] data, int offset, int length) {
        int[] result = new int[length + 5];
        int count = 0;
        int bits = 0;
        int bitCount = 0;
        for (int i = offset; i <= offset + length; i++) {
            int value = i < offset + length ? data[i] & 0x3F : 31;
            bits = (bits << 6) | value;
            bitCount += 6;
            while (bitCount >= 8) {
                result[++count] = (bits >> (bitCount - 8)) & 0xFF;
                bitCount -= 8;
            }
        }
        if (bitCount > 0) {
            result[++count] = (bits << (8 - bitCount)) & 0xFF;
        }
        // a last group shorter than three codewords is followed by pads, so that a reader at the end of
        // the symbol does not take it for ASCII
        for (int last = (length % 4 + 1) * 6 / 8 + ((length % 4 + 1) * 6 % 8 > 0 ? 1 : 0); last < 3; last++) {
            result[++count] = CodewordUtil.PAD;
        }
        result[0] = count;
        return result;
    }
}
