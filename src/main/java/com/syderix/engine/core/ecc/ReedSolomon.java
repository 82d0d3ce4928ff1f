package com.syderix.engine.core.ecc;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

/**
 * Reed-Solomon error correction codewords, computed by zxing's encoder over the Galois field given by its
 * size and primitive polynomial (256 and 301 for DataMatrix), generator roots from alpha^1.
 */
public class ReedSolomon {

    /** Writes the eccLength correction codewords of the dataLength codewords after them. */
    public void encode(int[] codewords, int dataLength, int eccLength, int fieldSize, int primitive) {
        int[] work = new int[dataLength + eccLength];
        System.arraycopy(codewords, 0, work, 0, dataLength);
        new ReedSolomonEncoder(new GenericGF(primitive, fieldSize, 1)).encode(work, eccLength);
        System.arraycopy(work, dataLength, codewords, dataLength, eccLength);
    }
}
