package com.syderix.engine.core.codec.datamatrix;

import com.a.a.a.tags.TagList;

/**
 * DataMatrix Text encodation: C40 with lower case letters in the basic set and capitals after a shift.
 */
class TextEncoder {

    private TextEncoder() {
    }

    static int[] encode(int[] data, int offset, int length, TagList tags) {
        return C40Encoder.encode(data, offset, length, tags, true);
    }
}
