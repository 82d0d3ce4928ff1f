package com.syderix.engine.core.codec.datamatrix;

/**
 * DataMatrix Base 256 encodation: a length field, then the bytes, each codeword randomised by its
 * position in the symbol (255-state algorithm). The block is taken to start right after its latch, as
 * the second codeword of the symbol.
 */
class Base256Encoder {

    private Base256Encoder() {
    }

    static int[] encode(int[] data, int offset, int length) {
        int[] result = new int[length + 3];
        int count = 0;
        if (length <= 249) {
            result[++count] = length;
        } else {
            result[++count] = length / 250 + 249;
            result[++count] = length % 250;
        }
        for (int i = offset; i < offset + length; i++) {
            result[++count] = data[i] & 0xFF;
        }
        for (int c = 1; c <= count; c++) {
            int position = c + 1;
            int random = 149 * position % 255 + 1;
            result[c] = (result[c] + random) % 256;
        }
        result[0] = count;
        return result;
    }
}
