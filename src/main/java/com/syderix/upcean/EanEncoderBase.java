/*
 * Holds the tables and builders shared by the UPC/EAN encoders. A digit is four elements whose
 * widths in the tables sum to seven, and guards are short fixed patterns. writePattern appends one
 * pattern's elements to a Settings2 array and returns the next free index, so callers chain calls
 * by passing each result to the next call; applyBarSize then marks a range of those elements.
 * encodeAddon2 and encodeAddon5 build two- and five-digit supplements and choose odd or even
 * widths per digit from a value computed from the digits, while buildSymbolsAt places the
 * supplement's text. The static tables are filled once in the static initialiser and shared by all
 * subclasses.
 */
package com.syderix.upcean;

import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

public abstract class EanEncoderBase extends BarcodeReader
{

    protected static int oneModule = 1;
    protected static int twoModules = 2;
    protected static int threeModules = 3;
    protected static int fourModules = 4;
    protected static int oneSpace = 1;
    protected static int twoSpaces = 2;
    protected static int threeSpaces = 3;
    protected static int fourSpaces = 4;
    /**
     * Elements per digit, not total width: every row of oddPatterns, evenPatterns and
     * rightPatterns has four entries, and all the length and position arithmetic here multiplies
     * by this.
     */
    protected static int digitModules = 4;
    protected static char[] digitChars = new char[]{
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };
    /**
     * Guard patterns written with writePattern; the lengths of normalStart (3), centerGuard (5),
     * addonGuard (3) and separatorGuard (2) feed the element counts and text positions.
     */
    protected static int[] normalStart;
    protected static int[] centerGuard;
    protected static int[] extendedGuard;
    protected static int[] addonGuard;
    protected static int[] separatorGuard;
    /**
     * Indexed by digit value 0-9, and every row's widths sum to 7. rightPatterns has the same
     * widths as oddPatterns, and each evenPatterns row is the matching rightPatterns row reversed,
     * e.g. digit 0 is 3,2,1,1 in oddPatterns and 1,1,2,3 in evenPatterns.
     */
    protected static int[][] oddPatterns;
    protected static int[][] evenPatterns;
    protected static int[][] rightPatterns;
    /**
     * Parity markers held in parityPatterns and parityTable: 0 makes a caller use oddPatterns and
     * 1 makes it use evenPatterns.
     */
    protected static int oddParity = 0;
    protected static int evenParity = 1;
    /**
     * The row is the five-digit supplement checksum mod 10 and the column is the digit position
     * 0-4; for example row 1 gives even, odd, even, odd, odd.
     */
    private static int parityTable[][] = {
        {
            evenParity, evenParity, oddParity, oddParity, oddParity
        }, {
            evenParity, oddParity, evenParity, oddParity, oddParity
        }, {
            evenParity, oddParity, oddParity, evenParity, oddParity
        }, {
            evenParity, oddParity, oddParity, oddParity, evenParity
        }, {
            oddParity, evenParity, evenParity, oddParity, oddParity
        }, {
            oddParity, oddParity, evenParity, evenParity, oddParity
        }, {
            oddParity, oddParity, oddParity, evenParity, evenParity
        }, {
            oddParity, evenParity, oddParity, evenParity, oddParity
        }, {
            oddParity, evenParity, oddParity, oddParity, evenParity
        }, {
            oddParity, oddParity, evenParity, oddParity, evenParity
        }
    };
    /**
     * Size passed to applyBarSize for the supplement digit elements.
     */
    private static float guardHeight = 0.95F;
    public static boolean breakAfterFirst;

