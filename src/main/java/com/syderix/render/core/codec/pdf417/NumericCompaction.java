/*
 * Converts a run of ASCII digits into base-900 codewords. Each full block of 44 digits, with a 1
 * placed in front, becomes fifteen codewords. A shorter tail becomes rest/3 + 1 codewords, all
 * written most significant first. ECI codewords from the tag list are inserted at the run's start
 * and after each full 44-digit block, wherever a tag matches that data position. Element 0 of the
 * result holds the count of codewords that follow.
 */
package com.syderix.render.core.codec.pdf417;

import com.solronia.Uint256;
import com.a.a.a.tags.EciInfo;
import com.a.a.a.tags.TagList;

class NumericCompaction {
    private static long digitValue(int ch) {
        return ch - 48;
    }

    public static int[] compactNumeric(int[] data, int offset, int length, TagList tagList) {
        int[] result = new int[length + 1];
        int groups = length / 44;
        int rest = length % 44;
        int count = 0;
        // The ECI codewords for a tag at the run's first position come before any numeric
        // codeword.
        EciInfo firstTag = tagList.findTagByValue(offset);
        if (firstTag != null) {
            int[] eciCodewords = EciEncoder.encode(firstTag.getValue());
            System.arraycopy(eciCodewords, 0, result, 1, eciCodewords.length);
            count = 0 + eciCodewords.length;
        }
        int group = 0;
        while (group < groups) {
            // Starting at 1 puts a leading 1 before the 44 digits, so leading zeros still change
            // the value. The value stays below 2·10^44, which is under 900^15 ≈ 2.06·10^44, so
            // fifteen digits hold it.
            Uint256 uint256 = new Uint256("1");
            for (int j = 0; j < 44; j++) {
                uint256 = Uint256.add(Uint256.multiply(uint256, new Uint256(10L)), new Uint256(digitValue(data[(group * 44) + j + offset])));
                if (Pdf417Encoder.jumpGuard) {
                    break;
                }
            }
            int[] digits = new int[15];
            for (int j = 0; j < 15; j++) {
                digits[j] = Uint256.remainderByInt(uint256, 900);
                uint256 = Uint256.divideByInt(uint256, 900);
                if (Pdf417Encoder.jumpGuard) {
                    break;
                }
            }
            for (int j = 0; j < 15; j++) {
                count++;
                result[count] = digits[14 - j];
                if (Pdf417Encoder.jumpGuard) {
                    break;
                }
            }
            // Tags are looked up only at block boundaries, keyed by the data position where the
            // next block starts.
            EciInfo nextTag = tagList.findTagByValue(((group + 1) * 44) + offset);
            if (nextTag != null) {
                int[] eciCodewords = EciEncoder.encode(nextTag.getValue());
                System.arraycopy(eciCodewords, 0, result, count + 1, eciCodewords.length);
                count += eciCodewords.length;
            }
            group++;
            if (Pdf417Encoder.jumpGuard) {
                break;
            }
        }
        if (rest > 0) {
            Uint256 restValue = new Uint256("1");
            for (int j = 0; j < rest; j++) {
                restValue = Uint256.add(Uint256.multiply(restValue, new Uint256(10L)), new Uint256(digitValue(data[(groups * 44) + j + offset])));
                if (Pdf417Encoder.jumpGuard) {
                    break;
                }
            }
            // For a five-digit tail the value is at most 199999, below 900^2 = 810000, and 5/3 + 1
            // gives exactly those two codewords.
            int[] restDigits = new int[(rest / 3) + 1];
            for (int j = 0; j < restDigits.length; j++) {
                restDigits[j] = Uint256.remainderByInt(restValue, 900);
                restValue = Uint256.divideByInt(restValue, 900);
                if (Pdf417Encoder.jumpGuard) {
                    break;
                }
            }
            for (int j = 0; j < restDigits.length; j++) {
                count++;
                result[count] = restDigits[(restDigits.length - 1) - j];
                if (Pdf417Encoder.jumpGuard) {
                    break;
                }
            }
        }
        result[0] = count;
        return result;
    }
}
