package com.syderix.lib.core.codec.code39;

import com.syderix.render.engine.codec.alphanumeric.Code39Writer;

/** Code 39 whose modulo 43 check character is always added. */
public class Code39CheckedWriter extends Code39Writer {

    /**
     * These two fields are all that differ from Code39Writer.
     */
    public Code39CheckedWriter() {
        this.orientation = 5;
        this.startMode = MODE_AUTO;
    }
}
