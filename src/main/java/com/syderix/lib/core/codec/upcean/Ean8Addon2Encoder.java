/*
 * Accepts only input whose filtered tokens are seven tokens, then the marker 0x2a0001, then two
 * more; buildSegmentsAt packs those tokens with ArrayPacker.pack and returns the inherited
 * encodeAddon2 result.
 */
package com.syderix.lib.core.codec.upcean;

import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.syderix.upcean.Ean8Encoder;
import com.a.a.a.tags.TextTokenizer;

/** Ean8Encoder with a 2-digit add-on after the main digits. */
public class Ean8Addon2Encoder extends Ean8Encoder
{

    private static int dataLength = 7;
    private static int addonLength = 2;

    public Ean8Addon2Encoder()
    {
        orientation = 8;
        strict = true;
    }

    @Override
    public final int[] encodeData(int data[])
    {
        int token[] = TextTokenizer.filterTokens(data, 0x2a0001);
        // Any other length, or another token at position 7, gives null: seven digits without an
        // add-on are refused.
        if(token.length == dataLength + 1 + addonLength && token[dataLength] == 0x2a0001)
        {
            // The marker is copied with the digits, so the result holds all 10 tokens.
            int digits[] = new int[dataLength + 1 + addonLength];
            System.arraycopy(token, 0, digits, 0, digits.length);
            return digits;
        }
        return null;
    }

    @Override
    public Settings2[] buildSegmentsAt(int data[], int start)
    {
        return encodeAddon2(ArrayPacker.pack(data));
    }
}
