/*
 * Accepts only input whose filtered tokens are twelve tokens, then the marker 0x2a0002, then five
 * more; buildSegmentsAt packs those tokens with ArrayPacker.pack and returns the inherited
 * encodeAddon5 result.
 */
package com.syderix.lib.core.codec.upcean;

import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.syderix.upcean.Ean13Encoder;
import com.a.a.a.tags.TextTokenizer;

/** Ean13Encoder with a 5-digit add-on after the main digits. */
public class Ean13Addon5Encoder extends Ean13Encoder
{

    private static int dataLength = 12;
    private static int addonLength = 5;

    public Ean13Addon5Encoder()
    {
        orientation = 11;
        strict = true;
    }

    @Override
    public final int[] encodeData(int data[])
    {
        int token[] = TextTokenizer.filterTokens(data, 0x2a0002);
        // Any other length, or another token at position 12, gives null: twelve digits without an
        // add-on are refused.
        if(token.length == dataLength + 1 + addonLength && token[dataLength] == 0x2a0002)
        {
            // The marker is copied with the digits, so the result holds all 18 tokens.
            int digits[] = new int[dataLength + 1 + addonLength];
            System.arraycopy(token, 0, digits, 0, digits.length);
            return digits;
        }
        return null;
    }

    @Override
    public Settings2[] buildSegmentsAt(int data[], int start)
    {
        return encodeAddon5(ArrayPacker.pack(data));
    }
}
