/*
 * Keeps UpceEncoder's encoding and only sets orientation to 21.
 */
package com.syderix.lib.core.codec.ean;

import com.syderix.upcean.UpceEncoder;

/** UPC-E under symbology 21. */
public class UpcEWriter extends UpceEncoder {

    public UpcEWriter() {
        orientation = 21;
    }
}
