/*
 * Encodes twelve digit characters as an EAN-13 style bar row. encodeData keeps exactly twelve
 * tokens, decodeData appends a weighted mod-10 check character, buildSegments lays the resulting
 * thirteen characters out as a row of bar and space elements, and buildSymbols says where the
 * readable text sits over that row. The first character gets no bars of its own; it picks a row of
 * parityPatterns that decides, for each of the six left digits, whether the odd or the even width
 * set from EanEncoderBase is used. The positions in buildSymbols are element indices into the
 * array that buildSegments fills.
 */
package com.syderix.upcean;

import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

public class Ean13Encoder extends EanEncoderBase
{

    private static int dataLength = 12;
    /**
     * One row per leading digit 0-9, with one entry per left-half digit; row 0 is all odd, so a
     * leading 0 encodes the left half with oddPatterns only.
     */
    protected static int parityPatterns[][];

    static 
    {
        parityPatterns = (new int[][] {
            {
                oddParity, oddParity, oddParity, oddParity, oddParity, oddParity
            }, {
                oddParity, oddParity, evenParity, oddParity, evenParity, evenParity
            }, {
                oddParity, oddParity, evenParity, evenParity, oddParity, evenParity
            }, {
                oddParity, oddParity, evenParity, evenParity, evenParity, oddParity
            }, {
                oddParity, evenParity, oddParity, oddParity, evenParity, evenParity
            }, {
                oddParity, evenParity, evenParity, oddParity, oddParity, evenParity
            }, {
                oddParity, evenParity, evenParity, evenParity, oddParity, oddParity
            }, {
                oddParity, evenParity, oddParity, evenParity, oddParity, evenParity
            }, {
                oddParity, evenParity, oddParity, evenParity, evenParity, oddParity
            }, {
                oddParity, evenParity, evenParity, oddParity, evenParity, oddParity
            }
        });
    }

    public Ean13Encoder()
    {
        orientation = 10;
        leftMargin = 0.932653F;
        startMode = MODE_AUTO;
        leadingMode = MODE_AUTO;
        trailingMode = MODE_ON;
        endMode = MODE_ON;
        leadingValue = 2;
        trailingValue = 0;
    }

    private int totalLength(int data[])
    {
        // Counts elements, not modules: 3 + 5 + 3 guard elements plus 12 encoded digits of four
        // elements each gives 59.
        return normalStart.length + centerGuard.length + normalStart.length + dataLength * digitModules;
    }

    @Override
    public int[] encodeData(int data[])
    {
        // There must be exactly twelve tokens left once control tokens are stripped, and the check
        // character is not part of this input; any other count returns null.
        int token[] = TextTokenizer.stripControl(data);
        if(token.length == dataLength)
        {
            int digits[] = new int[dataLength];
            System.arraycopy(token, 0, digits, 0, dataLength);
            return digits;
        } else
        {
            return null;
        }
    }

    @Override
    public Symbol2[] buildSymbols(int data[], boolean optimize)
    {
        // decodeData turns twelve characters into thirteen; below, character 0 is the leading
        // digit, characters 1-6 are the left half and 7-12 are the right half.
        String decdata = ArrayPacker.pack(decodeData(data));
        Symbol2 symbol[] = new Symbol2[3];
        symbol[0] = new Symbol2();
        symbol[0].data = decdata.substring(1, 7);
        // The left text spans elements 3 to 27, the 24 elements of six digits after the
        // three-element start guard.
        symbol[0].startPos = normalStart.length;
        symbol[0].endPos = symbol[0].startPos + digitModules * 6;
        symbol[0].layer = 0;
        symbol[0].pad = padding;
        symbol[1] = new Symbol2();
        symbol[1].data = decdata.substring(7, 13);
        // 3 + 24 + 5 = 32, just past the center guard; the right text ends at 56, where the end
        // guard begins.
        symbol[1].startPos = normalStart.length + digitModules * 6 + centerGuard.length;
        symbol[1].endPos = symbol[1].startPos + digitModules * 6;
        symbol[1].layer = 0;
        symbol[1].pad = padding;
        symbol[2] = new Symbol2();
        // The leading digit has no bars, so its text is placed over the start guard, as a
        // secondary item on a separate layer.
        symbol[2].data = decdata.substring(0, 1);
        symbol[2].startPos = 0;
        symbol[2].endPos = normalStart.length;
        symbol[2].kind = Symbol2.KIND_SECONDARY;
        symbol[2].layer = 2;
        symbol[2].pad = padding;
        return symbol;
    }