    static 
    {
        normalStart = (new int[] {
            oneModule, oneSpace, oneModule
        });
        centerGuard = (new int[] {
            oneSpace, oneModule, oneSpace, oneModule, oneSpace
        });
        extendedGuard = (new int[] {
            oneSpace, oneModule, oneSpace, oneModule, oneSpace, oneModule
        });
        addonGuard = (new int[] {
            oneModule, oneSpace, twoModules
        });
        separatorGuard = (new int[] {
            oneSpace, oneModule
        });
        oddPatterns = (new int[][] {
            {
                threeSpaces, twoModules, oneSpace, oneModule
            }, {
                twoSpaces, twoModules, twoSpaces, oneModule
            }, {
                twoSpaces, oneModule, twoSpaces, twoModules
            }, {
                oneSpace, fourModules, oneSpace, oneModule
            }, {
                oneSpace, oneModule, threeSpaces, twoModules
            }, {
                oneSpace, twoModules, threeSpaces, oneModule
            }, {
                oneSpace, oneModule, oneSpace, fourModules
            }, {
                oneSpace, threeModules, oneSpace, twoModules
            }, {
                oneSpace, twoModules, oneSpace, threeModules
            }, {
                threeSpaces, oneModule, oneSpace, twoModules
            }
        });
        evenPatterns = (new int[][] {
            {
                oneSpace, oneModule, twoSpaces, threeModules
            }, {
                oneSpace, twoModules, twoSpaces, twoModules
            }, {
                twoSpaces, twoModules, oneSpace, twoModules
            }, {
                oneSpace, oneModule, fourSpaces, oneModule
            }, {
                twoSpaces, threeModules, oneSpace, oneModule
            }, {
                oneSpace, threeModules, twoSpaces, oneModule
            }, {
                fourSpaces, oneModule, oneSpace, oneModule
            }, {
                twoSpaces, oneModule, threeSpaces, oneModule
            }, {
                threeSpaces, oneModule, twoSpaces, oneModule
            }, {
                twoSpaces, oneModule, oneSpace, threeModules
            }
        });
        rightPatterns = (new int[][] {
            {
                threeModules, twoSpaces, oneModule, oneSpace
            }, {
                twoModules, twoSpaces, twoModules, oneSpace
            }, {
                twoModules, oneSpace, twoModules, twoSpaces
            }, {
                oneModule, fourSpaces, oneModule, oneSpace
            }, {
                oneModule, oneSpace, threeModules, twoSpaces
            }, {
                oneModule, twoSpaces, threeModules, oneSpace
            }, {
                oneModule, oneSpace, oneModule, fourSpaces
            }, {
                oneModule, threeSpaces, oneModule, twoSpaces
            }, {
                oneModule, twoSpaces, oneModule, threeSpaces
            }, {
                threeModules, oneSpace, oneModule, twoSpaces
            }
        });
    }

    public EanEncoderBase()
    {
        ratioLimit = 0.892057F;
        enabled = false;
        verified = true;
        inverted = false;
        trimmed = false;
    }

    private int encodedLength(String s)
    {
        // Two digits need 3 + 2 + 8 = 13 elements and five need 3 + 8 + 20 = 31, one separator
        // between each pair of digits.
        return addonGuard.length + separatorGuard.length * (s.length() - 1) + s.length() * digitModules;
    }

    // Writes alternating elements; "leading" selects the variant of the first element
    protected int writePattern(Settings2 symbol[], int position, int modules[], boolean inverted, boolean leading)
    {
        boolean breakAfterFirst = EanEncoderBase.breakAfterFirst;
        for(int index = 0; index < modules.length; index++)
        {
            // Even offsets get variant 0 when leading is true and 1 otherwise, and odd offsets get
            // the other value, so consecutive elements alternate. Callers pass true for the start
            // guard, the right-half digits and the supplement guard, and false for the left-half
            // digits, the center guard and the separator.
            if(index % 2 == 0)
            {
                symbol[position].setVariant(leading ? ((int) (0)) : ((int) (1)));
                if(breakAfterFirst)
                    symbol[position].setVariant(leading ? ((int) (1)) : ((int) (0)));
            } else
            {
                symbol[position].setVariant(leading ? ((int) (1)) : ((int) (0)));
            }
            // The element's horizontal scale is its width from the pattern, e.g. 3 for the first
            // entry of oddPatterns[0].
            symbol[position].setScaleX(modules[index]);
            symbol[position].setEnabled(false);
            position++;
            if(breakAfterFirst)
                break;
        }

        // The returned index is where the next pattern starts; symbol must have room for every
        // element, or an ArrayIndexOutOfBoundsException is thrown.
        return position;
    }

