package com.syderix.engine.core.codec.datamatrix;

/**
 * DataMatrix X12 encodation (CR, '*', '>', space, digits, capitals as values 0 to 39, three in two
 * codewords); the block ends with an unlatch (254), characters left over in ASCII after it.
 */
class X12Encoder {

    private X12Encoder() {
    }

    static int[] encode(int[] data, int offset, int length) {
        int[] result = new int[2 * length + 3];
        int count = 0;
        int end = offset + length;
        int i = offset;
        for (; i + 2 < end; i += 3) {
            int packed = 1600 * value(data[i]) + 40 * value(data[i + 1]) + value(data[i + 2]) + 1;
            result[++count] = packed / 256;
            result[++count] = packed % 256;
        }
        result[++count] = 254;
        if (i < end) {
            int[] ascii = AsciiEncoder.encode(data, i, end - i, null);
            for (int a = 1; a <= ascii[0]; a++) {
                result[++count] = ascii[a];
            }
        }
        result[0] = count;
        return result;
    }

    private static int value(int c) {
        switch (c) {
            case 13:
                return 0;
            case '*':
                return 1;
            case '>':
                return 2;
            case ' ':
                return 3;
            default:
                return c <= '9' ? c - '0' + 4 : c - 'A' + 14;
        }
    }
}
