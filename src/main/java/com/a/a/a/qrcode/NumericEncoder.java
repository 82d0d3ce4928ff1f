/*
 * Packs decimal digit characters into bits for numeric mode. Every three digits become one 10-bit
 * value, and a trailing one or two digits take 4 or 7 bits. toDigitGroups converts the characters
 * into group values, and appendNumeric writes them to the BitBuffer in order.
 */
package com.a.a.a.qrcode;

class NumericEncoder {

    protected static void appendNumeric(int[] data, int offset, int count, BitBuffer bb) {

        int[] numericData = toDigitGroups(data, offset, count);

        // The last array entry is the remainder group, so it is held back here. When count is a
        // multiple of 3 that entry is 0 and is never written. Example: 12345 writes 123 in 10 bits
        // and 45 in 7.
        for (int i = 0; i < numericData.length - 1; i++) {
            bb.appendBits(numericData[i], 10);
        }

        int numberOfBitsInLastGroup;
        if (count % 3 != 0) {
            numberOfBitsInLastGroup = (count % 3 == 1) ? 4 : 7;
        } else {
            numberOfBitsInLastGroup = 0;
        }

        if (numberOfBitsInLastGroup == 4) {
            bb.appendBits(numericData[numericData.length - 1], 4);
        } else if (numberOfBitsInLastGroup == 7) {
            bb.appendBits(numericData[numericData.length - 1], 7);
        }
    }

    protected static boolean isDigitChar(int c) {
        return '0' <= c && c <= '9';
    }

    /**
     * An empty array returns true.
     */
    protected static boolean allDigits(int[] data) {
        for (int i = 0; i < data.length; i++) {
            if (!isDigitChar(data[i])) {
                return false;
            }
        }
        return true;
    }

    private static int[] toDigitGroups(int[] data, int offset, int count) {
        int groupSize = count / 3;
        // One extra slot always holds the leftover digits, and it is 0 when none are left.
        int[] result = new int[groupSize + 1];
        for (int i = 0; i < groupSize; i++) {
            result[i] = 100 * digitValue(data[3 * i + offset]) + 10 * digitValue(data[3 * i + offset + 1]) + digitValue(data[3 * i + offset + 2]);
        }
        int numberOfDigitsLeft = count % 3;
        result[groupSize] = 0;
        for (int i = 0; i < numberOfDigitsLeft; i++) {
            result[groupSize] *= 10;
            result[groupSize] += digitValue(data[3 * groupSize + offset + i]);
        }
        return result;
    }

    private static int digitValue(int digitCharCode) {
        // There is no range check, so a non-digit character yields a value outside 0 to 9.
        return digitCharCode - '0';
    }
}
