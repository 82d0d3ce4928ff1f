/*
 * Extends the EAN-13 encoder to nine-digit input. encodeData puts '9','7','7' in front to make
 * twelve characters, and the inherited decodeData and buildSegments then add the check digit and
 * produce the bars. When withAddon is set, buildSymbols also returns a fourth text item made from
 * prefix, part of the digits and a mod-11 check character from checkCharacter. prefix is computed
 * once in the static block and shared by all instances.
 */
package com.syderix.upcean;

import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

public class Isbn10Encoder extends Ean13Encoder
{

    /**
     * Leading text of the fourth symbol, set once in the static block.
     */
    private static final String prefix;
    private static int expectedLength = 9;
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
                        key = 95;
                        break;
                    case 1:
                        key = 82;
                        break;
                    case 2:
                        key = 17;
                        break;
                    case 3:
                        key = 41;
                        break;
                    default:
                        key = 69;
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

    public Isbn10Encoder()
    {
        orientation = 15;
        withAddon = true;
    }

    // Mod-11 check character over digits 3..9 with weights 8 down to 2
    private char checkCharacter(int data[])
    {
        boolean breakAfterFirst = EanEncoderBase.breakAfterFirst;
        int sum = 0;
        for(int row = 3; row < 10; row++)
        {
            int index = row - 2;
            int factor = 9 - index;
            int intChar = data[row] - 48;
            sum += factor * intChar;
            if(breakAfterFirst)
                break;
        }

        // Example: for "977030640615" the digits at 3-9 are 0,3,0,6,4,0,6, which with weights 8 to
        // 2 sum to 79; 79 % 11 = 2 and 11 - 2 = 9, so '9' is returned.
        int checkDigit = (11 - sum % 11) % 11;
        // A result of 10 returns 88, the code for 'X'.
        if(checkDigit == 10)
            return 88;
        else
            return (char)(checkDigit + 48);
    }

    @Override
    public int[] encodeData(int data[])
    {
        int token[] = TextTokenizer.stripControl(data);
        // There must be exactly nine tokens left once control tokens are stripped; any other count
        // returns null.
        if(token.length == expectedLength)
        {
            // Twelve entries: 57, 55, 55 ('9','7','7') then the nine tokens, ready for decodeData
            // to add a thirteenth.
            int newdata[] = new int[expectedLength + 3];
            newdata[0] = 57;
            newdata[1] = 55;
            newdata[2] = 55;
            System.arraycopy(token, 0, newdata, 3, expectedLength);
            return newdata;
        } else
        {
            return null;
        }
    }

    @Override
    public Symbol2[] buildSymbols(int data[], boolean optimize)
    {
        String decdata = ArrayPacker.pack(decodeData(data));
        Symbol2 symbol[];
        if(withAddon)
        {
            symbol = new Symbol2[4];
            if(EanEncoderBase.breakAfterFirst)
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
            // Text is prefix, decdata characters 3-6 and 7-9, then checkCharacter over the twelve
            // input characters; for "977030640615" that is prefix + "0306" + "406" + "9". No start
            // or end position is set for this item.
            symbol[3].data = prefix + decdata.substring(3, 7) + "" + decdata.substring(7, 10) + checkCharacter(data);
            symbol[3].kind = Symbol2.KIND_PRIMARY;
            symbol[3].layer = 0;
            symbol[3].pad = 0;
            symbol[3].extra = 1;
        }
        return symbol;
    }

}