    protected void applyBarSize(Settings2 symbol[], int position, int updatePosition, int repetitions, float size)
    {
        boolean breakAfterFirst = EanEncoderBase.breakAfterFirst;
        // Covers the elements from position up to, but not including, updatePosition; an empty
        // range changes nothing.
        for(int index = position; index < updatePosition; index++)
        {
            // repetitions chooses the setter: 3 sets width mode, 4 sets fill mode and 2 sets
            // height mode to size, while any other value sets a Y scale of 1 and ignores size.
            switch(repetitions)
            {
            case 3:
                symbol[index].setWidthMode(size);
                if(!breakAfterFirst)
                    break;
                // fall through

            case 4:
                symbol[index].setFillMode(size);
                if(!breakAfterFirst)
                    break;
                // fall through

            case 2:
                symbol[index].setHeightMode(size);
                if(!breakAfterFirst)
                    break;
                // fall through

            default:
                symbol[index].setScaleY(1.0F);
                break;
            }
            if(breakAfterFirst)
                break;
        }

    }

    @Override
    protected boolean isValidChar(int chr)
    {
        // Accepts only ASCII '0' (48) to '9' (57).
        return chr >= 48 && chr <= 57;
    }

    protected Settings2[] encodeAddon2(String addon)
    {
        boolean breakAfterFirst = EanEncoderBase.breakAfterFirst;
        // A null supplement returns null rather than an array.
        if(addon != null)
        {
            // A two-character addon gets 13 elements: guard 3, digit 4, separator 2, digit 4.
            Settings2 symbol[] = new Settings2[encodedLength(addon)];
            for(int index = 0; index < symbol.length; index++)
            {
                symbol[index] = new Settings2();
                if(breakAfterFirst)
                    break;
            }

            int position = 0;
            int intAddon = 0;
            position = writePattern(symbol, position, addonGuard, false, true);
            int dataStart = position;
            // addon must have at least two characters, or charAt throws
            // StringIndexOutOfBoundsException; only the first two are read.
            int intChar = addon.charAt(0) - 48;
            boolean flag = intChar <= 9;
            flag |= intChar >= 0;
            if(flag)
            {
                // The two digits form a value 0-99, and its remainder mod 4 sets both parities: 0
                // gives odd, odd; 1 odd, even; 2 even, odd; 3 even, even. Example "34": 34 % 4 =
                // 2, so the first digit uses evenPatterns and the second, since 34 is even, uses
                // oddPatterns.
                intAddon = intChar * 10 + (addon.charAt(1) - 48);
                if(intAddon % 4 < 2)
                {
                    position = writePattern(symbol, position, oddPatterns[intChar], false, false);
                    if(breakAfterFirst)
                        position = writePattern(symbol, position, evenPatterns[intChar], false, false);
                } else
                {
                    position = writePattern(symbol, position, evenPatterns[intChar], false, false);
                }
            }
            // The two-element separator sits between the first and the second digit.
            position = writePattern(symbol, position, separatorGuard, false, false);
            intChar = addon.charAt(1) - 48;
            flag = intChar <= 9;
            flag |= intChar >= 0;
            if(flag)
                if(intAddon % 2 == 0)
                {
                    position = writePattern(symbol, position, oddPatterns[intChar], true, false);
                    if(breakAfterFirst)
                        position = writePattern(symbol, position, evenPatterns[intChar], true, false);
                } else
                {
                    position = writePattern(symbol, position, evenPatterns[intChar], true, false);
                }
            // Mode 4 with guardHeight covers the elements from the first digit up to the one
            // before the last element written; the guard before dataStart is not changed.
            applyBarSize(symbol, dataStart, position - 1, 4, guardHeight);
            return symbol;
        } else
        {
            return null;
        }
    }

