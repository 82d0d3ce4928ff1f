package com.syderix.engine.core.codec.datamatrix;

import com.a.a.a.tags.TagList;

/**
 * DataMatrix ASCII encodation: two digits in one codeword (130 + the pair), a character below 128 as its
 * code + 1, one from 128 to 255 after an upper shift, a group separator of the tokenizer (an application
 * identifier) as FNC1. Element 0 of the result is the number of codewords that follow.
 */
class AsciiEncoder {

    private AsciiEncoder() {
    }

    static int[] encode(int[] data, int offset, int length, TagList tags) {
        int[] result = new int[2 * length + 1];
        int count = 0;
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            int c = data[i];
            if (isDigit(c) && i + 1 < end && isDigit(data[i + 1])) {
                result[++count] = 130 + (c - '0') * 10 + (data[++i] - '0');
            } else if (c < 128) {
                result[++count] = c + 1;
            } else if (c < 256) {
                result[++count] = CodewordUtil.UPPER_SHIFT;
                result[++count] = c - 127;
            } else if (c >= 0x1A0100 && c <= 0x1AFFFF) {
                result[++count] = CodewordUtil.FNC1;
            }
        }
        result[0] = count;
        return result;
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }
}
