/*
 * Accepts twelve characters that begin with '9','7' and then '8' or '9', and encodes them with the
 * inherited EAN-13 check digit and bar layout. buildSymbols returns the usual three text items,
 * plus, when withAddon is set, a fourth item holding prefix followed by all thirteen characters.
 * prefix is computed once in the static block and shared by all instances.
 */
package com.syderix.upcean;

import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

public class IssnEncoder extends Ean13Encoder
{

    /**
     * Leading text of the fourth symbol, set once in the static block.
     */
    private static final String prefix;
    private static int expectedLength = 12;
    /**
     * Set to true by the constructor; while true, buildSymbols returns four items instead of
     * three.
     */
    public boolean withAddon;

    // XOR-decodes the obfuscated prefix
    static
    {
        char chars[] = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if(length <= 1 || length > index)
        {
            do
            {
                int keyIndex = index;
                char buffer[] = chars;
                while(true)
                {
                    char ch = buffer[index];
                    int key;
                    switch(keyIndex % 5)
                    {
                    case 0:
                        key = 7;
                        break;
                    case 1:
                        key = 121;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 77;
                        break;
                    default:
                        key = 30;
                        break;
                    }
                    buffer[index] = (char)(key ^ ch);
                    index = keyIndex + 1;
                    if(length != 0)
                        break;
                    buffer = chars;
                    keyIndex = index;
                    index = length;
                }
            } while(length > index);
        }
        prefix = new String(chars).intern();
    }

    public IssnEncoder()
    {
        orientation = 13;
        withAddon = true;
    }

    @Override
    public int[] encodeData(int data[])
    {
        int token[] = TextTokenizer.stripControl(data);
        // Needs twelve non-control tokens whose first three are 57, 55 and 56 or 57 ('9','7','8'
        // or '9'); the stripped token array is returned as it is, not copied into a new one.
        if(token.length == expectedLength && token[0] == 57 && token[1] == 55 && (token[2] == 56 || token[2] == 57))
        {
            return token;
        } else
        {
            return null;
        }
    }

    @Override
    public Symbol2[] buildSymbols(int data[], boolean optimize)
    {
        boolean breakAfterFirst = EanEncoderBase.breakAfterFirst;
        String decdata = ArrayPacker.pack(decodeData(data));
        Symbol2 symbol[];
        if(withAddon)
        {
            symbol = new Symbol2[4];
            if(breakAfterFirst)
                symbol = new Symbol2[3];
        } else
        {
            symbol = new Symbol2[3];
        }
        // Items 0-2 use the same positions as Ean13Encoder.buildSymbols: left half 3-27, right
        // half 32-56, leading digit over the start guard.
        symbol[0] = new Symbol2();
        symbol[0].data = decdata.substring(1, 7);
        symbol[0].startPos = normalStart.length;
        symbol[0].endPos = symbol[0].startPos + digitModules * 6;
        symbol[0].layer = 0;
        symbol[0].pad = padding;
        symbol[1] = new Symbol2();
        symbol[1].data = decdata.substring(7, 13);
        symbol[1].startPos = normalStart.length + digitModules * 6 + centerGuard.length;
        symbol[1].endPos = symbol[1].startPos + digitModules * 6;
        symbol[1].layer = 0;
        symbol[1].pad = padding;
        symbol[2] = new Symbol2();
        symbol[2].data = decdata.substring(0, 1);
        symbol[2].startPos = 0;
        symbol[2].endPos = normalStart.length;
        symbol[2].kind = Symbol2.KIND_SECONDARY;
        symbol[2].layer = 2;
        symbol[2].pad = padding;
        if(withAddon)
        {
            symbol[3] = new Symbol2();
            // The five substrings cover indices 0-3, 3-4, 4-10, 10-12 and 12-13 in order, so all
            // thirteen characters follow prefix, the check digit from decodeData included. No
            // start or end position is set for this item.
            symbol[3].data = prefix + decdata.substring(0, 3) + "" + decdata.substring(3, 4) + "" + decdata.substring(4, 10) + "" + decdata.substring(10, 12) + "" + decdata.substring(12, 13);
            symbol[3].kind = Symbol2.KIND_PRIMARY;
            symbol[3].layer = 0;
            symbol[3].pad = 0;
            symbol[3].extra = 1;
        }
        if(BarcodeReader.instanceTotal != 0)
            EanEncoderBase.breakAfterFirst = !breakAfterFirst;
        return symbol;
    }

}
