/*
 * Accepts twelve characters starting '9','7' and '8' or '9', a 0x2a0002 marker and five supplement
 * digits, and draws the supplement through encodeAddon5.
 */
package com.syderix.upcean;

import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.a.a.a.tags.TextTokenizer;

public class Issn5Encoder extends IssnEncoder
{

    private static int dataLength = 12;
    private static int addonLength = 5;

    public Issn5Encoder()
    {
        orientation = 14;
        strict = true;
    }

    @Override
    public final int[] encodeData(int data[])
    {
        int token[] = TextTokenizer.filterTokens(data, 0x2a0002);
        if(token.length == dataLength + 1 + addonLength)
        {
            // There must be eighteen tokens, with the marker at index 12 and the same first three
            // characters IssnEncoder requires; a passing input is copied unchanged, with no prefix
            // added.
            if(token[dataLength] == 0x2a0002 && token[0] == 57 && token[1] == 55 && (token[2] == 56 || token[2] == 57))
            {
                int digits[] = new int[dataLength + 1 + addonLength];
                System.arraycopy(token, 0, digits, 0, digits.length);
                return digits;
            } else
            {
                return null;
            }
        } else
        {
            return null;
        }
    }

    @Override
    public Settings2[] buildSegmentsAt(int data[], int start)
    {
        // The packed string goes to encodeAddon5, which reads its first five characters.
        String decdata = ArrayPacker.pack(data);
        return encodeAddon5(decdata);
    }
}
