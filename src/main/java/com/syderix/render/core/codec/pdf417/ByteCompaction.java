/*
 * Packs input values into base-900 codewords. Each full run of six values is read as one base-256
 * number and rewritten as five base-900 digits, most significant first. A trailing run of fewer
 * than six is copied through, one codeword per value. Element 0 of the result holds the number of
 * codewords, and the codewords follow from element 1.
 */
package com.syderix.render.core.codec.pdf417;

import com.solronia.Uint128;

class ByteCompaction {
    public static int[] compactBytes(int[] data, int offset, int length) {
        // length + 1 slots are enough, because six inputs yield five codewords and each leftover
        // yields one, so count never exceeds length.
        int[] result = new int[length + 1];
        int groups = length / 6;
        int rest = length % 6;
        int count = 0;
        int group = 0;
        while (group < groups) {
            Uint128 uint128 = new Uint128();
            for (int j = 0; j < 6; j++) {
                // Six values in 0–255 stay below 256^6 ≈ 2.8·10^14, which is under 900^5 ≈
                // 5.9·10^14, so the five digits below hold the whole group.
                uint128 = Uint128.add(Uint128.multiply(uint128, new Uint128(256L)), new Uint128(data[(group * 6) + j + offset]));
                if (Pdf417Encoder.jumpGuard) {
                    break;
                }
            }
            // Digits come out least significant first, so the next loop writes them in reverse
            // order.
            int[] digits = new int[5];
            for (int j = 0; j < 5; j++) {
                digits[j] = Uint128.remainderByInt(uint128, 900);
                uint128 = Uint128.divideByInt(uint128, 900);
                if (Pdf417Encoder.jumpGuard) {
                    break;
                }
            }
            for (int j = 0; j < 5; j++) {
                count++;
                result[count] = digits[4 - j];
                if (Pdf417Encoder.jumpGuard) {
                    break;
                }
            }
            group++;
            if (Pdf417Encoder.jumpGuard) {
                break;
            }
        }
        for (int j = 0; j < rest; j++) {
            count++;
            result[count] = data[((length - rest) + j) + offset];
            if (Pdf417Encoder.jumpGuard) {
                break;
            }
        }
        result[0] = count;
        return result;
    }
}
