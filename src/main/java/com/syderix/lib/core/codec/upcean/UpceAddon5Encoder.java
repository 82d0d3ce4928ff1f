/*
 * Accepts input only as six codes, the code 0x2a0002 and five more codes, and hands the building
 * of segments to the inherited encodeAddon5, with the codes turned into text.
 */
package com.syderix.lib.core.codec.upcean;

import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.syderix.upcean.UpceEncoder;
import com.a.a.a.tags.TextTokenizer;

/** UpceEncoder with a 5-digit add-on after the main digits. */
public class UpceAddon5Encoder extends UpceEncoder
{

    private static int dataLength = 6;
    private static int addonLength = 5;

    public UpceAddon5Encoder()
    {
        orientation = 45;
        strict = true;
    }

    @Override
    public final int[] encodeData(int data[])
    {
        int token[] = TextTokenizer.filterTokens(data, 0x2a0002);
        // The result needs 6 + 1 + 5 = 12 tokens, with 0x2a0002 at index 6; any other count, or
        // another code at that index, gives null.
        if(token.length == dataLength + 1 + addonLength && token[dataLength] == 0x2a0002)
        {
            int digits[] = new int[dataLength + 1 + addonLength];
            System.arraycopy(token, 0, digits, 0, digits.length);
            return digits;
        }
        return null;
    }

    @Override
    public Settings2[] buildSegmentsAt(int data[], int start)
    {
        // The start index is not used, and each code becomes one char, so only its low 16 bits are
        // kept.
        return encodeAddon5(ArrayPacker.pack(data));
    }
}
