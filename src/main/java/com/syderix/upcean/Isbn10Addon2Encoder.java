/*
 * Accepts nine digits, a 0x2a0001 marker token and two supplement digits, puts '9','7','7' in
 * front of them and draws the supplement through encodeAddon2.
 */
package com.syderix.upcean;

import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.a.a.a.tags.TextTokenizer;

public class Isbn10Addon2Encoder extends Isbn10Encoder
{

    private static int dataLength = 9;
    private static int addonLength = 2;

    public Isbn10Addon2Encoder()
    {
        orientation = 16;
        strict = true;
    }

    @Override
    public final int[] encodeData(int data[])
    {
        int token[] = TextTokenizer.filterTokens(data, 0x2a0001);
        int digits[];
        // There must be exactly twelve tokens, with the marker at index 9: nine digits, the
        // marker, two supplement digits. Any other shape returns null.
        if(token.length == dataLength + 1 + addonLength)
        {
            if(token[dataLength] == 0x2a0001)
            {
                digits = new int[dataLength + 1 + addonLength];
                System.arraycopy(token, 0, digits, 0, digits.length);
            } else
            {
                digits = null;
            }
        } else
        {
            digits = null;
        }
        if(digits != null)
        {
            // The result has fifteen entries: character codes 57, 55, 55 ('9','7','7'), then the
            // twelve tokens with the marker still in place.
            int newdata[] = new int[digits.length + 3];
            newdata[0] = 57;
            newdata[1] = 55;
            newdata[2] = 55;
            System.arraycopy(digits, 0, newdata, 3, digits.length);
            return newdata;
        } else
        {
            return null;
        }
    }

    @Override
    public Settings2[] buildSegmentsAt(int data[], int start)
    {
        // The packed string goes to encodeAddon2, which reads its first two characters as the
        // supplement digits.
        String decdata = ArrayPacker.pack(data);
        return encodeAddon2(decdata);
    }
}