    @Override
    public Symbol2[] buildSymbolsAt(int data[], boolean flag, int param)
    {
        // Null or empty data returns null, and so does data that packs to a null or empty string.
        if(data != null && data.length != 0)
        {
            String addonData = ArrayPacker.pack(data);
            if(addonData != null && addonData.length() != 0)
            {
                Symbol2[] symbol = new Symbol2[1];
                symbol[0] = new Symbol2();
                symbol[0].data = addonData;
                symbol[0].kind = Symbol2.KIND_PRIMARY;
                // The text starts right after the three-element supplement guard.
                symbol[0].startPos = addonGuard.length;
                if(addonData.length() == 2)
                    symbol[0].endPos = addonGuard.length + separatorGuard.length * (addonData.length() - 1) + digitModules * addonData.length() - 1;
                if(addonData.length() == 5)
                    symbol[0].endPos = (addonGuard.length + separatorGuard.length * (addonData.length() - 1)) + digitModules * addonData.length() - 3;
                symbol[0].layer = 0;
                symbol[0].pad = -2;
                return symbol;
            }
        }
        return null;
    }

    protected Settings2[] encodeAddon5(String addon)
    {
        boolean breakAfterFirst = EanEncoderBase.breakAfterFirst;
        if(addon != null)
        {
            // A five-character addon gets 31 elements: guard 3, then four digits of 4 each with a
            // 2-element separator after them, then a last digit of 4.
            Settings2 symbol[] = new Settings2[encodedLength(addon)];
            for(int index = 0; index < symbol.length; index++)
            {
                symbol[index] = new Settings2();
                if(breakAfterFirst)
                    break;
            }

            int position = 0;
            int intAddon = 0;
            position = writePattern(symbol, position, addonGuard, false, true);
            int dataStart = position;
            // addon must have at least five characters, or charAt throws
            // StringIndexOutOfBoundsException; characters after the fifth are not read.
            int length = 5;
            int sum = 0;
            int index = 0;
            // Checksum with alternating weights 3 and 9 selects the parity row
            do
            {
                if(index >= length)
                    break;
                int digit = addon.charAt(index) - 48;
                if(index % 2 == 0)
                    sum += digit * 3;
                else
                    sum += digit * 9;
                index++;
                if(breakAfterFirst)
                    break;
            } while(true);
            // Example "52495": 15 + 18 + 12 + 81 + 15 = 141, so row 1 of parityTable gives even,
            // odd, even, odd, odd for the five digits.
            intAddon = sum % 10;
            // The first four digits are each followed by a separator: 4 * (4 + 2) = 24 elements
            // after the guard, ending at element 27.
            for(int position2 = 0; position2 < 4; position2++)
            {
                int intChar = addon.charAt(position2) - 48;
                boolean flag = intChar <= 9;
                flag |= intChar >= 0;
                if(flag)
                {
                    if(parityTable[intAddon][position2] == oddParity)
                    {
                        position = writePattern(symbol, position, oddPatterns[intChar], false, false);
                        if(breakAfterFirst)
                            position = writePattern(symbol, position, evenPatterns[intChar], false, false);
                    } else
                    {
                        position = writePattern(symbol, position, evenPatterns[intChar], false, false);
                    }
                }
                position = writePattern(symbol, position, separatorGuard, false, false);
                if(breakAfterFirst)
                    break;
            }

            // Mode 4 is set before the fifth digit is written, so that digit's four elements fall
            // outside the range.
            applyBarSize(symbol, dataStart, position, 4, guardHeight);
            int repetitions = 4;
            // The fifth digit (index 4) takes column 4 of the same parityTable row and has no
            // separator after it, so it fills elements 27-30.
            int intChar = addon.charAt(repetitions) - 48;
            boolean flag = intChar <= 9;
            flag |= intChar >= 0;
            if(flag)
            {
                if(parityTable[intAddon][repetitions] == oddParity)
                {
                    position = writePattern(symbol, position, oddPatterns[intChar], true, false);
                    if(breakAfterFirst)
                        position = writePattern(symbol, position, evenPatterns[intChar], true, false);
                } else
                {
                    position = writePattern(symbol, position, evenPatterns[intChar], true, false);
                }
            }
            return symbol;
        } else
        {
            return null;
        }
    }

    @Override
    public int[] readData(TextTokenizer toker)
    {
        // The tokens come straight from the tokenizer's getTokens(true), with no check here.
        return toker.getTokens(true);
    }

}
