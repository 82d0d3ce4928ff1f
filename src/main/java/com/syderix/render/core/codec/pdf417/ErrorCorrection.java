package com.syderix.render.core.codec.pdf417;

/**
 * The PDF417 function codewords the data compaction writes (mode latches and shifts, macro PDF417).
 */
final class ErrorCorrection {

    static final int LATCH_TEXT = 900;
    static final int LATCH_BYTE = 901;
    static final int LATCH_NUMERIC = 902;
    static final int SHIFT_BYTE = 913;
    static final int MACRO_TERMINATOR = 922;
    static final int MACRO_OPTIONAL = 923;
    static final int LATCH_BYTE_SIX = 924;
    static final int MACRO_HEADER = 928;

    private ErrorCorrection() {
    }
}
