package com.syderix.engine.core.codec.datamatrix;

import com.a.a.a.tags.TagList;

/**
 * DataMatrix C40 encodation: characters as values 0 to 39 (space, digits, capitals; others after a
 * shift), three values in two codewords. Two values left at the end are completed with a shift; when one
 * would be left, the last character is written in ASCII after the unlatch (254) that ends the block.
 * Element 0 is the number of codewords.
 */
class C40Encoder {

    private C40Encoder() {
    }

    static int[] encode(int[] data, int offset, int length, TagList tags) {
        return encode(data, offset, length, tags, false);
    }

    /** C40, or Text (lower case in the basic set) when text is set. */
    static int[] encode(int[] data, int offset, int length, TagList tags, boolean text) {
        int[] values = new int[8 * length + 3];
        int valueCount = 0;
        int[] result = new int[2 * (8 * length + 3) + 4];
        int count = 0;
        int end = offset + length;
        int i = offset;
        int lastStart = 0;
        for (; i < end; i++) {
            lastStart = valueCount;
            valueCount = appendValues(values, valueCount, data[i], text);
        }
        if (valueCount % 3 == 1) {
            // the last character goes in ASCII after the unlatch
            valueCount = lastStart;
            i = end - 1;
        }
        if (valueCount % 3 == 2) {
            values[valueCount++] = 0;
        }
        for (int v = 0; v + 2 < valueCount; v += 3) {
            int packed = 1600 * values[v] + 40 * values[v + 1] + values[v + 2] + 1;
            result[++count] = packed / 256;
            result[++count] = packed % 256;
        }
        result[++count] = 254;
        if (i < end) {
            int[] ascii = AsciiEncoder.encode(data, i, end - i, tags);
            for (int a = 1; a <= ascii[0]; a++) {
                result[++count] = ascii[a];
            }
        }
        result[0] = count;
        return result;
    }

    private static int appendValues(int[] values, int at, int c, boolean text) {
        if (c >= 128 && c < 256) {
            values[at++] = 1;
            values[at++] = 30;
            c -= 128;
        }
        if (c == ' ') {
            values[at++] = 3;
        } else if (c >= '0' && c <= '9') {
            values[at++] = c - '0' + 4;
        } else if (!text && c >= 'A' && c <= 'Z' || text && c >= 'a' && c <= 'z') {
            values[at++] = (c | 0x20) - 'a' + 14;
        } else if (c < 32) {
            values[at++] = 0;
            values[at++] = c;
        } else if (c >= 33 && c <= 47) {
            values[at++] = 1;
            values[at++] = c - 33;
        } else if (c >= 58 && c <= 64) {
            values[at++] = 1;
            values[at++] = c - 58 + 15;
        } else if (c >= 91 && c <= 95) {
            values[at++] = 1;
            values[at++] = c - 91 + 22;
        } else if (c >= 0x1A0100 && c <= 0x1AFFFF) {
            values[at++] = 1;
            values[at++] = 27;
        } else if (text && c == 96) {
            values[at++] = 2;
            values[at++] = 0;
        } else if (text && c >= 'A' && c <= 'Z') {
            values[at++] = 2;
            values[at++] = c - 'A' + 1;
        } else if (text && c >= 123 && c <= 127) {
            values[at++] = 2;
            values[at++] = c - 123 + 27;
        } else if (c >= 96 && c <= 127) {
            values[at++] = 2;
            values[at++] = c - 96;
        }
        return at;
    }
}