    // Appends the weighted (3/1) mod-10 check digit
    @Override
    public final int[] decodeData(int data[])
    {
        boolean breakAfterFirst = EanEncoderBase.breakAfterFirst;
        int sum = 0;
        // Walks from the last character backwards: the rightmost character gets weight 3, the next
        // weight 1, and so on. A character outside '0'-'9' adds nothing but still takes up a
        // weight.
        int i = data.length;
        int index = 0;
        do
        {
            if(index >= i)
                break;
            int intChar = data[i - 1 - index];
            int factor = index % 2 != 0 ? 1 : 3;
            boolean flag = intChar < 48 ? false : intChar <= 57;
            if(flag)
            {
                intChar -= 48;
                sum += factor * intChar;
            }
            index++;
            if(breakAfterFirst)
                break;
        } while(true);
        // The result is a new array one longer than the input; the input array is left unchanged.
        int newdata[] = new int[data.length + 1];
        // Example: for "400638133393" the weighted sum is 89, so (10 - 9) % 10 = 1 and '1' (49) is
        // appended; a sum ending in 0 gives 0 because of the outer % 10.
        newdata[data.length] = (10 - sum % 10) % 10 + 48;
        System.arraycopy(data, 0, newdata, 0, data.length);
        return newdata;
    }

    @Override
    public final Settings2[] buildSegments(int data[])
    {
        boolean breakAfterFirst = EanEncoderBase.breakAfterFirst;
        // One Settings2 per element; totalLength yields 59.
        Settings2 symbol[] = new Settings2[totalLength(data)];
        for(int index = 0; index < symbol.length; index++)
        {
            symbol[index] = new Settings2();
            if(breakAfterFirst)
                break;
        }

        int position = 0;
        // The start guard fills elements 0-2; each writePattern call returns the index after its
        // last element, and that index is where the next call starts.
        position = writePattern(symbol, position, normalStart, false, true);
        int leftStart = position;
        // Expects the thirteen characters from decodeData. data[0] must be a digit, or the
        // parityPatterns lookup throws ArrayIndexOutOfBoundsException.
        int firstPatternRow = data[0] - 48;
        for(int index = 1; index <= 6; index++)
        {
            int intChar = data[index] - 48;
            boolean flag = intChar <= 9;
            flag &= intChar >= 0;
            // A character outside '0'-'9' writes nothing, so position does not move and every
            // later element shifts left by four.
            if(flag)
            {
                // Example: a leading '5' selects the row odd, even, even, odd, odd, even, so the
                // second and third left digits use evenPatterns.
                if(parityPatterns[firstPatternRow][index - 1] == oddParity)
                {
                    position = writePattern(symbol, position, oddPatterns[intChar], false, false);
                    if(breakAfterFirst)
                        position = writePattern(symbol, position, evenPatterns[intChar], false, false);
                } else
                {
                    position = writePattern(symbol, position, evenPatterns[intChar], false, false);
                }
            }
            if(breakAfterFirst)
                break;
        }

        // Width mode leftMargin is set only on the left digit elements from leftStart; the start
        // guard before them is not touched.
        applyBarSize(symbol, leftStart, position, 3, leftMargin);
        position = writePattern(symbol, position, centerGuard, false, false);
        int rightStart = position;
        for(int index = 7; index <= 12; index++)
        {
            int intChar = data[index] - 48;
            boolean flag = intChar <= 9;
            flag &= intChar >= 0;
            if(flag)
                position = writePattern(symbol, position, rightPatterns[intChar], false, true);
            if(breakAfterFirst)
                break;
        }

        applyBarSize(symbol, rightStart, position, 3, leftMargin);
        // The end guard completes all 59 elements when all twelve encoded digits were valid.
        position = writePattern(symbol, position, normalStart, true, true);
        return symbol;
    }
}
